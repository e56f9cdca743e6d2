/*
 * Boots a messenger through MessengerHarness with English settings. By -Dkind, it either pushes an
 * agent step into chat-2 and opens its thread sheet, or pushes a popup into chat-1 over an
 * UnsupportedVersionActivity. Whichever view results is laid out at 720x1280 and drawn to a PNG,
 * and it is tapped when -Dtap is set; the intent started next tells whether a browser or the
 * lounge opened. The harness's server, its idleUntil and its t helpers carry all the waits, and
 * use closes the harness when run ends, including on the early returns.
 */
package example

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.feature.chat.ChatActivity
import io.channel.plugin.android.feature.lounge.LoungeActivity
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import io.channel.plugin.android.presentation.MessengerHarness
import io.channel.plugin.android.presentation.feature.popup.view.BubblePopupView
import io.channel.plugin.android.presentation.feature.popup.view.FullScreenPopupView
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.view.alf.ChAlfStreamingView
import io.channel.plugin.android.view.alf.bottomsheet.ChAlfThreadBottomSheet
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The stand-in pushes a popup (-Dkind=bubble or fullScreen, -Dtext=...) or an agent's step (-Dkind=agent,
 * -Dtext=...: the chat screen's agent row is tapped, its thread sheet drawn) to a booted messenger; -Dout: a PNG.
 * A popup may hold -Dimages=N image files and an action button "Go" (-Daction=JSON); -Dtap=popup taps it, -Dtap=<text>
 * taps its link or button, and what opens is printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PopupAlfExample {
    @Test
    fun run() = MessengerHarness().use { messenger ->
        SettingsStore.get().language.set(Language.ENGLISH)
        val kind = System.getProperty("kind", "bubble")
        val text = System.getProperty("text", "Spring sale: 20% off today")
        // The popup branch watches this activity's content frame, and the tap branch reads the
        // intent this activity starts.
        val activity = Robolectric.buildActivity(UnsupportedVersionActivity::class.java).setup().get()
        // shown is the bottom sheet's content frame for agent and the activity's content frame
        // otherwise; it is drawn to the PNG and, on a tap, its last child is treated as the popup.
        val shown: View = if (kind == "agent") {
            val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("chatId", "chat-2")).setup().get()
            messenger.server.addAlfStep("chat-2", "msg-3", "Checking your order", text)
            // A lambda, so each call searches the recycler afresh; early calls can give null until
            // the step has been bound to a row.
            val row = { LoungeTestSupport.find(chat.binding.chRecyclerViewChat, ChAlfStreamingView::class.java).firstOrNull() }
            messenger.idleUntil { row() != null }
            println("chat row: ${row()!!.javaClass.simpleName}, tapped")
            row()!!.binding.root.performClick()
            val sheet = ShadowDialog.getLatestDialog() as ChAlfThreadBottomSheet
            val content = sheet.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
            // The sheet counts as complete once its thread content holds three children, which the
            // printed line reports as three steps.
            messenger.idleUntil { content.findViewById<android.view.ViewGroup>(com.dordavel.channel.plugin.android.R.id.ch_layout_alf_thread_content)!!.childCount == 3 }
            println("sheet steps: 3, last text \"$text\"")
            content
        } else {
            // Empty unless -Daction is set; otherwise a single "Go" button carrying that JSON is
            // spliced into the payload after files.
            val action = System.getProperty("action")?.let { """, "buttons": [{"title": "Go", "action": $it}]""" }.orEmpty()
            // -Dimages=2 yields two file entries, f1 and f2; an unset or zero count gives an empty
            // range and an empty files list.
            val images = (1..(System.getProperty("images")?.toInt() ?: 0)).joinToString { """{"id": "f$it", "type": "image", "size": 1}""" }
            // Gson quotes and escapes the text so any -Dtext stays valid JSON; fullScreen is true
            // only when kind is fullScreen.
            messenger.server.pushPopup("chat-1", MessengerHarness.json("""{"plainText": ${com.google.gson.Gson().toJson(text)}, "files": [$images]$action,
                "marketing": {"type": "campaign", "id": "camp-1", "fullScreen": ${kind == "fullScreen"}},
                "webPage": {"url": "https://example.com/sale", "title": "See the sale"}}"""))
            val root = activity.findViewById<FrameLayout>(android.R.id.content)!!
            // The popup counts as shown once the content frame holds more than one child; the
            // newest child is the one printed.
            messenger.idleUntil { root.childCount > 1 }
            println("shown: ${root.getChildAt(root.childCount - 1).javaClass.simpleName}")
            root
        }
        // Measured and laid out at exactly 720x1280, apart from the device configuration, so the
        // PNG has the same size for every kind.
        shown.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        shown.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        // A light grey background keeps the transparent parts of the view visible in the PNG.
        bitmap.eraseColor(0xFFF2F2F2.toInt())
        shown.draw(android.graphics.Canvas(bitmap))
        val out = File(System.getProperty("out", "target/$kind.png"))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${out.path}")
        val tap = System.getProperty("tap") ?: return@use
        val popup = (shown as ViewGroup).getChildAt(shown.childCount - 1)
        if (tap == "popup") {
            ((popup as? BubblePopupView)?.binding?.chRootBubblePopup ?: (popup as FullScreenPopupView).binding.chPopupFullScreenPopupContent).performClick()
        } else {
            LoungeTestSupport.clickText(popup, tap)
        }
        messenger.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        // Any intent that is not for the lounge is reported as a browser with its data URI, and
        // the run ends there.
        if (next.component?.className != LoungeActivity::class.java.name) return@use println("browser: ${next.dataString}")
        val chat = messenger.t.chatFrom(messenger.t.started(next))
        // Without -Daction no command is expected, so the wait ends at once; with it, the wait
        // lasts until the server has logged a command call.
        messenger.t.idleUntil { System.getProperty("action") == null || messenger.server.commandCalls.isNotEmpty() }
        println("the lounge opened chat ${chat.chatId}; command calls: ${messenger.server.commandCalls}")
    }
}
