package example

import android.app.Activity
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextPaint
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.screen.ActivityMatcher
import app.screen.ViewArguments
import app.storage.batch.BatchWriter
import app.storage.batch.EventType
import app.storage.batch.FeatureStorageConfiguration
import app.storage.batch.NoOpEventFilter
import app.storage.batch.RawBatchEvent
import auth.AppleSignInLauncher
import auth.AuthResult
import com.RNAppleAuthentication.SignInWithAppleConfiguration
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.assets.ReactFontManager
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.viewmanagers.MarkdownTextInputDecoratorViewManagerDelegate
import com.facebook.react.viewmanagers.MarkdownTextInputDecoratorViewManagerInterface
import com.lantalix.livemarkdown.spans.MarkdownFontFamilySpan
import coroutines.CancellableResumer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.suspendCoroutine

/**
 * The issue-5 pieces called as an app would. Run as the README says:
 * mvn -q test -Dtest=LibraryPiecesExample -DclientId=io.lorribex.web -Dstate=s-1 \
 *   -Dredirect='https://lorribex.io/auth/callback?code=c1&id_token=t1&state=s-1&user=u1' -Dfamily=serif -DparserId=3
 */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesExample {
    private fun arg(name: String, default: String) = System.getProperty(name) ?: default

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun run() {
        // Apple web sign-in: the dialog's WebView goes to the redirect given on the command line.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val redirect = Uri.parse(arg("redirect", "https://lorribex.io/auth/callback?code=c1&id_token=t1&state=s-1&user=u1"))
        val config = SignInWithAppleConfiguration(
            arg("clientId", "io.lorribex.web"), redirect.buildUpon().clearQuery().build().toString(),
            "code id_token", "name email", arg("state", "s-1"), arg("nonce", "")
        )
        AppleSignInLauncher(activity.supportFragmentManager, "apple", config) { println("sign-in result: $it") }.present()
        activity.supportFragmentManager.executePendingTransactions()
        val webView = activity.supportFragmentManager.findFragmentByTag("apple")!!.view as WebView
        println("authorize URL: ${shadowOf(webView).lastLoadedUrl}")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "POST"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        // Screen tracking and batch storage pieces.
        val screen = Robolectric.buildActivity(Activity::class.java).get()
        println("ActivityMatcher accepts ${screen.javaClass.simpleName}: ${ActivityMatcher().accept(screen)}")
        println("view arguments: " + ViewArguments.toArgumentMap(Bundle().apply { putString("id", "42") }))
        println("storage DEFAULT: ${FeatureStorageConfiguration.DEFAULT}")
        println("NoOpEventFilter accepts: " + NoOpEventFilter().accept(object : BatchWriter {}, "event", EventType.DEFAULT))
        println("RawBatchEvent equal by content: " + (RawBatchEvent("a".toByteArray()) == RawBatchEvent("a".toByteArray())))

        // CancellableResumer resumes its caller once the body and its children are done.
        val resumed = runBlocking {
            suspendCoroutine<Any?> { caller ->
                val resumer = CancellableResumer(caller.context, caller)
                resumer.start(CoroutineStart.UNDISPATCHED, resumer) { launch { delay(10) }; "done" }
            }
        }
        println("CancellableResumer resumed with: $resumed")

        // Markdown: the font family span and the codegen delegate.
        val paint = TextPaint()
        val family = arg("family", "serif")
        MarkdownFontFamilySpan(family, activity.assets).updateDrawState(paint)
        val expected = ReactFontManager.getInstance().getTypeface(family, Typeface.NORMAL, activity.assets)
        println("font family span set the $family typeface: ${paint.typeface === expected}")
        val manager = object : BaseViewManager<View, LayoutShadowNode>(), MarkdownTextInputDecoratorViewManagerInterface<View> {
            override fun setMarkdownStyle(view: View, value: ReadableMap?) = println("setMarkdownStyle($value)")
            override fun setParserId(view: View, value: Int) = println("setParserId($value)")
        }
        val view = View(activity)
        MarkdownTextInputDecoratorViewManagerDelegate(manager).run {
            setProperty(view, "parserId", arg("parserId", "3").toDouble())
            setProperty(view, "opacity", 0.5)
        }
        println("opacity through the base delegate: alpha ${view.alpha}")
    }
}
