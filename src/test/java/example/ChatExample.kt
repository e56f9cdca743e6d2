/*
 * Opens a chat from the lounge, either by chat id or as a new chat with a workflow, and can add a
 * preset message or an action as intent extras. It optionally sends text and waits until the rows
 * show it or the chat finishes. It then prints the input, the rows, any command calls and any
 * browser pages, and finally writes a PNG of the whole window.
 */
package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Parcelable
import android.widget.TextView
import com.dordavel.channel.plugin.android.util.ParseUtils
import io.channel.plugin.android.feature.chat.view.footer.ChatFooterView
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import io.channel.plugin.android.model.api.Action
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The lounge opens a chat: -DchatId=chat-1 [-Dsend=text] [-Dpreset=text] [-Daction=JSON] -Dout=target/chat.png;
 * -Dworkflow=workflow-1 opens a new chat with that workflow instead.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatExample {
    @Test
    fun run() = LoungeTestSupport().use { t ->
        val workflow = System.getProperty("workflow")
        // The chat id is used only when no workflow is given; with a workflow, the id passed is
        // null.
        val chat = t.openChat(System.getProperty("chatId", "chat-1").takeIf { workflow == null }) {
            System.getProperty("preset")?.let { putExtra("chatPresetMessage", it) }
            workflow?.let { putExtra("EXTRA_ENTERED_FROM_OPEN_WORKFLOW", true).putExtra("workflowId", it) }
            // The action JSON is parsed with the custom Gson and put as a Parcelable extra.
            System.getProperty("action")?.let { putExtra("EXTRA_ACTION", ParseUtils.getCustomGson().fromJson(it, Action::class.java) as Parcelable) }
        }
        // The lambda reads the recycler view on every call, so each check sees the current rows.
        val rows = { LoungeTestSupport.find(chat.binding.chRecyclerViewChat, TextView::class.java).map { "${it.text}" }.filter { it.isNotEmpty() } }
        val send = System.getProperty("send")?.also { chat.sendText(it) }
        // && binds before ||, so the wait ends when the chat finishes, or when rows exist and, if
        // text was sent, that text is among them.
        t.idleUntil { chat.isFinishing || rows().isNotEmpty() && (send == null || send in rows()) }
        if (chat.isFinishing) println("closed with result ${shadowOf(chat).resultCode}: " + shadowOf(chat).resultIntent.getSerializableExtra("errorState"))
        println("input: " + ((chat.footer.getChildAt(0) as ChatFooterView).textInput.binding.chEditChatInput.text))
        rows().forEach { println("row: $it") }
        val pages = mutableListOf<String>()
        // Each pass drains every started activity into pages. The wait ends at once without an
        // action, or else once a page has opened.
        t.idleUntil { generateSequence { shadowOf(chat).nextStartedActivity }.mapNotNullTo(pages) { it.dataString }; System.getProperty("action") == null || pages.any() }
        t.server.commandCalls.forEach { println("command call: $it") }
        pages.forEach { println("browser: $it") }
        val root = chat.window.decorView
        // The decor view is drawn into a bitmap of its own size; the NATIVE graphics mode makes
        // that drawing real.
        val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val out = File(System.getProperty("out", "target/chat.png"))
        out.outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $out")
    }
}
