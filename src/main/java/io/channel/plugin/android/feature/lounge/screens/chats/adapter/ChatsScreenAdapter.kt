/*
 * Holds the whole chat list as one list that setItems swaps in. Each bound row gets the item's
 * content and click handlers that report the row's chat id to the listener.
 */
package io.channel.plugin.android.feature.lounge.screens.chats.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.channel.plugin.android.feature.lounge.screens.chats.listener.OnChatItemClickListener
import io.channel.plugin.android.feature.lounge.view.ChatItemView
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem

/** The chats list: a row per chat; a tap opens it, a long press asks to leave it. */
internal class ChatsScreenAdapter(
    private val listener: OnChatItemClickListener,
) : RecyclerView.Adapter<ChatsScreenAdapter.Holder>(), ChatsScreenAdapterContract.Model {
    private var items: List<ChatMessageContentItem> = emptyList()

    class Holder(val view: ChatItemView) : RecyclerView.ViewHolder(view)

    /**
     * Redraws every row at once with notifyDataSetChanged, then calls onItemsApplied right away in
     * the same call, after the new list is in place.
     */
    override fun setItems(items: List<ChatMessageContentItem>, onItemsApplied: () -> Unit) {
        this.items = items
        notifyDataSetChanged()
        onItemsApplied()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ChatItemView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The id is read at bind time, so the handlers report the chat this row showed when it was
        // bound.
        val chatId = items[position].chatId
        holder.view.setItem(items[position])
        holder.view.setOnClickListener { listener.onClick(chatId) }
        // Returning true consumes the long press, so no click follows it.
        holder.view.setOnLongClickListener { listener.onLongClick(chatId); true }
    }
}
