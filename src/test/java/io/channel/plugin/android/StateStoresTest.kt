/*
 * Exercises the SDK's observable state holders through binders. A bound callback gets the current
 * value at once, later changes are posted to the main looper, and unbinding stops further
 * delivery, even of changes already posted. Robolectric's paused main looper holds each post until
 * idle() runs it, so the tests can count posts exactly. The tests also check the merge rules of
 * entity maps, where a newer updatedAt wins, and that enum, boolean, map and set stores ignore
 * non-changes.
 */
package io.channel.plugin.android

import android.os.Looper
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.BinderOwner
import com.dordavel.channel.plugin.android.bind.Binders
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.open.option.Language
import com.dordavel.channel.plugin.android.store.binder.Binder1
import com.dordavel.channel.plugin.android.store.binder.Binder2
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.response.OperatorsResponse
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.state.EntityMapState
import io.channel.plugin.android.store.state.MapState
import io.channel.plugin.android.store.state.SetStore
import io.channel.plugin.android.store.state.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StateStoresTest {
    /**
     * A minimal BinderOwner whose own Binders collection lets each test unbind everything it
     * bound.
     */
    private class Owner : BinderOwner {
        override val binders = Binders()
    }

    private fun chat(id: String, updatedAt: Long?) = UserChat(id, null, null, null, updatedAt)

    /**
     * Runs every task posted to the main looper so far.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun storeChangesReachBoundCallbacksOnTheMainThreadUntilUnbound() {
        val chats = EntityMapState<UserChat>()
        val seen = mutableListOf<Map<String, UserChat>>()
        val threads = mutableSetOf<Thread>()
        val owner = Owner()
        // toMap() records a copy, so later store changes cannot alter earlier entries in seen.
        Binder1(chats).bind { seen += it.toMap(); threads += Thread.currentThread() }.bind(owner, BindAction.BIND_USER)
        assertEquals(listOf(emptyMap<String, UserChat>()), seen) // at once

        assertTrue(chats.upsert(chat("a", 2)))
        idle()
        assertFalse(chats.upsert(chat("a", 1))) // older loses
        assertTrue(chats.upsert(chat("a", 2))) // same time: the newcomer wins
        idle()
        // The older a (1 against the stored 2) is skipped, while b with a null updatedAt is added.
        chats.add(listOf(chat("a", 1), chat("b", null)))
        idle()
        // The sizes trace the steps: empty at bind, a added, a replaced at an equal time, then b
        // added.
        assertEquals(listOf(0, 1, 1, 2), seen.map { it.size })
        assertEquals(2L, chats["a"]?.updatedAt)
        assertEquals(setOf(Looper.getMainLooper().thread), threads)

        chats.set(listOf(chat("c", 5))) // replaces everything, whatever the times
        idle()
        // Removal matches by id, so an updatedAt of 0 still removes c.
        chats.remove(chat("c", 0))
        idle()
        // drop(4) skips the four deliveries checked above.
        assertEquals(listOf(setOf("c"), emptySet<String>()), seen.drop(4).map { it.keys })

        assertTrue(owner.isRunning(BindAction.BIND_USER))
        owner.unbind(BindAction.BIND_USER)
        assertFalse(owner.isRunning(BindAction.BIND_USER))
        chats.upsert(chat("d", 1))
        idle()
        // The upsert after unbind posts nothing, so seen stays at six.
        assertEquals(6, seen.size)
    }

    @Test
    fun aChangePostedBeforeUnbindIsNotDeliveredAfterIt() {
        val state = State(0)
        val seen = mutableListOf<Int>()
        val owner = Owner()
        Binder1(state).bind { seen += it }.bind(owner)
        state.set(1)
        // set(1) was posted but not yet run; unbinding before idle() keeps it from reaching the
        // callback.
        owner.binders.unbindAll()
        idle()
        assertEquals(listOf(0), seen)
    }

    @Test
    fun enumAndBooleanStatesPostOnlyRealChangesAndResetIsSilent() {
        val language = SettingsStore.get().language
        language.set(Language.ENGLISH)
        val seen = mutableListOf<Pair<Language, Boolean>>()
        val owner = Owner()
        Binder2(language, SettingsStore.get().showTranslation).bind { l, t -> seen += l to t }.bind(owner)
        // Setting the value the state already holds posts nothing.
        language.set(Language.ENGLISH)
        idle()
        language.set(Language.KOREAN)
        idle()
        // reset() returns the language to English without posting, so seen holds only the initial
        // value and the Korean one.
        language.reset()
        idle()
        assertEquals(listOf(Language.ENGLISH to true, Language.KOREAN to true), seen)
        assertEquals(Language.ENGLISH, language.get())
        owner.binders.unbindAll()
    }

    @Test
    fun mapStateDropsNullKeysAndIndexesWithBrackets() {
        // Keys come from each pair's first element, so a null first element gives an entry with no
        // key.
        val map = MapState<String, Pair<String?, Int>>({ it.first })
        assertTrue(map.upsert("x" to 1))
        // Entries with a null key are refused by upsert and skipped by add.
        assertFalse(map.upsert(null to 2))
        map.add(listOf(null to 3, "y" to 4))
        assertEquals(setOf("x", "y"), map.get().keys)
        assertEquals(4, map["y"]?.second)
        assertNull(map[null])
    }

    @Test
    fun setStorePostsOnlyWhenItChangesAndHandsOutACopy() {
        val set = SetStore<String>()
        var posts = 0
        val owner = Owner()
        Binder1(set).bind { posts++ }.bind(owner)
        set.add("a")
        idle()
        // A duplicate add and the removal of an absent item change nothing and post nothing.
        set.add("a")
        set.remove("b")
        idle()
        val copy = set.get()
        // This add comes after the last idle(), so its post is not counted yet, and the copy taken
        // before it stays {a}.
        set.add("b")
        assertEquals(2, posts) // at bind, and the first add
        assertEquals(setOf("a"), copy)
        owner.binders.unbindAll()
    }

    @Test
    fun refetchedOperatorsAreNotDuplicated() {
        val managers = listOf(Manager("m1", "Ann", null), Manager("m2", "Bo", null))
        OperatorsResponse(managers).update()
        // Updating twice with the same managers must leave one entry each, in their original
        // order.
        OperatorsResponse(managers).update()
        assertEquals(managers, ManagerStore.get().operators.get().toList())
    }
}
