/*
 * Builds a padded vertical card with a greeting above a link-coloured button. The button does
 * nothing until setOnNewChatClick gives it an action.
 */
package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.view.base.ChLinearLayout

/** Shown when the user has no main chat: a greeting and a button that starts a new chat. */
class WelcomeChatCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChLinearLayout(context, attrs) {
    private val button = TextView(context).apply {
        text = ResUtils.getString(context, "ch.chat.start_new_chat")
        setTextColor(context.getColor(R.color.ch_bgtxt_cobalt_normal))
    }

    init {
        orientation = VERTICAL
        // 16dp in pixels pads all four sides; half of it is the gap above the button.
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(TextView(context).apply {
            text = ResUtils.getString(context, "ch.lounge.welcome")
            setTextColor(context.getColor(R.color.ch_txt_black_darkest))
        })
        addView(button, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = pad / 2 })
    }

    fun setOnNewChatClick(onClick: () -> Unit) {
        // Replaces any action set earlier.
        button.setOnClickListener { onClick() }
    }
}
