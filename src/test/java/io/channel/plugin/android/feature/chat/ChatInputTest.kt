/*
 * Drives the chat footer's text input in chat-1, opened through the lounge on the test server. The
 * tests cover typing, sending, drafts, stopping the AI agent, slash commands with parameters and
 * the typing-stop timer. Before each test the RxJava computation scheduler is swapped for a
 * TestScheduler, so timed work runs only when a test advances the clock. After each test every
 * hook is reset. The saved-draft store is cleared first because it outlives a test. Each test
 * reaches the footer through the companion's open, and may call it again to reopen the chat.
 */
package io.channel.plugin.android.feature.chat

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.feature.chat.view.footer.ChatFooterView
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import io.channel.plugin.android.feature.lounge.LoungeTestSupport.Companion.find
import io.channel.plugin.android.feature.app_command.WamControllerWebViewBottomSheet
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.TypingTextSaveStore
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler

/** The chat screen's text input and commands, as the lounge opens the chat, over the service stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatInputTest {
    /**
     * Time on this scheduler stands still until advanceTimeBy is called. The command test uses it
     * for the three-second toast window and the typing test for the fifteen-second stop.
     */
    private val clock = TestScheduler()

    /**
     * Installs the clock before every test and empties the saved drafts, so a draft from an
     * earlier test cannot turn up in this chat's input.
     */
    @Before fun hook() = RxJavaHooks.setOnComputationScheduler { clock }.also { TypingTextSaveStore.get().savedTexts.reset() }

    /**
     * Removes every hook, including the IO hook one test sets, so the next test starts with the
     * default schedulers.
     */
    @After fun reset() = RxJavaHooks.reset()

    /**
     * Counts the typing events the server received with the given action, such as "start", "mark"
     * or "stop".
     */
    private fun typings(t: LoungeTestSupport, action: String) = t.server.typings.count { it["action"].asString == action }

    @Test
    fun typingSendsDraftsAndStopsTheAiAgent() = LoungeTestSupport().use { t ->
        val input = open(t).textInput.binding
        // With text entered, the send button replaces the attach button.
        input.chEditChatInput.setText("Hello  ")
        assertTrue(input.chButtonChatInputSend.isShown && !input.chButtonChatInputAttach.isShown)
        // Typing alone is enough to send a typing start to the server.
        assertTrue(t.idleUntil { typings(t, "start") > 0 })
        input.chButtonChatInputSend.performClick()
        assertTrue(t.idleUntil { t.server.requests.any { it.first == "POST /front/user-chats/chat-1/messages" } })
        // After the send, the input is cleared and the attach button comes back.
        assertTrue(input.chButtonChatInputAttach.isShown && input.chEditChatInput.isEmpty())

        // Setting text saves a draft keyed by chat id with the Text input mode. Opening the chat
        // again restores the draft into the new footer.
        input.chEditChatInput.setText("a draft")
        assertEquals(InputMode.Text, TypingTextSaveStore.get().savedInputModes["chat-1"]?.second)
        assertEquals("a draft", open(t).textInput.binding.chEditChatInput.text.toString())

        // A new AI agent step in chat-1 brings up the stop button. Pressing it posts the cancel
        // call and puts the send button back.
        t.server.addAlfStep("chat-1", "msg-2", "Search", "Looking it up")
        assertTrue(t.idleUntil { input.chButtonChatInputFrontAlfStop.isShown })
        input.chButtonChatInputFrontAlfStop.performClick()
        assertTrue(t.idleUntil { t.server.requests.any { it.first == "POST /front/user-chats/chat-1/alf/cancel" } })
        assertTrue(!input.chButtonChatInputFrontAlfStop.isShown && input.chButtonChatInputSend.isShown)
    }

    @Test
    fun commandsShowTheirParametersAndRunWhenTheirPlaceholderIsDone() = LoungeTestSupport().use { t ->
        val footer = open(t)
        val input = footer.textInput.binding
        // Lists only the visible texts in the footer, so rows hidden by filtering do not count.
        fun shown() = find(footer, TextView::class.java).filter { it.isShown }.map { it.text.toString() }
        // Returns the row that holds the visible text view whose text is exactly the given name.
        fun row(name: String) = find(footer, TextView::class.java).first { it.isShown && it.text == name }.parent as View
        assertTrue(t.idleUntil { input.chButtonChatInputCommand.isShown })
        input.chButtonChatInputCommand.performClick()
        assertTrue(t.idleUntil { shown().containsAll(listOf("/refund", "Ask for a refund", "/docs", "Open the docs")) })
        // Typing "re" after opening the command list filters it, so /refund remains and /docs
        // drops out.
        input.chEditChatInput.append("re")
        assertTrue(t.idleUntil { "/docs" !in shown() })
        // Choosing /refund shows its two parameters, and the placeholder field's hint asks for the
        // required ones.
        row("/refund").performClick()
        assertTrue(t.idleUntil { shown().containsAll(listOf("order", "reason")) })
        val edit = footer.placeholder.binding.chEditCommandPlaceholder
        assertEquals(ResUtils.getString(edit.context, "ch.command_input.placeholder.add_required_parameters"), edit.hint.toString())

        // No parameter is chosen yet, so the placeholder rejects typed text and stays empty. The
        // first rejection shows a toast and the second, within the window, does not. After three
        // seconds on the clock a third rejection shows a second toast.
        edit.setText("x")
        edit.setText("y")
        assertEquals("", edit.text.toString())
        assertEquals(1, ShadowToast.shownToastCount())
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        edit.setText("z")
        assertEquals(2, ShadowToast.shownToastCount())

        // Delete on the empty placeholder leaves command mode and returns "/refund" to the plain
        // input.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("/refund", input.chEditChatInput.text.toString())
        // Picking the order parameter, typing 42 and pressing Done runs the command. The footer
        // goes back to text input, a WAM sheet opens, and the server's single command call carries
        // the input value 42, params {"order":"42"} and a manual trigger.
        row("/refund").performClick()
        row("order").performClick()
        edit.setText("42")
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(footer.textInput.isShown && footer.placeholder.visibility == View.GONE)
        assertTrue(t.idleUntil { ShadowDialog.getLatestDialog() is WamControllerWebViewBottomSheet })
        val body = t.server.commandCalls.single()["body"].asJsonObject
        assertEquals("\"42\" {\"order\":\"42\"} \"manual\"", "${body["input"].asJsonObject["value"]} ${body["params"]} ${body["trigger"].asJsonObject["type"]}")
    }

    @Test
    fun eachKeystrokeRestartsTheFifteenSecondTypingStop() = LoungeTestSupport().use { t ->
        val input = open(t).textInput.binding
        // Work scheduled on the IO scheduler now runs on the calling thread, so socket sends
        // happen while the test waits.
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        input.chEditChatInput.setText("a")
        // The second keystroke comes 14 seconds after the first, and the next 14 seconds end 28
        // seconds after the first but only 14 after the last. If keystrokes did not restart the
        // timer, a stop would already have gone out.
        clock.advanceTimeBy(14, TimeUnit.SECONDS)
        input.chEditChatInput.append(" ")
        clock.advanceTimeBy(14, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // Sending a "mark" typing through the socket shows the server is receiving typing events
        // while still no stop has arrived.
        SocketManager.get().typing(Typing.create("mark", "chat-1"))
        assertTrue(t.idleUntil { typings(t, "mark") == 1 } && typings(t, "stop") == 0)
        // One more second makes fifteen since the last keystroke, and exactly one stop is sent.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertTrue(t.idleUntil { typings(t, "stop") == 1 })
        // Text made only of spaces counts as empty: send hides and attach shows.
        input.chEditChatInput.setText("   ")
        assertTrue(!input.chButtonChatInputSend.isShown && input.chButtonChatInputAttach.isShown)
    }

    /**
     * A fresh call opens chat-1 again. The typing test uses this to read back the restored draft.
     */
    companion object {
        /** The footer of chat-1's screen as the lounge opens it. */
        fun open(t: LoungeTestSupport) = t.openChat("chat-1").footer.getChildAt(0) as ChatFooterView
    }
}
