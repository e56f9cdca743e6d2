/*
 * Drives several library classes one after another inside a single Robolectric test and prints
 * what each returns. It first hosts the sign-in launcher's fragment in a FragmentActivity, prints
 * the URL its WebView loaded, and feeds the redirect URL back through redirect. It then calls the
 * screen, storage and coroutine helpers with small inputs. Last, it applies a font span to a
 * TextPaint and routes two properties through a view manager delegate. Every input can be
 * overridden by a system property read through arg, and the later steps share with the first only
 * the activity built at the start.
 */
package example

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextPaint
import android.view.View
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
import auth.redirect
import com.RNAppleAuthentication.SignInWithAppleConfiguration
import com.facebook.react.viewmanagers.MarkdownTextInputDecoratorViewManagerDelegate
import com.facebook.react.viewmanagers.ViewManagerDelegatesTest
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
 * The library pieces called as an app would. Run as the README says:
 * mvn -q test -Dtest=LibraryPiecesExample -DclientId=io.lorribex.web -Dstate=s-1 \
 *   -Dredirect='https://lorribex.io/auth/callback?code=c1&id_token=t1&state=s-1&user=u1' -Dfamily=serif -DparserId=3
 */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesExample {
    /**
     * Returns the system property of that name, or default when it is unset; a property that is
     * set, even to an empty value, is returned as it is.
     */
    private fun arg(name: String, default: String) = System.getProperty(name) ?: default

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val redirect = arg("redirect", "https://lorribex.io/auth/callback?code=c1&id_token=t1&state=s-1&user=u1")
        // The redirect URI given to the configuration is the redirect URL with its query cleared,
        // so it keeps scheme, host and path and drops code, id_token, state and user.
        val config = SignInWithAppleConfiguration(
            arg("clientId", "io.lorribex.web"), Uri.parse(redirect).buildUpon().clearQuery().build().toString(),
            "code id_token", "name email", arg("state", "s-1"), arg("nonce", "")
        )
        AppleSignInLauncher(activity.supportFragmentManager, "apple", config) { println("sign-in result: ${if (it is AuthResult.Cancelled) "Cancelled" else it}") }.present()
        // Runs pending fragment transactions at once, so the fragment added under the tag "apple"
        // is attached before findFragmentByTag looks for it; without this the lookup can give null
        // and the !! throws.
        activity.supportFragmentManager.executePendingTransactions()
        val webView = activity.supportFragmentManager.findFragmentByTag("apple")!!.view as WebView
        println("authorize URL: ${shadowOf(webView).lastLoadedUrl}")
        // Hands the full redirect URL, query included, to the WebView; any result the launcher
        // reports is printed by the lambda passed to it above.
        redirect(webView, redirect)

        // This activity is built but never set up, so ActivityMatcher sees it before any lifecycle
        // call has run.
        val screen = Robolectric.buildActivity(Activity::class.java).get()
        println("ActivityMatcher accepts ${screen.javaClass.simpleName}: ${ActivityMatcher().accept(screen)}")
        println("view arguments: " + ViewArguments.toArgumentMap(Bundle().apply { putString("id", "42") }))
        println("storage DEFAULT: ${FeatureStorageConfiguration.DEFAULT}")
        println("NoOpEventFilter accepts: " + NoOpEventFilter().accept(object : BatchWriter {}, "event", EventType.DEFAULT))
        println("RawBatchEvent equal by content: " + (RawBatchEvent("a".toByteArray()) == RawBatchEvent("a".toByteArray())))
        val resumed = runBlocking {
            // The CancellableResumer gets the caller's context and continuation and starts the
            // block undispatched, so the block runs at once on this thread up to its first
            // suspension; runBlocking returns only after caller is resumed, and its value is what
            // is printed next.
            suspendCoroutine<Any?> { caller ->
                val resumer = CancellableResumer(caller.context, caller)
                resumer.start(CoroutineStart.UNDISPATCHED, resumer) { launch { delay(10) }; "done" }
            }
        }
        println("CancellableResumer resumed with: $resumed")

        val paint = TextPaint()
        // updateDrawState sets a typeface on paint; the line below prints that typeface's style
        // next to the requested family.
        MarkdownFontFamilySpan(arg("family", "serif"), activity.assets).updateDrawState(paint)
        println("font family span set typeface style ${paint.typeface.style} of ${arg("family", "serif")}")
        val manager = ViewManagerDelegatesTest.Markdown()
        val view = View(activity)
        // The two properties take different routes: parserId is expected to show up in
        // manager.props, while opacity is read back from view.alpha, which is 0.5 when it has been
        // applied to the view.
        MarkdownTextInputDecoratorViewManagerDelegate(manager).run {
            setProperty(view, "parserId", arg("parserId", "3").toDouble())
            setProperty(view, "opacity", 0.5)
        }
        println("delegate routed to the view manager: ${manager.props}, opacity to the base: alpha ${view.alpha}")
    }
}
