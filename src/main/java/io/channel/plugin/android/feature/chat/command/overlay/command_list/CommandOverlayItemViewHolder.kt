/*
 * Fills one command row with the command's name behind a slash and its description as given.
 */
package io.channel.plugin.android.feature.chat.command.overlay.command_list

import com.dordavel.channel.plugin.android.databinding.ChViewCommandOverlayItemBinding
import io.channel.plugin.android.base.view.BaseViewHolder
import io.channel.plugin.android.model.api.Command

internal class CommandOverlayItemViewHolder(
    binding: ChViewCommandOverlayItemBinding
) : BaseViewHolder<ChViewCommandOverlayItemBinding>(binding) {

    fun bind(command: Command) {
        // A command named "help" shows as "/help".
        binding.chTextCommandOverlayItemName.text = "/${command.name}"
        binding.chTextCommandOverlayItemDescription.text = command.description
    }
}
