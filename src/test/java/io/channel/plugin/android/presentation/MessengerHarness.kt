package io.channel.plugin.android.presentation

import android.os.Looper
import com.dordavel.channel.plugin.android.ChannelIO
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.channel.plugin.android.socket.SocketManager
import io.channel.plugin.android.store.SocketStore
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MessengerServer

/** The service stand-in with member-1 booted against it and its socket open. */
class MessengerHarness : AutoCloseable {
    val server = MessengerServer(File("stubs/server/messenger-seed.json"))

    init {
        System.setProperty("messenger.endpoint", server.url())
        System.setProperty("messenger.socket", server.socketUrl())
        ChannelIO.initialize(RuntimeEnvironment.getApplication())
        var booted = false
        ChannelIO.boot("plugin-key-1", "member-1") { booted = it == null }
        idleUntil { booted && SocketStore.get().socketState.get().name == "READY" }
    }

    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    override fun close() {
        SocketManager.get().disconnect()
        server.close()
    }

    companion object {
        fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject
    }
}
