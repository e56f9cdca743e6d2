/*
 * Builds its views once in init: a header row (title, spinner, read all), a container of chat
 * rows, and a "see all" link. setItems replaces only the chat rows. Row clicks read onChatClick
 * when they happen, so the chat listener may be set before or after the items.
 */
package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.view.base.ChLinearLayout

/** The chats with unread messages, with "read all" (a spinner while it runs) and "see all". */
class UnreadChatStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChLinearLayout(context, attrs) {
    /**
     * Starts as a no-op, and a later setter call applies to rows that already exist.
     */
    private var onChatClick: (String) -> Unit = {}
    private val rows = LinearLayout(context).apply { orientation = VERTICAL }
    private val readAll = TextView(context).apply { text = ResUtils.getString(context, "ch.unread.read_all") }
    /**
     * Shares the header slot with readAll; setIsReading shows exactly one of the two.
     */
    private val reading = ProgressBar(context).apply { isVisible = false }
    private val seeAll = TextView(context).apply { text = ResUtils.getString(context, "ch.unread.see_all") }

    init {
        orientation = VERTICAL
        // 12dp in pixels; the spinner is twice this, 24dp square.
        val pad = (12 * resources.displayMetrics.density).toInt()
        addView(LinearLayout(context).apply {
            setPadding(pad, pad, pad, 0)
            addView(TextView(context).apply {
                text = ResUtils.getString(context, "ch.unread.title")
                setTextColor(context.getColor(R.color.ch_txt_black_darkest))
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(reading, LayoutParams(pad * 2, pad * 2))
            addView(readAll)
        })
        addView(rows)
        addView(seeAll, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { setMargins(pad, 0, pad, pad) })
    }

    fun setItems(items: List<ChatMessageContentItem>) {
        // Clears the old rows first; an empty list leaves only the header and the "see all" link.
        rows.removeAllViews()
        items.forEach { item ->
            rows.addView(ChatItemView(context).apply {
                setItem(item)
                // Each row reports its own item's chatId.
                setOnClickListener { onChatClick(item.chatId) }
            })
        }
    }

    /**
     * Each call replaces the previous listener.
     */
    fun setOnReadAllClickListener(listener: () -> Unit) = readAll.setOnClickListener { listener() }

    fun setOnChatClickListener(listener: (String) -> Unit) {
        onChatClick = listener
    }

    fun setOnSeeAllClickListener(listener: () -> Unit) = seeAll.setOnClickListener { listener() }

    /**
     * Hiding read all while the spinner shows keeps it from being tapped again while the call
     * runs.
     */
    fun setIsReading(isReading: Boolean) {
        reading.isVisible = isReading
        readAll.isVisible = !isReading
    }
}
