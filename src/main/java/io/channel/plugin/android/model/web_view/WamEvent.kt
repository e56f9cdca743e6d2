package io.channel.plugin.android.model.web_view

/**
 * An event that a WAM page posts; Gson picks the subtype by its "type" label.
 */
sealed class WamEvent {
    data class Command(val attributes: Attributes) : WamEvent() {
        data class Attributes(val appId: String, val name: String, val params: Map<String, Any>?)
    }

    data class AuthTokenUpdated(val attributes: Attributes) : WamEvent() {
        data class Attributes(
            val accessToken: String,
            val expiresAt: Long,
            val refreshToken: String,
            val refreshTokenExpiresAt: Long,
        )
    }

    data class Close(val wamId: String?, val attributes: Attributes) : WamEvent() {
        data class Attributes(val wamEvent: Command?)
    }
}
