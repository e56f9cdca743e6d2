// Stand-in for the Apple sign-in web dialog (Sign in with Apple is an outside service, not rebuilt here):
// a plain DialogFragment with a WebView on the authorize URL. When the page goes to the redirect URI, the
// dialog hands back what the redirect carries (code, id_token, state, user, or error) and closes.
package signin

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import auth.AppleSignInLauncher.AuthenticationAttempt
import auth.AuthResult

class AppleSignInDialog : DialogFragment() {
    private var callback: ((AuthResult) -> Unit)? = null

    fun setCallback(callback: (AuthResult) -> Unit) {
        this.callback = callback
    }

    @Suppress("DEPRECATION")
    private val attempt: AuthenticationAttempt
        get() = requireArguments().getParcelable(ARG_ATTEMPT)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                onRedirect(request.url)
        }
        webView.loadUrl(attempt.authenticationUri)
        return webView
    }

    /** True when [url] is the redirect: its result goes to the callback and the dialog closes. */
    private fun onRedirect(url: Uri): Boolean {
        if (!url.toString().startsWith(attempt.redirectUri)) return false
        val error = url.getQueryParameter("error")
        val state = url.getQueryParameter("state")
        val code = url.getQueryParameter("code")
        finish(
            when {
                error == "user_cancelled_authorize" -> AuthResult.Cancelled
                error != null -> AuthResult.Failure(IllegalStateException(error))
                state != attempt.state -> AuthResult.Failure(IllegalStateException("state mismatch: $state"))
                code == null -> AuthResult.Failure(IllegalStateException("no code in the redirect"))
                else -> AuthResult.Success(
                    code,
                    url.getQueryParameter("id_token") ?: "",
                    state,
                    url.getQueryParameter("user") ?: ""
                )
            }
        )
        return true
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        finish(AuthResult.Cancelled)
    }

    private fun finish(result: AuthResult) {
        val callback = callback ?: return
        this.callback = null
        callback(result)
        dismissAllowingStateLoss()
    }

    companion object {
        private const val ARG_ATTEMPT = "authenticationAttempt"

        fun newInstance(attempt: AuthenticationAttempt): AppleSignInDialog =
            AppleSignInDialog().apply { arguments = Bundle().apply { putParcelable(ARG_ATTEMPT, attempt) } }
    }
}
