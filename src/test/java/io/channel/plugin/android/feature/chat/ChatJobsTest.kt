/*
 * Exercises ChatActivity opened from the lounge on the test server. It covers sending text, the
 * chat-language suggestion, workflow buttons, file retry and the photo album, reactions, AI agent
 * rows, an opening action, the ChannelIO entry points, a chat that fails to load, and the AI
 * notice. The helpers work together: list forces a measure and layout of the message recycler at
 * its current size so rows are bound; texts then reads every TextView in those rows. Answers from
 * the service arrive asynchronously, so each check polls with idleUntil, which re-runs list on
 * every try and picks up new rows.
 */
package io.channel.plugin.android.feature.chat

import android.net.Uri
import android.os.Looper
import android.os.Parcelable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.activity.chat.model.ClickedHandlingButtonItem
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.ChatBubbleTextView
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import com.dordavel.channel.plugin.android.model.source.photopicker.FileItem
import com.dordavel.channel.plugin.android.open.option.Language
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.activity.photo_album.storage.PhotoAlbumStorage
import io.channel.plugin.android.feature.chat.view.footer.ChatFooterView
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import io.channel.plugin.android.feature.lounge.LoungeTestSupport.Companion.find
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.presentation.MessengerHarness.Companion.json
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.view.alf.ChAlfStreamingView
import io.channel.plugin.android.view.alf.ChAlfThinkingView
import io.channel.plugin.android.view.alf.bottomsheet.ChAlfThreadBottomSheet
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The chat screen as the lounge opens it, over the service stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * An exact measure spec of the given size, so the recycler keeps its own width and height when
     * measured again.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    /** Laid out now: rows bound to what the screen holds. */
    private fun list(chat: ChatActivity) = chat.binding.chRecyclerViewChat.apply { measure(exactly(width), exactly(height)); layout(left, top, right, bottom) }

    /**
     * Lays the list out again on each call, so messages that arrived since the last call are
     * included.
     */
    private fun texts(chat: ChatActivity) = find(list(chat), TextView::class.java).map { it.text.toString() }

    /**
     * The footer's first child is the ChatFooterView; this returns the binding of its text input.
     */
    private fun input(chat: ChatActivity) = (chat.footer.getChildAt(0) as ChatFooterView).textInput.binding

    @Test
    fun loungeOpensChatAndSendsText() = LoungeTestSupport().use { t ->
        val chat = t.openChat("chat-1")
        // The seeded reply in chat-1 shows first. A sent text then appears in the list and becomes
        // the last message the server holds for chat-1, with the same plain text.
        assertTrue(t.idleUntil { "It ships today." in texts(chat) })
        chat.sendText("Thanks")
        assertTrue(t.idleUntil { "Thanks" in texts(chat) })
        assertEquals("Thanks", t.server.messages("chat-1").last().get("plainText").asString)
    }

    @Test
    fun languageSuggestion() = LoungeTestSupport().use { t ->
        val chat = t.openChat("chat-3").also { SettingsStore.get().language.set(Language.ENGLISH) } // the member's chat is in Korean
        chat.sendText("Hi")
        // A lambda, so every call searches the freshly laid-out rows. It matches either the
        // suggestion row or the confirmation that replaces it.
        val row = { find(list(chat), TextView::class.java).first { it.text.startsWith("Change the chat") || it.text.startsWith("The chat") } }
        // The row does not exist at first, so the lookup throws; runCatching turns that into a
        // false result until it does.
        assertTrue(t.idleUntil { runCatching { row() }.isSuccess })
        // The expected text keeps the two spaces before "English" exactly as the row renders them.
        assertEquals("Change the chat language from Korean to  English? Change", row().text.toString())
        val spans = { (row().text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) } }
        // The first clickable span opens a picker listing English and Japanese. Clicking item 1
        // picks Japanese, and the wait below is not asserted.
        spans().first().onClick(row())
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).run { assertEquals(listOf("English", "Japanese"), items.map { it.toString() }); clickOnItem(1) }
        t.idleUntil { row().text.contains("Japanese") }
        // The last span, "Change", applies the pick and turns the row into the confirmation line.
        spans().last().onClick(row())
        assertTrue(t.idleUntil { row().text.toString() == "The chat language is now Japanese." })
    }

    @Test
    fun workflowButtons() = LoungeTestSupport().use { t ->
        t.server.addMessage("chat-3", "bot", "bot-1", "Pick one", json("""{"workflowButtons": [{"id": "b1", "name": "Yes"}, {"id": "b2", "name": "No"}]}"""))
        val chat = t.openChat("chat-3")
        assertTrue(t.idleUntil { find(list(chat), HandlingButtonView::class.java).size == 2 })
        find(list(chat), HandlingButtonView::class.java).first { it.text == "No" }.performClick()
        val bubble = find(list(chat) /* bound before the service answers */, ChatBubbleTextView::class.java).single()
        // Right after the click, the answer bubble starts hidden and shifted down (alpha 0,
        // positive translationY), ready to animate in.
        assertTrue(bubble.text == "No" && bubble.alpha == 0f && bubble.translationY > 0f)
        assertEquals(2, find(bubble.parent as View, HandlingButtonView::class.java).size) // the buttons fade out below it
        // Running the main looper for 500 ms lets the animation play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The message the server receives carries buttonId b2 and the button's name as its plain
        // text.
        assertTrue(t.idleUntil { t.server.messages("chat-3").last().run { get("buttonId")?.asString == "b2" && get("plainText").asString == "No" } })
        // Once the answer is stored, the temporary clicked-button item leaves the adapter and "No"
        // shows as an ordinary message.
        assertTrue(t.idleUntil { chat.adapter.items.none { it is ClickedHandlingButtonItem } && "No" in texts(chat) })
    }

    @Test
    fun fileRetryThenImageOpensAlbum() = LoungeTestSupport().use { t ->
        val chat = t.openChat("chat-1").also { SettingsStore.get().language.set(Language.ENGLISH) }
        // Only the file's name and path remain, with no file behind them, so the first send fails
        // and shows the retry row.
        val png = File.createTempFile("photo", ".png").apply { delete() }
        chat.sendFiles(listOf(FileItem(png.name, Uri.fromFile(png))))
        // The failure row names the file with a "(1)" suffix.
        val failed = "${png.name} (1) was not sent. Tap to retry."
        assertTrue(t.idleUntil { failed in texts(chat) })
        // Once the file has three bytes, tapping the failure row retries at once; the row switches
        // to the sending text before any wait.
        png.writeBytes(byteArrayOf(1, 2, 3))
        LoungeTestSupport.clickText(list(chat), failed)
        assertTrue("Sending ${png.name} (1)…" in texts(chat))
        // The sent image shows with the file name as its content description, and tapping it
        // starts the photo album.
        assertTrue(t.idleUntil { find(list(chat), ImageView::class.java).any { it.contentDescription == png.name } })
        find(list(chat), ImageView::class.java).first { it.contentDescription == png.name }.performClick()
        val album = shadowOf(chat).nextStartedActivity // the photo album
        // The album is handed the server's file id under the "attachementId" extra (spelled as the
        // code has it). The stored album data under "storageId" holds exactly that one file.
        val fileId = t.server.messages("chat-1").last().getAsJsonArray("files")[0].asJsonObject.get("id").asString
        assertEquals(fileId, album.getStringExtra("attachementId"))
        assertEquals(listOf(fileId), PhotoAlbumStorage.getData(album.getIntExtra("storageId", -1))!!.allFiles.map { it.id })
    }

    @Test
    fun reactions() = LoungeTestSupport().use { t ->
        val chat = t.openChat("chat-1")
        // Tapping the reaction chip opens a dialog listing the reaction's count and who reacted.
        assertTrue(t.idleUntil { ":thumbsup: 1" in texts(chat) })
        LoungeTestSupport.clickText(list(chat), ":thumbsup: 1")
        val dialog = { find(LoungeTestSupport.latestDialog().window!!.decorView, TextView::class.java).map { it.text.toString() } }
        assertTrue(t.idleUntil { dialog().containsAll(listOf(" \u30fb 1", ":thumbsup:  Joon")) })
    }

    @Test
    fun agentRows() = LoungeTestSupport().use { t ->
        val chat = t.openChat("chat-2")
        // Chat-2 opens on a streaming AI agent row. Tapping it opens the thread bottom sheet, and
        // a new step added to chat-2 brings a thinking view into the list.
        assertTrue(t.idleUntil { "Reading the refund policy" in texts(chat) })
        find(list(chat), ChAlfStreamingView::class.java).single().binding.root.performClick()
        assertTrue(LoungeTestSupport.latestDialog() is ChAlfThreadBottomSheet)
        t.server.addAlfStep("chat-2", "msg-3", "Checking your order", "Order 42 shipped", 4_000)
        assertTrue(t.idleUntil { find(list(chat), ChAlfThinkingView::class.java).isNotEmpty() })
    }

    @Test
    fun openingActionRunsOnceWithTriggerMessage() = LoungeTestSupport().use { t ->
        val action: Parcelable = Action.Command(Action.Command.Attributes("app-2", "docs", mapOf("page" to "2")))
        val chat = t.openChat("chat-1") { putExtra("EXTRA_MESSAGE_ID", "msg-2"); putExtra("EXTRA_ACTION", action) }
        val pages = mutableListOf<String?>()
        // Each poll drains every started intent into pages, so the docs link is found whatever
        // else was started before it.
        assertTrue(t.idleUntil { generateSequence { shadowOf(chat).nextStartedActivity }.mapTo(pages) { it.dataString }; "https://example.com/docs" in pages })
        val body = t.server.commandCalls.single()["body"].asJsonObject
        // The single command call has params {"page":"2"} and a "message" trigger, unlike the
        // "manual" trigger of a typed command.
        assertEquals("{\"page\":\"2\"} \"message\"", "${body["params"]} ${body["trigger"].asJsonObject["type"]}")
    }

    @Test
    fun channelIoOpensAChatWithPresetTextAndAWorkflowsNewChat() = LoungeTestSupport().use { t ->
        t.boot()
        // With a null chat id and preset text "Hi", the chat that starts has "Hi" in its input.
        ChannelIO.openChat(t.host, null, "Hi")
        assertEquals("Hi", input(t.chatFrom(t.started(shadowOf(t.host).nextStartedActivity))).chEditChatInput.text.toString())
        // Opening a workflow starts a new chat. It shows the workflow's two buttons, and the
        // server's only message in that chat is the workflow's question.
        ChannelIO.openWorkflow(t.host, "workflow-1")
        val chat = t.chatFrom(t.started(shadowOf(t.host).nextStartedActivity))
        assertTrue(t.idleUntil { find(list(chat), HandlingButtonView::class.java).map { it.text } == listOf("An order", "A refund") })
        assertEquals("What do you need help with?", t.server.messages(chat.chatId!!).single()["plainText"].asString)
    }

    @Test
    fun chatThatFailsToLoadBringsBackTheLoungeError() = LoungeTestSupport().use { t ->
        val chat = t.openChat("chat-9")
        assertTrue(t.idleUntil { chat.isFinishing })
        shadowOf(t.lounge).receiveResult(chat.intent, shadowOf(chat).resultCode, shadowOf(chat).resultIntent)
        assertTrue(t.lounge.binding.chLoaderLounge.state is ErrorState)
    }

    @Test
    fun aiHandledChatShowsTheAiNoticeAndHint() = LoungeTestSupport().use { t ->
        val ai = input(t.openChat("chat-2"))
        assertTrue(t.idleUntil { ai.chTextChatAiInformation.isShown })
        assertEquals(ResUtils.getString("ch.alf.input_placeholder"), ai.chEditChatInput.hint.toString())
        val chat = t.openChat("chat-1")
        assertTrue(t.idleUntil { "It ships today." in texts(chat) })
        assertTrue(!input(chat).chTextChatAiInformation.isShown && input(chat).chEditChatInput.hint != ai.chEditChatInput.hint)
    }
}
