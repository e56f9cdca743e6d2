/*
 * Test helper that starts a MessengerServer from a seed file, points the messenger endpoint and
 * socket properties at it, and boots a member while it drives the main looper until the async work
 * settles. boot must run before the other steps: open calls showMessenger from a plain host
 * activity and builds the lounge from the intent that call starts, and chatFrom builds the chat
 * screen from the intent the lounge starts for result. close disconnects the socket before it
 * stops the server.
 */
package io.channel.plugin.android.feature.lounge

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import io.channel.plugin.android.feature.chat.ChatActivity
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.SocketStore
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.MessengerServer

/** Boots the messenger against the service stand-in and opens the lounge as ChannelIO.showMessenger starts it. */
class LoungeTestSupport(seed: File = File("stubs/server/messenger-seed.json")) : AutoCloseable {
    /**
     * The server starts at construction, so each helper instance has its own server.
     */
    val server = MessengerServer(seed)
    /**
     * Set by boot and by chatFrom; reading one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var host: Activity
    lateinit var lounge: LoungeActivity

    /**
     * Idles the Robolectric main looper every 5 ms for up to 10 s of wall time. It returns the
     * result instead of failing, so the caller chooses how to fail: boot uses check and
     * MessengerHarness asserts.
     */
    fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Checks done once more, so a condition met by the last idle still counts as met.
        return done()
    }

    /** Initializes the messenger and boots [memberId] with its socket open; [host] is an activity of the app. */
    fun boot(memberId: String = "member-1") {
        System.setProperty("messenger.endpoint", server.url())
        System.setProperty("messenger.socket", server.socketUrl())
        ChannelIO.initialize(RuntimeEnvironment.getApplication())
        var booted = false
        ChannelIO.boot("plugin-key-1", memberId) { booted = true }
        // Waits for both the boot callback and a READY socket; on timeout check throws
        // IllegalStateException.
        check(idleUntil { booted && SocketStore.get().socketState.get() == SocketStatus.READY })
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    fun open(memberId: String = "member-1", extras: Intent.() -> Unit = {}): ActivityController<LoungeActivity> {
        boot(memberId)
        ChannelIO.showMessenger(host)
        // nextStartedActivity takes the intent off the host's queue, and extras are applied to it
        // before the lounge is built so the lounge sees them when it is created.
        return started(shadowOf(host).nextStartedActivity.apply(extras))
    }

    /** The lounge started with [intent]. */
    fun started(intent: Intent): ActivityController<LoungeActivity> = Robolectric.buildActivity(LoungeActivity::class.java, intent).setup()

    /** The chat screen that the lounge opens for [chatId] (null: a new chat), with [extras]. */
    fun openChat(chatId: String?, extras: Intent.() -> Unit = {}) = chatFrom(open { putExtra("handleOpenChat", true); putExtra("chatId", chatId); extras() })

    /** The chat screen that [controller]'s lounge opens. */
    fun chatFrom(controller: ActivityController<LoungeActivity>): ChatActivity {
        lounge = controller.get()
        // The lounge may start the chat only after async work, so this waits until the shadow has
        // recorded a start for result.
        check(idleUntil { shadowOf(lounge).peekNextStartedActivityForResult() != null })
        // Reading nextStartedActivityForResult consumes that entry, so a second call would not see
        // the same intent.
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(lounge).nextStartedActivityForResult.intent).setup().get()
    }

    override fun close() {
        // Disconnects before the server shuts down.
        SocketManager.get().disconnect()
        server.close()
    }

    companion object {
        /**
         * Depth-first in pre-order, with the root included, so results follow layout order.
         */
        fun <T : View> find(root: View, type: Class<T>): List<T> =
            if (type.isInstance(root)) listOf(type.cast(root)!!)
            else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), type) } }.orEmpty()

        /**
         * first throws NoSuchElementException when no TextView has exactly this text.
         */
        fun clickText(root: View, text: String) = find(root, TextView::class.java).first { it.text.toString() == text }.performClick()

        fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
    }
}
