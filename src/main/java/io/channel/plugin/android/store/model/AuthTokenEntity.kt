/*
 * Pairs an app's access and refresh tokens with their expiry times and checks them against the
 * server-synced clock. It builds itself from an API AuthToken by reading the plugin and member ids
 * out of the token's scope list.
 */
package io.channel.plugin.android.store.model

import com.dordavel.channel.plugin.android.util.TimeUtils
import io.channel.plugin.android.model.api.AuthToken
import io.channel.plugin.android.model.entity.Entity

/**
 * An app's auth token for one plugin (channel) and member (user), kept in AuthTokenStore.
 */
data class AuthTokenEntity(
    val pluginId: String,
    val memberId: String,
    val appId: String,
    val accessToken: String,
    val accessTokenExpiresAt: Long,
    val refreshToken: String,
    val refreshTokenExpiresAt: Long,
) : Entity {
    /**
     * Joins the three ids with dashes, so one key exists per plugin, member and app. For example,
     * plugin p1, member m2 and app a3 give "p1-m2-a3".
     */
    override val id: String
        get() = "$pluginId-$memberId-$appId"

    /**
     * The test is <=, so a token already counts as expired at its exact expiry millisecond.
     */
    fun isAccessTokenExpired(): Boolean = accessTokenExpiresAt <= TimeUtils.currentTime()

    fun isRefreshTokenExpired(): Boolean = refreshTokenExpiresAt <= TimeUtils.currentTime()

    companion object {
        /**
         * The plugin and member ids come from the token's scope ("channel-<id>", "user-<id>").
         */
        internal fun of(authToken: AuthToken, appId: String): AuthTokenEntity {
            // Takes the first scope that starts with the prefix and strips it. With no such scope
            // the id is empty: for example, scope ["channel-7"] gives plugin "7" and member "".
            fun scoped(prefix: String) =
                authToken.scope.firstOrNull { it.startsWith(prefix) }?.removePrefix(prefix).orEmpty()
            return AuthTokenEntity(
                pluginId = scoped("channel-"),
                memberId = scoped("user-"),
                appId = appId,
                accessToken = authToken.accessToken,
                accessTokenExpiresAt = authToken.expiresAt,
                refreshToken = authToken.refreshToken,
                refreshTokenExpiresAt = authToken.refreshTokenExpiresAt,
            )
        }
    }
}
