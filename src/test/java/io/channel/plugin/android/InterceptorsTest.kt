/*
 * Sends requests through the SDK's language, Retrofit, user-agent and server-time interceptors
 * into a final interceptor that records each request and replies with a Date header. The tests
 * then check the headers each request left with, and that both TimeUtils clocks adopted the
 * server's time. OkHttp runs application interceptors in the order they are added, so the recorder
 * sees the request after all four have changed it.
 */
package io.channel.plugin.android

import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.global.ChannelFrontJWT
import io.channel.plugin.android.network.interceptor.LanguageInterceptor
import io.channel.plugin.android.network.interceptor.RetrofitInterceptor
import io.channel.plugin.android.network.interceptor.ServerTimeInterceptor
import io.channel.plugin.android.network.interceptor.UserAgentInterceptor
import io.channel.plugin.android.store.SettingsStore
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlin.math.abs
import com.dordavel.channel.plugin.android.util.TimeUtils as FrontTimeUtils
import io.channel.plugin.android.util.TimeUtils as NewTimeUtils

@RunWith(RobolectricTestRunner::class)
class InterceptorsTest {
    private val sent = mutableListOf<Request>()
    /**
     * One hour before the device clock, so a synced clock is easy to tell from the device's own.
     */
    private val serverDate = Date(System.currentTimeMillis() - 3_600_000L)

    /** The four interceptors, then the "server": it keeps the request and answers with a Date. */
    private val client = OkHttpClient.Builder()
        .addInterceptor(LanguageInterceptor())
        .addInterceptor(RetrofitInterceptor())
        .addInterceptor(UserAgentInterceptor())
        .addInterceptor(ServerTimeInterceptor())
        .addInterceptor { chain ->
            sent += chain.request()
            // RFC 1123 dates carry whole seconds, so the clocks can only match the server to
            // within about a second.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(serverDate.toInstant().atZone(ZoneOffset.UTC)))
                .body("{}".toResponseBody()).build()
        }
        .build()

    /**
     * Closing the response ends the call; sent.last() is then the request this call recorded, with
     * every header the interceptors set.
     */
    private fun get(vararg headers: Pair<String, String>): Request {
        val builder = Request.Builder().url("http://127.0.0.1/front/plugin")
        headers.forEach { builder.header(it.first, it.second) }
        client.newCall(builder.build()).execute().close()
        return sent.last()
    }

    @Test
    fun requestsCarryTheHeadersAndTheServerTimeIsSynced() {
        ChannelIO.initialize(RuntimeEnvironment.getApplication())
        SettingsStore.get().language.set(Language.KOREAN)
        // With no JWT the request carries no x-session header; after setJwt it carries the token
        // as given.
        ChannelFrontJWT.setJwt(null)
        val first = get()
        assertEquals("ko", first.header("Accept-Language"))
        assertNull(first.header("x-session"))
        assertEquals("android/13.2.2", first.header("x-channel-sdk"))
        val app = RuntimeEnvironment.getApplication()
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("${app.packageName}/$version", first.header("x-host-app"))
        // The expected User-Agent is the http.agent system property, or an empty string when that
        // property is unset.
        assertEquals(System.getProperty("http.agent") ?: "", first.header("User-Agent"))

        ChannelFrontJWT.setJwt("jwt-1")
        assertEquals("jwt-1", get().header("x-session"))

        // Both clocks now run an hour behind the device, as the server's does (to the second).
        assertTrue(abs(FrontTimeUtils.currentTime() - serverDate.time) < 2_000)
        assertTrue(abs(NewTimeUtils.currentTime() - serverDate.time) < 2_000)
    }

    @Test
    fun aLanguageTheCallerSetIsKept() {
        SettingsStore.get().language.set(Language.JAPANESE)
        // An Accept-Language set by the caller wins over the stored language; without one, the
        // stored Japanese gives ja.
        assertEquals("en-US", get("Accept-Language" to "en-US").header("Accept-Language"))
        assertEquals("ja", get().header("Accept-Language"))
    }
}
