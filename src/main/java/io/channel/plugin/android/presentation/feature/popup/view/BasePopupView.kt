/*
 * Gives popup views one show/hide contract. show records the item's chat id and alert level, makes
 * the view visible, then passes the item to the subclass's onShow. hide clears both fields, sets
 * the view gone, then calls onHide. Subclasses read these fields when a click arrives, so the
 * fields hold values only between a show call and the next hide.
 */
package io.channel.plugin.android.presentation.feature.popup.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewbinding.ViewBinding
import com.dordavel.channel.plugin.android.model.rest.Marketing
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.model.enumerate.AlertLevel
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem

internal abstract class BasePopupView<T : ViewBinding> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): BaseView<T>(context, attrs, defStyleAttr) {

    /**
     * Set by show and reset to null by hide. Click handlers in subclasses can therefore treat null
     * as meaning that no item is shown.
     */
    protected var chatId: String? = null
    protected var alertLevel: AlertLevel? = null

    override val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.VIEW

    abstract fun setOnPopupClickListener(listener: (chatId: String) -> Unit)
    abstract fun setOnPopupCloseButtonClickListener(listener: (chatId: String, alertLevel: AlertLevel?) -> Unit)
    abstract fun setOnActionButtonClickListener(
        listener: (chatId: String, marketing: Marketing?, messageId: String, action: Action) -> Unit
    )

    protected abstract fun onShow(item: MessageContentItem)
    protected abstract fun onHide()

    /**
     * The fields are assigned before onShow, so subclass code that runs inside onShow can already
     * read them.
     */
    fun show(item: MessageContentItem) {
        visibility = VISIBLE
        chatId = item.chatId
        alertLevel = item.alertLevel

        onShow(item)
    }

    fun hide() {
        visibility = GONE
        chatId = null
        alertLevel = null

        onHide()
    }

}
