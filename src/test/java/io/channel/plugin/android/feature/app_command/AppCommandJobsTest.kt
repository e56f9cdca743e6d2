package io.channel.plugin.android.feature.app_command

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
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
import org.junit.Assert.assertFalse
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
    private val tokenKey = "plugin-1-member-1-app-1"

    private fun <T> open(memberId: String = "member-1", job: () -> T) = LoungeTestSupport().use {
        t = it
        lounge = it.open(memberId).get()
        home = lounge.binding.chPagerScreen.getChildAt(0) as HomeScreenView
        check(it.idleUntil { home.initialized && home.childCount > 0 && widgets().childCount == 2 })
        job()
    }

    private fun widgets() = ChViewHomeScreenBinding.bind(home.getChildAt(0)).chCardHomeScreenAppWidgets

    /** Taps the app widget at [index] and waits for the WAM sheet it opens. */
    private fun tapWam(index: Int = 1): WamControllerWebViewBottomSheet {
        val before = sheet()
        widgets().getChildAt(index).performClick()
        assertTrue(t.idleUntil { sheet() !== before && sheet()?.isShowing == true })
        return sheet()!!
    }

    private fun sheet() = ShadowDialog.getLatestDialog() as? WamControllerWebViewBottomSheet

    private fun WamControllerWebViewBottomSheet.web() = findViewById<WebView>(R.id.ch_web_view_wam_controller_web_view)!!
    private fun WamControllerWebViewBottomSheet.post(json: String) =
        (shadowOf(web()).getJavascriptInterface("channelMobileWamController") as ChannelMobileWamControllerBridge).postMessage(json)
    private fun wamData(sheet: WamControllerWebViewBottomSheet) =
        JsonParser.parseString(URLDecoder.decode(shadowOf(sheet.web()).lastLoadedUrl.substringAfter("wam_data="), "UTF-8")).asJsonObject
    private fun browsed() = t.idleUntil { shadowOf(lounge).peekNextStartedActivity() != null }.let { shadowOf(lounge).nextStartedActivity.dataString }
    private fun toast() = t.idleUntil { ShadowToast.getLatestToast() != null }.let { find(ShadowToast.getLatestToast().view!!, TextView::class.java).single().text.toString() }
    private fun tokenCalls(from: Int) = t.server.requests.drop(from).map { it.first }.filter { "auth-tokens" in it }

    @Test
    fun widgetOpensTheWamPageFromTheServiceWithItsData() = open {
        val url = shadowOf(tapWam().web()).lastLoadedUrl
        assertTrue(url.startsWith(t.server.url() + "/app-store/public/wam-controller/v1/?wam_data="))
        val data = wamData(sheet()!!)
        assertEquals("a&b #1+2% ü", data.getAsJsonObject("wamArgs").get("note").asString)
        assertEquals("plugin-1/app-1/status", data.getAsJsonObject("primitive").run { listOf("pluginId", "appId", "name").joinToString("/") { get(it).asString } })
        assertTrue("channelMobileWamController.postMessage" in URL(url).readText())
    }

    @Test
    fun tokenIsCreatedOnceReusedRefreshedAndCreatedAgain() = open {
        val create = "POST /app-store/plugins/plugin-1/apps/app-1/auth-tokens"
        val tokens = AuthTokenStore.get().authTokens
        fun tap(expire: (Long) -> Long, refreshExpire: (Long) -> Long): List<String> {
            tokens.get(tokenKey)?.let { tokens.upsert(it.copy(accessTokenExpiresAt = expire(it.accessTokenExpiresAt), refreshTokenExpiresAt = refreshExpire(it.refreshTokenExpiresAt))) }
            val from = t.server.requests.size
            val sheet = tapWam()
            assertEquals(tokens.get(tokenKey)!!.accessToken, wamData(sheet).getAsJsonObject("primitive").get("accessToken").asString)
            return tokenCalls(from)
        }
        assertEquals(listOf(create), tap({ it }, { it }))
        assertEquals(emptyList<String>(), tap({ it }, { it }))
        assertEquals(listOf("PUT /app-store/auth-tokens/refresh"), tap({ 0 }, { it }))
        assertEquals(listOf(create), tap({ 0 }, { 0 }))
    }

    @Test
    fun pageEventsCallCommandsCloseAndStoreTokens() = open {
        val sheet = tapWam()
        sheet.post("""{"type": "command", "attributes": {"appId": "app-2", "name": "docs"}}""")
        assertEquals("https://example.com/docs", browsed())
        sheet.post("""{"type": "onAuthTokenUpdated", "attributes": {"accessToken": "from-page", "expiresAt": 1, "refreshToken": "r", "refreshTokenExpiresAt": 2}}""")
        assertTrue(t.idleUntil { AuthTokenStore.get().authTokens.get(tokenKey)?.accessToken == "from-page" })
        sheet.post("""{"type": "command", "attributes": {"appId": "app-1", "name": "start"}}""")
        assertTrue(t.idleUntil { sheet() !== sheet })
        val next = sheet()!!
        assertEquals("refund", wamData(next).getAsJsonObject("primitive").get("name").asString)
        next.post("""{"type": "close", "wamId": "w", "attributes": {}}""")
        assertTrue(t.idleUntil { !next.isShowing })
    }

    @Test
    fun mediumLinkFileChooserAndDownload() = open("member-new") {
        val card = ChViewHomeScreenBinding.bind(home.getChildAt(0)).chCardHomeScreenIntegratedMessengers
        assertTrue(t.idleUntil { find(card, TextView::class.java).any { it.text == "Instagram DM" } })
        (find(card, TextView::class.java).first { it.text == "Instagram DM" }.parent as android.view.View).performClick()
        assertEquals("https://example.com/chat", browsed())

        val web = tapWam().web()
        var chosen: Array<Uri>? = null
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { chosen = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
        val chooser = shadowOf(lounge).nextStartedActivityForResult
        assertEquals(4000, chooser.requestCode)
        val file = Uri.parse("content://files/1")
        shadowOf(lounge).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), chosen?.toList())

        shadowOf(web).downloadListener.onDownloadStart("https://example.com/a.pdf", "ua", "attachment; filename=a.pdf", "application/pdf", 1)
        assertEquals(1, shadowOf(lounge.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun failedCallAndUnsupportedAnswerShowTheirToasts() = open {
        widgets().getChildAt(0).performClick() // its answer is a command, which a widget does not support
        assertEquals("ch.app_widget.not_supported_version".translate(lounge), toast())
        ShadowToast.reset()
        home.presenter.fetchMediumLink("channel-1", "missing")
        assertEquals("ch.command.action.toast.temporary_error".translate(lounge), toast())
    }

    @Test
    fun sheetOpensIntentLinksAndOutsidePagesButKeepsItsOwn() = open {
        val web = tapWam().web()
        fun load(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertTrue(load("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"))
        val app = shadowOf(lounge).nextStartedActivity
        assertEquals("com.example.scan" to "zxing://scan/", app.`package` to app.dataString)
        assertTrue(load("https://example.com/help"))
        assertEquals("https://example.com/help", browsed())
        assertFalse(load(shadowOf(web).lastLoadedUrl))
    }
}
