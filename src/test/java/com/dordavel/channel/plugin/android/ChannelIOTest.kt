/*
 * Before each test, a MessengerServer starts from the seed file stubs/server/messenger-seed.json.
 * The messenger.endpoint and messenger.socket system properties point at it, and ChannelIO is
 * initialized with the Robolectric application; tests then boot and wait for results. Callbacks
 * write their results into local variables, which a polling await reads while idling the main
 * looper. After each test the socket disconnects before the server closes.
 */
package com.dordavel.channel.plugin.android

import android.os.Looper
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.BinderOwner
import com.dordavel.channel.plugin.android.bind.Binders
import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.global.ApiCall
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.network.HttpStatus
import com.dordavel.channel.plugin.android.network.RetrofitException
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.global.ChannelFrontJWT
import io.channel.plugin.android.model.socket.UserChatSocketData
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.PluginStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.SocketStore
import io.channel.plugin.android.store.UserStore
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MessengerServer

/** The messenger's start, REST calls and socket against the service stand-in, through ChannelIO. */
@RunWith(RobolectricTestRunner::class)
class ChannelIOTest {
    private lateinit var server: MessengerServer

    @Before
    fun start() {
        server = MessengerServer(File("stubs/server/messenger-seed.json"))
        System.setProperty("messenger.endpoint", server.url())
        System.setProperty("messenger.socket", server.socketUrl())
        ChannelIO.initialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() {
        SocketManager.get().disconnect()
        server.close()
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each pass so callbacks posted to it run,
     * and returns the first non-null value. It throws AssertionError otherwise.
     */
    private fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    private fun boot(pluginKey: String = "plugin-key-1"): RetrofitException? {
        // The Result wrapper tells a finished boot with a null error, which means success, apart
        // from one that has not called back yet.
        var result: Result<RetrofitException?>? = null
        ChannelIO.boot(pluginKey, "member-1") { result = Result.success(it) }
        return await { result }.getOrThrow()
    }

    /** The call's result, or its error. */
    private fun <T> ApiCall<T>.await(): Any? {
        var result: Result<Any?>? = null
        // The error and the result land in the same slot, so either ends the wait and is returned.
        onError { result = Result.success(it) }.call { result = Result.success(it) }
        return await { result }.getOrThrow()
    }

    @Test
    fun bootFillsStoresConnectsSocketAndSignsRequests() {
        // A null error means the boot succeeded.
        assertNull(boot())
        assertEquals("Ada", UserStore.get().user.get()?.name)
        assertEquals("Salut Support", ChannelStore.get().channelState.get()?.name)
        assertEquals("plugin-1", PluginStore.get().plugin.get()?.id)
        assertEquals(Language.KOREAN, SettingsStore.get().language.get())
        await { SocketStore.get().socketState.get().takeIf { it == SocketStatus.READY } }

        Api.getUserChats("DESC", null, 50).await()
        // Headers of the last GET /front/user-chats the server recorded.
        val headers = server.requests.last { it.first == "GET /front/user-chats" }.second
        // Requests carry the current session JWT in x-session, the Korean setting as
        // Accept-Language ko, and the SDK version as android/13.2.2.
        assertEquals(ChannelFrontJWT.getJwt(), headers.getFirst("x-session"))
        assertEquals("ko", headers.getFirst("Accept-Language"))
        assertEquals("android/13.2.2", headers.getFirst("x-channel-sdk"))
    }

    @Test
    fun bootOfAnUnsupportedVersionShowsTheUpdateScreen() {
        // 13.10 is newer than 13.2.2 when parts compare as numbers (10 against 2), although as
        // text it sorts before it. So boot is refused with UPGRADE_REQUIRED.
        server.requireSdk("13.10")
        assertEquals(HttpStatus.UPGRADE_REQUIRED, boot()?.httpStatus)
        // The refused boot also opens UnsupportedVersionActivity.
        assertEquals(UnsupportedVersionActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
        // Requiring exactly the SDK's own version lets boot succeed again.
        server.requireSdk("13.2.2")
        assertNull(boot())
    }

    @Test
    fun restCallsReturnSeedDataAndErrorsCarryTheirStatus() {
        // An unknown plugin key fails with UNPROCESSABLE_ENTITY; the right key still boots
        // afterwards.
        assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, boot("wrong-key")?.httpStatus)
        assertNull(boot())

        // Pages of two: the first page gives chat-1 and chat-2 with a next cursor.
        val first = Api.getUserChats("DESC", null, 2).await() as com.dordavel.channel.plugin.android.model.repo.UserChatsRepo
        assertEquals(listOf("chat-1", "chat-2"), first.userChats?.map { it.id })
        assertEquals(listOf("msg-2", "msg-3"), first.messages?.map { it.id })
        // Passing that cursor gives the last chat, chat-3, and a null next, which ends paging.
        val last = Api.getUserChats("DESC", first.next, 2).await() as com.dordavel.channel.plugin.android.model.repo.UserChatsRepo
        assertEquals(listOf("chat-3") to null, last.userChats?.map { it.id } to last.next)
        val managers = Api.getManagers(listOf("manager-2")).await() as com.dordavel.channel.plugin.android.model.repo.ManagersRepo
        assertEquals(listOf("Joon"), managers.managers.map { it.getName() })

        // Leaving removes the chat; read-all runs until it ends, clears the unread counts and the socket tells the user store.
        Api.leaveUserChat("chat-3").await()
        // Leaving chat-3 again gets 404, since the first leave removed it.
        assertEquals(404, (Api.leaveUserChat("chat-3").await() as RetrofitException).statusCode)
        await { SocketStore.get().socketState.get().takeIf { it == SocketStatus.READY } }
        val owner = object : BinderOwner { override val binders = Binders() }
        // bind registers the running call under READ_CHATS on owner, so isRunning is true at once
        // and turns false when the call ends.
        Api.readAll().call().bind(owner, BindAction.READ_CHATS)
        assertEquals(true, owner.isRunning(BindAction.READ_CHATS))
        await { owner.takeUnless { it.isRunning(BindAction.READ_CHATS) } }
        await { UserStore.get().user.get()?.takeIf { it.unread == 0 } }
        val remaining = Api.getUserChats("DESC", null, 50).await() as com.dordavel.channel.plugin.android.model.repo.UserChatsRepo
        // Only chat-1 and chat-2 remain, each with unread 0.
        assertEquals(listOf("chat-1", "chat-2") to listOf(0, 0), remaining.userChats?.map { it.id } to remaining.sessions?.map { it.unread })

        // With the JWT replaced, the next request fails with UNAUTHORIZED.
        ChannelFrontJWT.setJwt("expired")
        assertEquals(HttpStatus.UNAUTHORIZED, (Api.getUserChats("DESC", null, 50).await() as RetrofitException).httpStatus)
    }

    @Test
    fun pushedMessageReachesStoresAndListeners() {
        assertNull(boot())
        await { SocketStore.get().socketState.get().takeIf { it == SocketStatus.READY } }
        val owner = object : BinderOwner { override val binders = Binders() }
        val events = mutableListOf<Any>()
        // Binding as Any collects every event type the bus carries.
        RxBus.bind<Any>({ events += it }, owner)

        // The server pushes a message from manager-2 into chat-1 over the socket.
        server.addMessage("chat-1", "manager", "manager-2", "On its way")
        val chat = await { events.filterIsInstance<UserChatSocketData>().firstOrNull() }
        assertEquals("On its way" to "chat-1", chat.message?.plainText to chat.userChat.id)
        // The same message also arrives as a Message event.
        assertEquals("On its way", await { events.filterIsInstance<Message>().firstOrNull() }.plainText)
        // The push also puts manager-2 into the manager store.
        assertEquals("Joon", ManagerStore.get().managers.get("manager-2")?.getName())
        // Waits until the user's unread count reads 4.
        assertEquals(4, await { UserStore.get().user.get()?.takeIf { it.unread == 4 } }.unread)
        // Ends owner's bus binding.
        owner.binders.unbindAll()
    }
}
