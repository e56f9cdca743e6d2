/*
 * Exercises the data layer the way the screens use it, with every input taken from system
 * properties. It sets the language and formats a translated string, parses an Action, and binds a
 * channel listener before storing a channel. It then runs a request through the client
 * interceptors, printing the headers they add, and reads one resource string.
 */
package example

import android.os.Looper
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.bind.BinderOwner
import com.dordavel.channel.plugin.android.bind.Binders
import com.dordavel.channel.plugin.android.open.option.Language
import com.dordavel.channel.plugin.android.util.ParseUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.global.ChannelFrontJWT
import io.channel.plugin.android.model.api.Action
import io.channel.plugin.android.network.interceptor.LanguageInterceptor
import io.channel.plugin.android.network.interceptor.RetrofitInterceptor
import io.channel.plugin.android.network.interceptor.UserAgentInterceptor
import io.channel.plugin.android.selector.bindChannel
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.SettingsStore
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The data layer as the screens use it, with input from the command line:
 * -Dlang=ko -Dkey=ch.unread.count -Darg=3 -Daction='{"type":"web","attributes":{"url":"https://x.test"}}'
 * -Dchannel='{"id":"1","name":"Shop","bgColor":"#336699"}' -Djwt=token
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // ChannelIO is initialized before the stores are used.
        ChannelIO.initialize(app)
        // The language is found by its string form; a value that matches nothing makes first
        // throw.
        val language = Language.values().first { it.toString() == System.getProperty("lang", "en") }
        SettingsStore.get().language.set(language)

        val key = System.getProperty("key", "ch.unread.count")
        // An arg that parses as an integer is passed as an Int, anything else as the raw string.
        // For example, "3" gives 3 and "three" stays "three".
        println("translate($key, $language) = " + translate(key, app).format(System.getProperty("arg", "1").let { it.toIntOrNull() ?: it }))

        val action = ParseUtils.parseJson(System.getProperty("action", """{"type":"web","attributes":{"url":"https://x.test"}}"""), Action::class.java)
        println("action = $action")

        // The owner holds the Binders that bind attaches to, so one unbindAll call below releases
        // them.
        val owner = object : BinderOwner { override val binders = Binders() }
        bindChannel { println("bound channel = $it") }.bind(owner)
        val channel = ParseUtils.parseJson(System.getProperty("channel", """{"id":"1","name":"Shop","bgColor":"#336699"}"""), io.channel.plugin.android.model.api.Channel::class.java)
        ChannelStore.get().channelState.set(channel)
        // The bound callback runs through the main looper, so idling makes it print the channel
        // that was just set.
        shadowOf(Looper.getMainLooper()).idle()
        owner.binders.unbindAll()

        // A missing jwt property passes null.
        ChannelFrontJWT.setJwt(System.getProperty("jwt"))
        val client = OkHttpClient.Builder()
            .addInterceptor(LanguageInterceptor()).addInterceptor(RetrofitInterceptor()).addInterceptor(UserAgentInterceptor())
            .addInterceptor { chain ->
                chain.request().headers.forEach { (name, value) -> println("header $name: $value") }
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("")
                    .body("".toResponseBody()).build()
            }.build()
        // The response is closed at once, since only the printed headers matter.
        client.newCall(Request.Builder().url("http://127.0.0.1/").build()).execute().close()
        println("ResUtils.getString(ch.common.yes) = " + ResUtils.getString("ch.common.yes"))
    }
}
