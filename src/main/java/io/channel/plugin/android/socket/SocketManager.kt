/*
 * A single instance, reached through get. connect always replaces any open socket. The listener
 * checks that the socket it reports on is still the current one, so events and closings from a
 * replaced socket are ignored. Every access to the socket field holds this instance's lock, except
 * in typing. SocketStore's state is NONE from each connect until onOpen sets it to READY.
 */
package io.channel.plugin.android.socket

import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import com.dordavel.channel.plugin.android.global.RxBus
import com.dordavel.channel.plugin.android.model.etc.Typing
import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.model.response.ChatSessionBus
import io.channel.plugin.android.model.socket.MessageDelta
import io.channel.plugin.android.model.socket.UserChatSocketData
import io.channel.plugin.android.network.ApiService
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.PopupStore
import io.channel.plugin.android.store.SocketStore
import io.channel.plugin.android.store.UserStore
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The messenger's socket (a WebSocket at the setting `messenger.socket`, opened with the session's
 * headers). SocketStore's state is READY while it is open. Each pushed event, {"event": name,
 * "data": payload}, becomes store updates and an RxBus event.
 */
class SocketManager private constructor() {
    /**
     * Null while closed; guarded by this instance's lock.
     */
    private var webSocket: WebSocket? = null
    private val gson = ParseUtils.getCustomGson()

    /**
     * disconnect runs first, so a second connect never leaves two sockets open.
     */
    @Synchronized
    fun connect() {
        disconnect()
        // Throws IllegalStateException when the property is absent; by then the old socket is
        // already closed.
        val url = System.getProperty("messenger.socket") ?: error("The setting messenger.socket is not set")
        webSocket = ApiService.client.newWebSocket(Request.Builder().url(url).build(), Listener())
    }

    @Synchronized
    fun disconnect() {
        // Code 1000 is a normal closure. Clearing the field here makes the old socket's later
        // onClosed a no-op.
        webSocket?.close(1000, null)
        webSocket = null
        SocketStore.get().socketState.set(SocketStatus.NONE)
    }

    /** Sends a typing event; dropped while the socket is closed. */
    fun typing(typing: Typing) {
        // Not synchronized; the event is sent as {"event":"typing","data":...} on whatever socket
        // is set.
        webSocket?.send(gson.toJson(mapOf("event" to "typing", "data" to typing)))
    }

    /**
     * Unknown event names are ignored.
     */
    private fun handle(event: String, data: JsonElement) {
        // manager, bot and channel update a store and go on RxBus; user and popup only update a
        // store; message, messageDelta and session only go on RxBus.
        when (event) {
            "userChat" -> gson.fromJson(data, UserChatSocketData::class.java).let {
                // The writer is stored before the event is sent, so listeners can already look it
                // up.
                it.manager?.let { manager -> ManagerStore.get().managers.upsert(manager) }
                it.bot?.let { bot -> BotStore.get().bots.upsert(bot) }
                RxBus.send(it)
            }
            "message" -> RxBus.send(gson.fromJson(data, Message::class.java))
            "messageDelta" -> RxBus.send(gson.fromJson(data, MessageDelta::class.java).let { MessageDelta(it.message, it.delta) })
            "manager" -> gson.fromJson(data, Manager::class.java).let { ManagerStore.get().managers.upsert(it); RxBus.send(it) }
            "bot" -> gson.fromJson(data, Bot::class.java).let { BotStore.get().bots.upsert(it); RxBus.send(it) }
            "channel" -> gson.fromJson(data, Channel::class.java).let { ChannelStore.get().channelState.set(it); RxBus.send(it) }
            "session" -> RxBus.send(gson.fromJson(data, ChatSessionBus::class.java))
            "user" -> UserStore.get().user.set(gson.fromJson(data, User::class.java))
            "popup" -> PopupStore.get().popupMessage.set(gson.fromJson(data, Message::class.java))
        }
    }

    private inner class Listener : WebSocketListener() {
        /**
         * Compares the socket by identity, under the manager's lock.
         */
        private fun current(socket: WebSocket) = synchronized(this@SocketManager) { socket === webSocket }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Only the current socket sets READY.
            if (current(webSocket)) SocketStore.get().socketState.set(SocketStatus.READY)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (!current(webSocket)) return
            // The text must be a JSON object with a string "event"; otherwise these calls throw.
            val json = JsonParser.parseString(text).asJsonObject
            handle(json.get("event").asString, json.get("data"))
        }

        /**
         * A clean close and a failure take the same path.
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed(webSocket)

        private fun closed(socket: WebSocket) = synchronized(this@SocketManager) {
            // A stale socket's closing leaves the current socket and its state untouched.
            if (socket === this@SocketManager.webSocket) {
                this@SocketManager.webSocket = null
                SocketStore.get().socketState.set(SocketStatus.NONE)
            }
        }
    }

    companion object {
        /**
         * Created eagerly; the constructor is private, so this is the only instance.
         */
        private val instance = SocketManager()

        @JvmStatic
        fun get() = instance
    }
}
