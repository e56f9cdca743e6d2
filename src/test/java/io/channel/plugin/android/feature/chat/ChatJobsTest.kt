package io.channel.plugin.android.feature.chat

import android.widget.TextView
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat screen as the lounge opens it, over the service stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    private fun open(t: LoungeTestSupport, chatId: String): ChatActivity {
        val lounge = t.open { putExtra("handleOpenChat", true); putExtra("chatId", chatId) }.get()
        t.idleUntil { shadowOf(lounge).peekNextStartedActivityForResult() != null }
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(lounge).nextStartedActivityForResult.intent).setup().get()
    }

    private fun texts(chat: ChatActivity) = LoungeTestSupport.find(chat.binding.chRecyclerViewChat, TextView::class.java).map { it.text.toString() }

    @Test
    fun loungeOpensChatWithItsMessagesAndSendsText() = LoungeTestSupport().use { t ->
        val chat = open(t, "chat-1")
        assertTrue(t.idleUntil { "It ships today." in texts(chat) })
        assertTrue("Where is my order?" in texts(chat))
        chat.sendText("Thanks")
        assertTrue(t.idleUntil { "Thanks" in texts(chat) })
        assertEquals(1, t.server.requests.count { it.first == "POST /front/user-chats/chat-1/messages" })
    }
}
