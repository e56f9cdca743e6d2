/*
 * Shows commands as clickable rows in a list and reports the tapped command to the callback given
 * at construction. Each row is inflated without attaching it to the parent, since the list
 * attaches it itself. The diff callback below tells the adapter which rows stand for the same
 * command and which need redrawing after a new list arrives.
 */
package io.channel.plugin.android.feature.chat.command.overlay.command_list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.dordavel.channel.plugin.android.databinding.ChViewCommandOverlayItemBinding
import io.channel.plugin.android.base.adapter.BaseListAdapter
import io.channel.plugin.android.model.api.Command

internal class CommandOverlayAdapter(
    private val onCommandClick: (Command) -> Unit
) : BaseListAdapter<Command, CommandOverlayItemViewHolder>(CommandDiffUtil) {

    override fun onBindViewHolder(holder: CommandOverlayItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandOverlayItemViewHolder {
        return CommandOverlayItemViewHolder(
            binding = ChViewCommandOverlayItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        ).apply {
            // The item is looked up when the click happens, not when the holder is created, so a
            // reused holder reports the command it currently shows.
            itemView.setOnClickListener {
                onCommandClick(getItem(adapterPosition))
            }
        }
    }
}

/**
 * Rows match by command id; a matched row is rebound only when the two commands are not equal.
 */
internal val CommandDiffUtil = object : DiffUtil.ItemCallback<Command>() {
    override fun areItemsTheSame(oldItem: Command, newItem: Command): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Command, newItem: Command): Boolean {
        return oldItem == newItem
    }
}
