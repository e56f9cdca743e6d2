/*
 * Opens the lounge, waits for the home tab to initialize, then triggers an app widget, and posts
 * each page event given on the command line to the WAM bridge. After each step, report idles for a
 * while and prints what changed: new app-store requests, the sheet closing or opening with its
 * decoded URL, a browser intent and the latest toast.
 */
package example

import io.channel.plugin.android.feature.app_command.ChannelMobileWamControllerBridge
import io.channel.plugin.android.feature.app_command.WamControllerWebViewBottomSheet
import io.channel.plugin.android.feature.lounge.LoungeTestSupport
import io.channel.plugin.android.feature.lounge.screens.home.HomeScreenView
import java.net.URLDecoder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Triggers an app widget from the home tab, then posts page events (split by |) to the WAM sheet: -Dwidget=widget-2 -Devents=... */
@RunWith(RobolectricTestRunner::class)
class AppCommandExample {
    @Test
    fun run() = LoungeTestSupport().use { t ->
        val lounge = t.open().get()
        val home = lounge.binding.chPagerScreen.getChildAt(0) as HomeScreenView
        t.idleUntil { home.initialized }
        var sheet: WamControllerWebViewBottomSheet? = null
        // The sheet is read each time the lambda is called, so this always addresses the most
        // recently opened sheet. It fails if no sheet has opened yet.
        val web = { shadowOf(sheet!!.findViewById<android.webkit.WebView>(com.dordavel.channel.plugin.android.R.id.ch_web_view_wam_controller_web_view)) }
        // seen is the number of server requests already printed, so each report prints only the
        // new ones.
        var seen = 0
        fun report() {
            // The looper is idled for 1.5 s of wall-clock time, giving requests and dialogs time
            // to appear.
            val end = System.currentTimeMillis() + 1500
            t.idleUntil { System.currentTimeMillis() > end }
            t.server.requests.drop(seen).filter { "/app-store/" in it.first }.forEach { println("service: ${it.first}") }
            seen = t.server.requests.size
            if (sheet?.isShowing == false) println("sheet closed")
            (ShadowDialog.getLatestDialog() as? WamControllerWebViewBottomSheet)?.takeIf { it !== sheet && it.isShowing }?.let {
                sheet = it
                println("sheet opened: " + URLDecoder.decode(web().lastLoadedUrl, "UTF-8"))
            }
            shadowOf(lounge).nextStartedActivity?.let { println("browser: ${it.dataString}") }
            ShadowToast.getLatestToast()?.let { println("toast: " + LoungeTestSupport.find(it.view!!, android.widget.TextView::class.java)[0].text) }
            // Resetting here keeps the next report from printing the same toast again.
            ShadowToast.reset()
        }
        home.presenter.triggerAppWidget("channel-1", System.getProperty("widget", "widget-2"))
        report()
        // Blank pieces are dropped, so an empty events property posts nothing. For example, "a||b"
        // posts two events.
        System.getProperty("events", "").split("|").filter { it.isNotBlank() }.forEach { event ->
            println("page posts: $event")
            (web().getJavascriptInterface("channelMobileWamController") as ChannelMobileWamControllerBridge).postMessage(event)
            report()
        }
    }
}
