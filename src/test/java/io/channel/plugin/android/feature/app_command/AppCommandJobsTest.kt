package io.channel.plugin.android.feature.app_command

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewHomeScreenBinding
import com.google.gson.JsonParser
import io.channel.plugin.android.extension.translate
import io.channel.plugin.android.feature.lounge.LoungeActivity
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import io.channel.plugin.android.feature.lounge.LoungeTestSupport.Companion.find
import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView
import io.channel.plugin.android.store.AuthTokenStore
import java.net.URL
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The app-command jobs from the lounge's home tab, against the service stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppCommandJobsTest {
    private lateinit var t: LoungeTestSupport
    private lateinit var lounge: LoungeActivity
    private lateinit var home: HomeScreenView
    private val key = "plugin-1-member-1-app-1"

    private fun open(memberId: String = "member-1", job: () -> Unit) = LoungeTestSupport().use {
        t = it
        AuthTokenStore.get().authTokens.clear() // the stores outlive a test
        lounge = it.open(memberId).get()
        home = lounge.binding.chPagerScreen.getChildAt(0) as HomeScreenView
        check(it.idleUntil { home.initialized && home.childCount > 0 && card().chCardHomeScreenAppWidgets.childCount == 2 })
        job()
    }

    private fun card() = ChViewHomeScreenBinding.bind(home.getChildAt(0))
    private fun sheet() = ShadowDialog.getLatestDialog() as? WamControllerWebViewBottomSheet

    /** Taps the app widget at [index] and waits for a new WAM sheet. */
    private fun tapWam(index: Int = 1): WamControllerWebViewBottomSheet {
        val before = sheet()
        card().chCardHomeScreenAppWidgets.getChildAt(index).performClick()
        assertTrue(t.idleUntil { sheet() !== before && sheet()!!.isShowing })
        return sheet()!!
    }

    private fun WamControllerWebViewBottomSheet.web() = findViewById<WebView>(R.id.ch_web_view_wam_controller_web_view)!!
    private fun WamControllerWebViewBottomSheet.post(json: String) =
        (shadowOf(web()).getJavascriptInterface("channelMobileWamController") as ChannelMobileWamControllerBridge).postMessage(json)
    private fun WamControllerWebViewBottomSheet.data(part: String) = JsonParser.parseString(
        URLDecoder.decode(shadowOf(web()).lastLoadedUrl.substringAfter("wam_data="), "UTF-8")).asJsonObject.getAsJsonObject(part)
    private fun browsed() = t.idleUntil { shadowOf(lounge).peekNextStartedActivity() != null }.let { shadowOf(lounge).nextStartedActivity.dataString }
    private fun toast() = t.idleUntil { ShadowToast.getLatestToast() != null }.let { find(ShadowToast.getLatestToast().view!!, TextView::class.java)[0].text.toString() }

    @Test
    fun widgetOpensTheWamPageFromTheServiceWithItsDataAndIntentLinks() = open {
        val sheet = tapWam()
        val url = shadowOf(sheet.web()).lastLoadedUrl
        assertTrue(url.startsWith(t.server.url() + "/app-store/public/wam-controller/v1/?wam_data="))
        assertEquals("a&b #1+2% ü", sheet.data("wamArgs").get("note").asString)
        assertEquals("plugin-1 app-1 status", sheet.data("primitive").run { listOf("pluginId", "appId", "name").joinToString(" ") { get(it).asString } })
        assertTrue("channelMobileWamController.postMessage" in URL(url).readText())

        // An intent link opens its app
        val web = sheet.web()
        fun load(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertTrue(load("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"))
        assertEquals("com.example.scan zxing://scan/", shadowOf(lounge).nextStartedActivity.run { "$`package` $dataString" })
    }

    @Test
    fun tokenIsCreatedOnceReusedRefreshedAndCreatedAgain() = open {
        val tokens = AuthTokenStore.get().authTokens
        fun tap(access: Long? = null, refresh: Long? = null): List<String> {
            tokens.get(key)?.let { tokens.upsert(it.copy(accessTokenExpiresAt = access ?: it.accessTokenExpiresAt, refreshTokenExpiresAt = refresh ?: it.refreshTokenExpiresAt)) }
            val from = t.server.requests.size
            val sent = tapWam().data("primitive").get("accessToken").asString
            assertEquals(tokens.get(key)!!.accessToken, sent)
            return t.server.requests.drop(from).map { it.first }.filter { "auth-tokens" in it }
        }
        val create = listOf("POST /app-store/plugins/plugin-1/apps/app-1/auth-tokens")
        assertEquals(create, tap())
        assertEquals(emptyList<String>(), tap())
        assertEquals(listOf("PUT /app-store/auth-tokens/refresh"), tap(access = 0))
        assertEquals(create, tap(0, 0))
    }

    @Test
    fun pageEventsCallCommandsCloseAndStoreTokens() = open {
        val sheet = tapWam()
        sheet.post("""{"type":"command","attributes":{"appId":"app-2","name":"docs"}}""")
        assertEquals("https://example.com/docs", browsed())
        sheet.post("""{"type":"onAuthTokenUpdated","attributes":{"accessToken":"new","expiresAt":1,"refreshToken":"r","refreshTokenExpiresAt":2}}""")
        assertTrue(t.idleUntil { AuthTokenStore.get().authTokens.get(key)?.accessToken == "new" })
        sheet.post("""{"type":"command","attributes":{"appId":"app-1","name":"start"}}""")
        assertTrue(t.idleUntil { sheet() !== sheet })
        val next = sheet()!!
        assertEquals("refund", next.data("primitive").get("name").asString)
        next.post("""{"type":"close","wamId":"w","attributes":{}}""")
        assertTrue(t.idleUntil { !next.isShowing })
    }

    @Test
    fun mediumLinkFileChooserAndDownload() = open("member-new") {
        val messengers = card().chCardHomeScreenIntegratedMessengers
        assertTrue(t.idleUntil { find(messengers, TextView::class.java).any { it.text == "Instagram DM" } })
        (find(messengers, TextView::class.java).first { it.text == "Instagram DM" }.parent as android.view.View).performClick()
        assertEquals("https://example.com/chat", browsed())

        val web = tapWam().web()
        var chosen: List<Uri>? = null
        shadowOf(web).webChromeClient.onShowFileChooser(web, { chosen = it?.toList() }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
        val chooser = shadowOf(lounge).nextStartedActivityForResult
        val file = Uri.parse("content://files/1")
        shadowOf(lounge).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(4000 to listOf(file), chooser.requestCode to chosen)

        shadowOf(web).downloadListener.onDownloadStart("https://example.com/a.pdf", "ua", "attachment; filename=a.pdf", "application/pdf", 1)
        assertEquals(1, shadowOf(lounge.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun failedCallAndUnsupportedAnswerShowTheirToasts() = open {
        card().chCardHomeScreenAppWidgets.getChildAt(0).performClick() // answers a command, which a widget does not take
        assertEquals("ch.app_widget.not_supported_version".translate(lounge), toast())
        ShadowToast.reset()
        home.presenter.fetchMediumLink("channel-1", "missing")
        assertEquals("ch.command.action.toast.temporary_error".translate(lounge), toast())
    }
}
