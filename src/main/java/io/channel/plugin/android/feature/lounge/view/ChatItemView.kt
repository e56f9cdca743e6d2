/*
 * Builds a horizontal row in code: a fixed-size avatar, a name and message column that takes the
 * rest of the width, and a red count badge. setItem fills all three from a ChatMessageContentItem
 * and hides the avatar or the badge when there is nothing to show.
 */
package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.extension.toSinglePlainText
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.view.profile.ChAvatarView

/** One chat row: the writer's avatar and name, the last message, and the unread count. */
class ChatItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Pixels per dp; each size below is a dp value multiplied by it, so 12 dp at density 3 is 36
     * px.
     */
    private val dp = resources.displayMetrics.density
    private val avatar = ChAvatarView(context)
    private val name = TextView(context).apply {
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(context.getColor(R.color.ch_txt_black_darkest))
    }
    private val message = TextView(context).apply {
        maxLines = 2
        setTextColor(context.getColor(R.color.ch_txt_black_dark))
    }
    private val badge = TextView(context).apply {
        gravity = Gravity.CENTER
        // With the 20 dp height and 10 dp corner radius, a one-digit count is a circle and longer
        // counts stretch into a pill.
        minWidth = (20 * dp).toInt()
        setTextColor(context.getColor(R.color.ch_bgtxt_absolute_white_normal))
        background = GradientDrawable().apply {
            cornerRadius = 10 * dp
            setColor(context.getColor(R.color.ch_bgtxt_red_normal))
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * dp).toInt()
        setPadding(pad, pad, pad, pad)
        addView(avatar, LayoutParams((36 * dp).toInt(), (36 * dp).toInt()).apply { marginEnd = pad })
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(name)
            addView(message)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, (20 * dp).toInt()))
    }

    fun setItem(item: ChatMessageContentItem) {
        avatar.set(item.profile)
        avatar.isVisible = item.profile != null
        name.text = item.profile?.getName().orEmpty()
        // Uses the message's plain text, or else its blocks flattened to one plain string; empty
        // when there is no message.
        message.text = item.message?.let { it.plainText ?: it.blocks?.toSinglePlainText() }.orEmpty()
        badge.text = item.unread.toString()
        // The text is set even at zero, but the badge shows only for a positive count.
        badge.isVisible = item.unread > 0
    }
}
