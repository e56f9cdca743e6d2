/*
 * Opens chat-1 through ChatInputTest and sends a text. It then opens the command list, picks a
 * command, optionally picks a parameter, and submits a value with Done. After each step it waits
 * on the main looper and prints the socket typings, the commands and parameters shown, and what
 * the command led to: a command call, a dialog, a toast or browser pages.
 */
package example

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import io.channel.plugin.android.feature.chat.ChatInputTest
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Opens chat-1 from the lounge, sends -Dtext through the chat input, then picks -Dcommand from the command list, types
 * -Dvalue for its parameter -Dparam and presses Done.
 */
@RunWith(RobolectricTestRunner::class)
class ChatInputExample {
    @Test
    fun run(): Unit = LoungeTestSupport().use { t ->
        val footer = ChatInputTest.open(t)
        val input = footer.textInput.binding
        // EditText is a TextView subclass, so it is left out to keep only the visible labels of
        // the list.
        fun shown() = LoungeTestSupport.find(footer, TextView::class.java).filter { it.isShown && it !is EditText }
        input.chEditChatInput.setText(System.getProperty("text", "Hello"))
        input.chButtonChatInputSend.performClick()
        // Sending counts as done once a request path ending in /messages reaches the test server.
        t.idleUntil { t.server.requests.any { it.first.endsWith("/messages") } }
        println("socket got: " + t.server.typings.map { it["action"].asString } + ", posted: " + t.server.requests.last().first)
        t.idleUntil { input.chButtonChatInputCommand.isShown }
        input.chButtonChatInputCommand.performClick()
        t.idleUntil { shown().isNotEmpty() }
        println("commands: " + shown().map { it.text })
        (shown().first { it.text == "/" + System.getProperty("command", "refund") }.parent as View).performClick()
        t.idleUntil { footer.placeholder.isShown && shown().isNotEmpty() }
        println("parameters: " + shown().map { it.text } + ", placeholder: " + footer.placeholder.binding.chEditCommandPlaceholder.hint)
        // The parameter click is skipped when no param is given.
        System.getProperty("param")?.let { name -> (shown().first { it.text == name }.parent as View).performClick() }
        footer.placeholder.binding.chEditCommandPlaceholder.setText(System.getProperty("value", ""))
        // Pressing Done on the placeholder field submits the typed value.
        footer.placeholder.binding.chEditCommandPlaceholder.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val chat = footer.context as Activity
        val pages = mutableListOf<String>()
        // Started activities are drained into pages on every check, so none is missed while
        // waiting for a dialog, a toast or a page.
        t.idleUntil {
            generateSequence { shadowOf(chat).nextStartedActivity }.mapNotNullTo(pages) { it.dataString }
            ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null || pages.isNotEmpty()
        }
        // lastOrNull prints null when the command made no call.
        println("command call: " + t.server.commandCalls.lastOrNull())
        ShadowDialog.getLatestDialog()?.let { println("opened: " + it.javaClass.simpleName) }
        pages.forEach { println("browser: $it") }
        ShadowToast.getLatestToast()?.let { println("toast: " + LoungeTestSupport.find(it.view!!, TextView::class.java)[0].text) }
    }
}
