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

    private fun redirect(webView: WebView, url: String): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
    }

    @Test
    fun presentShowsTheAuthorizeUrlAndTheRedirectReachesTheCallback() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val callback = Recorder()
        AppleSignInLauncher(activity.supportFragmentManager, "apple", config, callback).present()
        activity.supportFragmentManager.executePendingTransactions()

        val webView = activity.supportFragmentManager.findFragmentByTag("apple")!!.view as WebView
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("appleid.apple.com/auth/authorize", url.host + url.path)
        assertEquals("io.lorribex.web", url.getQueryParameter("client_id"))
        assertEquals("https://lorribex.io/auth/callback", url.getQueryParameter("redirect_uri"))
        assertEquals("code id_token", url.getQueryParameter("response_type"))
        assertEquals("name email", url.getQueryParameter("scope"))
        assertEquals("form_post", url.getQueryParameter("response_mode"))
        assertEquals("s-1", url.getQueryParameter("state"))
        assertEquals("n-1", url.getQueryParameter("nonce"))

        assertFalse(redirect(webView, "https://appleid.apple.com/auth/authorize/next"))
        assertTrue(redirect(webView, "https://lorribex.io/auth/callback?code=c1&id_token=t1&state=s-1&user=u1"))
        assertEquals(listOf("success c1 t1 s-1 u1"), callback.calls)
    }

    @Test
    fun aLauncherMadeForARestoredDialogTakesOverItsResult() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val first = Recorder()
        val second = Recorder()
        AppleSignInLauncher(activity.supportFragmentManager, "apple", config, first).present()
        activity.supportFragmentManager.executePendingTransactions()
        AppleSignInLauncher(activity.supportFragmentManager, "apple", config, second)

        val webView = activity.supportFragmentManager.findFragmentByTag("apple")!!.view as WebView
        redirect(webView, "https://lorribex.io/auth/callback?code=c2&id_token=t2&state=s-1&user=u2")
        assertEquals(emptyList<String>(), first.calls)
        assertEquals(listOf("success c2 t2 s-1 u2"), second.calls)
    }

    @Test
    fun theNonceIsLeftOutWhenBlank() {
        val blank = SignInWithAppleConfiguration("id", "https://r", "code", "email", "s", nonce = " ")
        val attempt = AppleSignInLauncher.AuthenticationAttempt.buildAuthUri(blank)
        assertNull(Uri.parse(attempt.authenticationUri).getQueryParameter("nonce"))
        assertEquals("https://r", attempt.redirectUri)
        assertEquals("s", attempt.state)
    }

    @Test
    fun failureAndCancelReachTheAuthCallback() {
        val callback = Recorder()
        val function = callback.toFunction()
        function(AuthResult.Failure(IllegalStateException("invalid_request")))
        function(AuthResult.Cancelled)
        assertEquals(listOf("failure invalid_request", "cancelled"), callback.calls)
    }

    @Test
    fun anAttemptSurvivesParcellingAndANullStringComesBackInvalid() {
        val parcel = Parcel.obtain()
        AppleSignInLauncher.AuthenticationAttempt("https://a", "https://r", "s").writeToParcel(parcel, 0)
        parcel.writeString(null)
        parcel.writeString("https://r2")
        parcel.writeString("s2")
        parcel.setDataPosition(0)
        val creator = AppleSignInLauncher.AuthenticationAttempt.CREATOR
        assertEquals(AppleSignInLauncher.AuthenticationAttempt("https://a", "https://r", "s"), creator.createFromParcel(parcel))
        assertEquals("invalid", creator.createFromParcel(parcel).authenticationUri)
        parcel.recycle()
    }
}
