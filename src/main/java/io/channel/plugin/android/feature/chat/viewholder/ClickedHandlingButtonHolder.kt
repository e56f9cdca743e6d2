/*
 * Shows the name of a handling button the user chose as a chat bubble and, the first time an item
 * is bound, animates the choice. On that first bind the bubble rises 10dp into place while the row
 * of buttons is rebuilt, fades out and slides down by the same distance, then is emptied and
 * hidden. item.markAnimated records the run, so rebinding the same item, as when a row is
 * recycled, shows the bubble at rest. Visibility of the head, the selector and the bubble all
 * depends on item.requestId.
 */
package io.channel.plugin.android.feature.chat.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import com.dordavel.channel.plugin.android.activity.chat.model.ClickedHandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.model.MessageRenderOptions
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder
import com.dordavel.channel.plugin.android.databinding.ChPluginItemClickedHandlingButtonBinding
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.util.MessageParserUtils

class ClickedHandlingButtonHolder private constructor(
    private val binding: ChPluginItemClickedHandlingButtonBinding
) : BaseViewHolder(binding.root) {

    companion object {
        @JvmStatic
        fun newInstance(
            parent: ViewGroup
        ): ClickedHandlingButtonHolder {
            return ClickedHandlingButtonHolder(
                binding = ChPluginItemClickedHandlingButtonBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Both animations share this interpolator, so the rising bubble and the fading buttons follow
     * the same easing over the same 400 ms.
     */
    private val interpolator =
        PathInterpolator(0.3f, 0.0f, 0.0f, 1.0f)

    fun bind(
        item: ClickedHandlingButtonItem,
        messageRenderOptions: MessageRenderOptions
    ) {
        binding.chViewHead.apply {
            // The head shows only for a button tied to a request, and only when the row does not
            // follow a user message.
            if (item.requestId != null && !messageRenderOptions.hasPrevUserMessage()) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        binding.chLayoutHandlingButtonSelector.apply {
            if (item.requestId != null) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        binding.chTextClickedHandlingButton.apply {
            if (item.requestId != null) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
                // Leaves bind entirely, so without a request no style, text or animation is
                // applied.
                return
            }

            setBubbleStyle(messageRenderOptions)
            text = MessageParserUtils.parseText(item.buttonName)

            if (!item.animated) {
                // The item is marked before animating so that a later bind of the same item skips
                // this block.
                item.markAnimated()
                val riseDistance = Utils.dpToPx(10f)
                // The bubble starts 10dp below its place and fully transparent; the animation
                // brings translationY to 0 and alpha to 1.
                translationY = riseDistance
                alpha = 0f

                animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(400)
                    .setInterpolator(interpolator)
                    .start()

                binding.chLayoutHandlingButtonSelector.apply {
                    removeAllViews()
                    visibility = View.VISIBLE
                    // The buttons are shown only while they fade out, so clicks do nothing
                    item.buttons?.forEach { buttonInfo ->
                        addView(HandlingButtonView(binding.root.context, buttonInfo.name, {
                        }))
                    }
                    // For example, after a user message the selector starts 24dp down and ends at
                    // 34dp, fading from fully shown to hidden.
                    val selectorTranslationY = if (messageRenderOptions.hasPrevUserMessage()) {
                        Utils.dpToPx(24f)
                    } else {
                        0f
                    }
                    translationY = selectorTranslationY
                    alpha = 1f

                    animate()
                        .alpha(0f)
                        .setDuration(400)
                        .setInterpolator(interpolator)
                        .translationY(selectorTranslationY + riseDistance)
                        .withEndAction {
                            // Clearing at the end leaves no hidden buttons behind in the reused
                            // layout.
                            removeAllViews()
                            visibility = View.GONE
                        }
                        .start()
                }
            }
        }
    }

}
