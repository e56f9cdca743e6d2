/*
 * Turns a map of messages by id and a map of streamed deltas by message id into the display state
 * of one ALF thread. The newest thread message, ordered by createdAt, gives the current progress
 * step, which supplies the title, the icon and the spin flag. Body text comes from the progress
 * plainText when it is non-empty, otherwise from the deltas joined in index order. Every derived
 * value is computed once at construction, so newer data needs a new instance.
 */
package io.channel.plugin.android.view.alf

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.api.MessageAlfProgress
import io.channel.plugin.android.model.socket.Delta

data class AlfThreadInfo(
    val messageMap: Map<String, Message>,
    val deltaMap: Map<String, List<Delta>>,
) {
    /**
     * Keeps only messages flagged alfThreadMsg and sorts them ascending, so the last one is the
     * newest; it is null when there are none.
     */
    private val lastMessage: Message? = messageMap.values
        .filter { it.alfThreadMsg }
        .sortedBy { it.createdAt }
        .lastOrNull()

    private val lastAlfProgress: MessageAlfProgress? = lastMessage?.alfProgress

    fun getPlainTextByMessageId(messageId: String): String? {
        val msg = messageMap[messageId]
        val progress = msg?.alfProgress

        // A non-empty plainText wins over deltas; an empty or missing plainText falls through to
        // rebuilding from deltas.
        return if (progress?.plainText?.isNotEmpty() == true) {
            progress?.plainText
        } else {
            val builder = StringBuilder()
            var expectedIndex = 0
            // With indices 0, 1 and 3, parts 0 and 1 are appended and the loop stops at 3 because
            // 2 was expected; a duplicate 0 also stops it. No deltas gives an empty string, not
            // null.
            for (delta in deltaMap[messageId].orEmpty().sortedBy { it.index }) {
                // 인덱스가 0부터 끊김 없이 이어지는 delta까지만 이어 붙임
                if (delta.index != expectedIndex) break
                builder.append(delta.value)
                expectedIndex++
            }
            builder.toString()
        }
    }

    /**
     * Reads completion from the first alfThreadRoot message in map iteration order; it is false
     * when there is no root or no thread data.
     */
    val isAlfThreadCompleted: Boolean = messageMap.values.firstOrNull { it.alfThreadRoot }?.alfThread?.completed == true
    val lastTitle: String? = lastAlfProgress?.title

    /**
     * This is null only when there is no last message or it has no id; otherwise it is at least an
     * empty string.
     */
    val lastPlainText: String? = lastMessage?.let { message ->
        message.id?.let { id ->
            getPlainTextByMessageId(id)
        }
    }

    val threadMessages = messageMap.values
        .filter { it.alfThreadMsg }
        .sortedBy { it.createdAt }

    /**
     * A null progress or an unknown icon name falls back to the alf-filled icon.
     */
    fun lastIcon(): Int {
        return when (lastAlfProgress?.iconName) {
            "search" -> R.drawable.ch_icon_search
            "alf-filled" -> R.drawable.ch_icon_alf_filled
            "chat-Progress" -> R.drawable.ch_icon_chat_progress
            else -> R.drawable.ch_icon_alf_filled
        }
    }

    fun shouldSpin(): Boolean {
        // This is true for the fallback icon too, so missing progress still spins.
        return lastIcon() == R.drawable.ch_icon_alf_filled
    }
}
