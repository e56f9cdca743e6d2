package io.channel.plugin.android.presentation

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import org.junit.Assert.assertTrue

/** The service stand-in with member-1 booted against it and its socket open. */
class MessengerHarness(val t: LoungeTestSupport = LoungeTestSupport()) : AutoCloseable by t {
    val server = t.server

    init {
        t.boot()
    }

    fun idleUntil(done: () -> Boolean) = assertTrue("timed out", t.idleUntil(done))

    companion object {
        fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject
    }
}
