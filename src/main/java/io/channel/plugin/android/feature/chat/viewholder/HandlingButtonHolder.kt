/*
 * Rebuilds a row of handling buttons on each bind, one HandlingButtonView per entry of
 * item.buttons, or hides the row when the list is empty. A tap passes the button's id and name to
 * onButtonClicked, which forwards them to the listener when one is set.
 */
package io.channel.plugin.android.feature.chat.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.dordavel.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder
import com.dordavel.channel.plugin.android.databinding.ChPluginItemMessageHandlingButtonBinding

class HandlingButtonHolder private constructor(
    private val binding: ChPluginItemMessageHandlingButtonBinding,
    private val listener: OnHandlingButtonActionListener?
) : BaseViewHolder(binding.root) {

    companion object {
        @JvmStatic
        fun newInstance(
            parent: ViewGroup,
            listener: OnHandlingButtonActionListener?
        ): HandlingButtonHolder {
            return HandlingButtonHolder(
                binding = ChPluginItemMessageHandlingButtonBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                listener = listener
            )
        }
    }

    fun bind(item: HandlingButtonItem) {
        if (item.buttons.isEmpty()) {
            binding.chLayoutHandlingButtonSelector.apply {
                removeAllViews()
                visibility = View.GONE
            }
        } else {
            binding.chLayoutHandlingButtonSelector.apply {
                // A recycled holder still holds the previous item's buttons, so they are cleared
                // first; otherwise buttons would pile up across binds.
                removeAllViews()
                visibility = View.VISIBLE
                item.buttons.forEach { buttonInfo ->
                    addView(HandlingButtonView(binding.root.context, buttonInfo.name, {
                        // Ignore clicks while the layout is animating
                        if (hasTransientState()) {
                            // Returns from the click lambda only, so the tap is dropped and
                            // nothing reaches the listener.
                            return@HandlingButtonView
                        }

                        onButtonClicked(buttonInfo.id, buttonInfo.name)
                    }))
                }
            }
        }
    }

    private fun onButtonClicked(id: String, name: String) {
        // With a null listener the tap has no effect.
        listener?.onHandlingButtonClick(id, name)
    }
}
