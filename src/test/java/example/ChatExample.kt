package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The lounge opens a chat: -DchatId=chat-1 [-Dsend=text] -Dout=target/chat.png */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatExample {
    @Test
    fun run() = LoungeTestSupport().use { t ->
        val chat = t.openChat(System.getProperty("chatId", "chat-1"))
        val rows = { LoungeTestSupport.find(chat.binding.chRecyclerViewChat, TextView::class.java).map { "${it.text}" }.filter { it.isNotEmpty() } }
        val send = System.getProperty("send")?.also { chat.sendText(it) }
        t.idleUntil { rows().isNotEmpty() && (send == null || send in rows()) }
        rows().forEach { println("row: $it") }
        val root = chat.window.decorView
        val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val out = File(System.getProperty("out", "target/chat.png"))
        out.outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $out")
    }
}
