/*
 * Starts Apple sign-in in a dialog fragment and reports the outcome through a callback.
 * AuthenticationAttempt.create builds the authorization URL from the configuration and keeps its
 * redirect URI and state. present passes that attempt to a new AppleSignInDialog and shows it
 * under fragmentTag. Each constructor also looks up a dialog already shown under the same tag and
 * gives it this launcher's callback. The AuthCallback constructor converts the callback to a
 * lambda with toFunction.
 */
package auth

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import com.RNAppleAuthentication.SignInWithAppleConfiguration
import signin.AppleSignInDialog

/**
 * Presents Apple's sign-in flow in a dialog fragment attached to the provided [FragmentManager].
 * The launcher can be constructed either with a lambda callback ([AuthResult] -> [Unit]) or with
 * an [AuthCallback].
 */
class AppleSignInLauncher {
    private val fragmentManager: FragmentManager
    private val fragmentTag: String
    private val configuration: SignInWithAppleConfiguration
    private val callback: (AuthResult) -> Unit

    /**
     * Parcelable, so the URL, redirect URI and state can be passed into the dialog fragment.
     */
    data class AuthenticationAttempt(
        val authenticationUri : String,
        val redirectUri : String,
        val state: String
    ) : Parcelable {
        /**
         * Reads the three strings in the order writeToParcel writes them; a null read becomes
         * "invalid".
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "invalid",
            parcel.readString() ?: "invalid",
            parcel.readString() ?: "invalid",
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(authenticationUri)
            parcel.writeString(redirectUri)
            parcel.writeString(state)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR to serve as the Parcelable creator that Android looks up.
         */
        companion object CREATOR : Parcelable.Creator<AuthenticationAttempt> {
            fun create(configuration: SignInWithAppleConfiguration): AuthenticationAttempt {
                val builder = Uri.parse("https://appleid.apple.com/auth/authorize").buildUpon()

                builder.appendQueryParameter(
                    "client_id",
                    configuration.clientId
                )

                builder.appendQueryParameter(
                    "redirect_uri",
                    configuration.redirectUri
                )

                builder.appendQueryParameter(
                    "response_type",
                    configuration.responseType
                )

                builder.appendQueryParameter(
                    "scope",
                    configuration.scope
                )

                // response_mode is fixed to form_post; the configuration cannot change it.
                builder.appendQueryParameter(
                    "response_mode",
                    "form_post"
                )

                builder.appendQueryParameter(
                    "state",
                    configuration.state
                )

                // A blank nonce adds no nonce parameter at all.
                if (configuration.nonce.isNotBlank()) {
                    builder.appendQueryParameter("nonce", configuration.nonce)
                }

                return AuthenticationAttempt(
                    authenticationUri = builder.build().toString(),
                    redirectUri = configuration.redirectUri,
                    state = configuration.state
                )
            }

            override fun createFromParcel(parcel: Parcel): AuthenticationAttempt {
                return AuthenticationAttempt(parcel)
            }

            override fun newArray(size: Int): Array<AuthenticationAttempt?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Callers should construct the launcher, and so reattach the callback, before relying on
     * results from a dialog the FragmentManager has restored.
     */
    constructor(
        fragmentManager: FragmentManager,
        fragmentTag: String,
        configuration: SignInWithAppleConfiguration,
        callback: (AuthResult) -> Unit,
    ) {
        this.fragmentManager = fragmentManager
        this.fragmentTag = fragmentTag
        this.configuration = configuration
        this.callback = callback

        val existingFragment = fragmentManager.findFragmentByTag(fragmentTag)
        // Any fragment under this tag that is not an AppleSignInDialog is left unchanged.
        if (existingFragment is AppleSignInDialog) {
            existingFragment.setCallback(callback)
        }
    }

    /**
     * Lets callers pass an AuthCallback object instead of a lambda.
     */
    constructor(
        fragmentManager: FragmentManager,
        fragmentTag: String,
        configuration: SignInWithAppleConfiguration,
        callback: AuthCallback,
    ) : this(fragmentManager, fragmentTag, configuration, callback.toFunction())

    /**
     * Presents the Apple sign-in flow.
     */
    fun present() = AppleSignInDialog
        .newInstance(AuthenticationAttempt.create(configuration))
        .apply { setCallback(callback) }
        .show(fragmentManager, fragmentTag)
}
