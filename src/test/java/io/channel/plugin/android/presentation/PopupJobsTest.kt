/*
 * Exercises popups from end to end: server.pushPopup sends message fields for chat-1, the popup
 * view attaches to the host activity's content frame, and the tests tap its parts and check the
 * started intent and the marketing view and click events the server records. Each test instance
 * boots its own MessengerHarness and clears PopupStore before it builds the host, and @After
 * resets the static bubble option and closes the harness. Links, buttons and image taps record
 * clicks; the close button and the background only dismiss the popup, though tapping the popup
 * body opens chat-1.
 */
package io.channel.plugin.android.presentation

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import io.channel.plugin.android.enumerate.BubblePosition
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.open.option.BubbleOption
import io.channel.plugin.android.presentation.MessengerHarness.Companion.json
import io.channel.plugin.android.presentation.feature.popup.PopupHost
import io.channel.plugin.android.presentation.feature.popup.view.BubblePopupView
import io.channel.plugin.android.presentation.feature.popup.view.FullScreenPopupView
import io.channel.plugin.android.store.PopupStore
import io.channel.plugin.android.view.button.CancelButton
import io.channel.plugin.android.view.form.group.CsatSelectFormGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A popup pushed by the service over the activity in front, and what each of its parts does. */
@RunWith(RobolectricTestRunner::class)
class PopupJobsTest {
    /**
     * Boots member-1 during field initialization, before any test method runs.
     */
    private val messenger = MessengerHarness()
    private val server = messenger.server
    /**
     * Clears the stored popup message first, so the new activity does not start with a leftover
     * popup.
     */
    private val activity = PopupStore.get().popupMessage.set(null).let { Robolectric.buildActivity(UnsupportedVersionActivity::class.java).setup().get() }

    @After
    fun stop() {
        // bubbleOption is static on PopupHost, so it is reset to keep later tests on the default
        // placement.
        PopupHost.bubbleOption = null
        messenger.close()
    }

    /**
     * Searches only the direct children of the content frame, because popups attach there.
     */
    private inline fun <reified T : View> popup(): T? =
        activity.findViewById<FrameLayout>(android.R.id.content)!!.children.filterIsInstance<T>().firstOrNull()

    /**
     * Waits for the view to attach, so the final !! cannot fail.
     */
    private inline fun <reified T : View> push(fields: String): T {
        server.pushPopup("chat-1", json(fields))
        messenger.idleUntil { popup<T>() != null }
        return popup<T>()!!
    }

    /**
     * Only direct TextView children are matched, and first throws if none has this text.
     */
    private fun View.tapText(text: String) = (this as android.view.ViewGroup).children.first { (it as? TextView)?.text == text }.performClick()

    /**
     * Any name other than "view" selects the click events.
     */
    private fun events(event: String) = if (event == "view") server.marketingViews else server.marketingClicks

    /**
     * Consumes the next started intent and returns its data, or null if nothing was started.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity?.dataString

    /**
     * A campaign bubble with plain text, a web page card, a three-option CSAT form and one web
     * button.
     */
    private val bubbleFields = """{"plainText": "Spring sale", "marketing": {"type": "campaign", "id": "camp-1"},
        "webPage": {"url": "https://example.com/sale", "title": "See the sale"},
        "form": {"inputs": [{"bindingKey": "userChat.profile.csat", "options": [1, 2, 3]}]},
        "buttons": [{"title": "Shop", "action": {"type": "web", "attributes": {"url": "https://example.com/shop"}}}]}"""

