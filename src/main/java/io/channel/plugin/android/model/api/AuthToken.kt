/*
 * Holds an access and refresh token pair with their expiry times and scope, read by Gson from
 * snake_case JSON keys. It can also be rebuilt from a stored AuthTokenEntity through fromEntity.
 */
package io.channel.plugin.android.model.api

import io.channel.plugin.android.store.model.AuthTokenEntity
import com.google.gson.annotations.SerializedName

/**
 * The expiry fields are plain Longs with no unit given here, and fromEntity copies them unchanged,
 * so they keep whatever unit the entity stores.
 */
internal data class AuthToken(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_at")
    val expiresAt: Long,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("refresh_token_expires_at")
    val refreshTokenExpiresAt: Long,
    val scope: List<String>,
) {
    companion object {
        /**
         * Scope is rebuilt from the entity's ids. For example, pluginId 5 and memberId 9 give
         * ["channel-5", "user-9"]. The entity's accessTokenExpiresAt fills expiresAt.
         */
        fun fromEntity(authTokenEntity: AuthTokenEntity): AuthToken {
            return AuthToken(
                accessToken = authTokenEntity.accessToken,
                expiresAt = authTokenEntity.accessTokenExpiresAt,
                refreshToken = authTokenEntity.refreshToken,
                refreshTokenExpiresAt = authTokenEntity.refreshTokenExpiresAt,
                scope = listOf(
                    "channel-${authTokenEntity.pluginId}",
                    "user-${authTokenEntity.memberId}",
                ),
            )
        }
    }
}
