package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import io.channel.plugin.android.extension.translate

/** A text view that shows a translation key in the messenger's language. */
class TranslateTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setTextKey(key: String) {
        text = key.translate(context)
    }
}
