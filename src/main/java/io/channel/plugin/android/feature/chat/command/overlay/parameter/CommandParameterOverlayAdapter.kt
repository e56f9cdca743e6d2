/*
 * Shows a command's parameter definitions as clickable rows, refreshing them by diffing each new
 * list with CommandParameterDiffUtil. Each row is bound by CommandParameterOverlayItemViewHolder,
 * and a click hands that row's ParamDefinition to the callback given to the constructor.
 */
package io.channel.plugin.android.feature.chat.command.overlay.parameter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.dordavel.channel.plugin.android.databinding.ChViewCommandParameterOverlayItemBinding

import io.channel.plugin.android.model.api.ParamDefinition

internal class CommandParameterOverlayAdapter(
    private val onParameterClick: (ParamDefinition) -> Unit
) : ListAdapter<ParamDefinition, CommandParameterOverlayItemViewHolder>(CommandParameterDiffUtil) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandParameterOverlayItemViewHolder {
        return CommandParameterOverlayItemViewHolder(
            binding = ChViewCommandParameterOverlayItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            ),
        ).apply {
            // The listener is set once for each holder and reads the position only when clicked,
            // so a recycled holder reports the item it shows at that moment.
            itemView.setOnClickListener {
                onParameterClick(getItem(adapterPosition))
            }
        }
    }

    override fun onBindViewHolder(holder: CommandParameterOverlayItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}

/**
 * Rows with equal ids count as the same row and are updated in place; only an equals mismatch
 * triggers a rebind.
 */
internal val CommandParameterDiffUtil = object : DiffUtil.ItemCallback<ParamDefinition>() {
    override fun areItemsTheSame(oldItem: ParamDefinition, newItem: ParamDefinition): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ParamDefinition, newItem: ParamDefinition): Boolean =
        oldItem == newItem
}
