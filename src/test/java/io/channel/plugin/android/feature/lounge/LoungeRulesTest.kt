/*
 * Checks three lounge rules under Robolectric: which state ManagerWorkingStateView.State.create
 * picks from operating, away, AI and visibility inputs, that LoungePresenter reports constraint
 * errors only when the flag flips, and how ChatMessageItemsProducer orders chat rows and follows
 * unread counts. Each test builds its subject directly with no server, and only the working-state
 * view needs the Robolectric application to inflate.
 */
package io.channel.plugin.android.feature.lounge

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.dordavel.channel.plugin.android.model.bundle.LoungeBundleState
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.databinding.ChViewManagerWorkingStateBinding
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.feature.lounge.screens.home.view.ManagerWorkingStateView
import io.channel.plugin.android.feature.lounge.screens.home.view.ManagerWorkingStateView.State
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem
import io.channel.plugin.android.presentation.common.message.producer.ChatMessageItemsProducer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoungeRulesTest {
    /**
     * Fixes the other State.create arguments (false first, Delayed delay, empty list, false
     * eighth) so that each case varies only operation, away option, next time, AI flag and
     * visibility; the defaults give a visible channel in operation with away disabled.
     */
    private fun state(inOperation: Boolean = true, away: AwayOption = AwayOption.DISABLED, next: Long? = null, alf: Boolean = false, visible: Boolean = true) =
        State.create(false, inOperation, ExpectedResponseDelay.Delayed, away, next, emptyList(), alf, false, visible)

    @Test
    fun operatingStatePrecedenceAndTheAiLayout() {
        // The AI flag takes precedence over visibility: with visible false the result is Alf, not
        // Hidden.
        assertTrue(state(alf = true, visible = false) is State.Alf)
        assertTrue(state(visible = false) is State.Hidden)
        assertTrue(state() is State.InOperation.IconType)
        // A next operation time takes precedence over an active away option; the next line drops
        // the time and gets AwayActive instead.
        assertEquals(State.OutOfOperation.NextOperationTime(5L), state(inOperation = false, away = AwayOption.ACTIVE, next = 5L))
        assertEquals(State.OutOfOperation.AwayActive, state(inOperation = false, away = AwayOption.ACTIVE))
        // An away option parsed from an unrecognized string falls through to OutOfOffice.
        assertEquals(State.OutOfOperation.OutOfOffice, state(inOperation = false, away = AwayOption.fromValue("unknown")))

        // After an out-of-office state, the AI state shows its own row again
        val view = ManagerWorkingStateView(RuntimeEnvironment.getApplication())
        // OutOfOffice hides the in-operation layout first, so Alf must bring it back and hide the
        // out-of-operation one.
        view.setState(State.OutOfOperation.OutOfOffice)
        view.setState(State.Alf)
        // The view's first child is its inflated layout, so binding to it reaches both rows.
        val b = ChViewManagerWorkingStateBinding.bind(view.getChildAt(0))
        assertEquals(View.VISIBLE to View.GONE, b.chLayoutInOperation.visibility to b.chLayoutOutOfOperation.visibility)
    }

    @Test
    fun constraintErrorShowsOnChangeOnly() {
        val shown = mutableListOf<Boolean>()
        val presenter = LoungePresenter(object : LoungeContract.View {
            override val page = "page"
            override val presenter: LoungeContract.Presenter get() = error("unused")
            override fun updateLoungeDataState(state: LoungeBundleState) = Unit
            override fun showConstraintError(show: Boolean) { shown += show }
        })
        // Starting unconstrained, false changes nothing, true shows the error, the second true is
        // ignored, false hides it and the last false is ignored, which gives [true, false].
        listOf(false, true, true, false, false).forEach(presenter::setUserConstrained)
        assertEquals(listOf(true, false), shown)
    }

    @Test
    fun chatRowsAreNewestFirstAndFollowSessions() {
        var rows = emptyList<ChatMessageContentItem>()
        // The producer pushes each new row list to this callback, and the test keeps the latest.
        val producer = ChatMessageItemsProducer { rows = it }
        fun chat(id: String, at: Long) = UserChat(id, null, null, null, at)
        fun message(chatId: String, at: Long) = Message("m-$chatId-$at", chatId, "user", "u", at, null, "hi", null, null, null, null, false, false, null, null)
        // Chats a (time 1) and b (time 2), plus a session on chat a whose count shows below as
        // unread 3.
        producer.handleResponse(listOf(chat("a", 1), chat("b", 2)), listOf(Session("s", "a", 1, 3, 1)), emptyList(), emptyList(), emptyList())
        assertEquals(emptyList<ChatMessageContentItem>(), rows) // nothing before initialize
        producer.initialize()
        // A message at time 10 makes chat a newer than chat b (2), so a moves to the front.
        producer.handleMessage(message("a", 10))
        assertEquals(listOf("a", "b"), rows.map { it.chatId })
        producer.handleMessage(message("zz", 20)) // a message of a chat not listed is ignored
        assertEquals(listOf("a", "b"), rows.map { it.chatId })
        assertEquals(3, rows.first().unread)
        // A null session for chat a clears its unread count.
        producer.handleSession("a", null)
        assertEquals(0, rows.first().unread)
    }
}
