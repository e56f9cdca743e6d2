/*
 * Tests the AI agent's views: ChAlfStreamingView showing the latest step and its joined deltas,
 * ChAlfThinkingView formatting durations, and ChAlfThreadBottomSheet loading a thread from
 * MessengerServer and following the steps the server adds. The rules test covers the same logic
 * without views: delta joining, icon spinning, duration rounding and empty popup contents. Step
 * messages are parsed from JSON with the app's custom Gson, so they go through the same parsing as
 * server data. The language is set to English so that displayed text can be compared.
 */
package io.channel.plugin.android.presentation

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.store.SettingsStore
import com.dordavel.channel.plugin.android.util.ParseUtils
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.model.api.MessageAlfThread
import io.channel.plugin.android.model.socket.Delta
import io.channel.plugin.android.presentation.common.message.model.MessageContentItem
import io.channel.plugin.android.presentation.common.message.view.hasNoPopUpContents
import io.channel.plugin.android.view.alf.AlfThreadInfo
import io.channel.plugin.android.view.alf.ChAlfStreamingView
import io.channel.plugin.android.view.alf.ChAlfThinkingView
import io.channel.plugin.android.view.alf.bottomsheet.AlfThreadBottomSheetOpeningData
import io.channel.plugin.android.view.alf.bottomsheet.ChAlfThreadBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The AI agent's streaming and thinking rows, and its thread sheet over the service stand-in. */
@RunWith(RobolectricTestRunner::class)
class AlfJobsTest {
    /**
     * Runs once for each test instance; UnsupportedVersionActivity only hosts the views here.
     */
    private val activity = Robolectric.buildActivity(UnsupportedVersionActivity::class.java).setup().get()
        .also { SettingsStore.get().language.set(Language.ENGLISH) }

    /**
     * createdAt comes from id.hashCode(), so "a" gets 97 and "b" gets 98 and b is the later step.
     * A missing icon or plainText becomes JSON null, and a given one is quoted.
     */
    private fun step(id: String, title: String, plainText: String? = null, icon: String? = null): Message = ParseUtils.getCustomGson().fromJson(
        """{"id": "$id", "chatId": "chat-2", "createdAt": ${id.hashCode()}, "rootMessageId": "msg-3", "alfThreadMsg": true,
        "alfProgress": {"step": "s", "title": "$title", "completed": false, "iconName": ${icon?.let { "\"$it\"" }}, "plainText": ${plainText?.let { "\"$it\"" }}}}""",
        Message::class.java)

    /**
     * Reads one TextView from each row in order; !! fails if a row lacks that id.
     */
    private fun texts(sheet: ChAlfThreadBottomSheet, id: Int) = sheetContent(sheet).children.map { it.findViewById<TextView>(id)!!.text.toString() }.toList()

    private fun sheetContent(sheet: ChAlfThreadBottomSheet) = sheet.findViewById<android.view.ViewGroup>(R.id.ch_layout_alf_thread_content)!!

    @Test
    fun streamingRowShowsLiveStepAndOpensThreadFromTwoSteps() {
        val view = ChAlfStreamingView(activity)
        var opened = 0
        view.setupClickListener { opened++ }
        // Deltas 0 "Hel" and 1 "lo" join into "Hello" because the step has no plainText of its
        // own.
        view.setAlfThreadInfo(AlfThreadInfo(mapOf("a" to step("a", "Searching the web")), mapOf("a" to listOf(Delta(0, "plainText", "Hel"), Delta(1, "plainText", "lo")))))
        assertEquals("Searching the web", view.binding.chTextAlfStreamingTitle.text.toString())
        assertEquals("Hello", view.binding.chTextAlfStreamingBody.text.toString())
        // The step has no iconName, so the fallback icon is used, and as rules() shows that icon
        // spins.
        assertNotNull(view.binding.chIconAlfStreaming.animation)
        // With a single step the row stays disabled and shows no chevron; the second step below
        // enables both.
        assertFalse(view.binding.root.isEnabled)
        assertEquals(View.GONE, view.binding.chIconAlfStreamingChevron.visibility)

        // Step b is later (98 over 97) and has plainText, and the row now opens the thread.
        view.setAlfThreadInfo(AlfThreadInfo(mapOf("a" to step("a", "One"), "b" to step("b", "Two", "Done", "search")), emptyMap()))
        assertEquals(View.VISIBLE, view.binding.chIconAlfStreamingChevron.visibility)
        view.binding.root.performClick()
        assertEquals(1, opened)
    }

