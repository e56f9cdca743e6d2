package example

import android.widget.TextView
import io.channel.plugin.android.feature.chat.ChatActivity
import io.channel.plugin.android.feature.chat.view.footer.ChatFooterView
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opens chat-1 from the lounge, sends -Dtext through the chat input, then picks -Dcommand from the command list. */
@RunWith(RobolectricTestRunner::class)
class ChatInputExample {
    @Test
    fun run() = LoungeTestSupport().use { t ->
        val lounge = t.open { putExtra("handleOpenChat", true); putExtra("chatId", "chat-1") }.get()
        t.idleUntil { shadowOf(lounge).peekNextStartedActivityForResult() != null }
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(lounge).nextStartedActivityForResult.intent).setup().get()
        val footer = chat.footer.getChildAt(0) as ChatFooterView
        val input = footer.textInput.binding
        fun shown() = LoungeTestSupport.find(footer, TextView::class.java).filter { it.isShown && it !is android.widget.EditText }
        input.chEditChatInput.setText(System.getProperty("text", "Hello"))
        input.chButtonChatInputSend.performClick()
        t.idleUntil { t.server.requests.any { it.first.endsWith("/messages") && it.first.startsWith("POST") } }
        println("socket got: " + t.server.typings.map { it["action"].asString })
        println("posted: " + t.server.requests.filter { it.first.startsWith("POST") }.map { it.first })
        t.idleUntil { input.chButtonChatInputCommand.isShown }
        input.chButtonChatInputCommand.performClick()
        t.idleUntil { shown().size > 1 }
        println("commands: " + shown().map { it.text })
        (shown().first { it.text == "/" + System.getProperty("command", "refund") }.parent as android.view.View).performClick()
        t.idleUntil { footer.placeholder.isShown && shown().isNotEmpty() }
        println("parameters: " + shown().map { it.text } + ", placeholder: " + footer.placeholder.binding.chEditCommandPlaceholder.hint)
    }
}
