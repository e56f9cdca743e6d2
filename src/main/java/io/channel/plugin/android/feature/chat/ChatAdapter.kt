/*
 * Renders `ChatActivity`'s sorted row list in a RecyclerView and replaces the whole list on each
 * submit. A row's view type comes from the item's class and, for messages, from the agent thread
 * fields on the message. Language, button and clicked-button rows get their own holders, with the
 * screen as listener. Every other row, including uploads in progress, uses `PlainHolder`, which
 * fills one inflated layout plus a streaming or thinking view for thread roots. Clicks call back
 * into the screen for photos, reactions, retries and threads.
 */
package io.channel.plugin.android.feature.chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.chat.model.ChatLanguageChangeLogItem
import com.dordavel.channel.plugin.android.activity.chat.model.ChatMessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.ClickedHandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions
import com.dordavel.channel.plugin.android.activity.chat.model.SendFilesItem
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.databinding.ChPluginItemChatMessageBinding
import com.dordavel.channel.plugin.android.enumerate.SendingState
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.base.view.BaseViewHolder
import io.channel.plugin.android.extension.toSinglePlainText
import io.channel.plugin.android.feature.chat.viewholder.ChatLanguageChangeLogHolder
import io.channel.plugin.android.feature.chat.viewholder.ClickedHandlingButtonHolder
import io.channel.plugin.android.feature.chat.viewholder.HandlingButtonHolder
import io.channel.plugin.android.util.MessageParserUtils
import io.channel.plugin.android.view.alf.ChAlfStreamingView
import io.channel.plugin.android.view.alf.ChAlfThinkingView

/** The chat's rows: the tree's holders where they apply, else a plain row (text, images, reactions; an agent's row). */
internal class ChatAdapter(private val screen: ChatActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<MessageItem> = emptyList()
        private set

    fun submit(items: List<MessageItem>) {
        this.items = items
        // With no diffing, every submit from `ChatActivity.render` rebinds all visible rows.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is ChatMessageItem -> when {
            // Only thread roots get an agent view: a root whose thread is completed shows
            // thinking, and any other root, even one with no thread record, shows streaming.
            !item.message.alfThreadRoot -> PLAIN
            item.message.alfThread?.completed == true -> THINKING
            else -> STREAMING
        }
        is ChatLanguageChangeLogItem -> LANGUAGE
        is HandlingButtonItem -> BUTTONS
        is ClickedHandlingButtonItem -> CLICKED
        else -> PLAIN
    }

    /**
     * The holder class picked here must match the casts in `onBindViewHolder`, which go by item
     * class, so both must change together with `getItemViewType`.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        LANGUAGE -> ChatLanguageChangeLogHolder.newInstance(parent, screen)
        BUTTONS -> HandlingButtonHolder.newInstance(parent, screen)
        CLICKED -> ClickedHandlingButtonHolder.newInstance(parent)
        else -> PlainHolder(ChPluginItemChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)).apply {
            // The agent view is inserted at index 1 of the root and kept on the holder, so a
            // recycled holder of the same type reuses it.
            agentView = when (viewType) {
                STREAMING -> ChAlfStreamingView(parent.context)
                THINKING -> ChAlfThinkingView(parent.context)
                else -> null
            }?.also { binding.root.addView(it, 1) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is ChatLanguageChangeLogItem -> (holder as ChatLanguageChangeLogHolder).bind(item)
            is HandlingButtonItem -> (holder as HandlingButtonHolder).bind(item)
            is ClickedHandlingButtonItem ->
                (holder as ClickedHandlingButtonHolder).bind(item, MessageRenderOptions(item.isSamePerson(items.getOrNull(position - 1))))
            is ChatMessageItem -> (holder as PlainHolder).bind(item)
            is SendFilesItem -> (holder as PlainHolder).bind(item)
        }
    }

    inner class PlainHolder(binding: ChPluginItemChatMessageBinding) : BaseViewHolder<ChPluginItemChatMessageBinding>(binding) {
        var agentView: View? = null

        fun bind(item: ChatMessageItem) {
            val message = item.message
            binding.root.gravity = if (item.type == MessageType.USER) Gravity.END else Gravity.START
            binding.chTextChatMessage.text = MessageParserUtils.parseText(message.plainText ?: message.blocks?.toSinglePlainText())
            // Recycled holders carry over the listener and images that a file row or another
            // message set, so both are cleared first.
            binding.chTextChatMessage.setOnClickListener(null)
            binding.chLayoutChatMessageImages.removeAllViews()
            message.files.orEmpty().filter { it.isImage }.forEach { file ->
                val size = Utils.dpToPx(context, 96f).toInt()
                binding.chLayoutChatMessageImages.addView(ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 16 }
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setBackgroundResource(R.drawable.ch_icon_placeholder)
                    contentDescription = file.name
                    setOnClickListener { screen.openPhotoAlbum(file.id) }
                    GlideManager.with(context).load(file.url).into(this)
                })
            }
            val reactions = message.reactions.orEmpty()
            binding.chTextChatMessageReactions.visibility = if (reactions.isEmpty()) View.GONE else View.VISIBLE
            // Each reaction shows as its name in colons and the count of managers who gave it,
            // such as ":heart: 3", two spaces apart.
            binding.chTextChatMessageReactions.text = reactions.joinToString("  ") { ":${it.emojiName}: ${it.managerIds.size}" }
            binding.chTextChatMessageReactions.setOnClickListener { screen.showReactions(message) }
            when (val agent = agentView) {
                is ChAlfStreamingView -> {
                    agent.setAlfThreadInfo(screen.alfThreadInfo(message.id))
                    agent.setupClickListener { screen.openAlfThread(message) }
                }
                is ChAlfThinkingView -> {
                    // A thread with no duration shows 0.
                    agent.setAlfThinking(message.alfThread?.duration ?: 0L)
                    agent.setupClickListener { screen.openAlfThread(message) }
                }
            }
        }

        fun bind(item: SendFilesItem) {
            binding.root.gravity = Gravity.END
            val failed = item.state == SendingState.FAIL
            val key = if (failed) "ch.file_upload.failed" else "ch.file_upload.sending"
            // The translated format takes the first file's name, then the file count.
            binding.chTextChatMessage.text = String.format(ResUtils.getString(context, key), item.firstFileName, item.filesCount)
            // Only a failed row can be tapped, which restarts the upload through
            // `ChatActivity.retry`.
            binding.chTextChatMessage.setOnClickListener(if (failed) View.OnClickListener { screen.retry(item) } else null)
            binding.chLayoutChatMessageImages.removeAllViews()
            binding.chTextChatMessageReactions.visibility = View.GONE
        }
    }

    private companion object {
        /**
         * View type ids; `onCreateViewHolder` treats any id it does not list as `PLAIN`.
         */
        const val PLAIN = 0
        const val STREAMING = 1
        const val THINKING = 2
        const val LANGUAGE = 3
        const val BUTTONS = 4
        const val CLICKED = 5
    }
}
