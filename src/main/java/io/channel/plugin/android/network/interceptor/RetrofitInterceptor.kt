/*
 * OkHttp interceptor that adds the current session JWT to each outgoing request as the x-session
 * header.
 */
package io.channel.plugin.android.network.interceptor

import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor
import io.channel.plugin.android.global.ChannelFrontJWT

internal class RetrofitInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        val jwt = ChannelFrontJWT.getJwt()
        // With no token the request proceeds as built, so calls without a session still go out.
        if (jwt != null) {
            builder.header("x-session", jwt)
        }
        return chain.proceed(builder.build())
    }
}
