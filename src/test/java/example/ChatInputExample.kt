package example

import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.channel.plugin.android.feature.chat.ChatInputTest
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opens chat-1 from the lounge, sends -Dtext through the chat input, then picks -Dcommand from the command list. */
@RunWith(RobolectricTestRunner::class)
class ChatInputExample {
    @Test
    fun run() = LoungeTestSupport().use { t ->
        val footer = ChatInputTest.open(t)
        val input = footer.textInput.binding
        fun shown() = LoungeTestSupport.find(footer, TextView::class.java).filter { it.isShown && it !is EditText }
        input.chEditChatInput.setText(System.getProperty("text", "Hello"))
        input.chButtonChatInputSend.performClick()
        t.idleUntil { t.server.requests.any { it.first.endsWith("/messages") } }
        println("socket got: " + t.server.typings.map { it["action"].asString } + ", posted: " + t.server.requests.last().first)
        t.idleUntil { input.chButtonChatInputCommand.isShown }
        input.chButtonChatInputCommand.performClick()
        t.idleUntil { shown().isNotEmpty() }
        println("commands: " + shown().map { it.text })
        (shown().first { it.text == "/" + System.getProperty("command", "refund") }.parent as View).performClick()
        t.idleUntil { footer.placeholder.isShown && shown().isNotEmpty() }
        println("parameters: " + shown().map { it.text } + ", placeholder: " + footer.placeholder.binding.chEditCommandPlaceholder.hint)
    }
}
