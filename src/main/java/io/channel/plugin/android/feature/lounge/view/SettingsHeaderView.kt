/*
 * Stacks two text views, a large bold one for the channel's name and a plain one for the user's
 * name, and fills both from a HeaderState. Each setState call overwrites both lines.
 */
package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.selector.SettingsScreenSelector

/** The settings tab's profile header: the channel's name and the user's. */
class SettingsHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val channel = TextView(context).apply {
        textSize = 18f
        // Keeps the view's current typeface family and only makes it bold.
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(context.getColor(R.color.ch_txt_black_darkest))
    }
    private val user = TextView(context).apply { setTextColor(context.getColor(R.color.ch_txt_black_dark)) }

    init {
        orientation = VERTICAL
        addView(channel)
        addView(user)
    }

    fun setState(state: SettingsScreenSelector.HeaderState) {
        // When the channel or user, or its name, is missing, the line shows as empty text rather
        // than "null".
        channel.text = state.channel?.name.orEmpty()
        user.text = state.user?.name.orEmpty()
    }
}
