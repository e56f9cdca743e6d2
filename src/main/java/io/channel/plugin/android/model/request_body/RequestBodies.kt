package io.channel.plugin.android.model.request_body

import io.channel.plugin.android.model.event.Trigger

/** Asks the app store for an app's auth token on behalf of the session [jwt]. */
data class CreateAuthTokenRequestBody(val jwt: String)

data class RefreshAuthTokenRequestBody(val refreshToken: String)

/** Calls an app command with the user's [input] (if any), its [params], what triggered it and the language. */
data class CallCommandRequestBody(
    val input: Input?,
    val params: Map<String, Any>,
    val trigger: Trigger,
    val language: String,
) {
    data class Input(val value: String, val type: String)
}
