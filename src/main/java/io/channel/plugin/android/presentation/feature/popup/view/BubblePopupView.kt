/*
 * Renders a bubble-style popup from a message item and places it at the top or bottom of its
 * FrameLayout parent. onShow shows or hides a contents card and a form section depending on the
 * item, and wires link, image and action-button handlers. Link and image clicks send a marketing
 * click event. Action clicks go through a listener stored by setOnActionButtonClickListener. The
 * root and close-button listeners read chatId when the click happens, so they can be registered
 * once and still follow whichever item show last recorded.
 */
package io.channel.plugin.android.presentation.feature.popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.action.MarketingAction
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.databinding.ChPluginViewPushBubbleBinding
import com.dordavel.channel.plugin.android.enumerate.LinkType
import com.dordavel.channel.plugin.android.model.rest.Marketing
import com.dordavel.channel.plugin.android.util.Executor
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.enumerate.BubblePosition
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.enumerate.AlertLevel
import io.channel.plugin.android.open.option.BubbleOption
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem
import io.channel.plugin.android.presentation.common.message.view.hasNoPopUpContents

internal class BubblePopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePopupView<ChPluginViewPushBubbleBinding>(context, attrs, defStyleAttr) {

    /**
     * Defaults to a no-op, so action clicks are ignored until a listener is registered. It is read
     * when the click happens, so a listener set after show still applies.
     */
    private var actionButtonClickListener: (chatId: String, marketing: Marketing?, messageId: String, action: Action) -> Unit =
        { _, _, _, _ -> }

    override fun onHide() {}

    override fun onShow(item: MessageContentItem) {
        // This is a double negative: the card is shown only when the item does have popup
        // contents.
        if (!item.hasNoPopUpContents()) {
            binding.chCardBubblePopupContents.visibility = VISIBLE
            binding.chViewBubblePopup.setItem(item)
            binding.chViewBubblePopup.setOnLinkClickListener { linkUrl ->
                MarketingAction.sendClickEvent(item.marketing, linkUrl, chatId)
                // After the click is recorded, the popup is closed. This handler does not open the
                // link itself, unlike the image handler below.
                UserAction.closePopUp()
            }
            // The click is dropped unless both a chat id and a message id exist. The chat id is
            // read when the click happens, so it is null after hide.
            binding.chViewBubblePopup.setOnActionButtonClickListener { action ->
                val chatId = chatId ?: return@setOnActionButtonClickListener
                val messageId = item.messageId ?: return@setOnActionButtonClickListener

                actionButtonClickListener.invoke(
                    chatId, item.marketing, messageId, action
                )
            }

            // The image click handler is attached only when the marketing data carries an image
            // link URL.
            item.marketing?.imageLinkUrl?.let { linkUrl ->
                binding.chViewBubblePopup.setOnMarketingImageClickListener {
                    MarketingAction.sendClickEvent(item.marketing, linkUrl, chatId)
                    // The image link is opened directly as a URL, and this handler does not close
                    // the popup.
                    Executor.executeLinkAction(context, linkUrl, LinkType.URL)
                }
            }
        } else {
            binding.chCardBubblePopupContents.visibility = GONE
        }


        // The form section is independent of the contents card, so an item can show a form alone,
        // contents alone, or both.
        item.form?.let {
            binding.chLayoutBubblePopupForm.visibility = VISIBLE
            binding.chFormBubblePopup.setItem(it, null)
        } ?: run {
            binding.chLayoutBubblePopupForm.visibility = GONE
        }
    }

    override fun setOnPopupClickListener(listener: (chatId: String) -> Unit) {
        binding.chRootBubblePopup.setOnClickListener {
            chatId?.let { listener(it) }
        }
    }

    override fun setOnPopupCloseButtonClickListener(listener: (chatId: String, alertLevel: AlertLevel?) -> Unit) {
        binding.chButtonPopUpClose.setOnClickListener {
            chatId?.let { listener(it, alertLevel) }
        }
    }

    override fun setOnActionButtonClickListener(
        listener: (chatId: String, marketing: Marketing?, messageId: String, action: Action) -> Unit
    ) {
        actionButtonClickListener = listener
    }

    fun setPopupPosition(option: BubbleOption?) {
        // A null option falls back to the default BubbleOption.
        val popupOption =  option ?: BubbleOption()
        // Returns with no change if either view's params are not FrameLayout params. This includes
        // the case where the view has no layout params yet.
        val rootLayoutParams = layoutParams as? FrameLayout.LayoutParams ?: return
        val containerLayoutParams = binding.chLayoutBubblePopupContainer.layoutParams as? FrameLayout.LayoutParams ?: return

        // The horizontal margins are taken from the root's own params and copied onto the
        // container, so only the vertical margin depends on the position.
        val startMargin = rootLayoutParams.leftMargin
        val endMargin = rootLayoutParams.rightMargin
        // This padding goes on the container's side that faces away from the screen edge. For
        // example, with TOP and pixelsYMargin 24.7, the container gets a top margin of 24 (toInt
        // truncates) and a bottom padding of 4dp converted to pixels.
        val farEdgePadding = Utils.dpToPx(4f)

        when (popupOption.position) {
            BubblePosition.TOP -> {
                rootLayoutParams.gravity = Gravity.TOP
                containerLayoutParams.setMargins(
                    startMargin,
                    popupOption.pixelsYMargin.toInt(),
                    endMargin,
                    0,
                )
                binding.chLayoutBubblePopupContainer.setPadding(0, 0, 0, farEdgePadding.toInt())
                binding.chLayoutPopupGradient.background = getThemedDrawable(
                    R.drawable.ch_plugin_background_popup_gradient_black_top_bottom
                )
            }
            BubblePosition.BOTTOM -> {
                rootLayoutParams.gravity = Gravity.BOTTOM
                containerLayoutParams.setMargins(
                    startMargin,
                    0,
                    endMargin,
                    popupOption.pixelsYMargin.toInt(),
                )
                binding.chLayoutBubblePopupContainer.setPadding(0, farEdgePadding.toInt(), 0, 0)
                binding.chLayoutPopupGradient.background = getThemedDrawable(
                    R.drawable.ch_plugin_background_popup_gradient_black_bottom_top
                )
            }
            else -> {}
        }

        // Assigning the params objects back makes the views lay out again with the new gravity and
        // margins.
        layoutParams = rootLayoutParams
        binding.chLayoutBubblePopupContainer.layoutParams = containerLayoutParams
    }

    override fun initBinding(): ChPluginViewPushBubbleBinding {
        // Inflates with attachToParent set to true, so the inflated layout becomes a child of this
        // view.
        return ChPluginViewPushBubbleBinding.inflate(LayoutInflater.from(context), this, true)
    }

}
