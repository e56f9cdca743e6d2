package io.channel.plugin.android.model.api

import io.channel.plugin.android.store.model.AuthTokenEntity
import we.c_2

internal data class AuthToken(
    @c_2("access_token")
    val accessToken: String,
    @c_2("expires_at")
    val expiresAt: Long,
    @c_2("refresh_token")
    val refreshToken: String,
    @c_2("refresh_token_expires_at")
    val refreshTokenExpiresAt: Long,
    val scope: List<String>,
) {
    companion object {
        /**
         * Scope is rebuilt from the entity's ids. For example, channelId 5 and userId 9 give
         * ["channel-5", "user-9"]. The entity's accessTokenExpiresAt fills expiresAt.
         */
        fun fromEntity(authTokenEntity: AuthTokenEntity): AuthToken {
            return AuthToken(
                accessToken = authTokenEntity.accessToken,
                expiresAt = authTokenEntity.accessTokenExpiresAt,
                refreshToken = authTokenEntity.refreshToken,
                refreshTokenExpiresAt = authTokenEntity.refreshTokenExpiresAt,
                scope = listOf(
                    "channel-${authTokenEntity.channelId}",
                    "user-${authTokenEntity.userId}",
                ),
            )
        }
    }
}
