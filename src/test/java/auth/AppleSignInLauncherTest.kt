/*
 * Exercises AppleSignInLauncher inside a Robolectric FragmentActivity. present adds a fragment
 * under a tag whose view is a WebView loading Apple's authorize URL. redirect feeds a URL to that
 * WebView's client as a page navigation would, so the launcher decides whether it is the
 * configured redirect. A Recorder logs callbacks as strings for comparison. Other tests build
 * AuthenticationAttempt values directly, read them back from a Parcel, and turn AuthResult values
 * into AuthCallback calls.
 */
package auth

import android.net.Uri
import android.os.Parcel
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.RNAppleAuthentication.SignInWithAppleConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Hands [url] to the sign-in WebView's client as the page's next navigation; true when the dialog took it. */
fun redirect(webView: WebView, url: String): Boolean {
    // A main-frame redirect made by POST, the way the form_post response mode delivers the result.
    val request = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "POST"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    // Returns the launcher client's decision: true when it handled the URL itself instead of
    // letting the page load it.
    return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
}

@RunWith(RobolectricTestRunner::class)
class AppleSignInLauncherTest {
    private val config = SignInWithAppleConfiguration(
        clientId = "io.lorribex.web",
        redirectUri = "https://lorribex.io/auth/callback",
        responseType = "code id_token",
        scope = "name email",
        state = "s-1",
        nonce = "n-1",
    )

    /**
     * Logs each callback as one string, so a test compares the whole sequence of calls.
     */
    private class Recorder : AuthCallback {
        val calls = mutableListOf<String>()
        override fun onSuccess(code: String, idToken: String, state: String, user: String) {
            calls += "success $code $idToken $state $user"
        }
        override fun onFailure(error: Throwable) {
            calls += "failure ${error.message}"
        }
        override fun onCancelled() {
            calls += "cancelled"
        }
    }

    /** Presents a launcher reporting to [callback], then makes one more for the same tag if [restored] is given. */
    private fun present(callback: AuthCallback, restored: AuthCallback? = null): WebView {
        // setup() brings the activity to resumed, so the fragment manager can run transactions.
        val fragments = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        AppleSignInLauncher(fragments, "apple", config, callback).present()
        // Runs the commit now, so the fragment and its WebView exist when looked up below.
        fragments.executePendingTransactions()
        // The second launcher is only built, not presented, and shares the tag apple.
        if (restored != null) AppleSignInLauncher(fragments, "apple", config, restored)
        return fragments.findFragmentByTag("apple")!!.view as WebView
    }

    @Test
    fun presentShowsTheAuthorizeUrlAndTheRedirectReachesTheCallback() {
        val callback = Recorder()
        val webView = present(callback)
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("appleid.apple.com/auth/authorize", url.host + url.path)
        // Every configured value appears as a query parameter. response_mode=form_post appears
        // too, although the config does not carry it.
        assertEquals(
            mapOf("client_id" to "io.lorribex.web", "redirect_uri" to "https://lorribex.io/auth/callback", "response_type" to "code id_token",
                "scope" to "name email", "response_mode" to "form_post", "state" to "s-1", "nonce" to "n-1"),
            url.queryParameterNames.associateWith { url.getQueryParameter(it) }
        )

        // A URL still on Apple's host is left to the WebView and reaches no callback.
        assertFalse(redirect(webView, "https://appleid.apple.com/auth/authorize/next"))
        // A URL starting with the redirectUri is taken, and its code, id_token, state and user
        // query values reach onSuccess in that order.
        assertTrue(redirect(webView, "https://lorribex.io/auth/callback?code=c1&id_token=t1&state=s-1&user=u1"))
        assertEquals(listOf("success c1 t1 s-1 u1"), callback.calls)
    }

    @Test
    fun aLauncherMadeForARestoredDialogTakesOverItsResult() {
        val first = Recorder()
        val second = Recorder()
        // The result goes to the launcher made last for the tag, and the first callback gets
        // nothing.
        redirect(present(first, second), "https://lorribex.io/auth/callback?code=c2&id_token=t2&state=s-1&user=u2")
        assertEquals(emptyList<String>(), first.calls)
        assertEquals(listOf("success c2 t2 s-1 u2"), second.calls)
    }

    @Test
    fun theNonceIsLeftOutWhenBlank() {
        // The nonce is a single space, so it counts as blank.
        val blank = SignInWithAppleConfiguration("id", "https://r", "code", "email", "s", nonce = " ")
        val attempt = AppleSignInLauncher.AuthenticationAttempt.create(blank)
        assertNull(Uri.parse(attempt.authenticationUri).getQueryParameter("nonce"))
        assertEquals("https://r", attempt.redirectUri)
        assertEquals("s", attempt.state)
    }

    @Test
    fun failureAndCancelReachTheAuthCallback() {
        val callback = Recorder()
        // toFunction turns the callback into a function of AuthResult: Failure calls onFailure
        // with its error, and Cancelled calls onCancelled.
        val function = callback.toFunction()
        function(AuthResult.Failure(IllegalStateException("invalid_request")))
        function(AuthResult.Cancelled)
        assertEquals(listOf("failure invalid_request", "cancelled"), callback.calls)
    }

    @Test
    fun anAttemptSurvivesParcellingAndANullStringComesBackInvalid() {
        val parcel = Parcel.obtain()
        AppleSignInLauncher.AuthenticationAttempt("https://a", "https://r", "s").writeToParcel(parcel, 0)
        // After the real attempt, three strings are written by hand in the same order, with a null
        // first.
        parcel.writeString(null)
        parcel.writeString("https://r2")
        parcel.writeString("s2")
        // Rewinds so both reads start from the first written value.
        parcel.setDataPosition(0)
        val creator = AppleSignInLauncher.AuthenticationAttempt.CREATOR
        assertEquals(AppleSignInLauncher.AuthenticationAttempt("https://a", "https://r", "s"), creator.createFromParcel(parcel))
        // A null authenticationUri is read back as the string invalid.
        assertEquals("invalid", creator.createFromParcel(parcel).authenticationUri)
        parcel.recycle()
    }
}
