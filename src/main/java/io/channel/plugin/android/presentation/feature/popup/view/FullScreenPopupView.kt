/*
 * Shows a marketing message as a full-screen popup. onShow binds a message content item into the
 * content view, picks the close icon style from the item's media, wires the click handlers and
 * sends a marketing view event. onHide resets the content view. The popup and action-button
 * callbacks sit in fields that are read only when a click happens, so setting them after onShow
 * still works. Every handler depends on the inherited chatId and skips its callback while chatId
 * is null.
 */
package io.channel.plugin.android.presentation.feature.popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.action.MarketingAction
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.databinding.ChPluginViewPushFullScreenBinding
import com.dordavel.channel.plugin.android.enumerate.LinkType
import com.dordavel.channel.plugin.android.model.rest.Marketing
import com.dordavel.channel.plugin.android.util.Executor
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.enumerate.AlertLevel
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem
import io.channel.plugin.android.presentation.common.message.view.FullScreenPopupContentView
import io.channel.plugin.android.view.button.CancelButton

internal class FullScreenPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePopupView<ChPluginViewPushFullScreenBinding>(context, attrs, defStyleAttr) {
    override fun initBinding(): ChPluginViewPushFullScreenBinding {
        // attachToRoot is true, so the inflated layout is added as a child of this view.
        return ChPluginViewPushFullScreenBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }

    /**
     * Both callbacks default to no-ops, so clicks that come before a setter is called do nothing.
     */
    private var onPopupClickListener: ((chatId: String) -> Unit) = {}
    private var onActionButtonClickListener: (String, Marketing?, String, Action) -> Unit = { _, _, _, _ -> }

    override fun setOnActionButtonClickListener(listener: (String, Marketing?, String, Action) -> Unit) {
        onActionButtonClickListener = listener
    }

    override fun setOnPopupClickListener(listener: ((chatId: String) -> Unit)) {
        this.onPopupClickListener = listener
    }

    override fun setOnPopupCloseButtonClickListener(listener: (chatId: String, alertLevel: AlertLevel?) -> Unit) {
        // The close listener goes straight onto the button and replaces any earlier one; it reads
        // chatId and alertLevel when the click happens.
        binding.chButtonPopupClose.setOnClickListener {
            chatId?.let { listener(it, alertLevel) }
        }
    }

    override fun onHide() {
        binding.chPopupFullScreenPopupContent.reset()
    }

    override fun onShow(
        item: MessageContentItem
    ) {
        binding.chPopupFullScreenPopupContent.setItem(item)

        binding.chImageFullScreenPopupClose.setType(getCloseButtonColor(item))
        setupClickListeners(item)

        // The view event is sent after binding, once for each onShow call.
        MarketingAction.sendViewEvent(item.marketing, chatId)
    }

    /**
     * Dark if any file is previewable or the web page has a preview URL, otherwise Light. An empty
     * files list gives false from any, so with no web page it is Light.
     */
    private fun getCloseButtonColor(
        item: MessageContentItem
    ): CancelButton.Type {
        return when {
            item.files?.any { it.isPreviewable() } == true -> CancelButton.Type.Dark
            item.webPage?.previewUrl != null -> CancelButton.Type.Dark
            else -> CancelButton.Type.Light
        }
    }

    private fun setupClickListeners(item: MessageContentItem) {
        binding.chPopupFullScreenPopupContent.setOnClickListener {
            chatId?.let { onPopupClickListener(it) }
        }

        val marketing = item.marketing

        binding.chPopupFullScreenPopupContent.setOnContentItemClickListener {
            when (it) {
                FullScreenPopupContentView.ContentItem.Media -> {
                    // With an image link, the click is recorded with that link and the link is
                    // opened as a URL. Without one, it acts like a plain popup click.
                    val link = marketing?.imageLinkUrl
                    if (link != null) {
                        MarketingAction
                            .sendClickEvent(marketing, link, chatId)

                        Executor.executeLinkAction(
                            context,
                            link,
                            LinkType.URL
                        )
                    } else {
                        chatId?.let(onPopupClickListener)
                    }
                }
                // Volume only records a click event, with no link.
                FullScreenPopupContentView.ContentItem.Volume -> {
                    MarketingAction.sendClickEvent(marketing, null, chatId)
                }
                is FullScreenPopupContentView.ContentItem.ActionButton -> {
                    // chatId, messageId and marketing must all be present. If any is null, the
                    // click is dropped without a callback.
                    val chatId = this.chatId ?: return@setOnContentItemClickListener
                    val messageId = item.messageId ?: return@setOnContentItemClickListener
                    val marketing = item.marketing ?: return@setOnContentItemClickListener
                    onActionButtonClickListener.invoke(
                        chatId,
                        marketing,
                        messageId,
                        it.action
                    )
                }
                is FullScreenPopupContentView.ContentItem.Link -> {
                    // The link click is recorded and the popup is closed. The link itself is not
                    // opened here.
                    MarketingAction.sendClickEvent(marketing, it.link, chatId)
                    UserAction.closePopUp()
                }
            }
        }
    }
}
