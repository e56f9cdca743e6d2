package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dordavel.channel.plugin.android.model.rest.media.instagram.Instagram

/** The channel's Instagram account, when the lounge media has one. */
class InstagramView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setInstagram(instagram: Instagram) {
        text = instagram.username?.let { "@$it" }.orEmpty()
    }

    fun clear() {
        text = ""
    }

    fun onPause() = Unit

    fun onResume() = Unit
}
