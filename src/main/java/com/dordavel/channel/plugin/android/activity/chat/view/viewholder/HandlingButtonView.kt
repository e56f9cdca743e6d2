/*
 * A centred text button with 10 dp padding on every side and a 6 dp top gap, built to span its
 * parent's width. A tap runs the given callback.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.Utils

/** One workflow button: its name, and [onClick] on a tap. */
class HandlingButtonView(context: Context, name: String, onClick: () -> Unit) : TextView(context) {
    init {
        text = name
        gravity = Gravity.CENTER
        val padding = Utils.dpToPx(context, 10f).toInt()
        setPadding(padding, padding, padding, padding)
        setBackgroundResource(R.drawable.ch_background_handling_button)
        // These LinearLayout params carry the top margin that spaces out stacked buttons, and
        // MATCH_PARENT makes each button as wide as its row.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = Utils.dpToPx(context, 6f).toInt() }
        // onClick takes no arguments, so the caller must bind the button's id or name when it
        // builds the view.
        setOnClickListener { onClick() }
    }
}