    @Test
    fun bubbleShowsCardAndFormAtItsEdgeAndEachPartRunsOrCloses() {
        PopupHost.bubbleOption = BubbleOption(BubblePosition.BOTTOM, 30f)
        var bubble = push<BubblePopupView>(bubbleFields)
        // BOTTOM places the bubble with bottom gravity in the content frame.
        assertEquals(Gravity.BOTTOM, (bubble.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(View.VISIBLE, bubble.binding.chCardBubblePopupContents.visibility)
        assertTrue(bubble.binding.chFormBubblePopup.getChildAt(0) is CsatSelectFormGroup)

        // Tapping the card title opens the page, closes the bubble and records a click that
        // carries that page URL.
        bubble.binding.chViewBubblePopup.tapText("See the sale")
        messenger.idleUntil { popup<BubblePopupView>() == null && events("click").size == 1 }
        assertEquals("https://example.com/sale", opened())
        assertEquals("https://example.com/sale", events("click")[0].get("url").asString)

        bubble = push(bubbleFields)
        bubble.binding.chViewBubblePopup.tapText("Shop")
        messenger.idleUntil { popup<BubblePopupView>() == null && events("click").size == 2 }
        assertEquals("https://example.com/shop", opened())

        // The close button and a tap on the root both dismiss without recording a click, so the
        // count stays at 2, and the root tap also opens chat-1.
        push<BubblePopupView>(bubbleFields).binding.chButtonPopUpClose.performClick()
        messenger.idleUntil { popup<BubblePopupView>() == null }
        push<BubblePopupView>(bubbleFields).binding.chRootBubblePopup.performClick()
        messenger.idleUntil { popup<BubblePopupView>() == null }
        assertEquals(2, events("click").size)
        assertEquals("chat-1", chatOpened().chatId)
    }

    /** The chat screen that the lounge, started from the popup, opens. */
    private fun chatOpened() = messenger.t.chatFrom(messenger.t.started(generateSequence { shadowOf(activity).nextStartedActivity }.first { it.hasExtra("handleOpenChat") }))

    @Test
    fun commandActionRunsInTheChatScreenAndFilesOnlyPopupShowsAltText() {
        // The command button closes the bubble, and the command call reaches the server only after
        // the chat screen opens.
        push<BubblePopupView>("""{"marketing": {"type": "campaign", "id": "camp-3"},
            "buttons": [{"title": "Docs", "action": {"type": "command", "attributes": {"appId": "app-2", "name": "docs"}}}]}""").binding.chViewBubblePopup.tapText("Docs")
        messenger.idleUntil { popup<BubblePopupView>() == null }
        chatOpened()
        messenger.idleUntil { server.commandCalls.isNotEmpty() }
        // The command call's trigger type is message.
        assertEquals("message", server.commandCalls[0]["body"].asJsonObject["trigger"].asJsonObject["type"].asString)

        // A popup with only an image file shows an alt-text TextView instead of a card.
        val bubble = push<BubblePopupView>("""{"files": [{"id": "f2", "url": "https://example.com/a.png", "type": "image", "size": 1}]}""")
        assertTrue(bubble.binding.chViewBubblePopup.children.any { (it as? TextView)?.text == "이미지" })
    }

    @Test
    fun fullScreenMediaVolumeLinkAndActionButtonAndDarkCloseOverMedia() {
        // A full-screen campaign with an image link, a video file, a web page and a web button.
        val fields = """{"plainText": "New arrivals", "marketing": {"type": "campaign", "id": "camp-2", "fullScreen": true,
            "imageLinkUrl": "https://example.com/new"}, "webPage": {"url": "https://example.com/more", "title": "More"},
            "files": [{"id": "f1", "url": "https://example.com/clip.mp4", "type": "video", "size": 10}],
            "buttons": [{"title": "Shop", "action": {"type": "web", "attributes": {"url": "https://example.com/shop"}}}]}"""
        var popup = push<FullScreenPopupView>(fields)
        messenger.idleUntil { events("view").isNotEmpty() }
        val views = events("view").size // activities resumed by earlier tests show it too
        val dark = CancelButton(activity).apply { setType(CancelButton.Type.Dark) }
        // The close icon over media uses the same colour filter as a dark CancelButton.
        assertEquals(dark.colorFilter, popup.binding.chImageFullScreenPopupClose.colorFilter)

        val content = popup.binding.chPopupFullScreenPopupContent
        // The image opens imageLinkUrl and records click 1, and the popup stays open.
        content.children.first { it is ImageView }.performClick()
        messenger.idleUntil { events("click").size == 1 }
        assertEquals("https://example.com/new", opened())
        // The volume button records a click without a url and leaves the popup open.
        content.children.first { (it as? Button)?.text == "\uD83D\uDD0A" }.performClick()
        messenger.idleUntil { events("click").size == 2 }
        assertNull(events("click")[1].get("url"))

        // The web page link closes the popup and records click 3.
        content.tapText("More")
        messenger.idleUntil { popup<FullScreenPopupView>() == null && events("click").size == 3 }
        assertEquals("https://example.com/more", opened())

        popup = push(fields)
        popup.binding.chPopupFullScreenPopupContent.tapText("Shop")
        messenger.idleUntil { popup<FullScreenPopupView>() == null && events("click").size == 4 }
        assertEquals("https://example.com/shop", opened())
        // The new pushes add view events above the baseline.
        assertTrue(events("view").size > views)

        // Tapping the content area dismisses the popup and opens chat-1.
        push<FullScreenPopupView>(fields).binding.chPopupFullScreenPopupContent.performClick()
        messenger.idleUntil { popup<FullScreenPopupView>() == null }
        assertEquals("chat-1", chatOpened().chatId)
    }
}
