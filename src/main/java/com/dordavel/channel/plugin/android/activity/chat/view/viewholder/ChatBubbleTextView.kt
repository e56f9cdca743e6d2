package com.dordavel.channel.plugin.android.activity.chat.view.viewholder

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions

/** The text of a user's bubble; it joins the user's bubble above it with a smaller gap. */
class ChatBubbleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setBubbleStyle(options: MessageRenderOptions) {
        setBackgroundResource(R.drawable.ch_background_user_bubble)
        val top = resources.getDimensionPixelSize(if (options.hasPrevUserMessage()) R.dimen.ch_chat_bubble_gap_joined else R.dimen.ch_chat_bubble_gap)
        (layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.topMargin = top
    }
}
