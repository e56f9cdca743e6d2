/*
 * Works only through the lifecycle calls it receives, and only on resume and pause. Resume binds
 * to PopupStore and swaps the popup on each change; pause unbinds and takes the popup down.
 * Per-activity state lives in one map, so only resumed activities hold a popup. Every way of
 * dismissing the popup goes through UserAction.closePopUp, and the binder then removes the view.
 */
package io.channel.plugin.android.presentation.feature.popup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.action.MarketingAction
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.bind.StoreBinder
import com.dordavel.channel.plugin.android.enumerate.LinkType
import com.dordavel.channel.plugin.android.util.Executor
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.open.option.BubbleOption
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem
import io.channel.plugin.android.presentation.feature.popup.view.BasePopupView
import io.channel.plugin.android.presentation.feature.popup.view.BubblePopupView
import io.channel.plugin.android.presentation.feature.popup.view.FullScreenPopupView
import io.channel.plugin.android.store.PopupStore

/**
 * Shows PopupStore's popup message over the activity in front: full-screen when its marketing asks
 * for it, else a bubble placed by [bubbleOption]. A cleared message (UserAction.closePopUp) removes
 * it; a close button and an action button clear it. A tap on it opens its chat through the lounge;
 * an action button opens a web page, or has the chat screen run a command or WAM.
 */
internal class PopupHost : Application.ActivityLifecycleCallbacks {
    /**
     * Maps each activity to its binder and popup; an entry lasts from resume to pause.
     */
    private val shown = HashMap<Activity, Shown>()

    /**
     * Binder and popup are kept together so that pause can undo both.
     */
    private class Shown {
        var binder: StoreBinder? = null
        var popup: BasePopupView<*>? = null
    }

    override fun onActivityResumed(activity: Activity) {
        // Without a content frame nothing is bound for this activity.
        val root = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        // The entry is stored before binding, so that pause can find it.
        val current = Shown().also { shown[activity] = it }
        // Called at once with the current message, then on each change.
        current.binder = StoreBinder(listOf(PopupStore.get().popupMessage)) {
            // The old popup is hidden and removed before any new one is shown, so an activity
            // holds at most one popup.
            current.popup?.let { it.hide(); root.removeView(it) }
            // A cleared message leaves popup null and shows nothing.
            current.popup = PopupStore.get().popupMessage.get()?.let { show(activity, root, MessageContentItem(it)) }
        }
    }

    /**
     * Removes the popup through its parent, because the root is not kept.
     */
    override fun onActivityPaused(activity: Activity) {
        shown.remove(activity)?.let { removed ->
            removed.binder?.unbind()
            removed.popup?.let { (it.parent as? ViewGroup)?.removeView(it) }
        }
    }

    private fun show(activity: Activity, root: FrameLayout, item: MessageContentItem): BasePopupView<*> {
        // fullScreen must be exactly true; a null marketing or flag gives a bubble.
        val popup: BasePopupView<*> = if (item.marketing?.fullScreen == true) FullScreenPopupView(activity) else BubblePopupView(activity)
        // A bubble wraps its content height, while a full-screen popup fills the root.
        val height = if (popup is BubblePopupView) FrameLayout.LayoutParams.WRAP_CONTENT else FrameLayout.LayoutParams.MATCH_PARENT
        root.addView(popup, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height))
        // The popup is cleared before the chat opens.
        popup.setOnPopupClickListener { chatId ->
            UserAction.closePopUp()
            ChannelIO.openChat(activity, chatId, null)
        }
        // Both of the close callback's arguments are ignored.
        popup.setOnPopupCloseButtonClickListener { _, _ -> UserAction.closePopUp() }
        // The click event is sent for every action before the branch, with a null URL for non-web
        // actions.
        popup.setOnActionButtonClickListener { chatId, marketing, messageId, action ->
            val url = (action as? Action.Web)?.attributes?.url
            MarketingAction.sendClickEvent(marketing, url, chatId)
            if (url != null) {
                Executor.executeLinkAction(activity, url, LinkType.URL)
            } else {
                // A non-web action is handed on as Parcelable, so it must be one for this cast.
                activity.startActivity(
                    ChannelIO.createLoungeIntent(activity)
                        .putExtra("handleOpenChat", true)
                        .putExtra("chatId", chatId)
                        .putExtra("EXTRA_MESSAGE_ID", messageId)
                        .putExtra("EXTRA_ACTION", action as Parcelable)
                )
            }
            // Runs after either branch; clearing the message makes the binder remove this popup.
            UserAction.closePopUp()
        }
        (popup as? BubblePopupView)?.setPopupPosition(bubbleOption)
        // Shown after every listener is set, so even the first tap reaches them.
        popup.show(item)
        return popup
    }

    /**
     * These lifecycle events need nothing here.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Shared by every activity and read at each show, so a change applies from the next popup.
     */
    companion object {
        /** Where bubbles go (null: BubbleOption's defaults). */
        @JvmStatic
        var bubbleOption: BubbleOption? = null
    }
}
