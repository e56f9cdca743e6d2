/*
 * Opens LoungeActivity through LoungeTestSupport the way ChannelIO.showMessenger starts it, and
 * checks the jobs of each tab and of launch, first visit and close. Pager children are reached by
 * index: 0 for home, 1 for chats, 2 for settings. homeIdle waits until the home tab is initialized
 * and its loading box is idle. A test that needs different data passes seed, a temporary copy of
 * the stub seed JSON edited in place, to LoungeTestSupport. Some tests reset global stores,
 * because those stores outlive a test.
 */
package io.channel.plugin.android.feature.lounge

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityChatsBinding
import com.dordavel.channel.plugin.android.databinding.ChViewHomeScreenBinding
import com.dordavel.channel.plugin.android.databinding.ChViewSettingsScreenBinding
import com.dordavel.channel.plugin.android.enumerate.ActionType
import com.dordavel.channel.plugin.android.global.Action
import com.dordavel.channel.plugin.android.open.option.Language
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.feature.lounge.LoungeTestSupport.Companion.clickText
import io.channel.plugin.android.feature.lounge.LoungeTestSupport.Companion.find
import io.channel.plugin.android.feature.lounge.LoungeTestSupport.Companion.latestDialog
import io.channel.plugin.android.feature.lounge.screens.TabScreenView
import io.channel.plugin.android.feature.lounge.view.ChatItemView
import io.channel.plugin.android.store.GlobalStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.error.ChFullScreenErrorView
import io.channel.plugin.android.view.loadingbox.model.ErrorState
import io.channel.plugin.android.view.loadingbox.model.IdleState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test per job of the lounge, opened as ChannelIO.showMessenger starts it, against the service stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoungeJobsTest {
    /**
     * Held as a string and compared with the started component's class name.
     */
    private val chatActivity = "io.channel.plugin.android.feature.chat.ChatActivity"

    /**
     * Casts the pager child at index to a tab. A fresh bind on each call reads whatever content
     * the tab holds now.
     */
    private fun tab(lounge: LoungeActivity, index: Int) = lounge.binding.chPagerScreen.getChildAt(index) as TabScreenView<*>
    private fun home(lounge: LoungeActivity) = ChViewHomeScreenBinding.bind(tab(lounge, 0).getChildAt(0))

    /**
     * Returns idleUntil's result so callers can assert on it.
     */
    private fun LoungeTestSupport.homeIdle(lounge: LoungeActivity) =
        idleUntil { tab(lounge, 0).initialized && home(lounge).chLoadingBoxHomeScreen.state is IdleState }

    /** The seed with its JSON changed by [edit]. */
    private fun seed(edit: JsonObject.() -> Unit) = File.createTempFile("seed", ".json").apply {
        // Only the copy is edited; the stub seed file itself is never written.
        deleteOnExit()
        // Parses the stub seed, applies the edit to its root object and writes the result to the
        // temporary file.
        writeText(JsonParser.parseString(File("stubs/server/messenger-seed.json").readText()).asJsonObject.apply(edit).toString())
    }

    @Test
    fun homeTabShowsTheLoungeFromTheSeed() = LoungeTestSupport().use { t ->
        val lounge = t.open().get()
        assertTrue(t.homeIdle(lounge))
        // With the default seed, the main chat card replaces the welcome card, and exactly one
        // unread chat by "Helper" is stacked.
        val b = home(lounge)
        assertTrue(t.idleUntil { b.chCardHomeScreenMainChatCard.visibility == View.VISIBLE })
        assertEquals(View.GONE, b.chCardHomeScreenWelcomeChatCard.visibility)
        assertEquals(1, find(b.chStackHomeScreenUnreadChats, ChatItemView::class.java).size)
        assertFalse(b.chStackHomeScreenUnreadChats.findViewsWithTextList("Helper").isEmpty())
        // In operation, answering within minutes (the seeded default operation)
        assertFalse(b.chCardHomeScreenMainChatCard.findViewsWithTextList("ch.response_status.instant.short".translate(lounge)).isEmpty())
        // Widgets show and the navigation tab carries an unread badge "2". The Instagram card
        // shows three images once each has a drawable.
        assertEquals(View.VISIBLE, b.chCardHomeScreenAppWidgets.visibility)
        // With a main chat the other contacts are not offered
        assertEquals(View.GONE, b.chCardHomeScreenIntegratedMessengers.visibility)
        val badge = find(lounge.binding.chNavigationTab, android.widget.TextView::class.java).first { it.text == "2" }
        assertEquals(View.VISIBLE, badge.visibility)
        val images = { find(b.chViewHomeScreenInstagram, ImageView::class.java) }
        assertTrue(t.idleUntil { b.chViewHomeScreenInstagram.isShown && images().size == 3 && images().all { it.drawable != null } })
    }

    @Test
    fun homeTabWelcomesAMemberWithoutChatsAndOffersContactsButNoMedia() = LoungeTestSupport(seed { remove("media") }).use { t ->
        val lounge = t.open("member-new").get()
        assertTrue(t.homeIdle(lounge))
        val b = home(lounge)
        assertTrue(t.idleUntil { b.chCardHomeScreenWelcomeChatCard.visibility == View.VISIBLE && b.chCardHomeScreenIntegratedMessengers.visibility == View.VISIBLE })
        // No media: the box is idle, no Instagram card
        assertTrue(t.idleUntil { b.chLoadingBoxHomeScreenMediaInstagram.state is IdleState })
        assertFalse(b.chViewHomeScreenInstagram.isShown)
        assertEquals(View.GONE, b.chCardHomeScreenMainChatCard.visibility)
        assertFalse(b.chCardHomeScreenIntegratedMessengers.findViewsWithTextList("LINE").isEmpty())
        // Starting a new chat from the welcome card starts ChatActivity for a result with request
        // code 21.
        clickText(b.chCardHomeScreenWelcomeChatCard, "ch.chat.start_new_chat".translate(lounge))
        val started = shadowOf(lounge).nextStartedActivityForResult
        assertEquals(chatActivity, started.intent.component?.className)
        assertEquals(21, started.requestCode)
    }

    /**
     * Collects into a new list the views that findViewsWithText reports for the given text, so
     * callers can test for emptiness.
     */
    private fun View.findViewsWithTextList(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun chatsTabPagesReadsLeavesStartsAndTakesPushedChats() = LoungeTestSupport(seed {
        val chats = getAsJsonArray("userChats")
        // Adds 57 chats, chat-10 to chat-66. updatedAt shrinks as the index grows, so chat-66 is
        // the oldest and lands beyond the first page.
        for (i in 10 until 67) chats.add(JsonParser.parseString("""{"id": "chat-$i", "userId": "user-1", "state": "opened", "handlingType": "manager", "updatedAt": ${1600000000000 - i}}"""))
    }).use { t ->
        val lounge = t.open().get()
        lounge.binding.chNavigationTab.setPage(1)
        val b = ChPluginActivityChatsBinding.bind(tab(lounge, 1).getChildAt(0))
        val recycler = b.chRecyclerChats
        // The first page brings at least 50 rows.
        assertTrue(t.idleUntil { b.chLoaderChats.state is IdleState && recycler.adapter!!.itemCount >= 50 })

        // A chat of the second page pushed over the socket comes first
        t.server.addMessage("chat-66", "manager", "manager-1", "Still there?")
        assertTrue(t.idleUntil { recycler.findViewHolderForAdapterPosition(0)?.itemView?.findViewsWithTextList("Still there?")?.isNotEmpty() == true })

        // Scrolling to the end loads the next page, which brings the count to 60.
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        assertTrue(t.idleUntil { recycler.adapter!!.itemCount == 60 })

        // Reading all chats hides the read button's layout and sets the user's unread count to 0.
        b.chButtonReadChats.performClick()
        assertTrue(t.idleUntil { b.chLayoutReadChats.visibility == View.GONE && UserStore.get().user.get()?.unread == 0 })

        recycler.scrollToPosition(0)
        t.idleUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        // Long-pressing the first row and choosing leave removes one chat, from 60 to 59.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        clickText(latestDialog().window!!.decorView, "ch.chat.menu.leave".translate(lounge))
        assertTrue(t.idleUntil { recycler.adapter!!.itemCount == 59 })

        // A new chat started from the chats tab goes through a dialog, and its intent carries the
        // host's simple class name as "page".
        b.chButtonChatsStartNewChat.performClick()
        clickText(latestDialog().window!!.decorView, "ch.chat.start_new_chat".translate(lounge))
        val started = shadowOf(lounge).nextStartedActivityForResult
        assertEquals(chatActivity, started.intent.component?.className)
        assertEquals(t.host.javaClass.simpleName, started.intent.getStringExtra("page"))
    }

    @Test
    fun settingsTabShowsProfileLanguageAndUnsubscribes() = LoungeTestSupport().use { t ->
        val lounge = t.open().get()
        lounge.binding.chNavigationTab.setPage(2)
        val b = ChViewSettingsScreenBinding.bind(tab(lounge, 2).getChildAt(0))
        assertTrue(t.idleUntil { b.chLoadingBoxSettings.state is IdleState })
        assertFalse(b.chViewSettingsHeader.findViewsWithTextList("Salut Support").isEmpty())
        // The seeded language shows as Korean before any change.
        assertEquals("한국어", b.chTextSettingsLanguage.text.toString())

        b.chOptionSettingsLanguage.performClick()
        val next = shadowOf(lounge).nextStartedActivity
        assertEquals(LanguageSelectorActivity::class.java.name, next.component?.className)
        // Builds the selector from the intent the lounge started, then clicks the list position of
        // ENGLISH in Language.values(). The list is taken to follow that order.
        val selector = org.robolectric.Robolectric.buildActivity(LanguageSelectorActivity::class.java, next).setup().get()
        val list = selector.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.widget.ListView
        list.performItemClick(null, Language.values().indexOf(Language.ENGLISH), 0)
        assertTrue(t.idleUntil { b.chTextSettingsLanguage.text.toString() == "English" })

        // Turning off texting needs a yes in the confirm dialog before the user's
        // unsubscribeTexting becomes true.
        b.chSwitchSettingsTextingSubscribe.performClick()
        clickText(latestDialog().window!!.decorView, "ch.common.yes".translate(lounge))
        assertTrue(t.idleUntil { UserStore.get().user.get()?.unsubscribeTexting == true })
    }

    @Test
    fun settingsTogglesTurnedOffStayOffWhenInitializedAgain() = LoungeTestSupport().use { t ->
        val lounge = t.open().get()
        lounge.binding.chNavigationTab.setPage(2)
        val b = ChViewSettingsScreenBinding.bind(tab(lounge, 2).getChildAt(0))
        b.chSwitchSettingsTranslation.performClick()
        b.chSwitchSettingsSoundVibrate.performClick()
        val stores = listOf(SettingsStore.get().showTranslation, SettingsStore.get().raiseSoundVibrate)
        // Resetting only the in-memory stores and initializing again still reads false for both,
        // so the off choice returns through initialize.
        stores.forEach { it.reset() } // as a new start finds them
        ChannelIO.initialize(lounge.application)
        assertEquals(listOf(false, false), stores.map { it.get() })
        stores.forEach { it.reset() } // the stores outlive this test
    }

    @Test
    fun firstVisitWithAQuickPublishOpensTheMainChatOnce() = LoungeTestSupport().use { t ->
        GlobalStore.get().loungeVisited.set(false) // as at a new start
        val first = t.open("member-3").get()
        assertTrue(t.idleUntil { shadowOf(first).peekNextStartedActivity() != null })
        // The first open of member-3 starts the main chat, chat-4. A second open starts nothing.
        assertEquals(chatActivity to "chat-4", shadowOf(first).nextStartedActivity.run { component?.className to getStringExtra("chatId") })
        val second = t.open("member-3").get()
        assertTrue(t.homeIdle(second))
        assertNull(shadowOf(second).peekNextStartedActivity())
    }

    @Test
    fun launchExtrasOpenChatsAndResultsErrorsAndConstraintShow() {
        LoungeTestSupport().use { t ->
            val lounge = t.open { putExtra("handleOpenChat", true); putExtra("chatId", "chat-2") }.get()
            assertTrue(t.idleUntil { shadowOf(lounge).peekNextStartedActivityForResult() != null })
            val chat = shadowOf(lounge).nextStartedActivityForResult
            assertEquals(chatActivity to 21, chat.intent.component?.className to chat.requestCode)
            assertEquals("chat-2", chat.intent.getStringExtra("chatId"))
            assertFalse(tab(lounge, 0).initialized)

            // Handing back result code 22 initializes the home tab and starts ChatActivity again,
            // this time without a chat id.
            shadowOf(lounge).receiveResult(chat.intent, 22, null)
            assertTrue(tab(lounge, 0).initialized)
            assertTrue(shadowOf(lounge).nextStartedActivityForResult.intent.run { component?.className == chatActivity && getStringExtra("chatId") == null })
        }
        LoungeTestSupport().use { t ->
            val lounge = t.open("member-2").get()
            assertTrue(t.idleUntil { find(lounge.binding.root, ChFullScreenErrorView::class.java).isNotEmpty() })
        }
        // With "lounge" removed from the seed, the home loading box shows ErrorState and the close
        // button stays visible.
        LoungeTestSupport(seed { remove("lounge") }).use { t ->
            val lounge = t.open().get()
            assertTrue(t.idleUntil { home(lounge).chLoadingBoxHomeScreen.state is ErrorState })
            assertEquals(View.VISIBLE, home(lounge).chButtonHomeScreenErrorClose.visibility)
            t.server.close()
        }
    }

    @Test
    fun closeSendsMessengerClosedOnceAndFinishes() = LoungeTestSupport().use { t ->
        val controller = t.open()
        val lounge = controller.get()
        assertTrue(t.homeIdle(lounge))
        // Counts MESSENGER_CLOSED events across the close click and the full pause, stop and
        // destroy. Exactly one must arrive, and the lounge must be finishing.
        var closed = 0
        val subscription = Action.observe(ActionType.MESSENGER_CLOSED).subscribe { closed++ }
        home(lounge).chButtonHomeScreenClose.performClick()
        controller.pause().stop().destroy()
        // Unsubscribes before asserting, so the counter does not stay attached to the global
        // action stream after this test.
        subscription.unsubscribe()
        assertTrue(lounge.isFinishing)
        assertEquals(1, closed)
    }
}