    @Test
    fun thinkingRowShowsDuration() {
        val view = ChAlfThinkingView(activity)
        // 61,500 ms rounds up to 62 s, which is shown as 1m 2s.
        view.setAlfThinking(61_500)
        assertEquals("Thought for 1m 2s", view.binding.chTextAlfThinkingDuration.text.toString())
    }

    @Test
    fun sheetLoadsThreadFollowsDeltasAndMessagesThenShowsCompletedHeader() = MessengerHarness().use { messenger ->
        SettingsStore.get().language.set(Language.ENGLISH) // the member boots in Korean
        val thread = MessageAlfThread("thread-1", "userChat", "chat-2", null, false)
        val sheet = ChAlfThreadBottomSheet(activity, AlfThreadBottomSheetOpeningData(thread, "channel-1", "chat-2", "msg-3"))
        sheet.show()
        // The seeded thread has two steps; this harness idleUntil asserts on timeout.
        messenger.idleUntil { sheetContent(sheet).childCount == 2 }
        assertEquals(listOf("Searching the help center", "Reading the refund policy"), texts(sheet, R.id.ch_text_alf_thread_bottom_sheet_progress_title))
        assertEquals("Refunds take 5 business days", texts(sheet, R.id.ch_text_alf_thread_bottom_sheet_progress_description)[1])

        // A step added on the server reaches the open sheet, which appends a row and moves its
        // title to the newest step.
        messenger.server.addAlfStep("chat-2", "msg-3", "Checking your order", "Order 42 shipped")
        messenger.idleUntil { texts(sheet, R.id.ch_text_alf_thread_bottom_sheet_progress_description).lastOrNull() == "Order 42 shipped" }
        assertEquals("Checking your order", sheet.findViewById<TextView>(R.id.ch_text_alf_thread_title)!!.text.toString())

        // 65,000 ms is exactly 65 s, so no rounding applies and the header reads 1m 5s.
        messenger.server.addAlfStep("chat-2", "msg-3", "Answering", "Your refund is on its way", durationMs = 65_000)
        val duration = sheet.findViewById<TextView>(R.id.ch_text_alf_thread_duration)!!
        messenger.idleUntil { duration.visibility == View.VISIBLE && duration.text.toString() == "Thought for 1m 5s" }
        // Two seeded steps plus the two added ones.
        assertEquals(4, sheetContent(sheet).childCount)
        sheet.dismiss()
        // A completed thread that fails to load leaves its loading state
        val failed = ChAlfThreadBottomSheet(activity, AlfThreadBottomSheetOpeningData(thread.copy(completed = true), "channel-1", "chat-9", "msg-3"))
        failed.show()
        // The wait itself is the check: it fails if the content never becomes visible.
        messenger.idleUntil { sheetContent(failed).visibility == View.VISIBLE }
    }

    @Test
    fun rules() {
        // Deltas join only the unbroken run from index 0; a non-empty plainText wins.
        val deltas = listOf(Delta(1, "plainText", "b"), Delta(0, "plainText", "a"), Delta(3, "plainText", "d"))
        // For "a", sorting gives 0 "a" and 1 "b", and 3 is dropped because index 2 is missing,
        // which gives "ab"; "b" has plainText "kept", so its deltas are ignored.
        val info = AlfThreadInfo(mapOf("a" to step("a", "T"), "b" to step("b", "T", "kept")), mapOf("a" to deltas, "b" to deltas))
        assertEquals("ab", info.getPlainTextByMessageId("a"))
        assertEquals("kept", info.getPlainTextByMessageId("b"))
        // Only the filled (fallback) icon spins.
        assertFalse(AlfThreadInfo(mapOf("a" to step("a", "T", icon = "search")), emptyMap()).shouldSpin())
        assertTrue(AlfThreadInfo(mapOf("a" to step("a", "T", icon = "unknown")), emptyMap()).shouldSpin())
        // Durations round up to whole seconds and drop zero seconds.
        assertEquals(listOf("Thought for 0s", "Thought for 1s", "Thought for 2m"),
            listOf(0L, 1L, 120_000L).map { ChAlfThinkingView.resolveAlfThinkingDurationString(activity, it) })
        // A popup with only a form has no card contents.
        val formOnly = ParseUtils.getCustomGson().fromJson("""{"id": "p", "chatId": "chat-1", "form": {"inputs": []}}""", Message::class.java)
        assertTrue(MessageContentItem(formOnly).hasNoPopUpContents())
        // Any plain text gives the same popup card contents.
        assertFalse(MessageContentItem(formOnly.copy(plainText = "hi")).hasNoPopUpContents())
    }
}
