package io.channel.plugin.android.feature.chat.command.overlay.parameter

import androidx.recyclerview.widget.DiffUtil

import io.channel.plugin.android.model.api.ParamDefinition

/**
 * Items match by id, and contents by equality, so a changed field under the same id rebinds that
 * row without reinserting it.
 */
internal val CommandParameterDiffUtil = object : DiffUtil.ItemCallback<ParamDefinition>() {
    override fun areItemsTheSame(oldItem: ParamDefinition, newItem: ParamDefinition): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ParamDefinition, newItem: ParamDefinition): Boolean =
        oldItem == newItem
}
