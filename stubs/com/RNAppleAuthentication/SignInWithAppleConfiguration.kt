// Stand-in for the Apple sign-in module's configuration (Sign in with Apple is an outside service, not
// rebuilt here): the values that AppleSignInLauncher puts in the authorize URL. A blank nonce is not sent.
package com.RNAppleAuthentication

class SignInWithAppleConfiguration(
    val clientId: String,
    val redirectUri: String,
    val responseType: String,
    val scope: String,
    val state: String,
    val nonce: String = "",
)
