package io.channel.plugin.android.feature.chat.view.footer

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.core.widget.doAfterTextChanged
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChEditText
import io.channel.plugin.android.view.base.ChImageView

/** The chat input's edit field: its text as a String and one watcher that gets each new text. */
class ChatInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChEditText(context, attrs) {
    fun getString(): String = text?.toString().orEmpty()

    fun isEmpty(): Boolean = text.isNullOrEmpty()

    fun setWatchedTextChangedListener(listener: (String) -> Unit) {
        doAfterTextChanged { listener(it?.toString().orEmpty()) }
    }
}

/** A round icon button of the chat input whose back and icon colours are set as colour specs. */
class ChatInputButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChImageView(context, attrs) {
    var backColor: ColorSpec = ColorSpec.TRANSPARENT
        set(value) {
            field = value
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(getThemedColor(value))
            }
        }

    var contentColor: ColorSpec? = null
        set(value) {
            field = value
            setTint(value)
        }
}
