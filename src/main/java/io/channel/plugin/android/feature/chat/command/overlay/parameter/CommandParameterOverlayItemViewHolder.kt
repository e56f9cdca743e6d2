/*
 * Binds one parameter row by choosing its marker icon and tint from whether the parameter is
 * required, then showing the parameter's name. Both branches set the icon and the tint, so a
 * recycled row never keeps the look of the item it showed before.
 */
package io.channel.plugin.android.feature.chat.command.overlay.parameter

import androidx.core.content.ContextCompat

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewCommandParameterOverlayItemBinding

import io.channel.plugin.android.base.view.BaseViewHolder
import io.channel.plugin.android.model.api.ParamDefinition
import io.channel.plugin.android.model.color.ColorSpec

internal class CommandParameterOverlayItemViewHolder(
    binding: ChViewCommandParameterOverlayItemBinding
) : BaseViewHolder<ChViewCommandParameterOverlayItemBinding>(binding) {

    fun bind(
        parameterDefinition: ParamDefinition
    ) {
        // Required parameters get an orange asterisk. Optional ones get a dark plus sign, which
        // marks a parameter that can still be added.
        if (parameterDefinition.required) {
            with(binding.chImageCommandParameterOverlayItemRequirement) {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.ch_icon_asterisk_small,
                    )
                )
                setTint(ColorSpec.Semantic(R.color.ch_bgtxt_orange_normal))
            }
        } else {
            with(binding.chImageCommandParameterOverlayItemRequirement) {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.ch_icon_plus_bold,
                    )
                )
                setTint(ColorSpec.Semantic(R.color.ch_txt_black_dark))
            }
        }

        // The name is set on every bind, whichever branch ran above, so a reused row always shows
        // the current parameter.
        with(binding.chImageCommandParameterOverlayItemName) {
            text = parameterDefinition.name
        }
    }
}
