/*
 * OkHttp interceptor that sets the Accept-Language header from the SDK's language setting. It
 * keeps any value the caller already set, then sends the rebuilt request down the chain.
 */
package io.channel.plugin.android.network.interceptor

import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor
import io.channel.plugin.android.store.SettingsStore

internal class LanguageInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val requestBuilder: Request.Builder = request.newBuilder()

        // Only add the SDK language when the request has no Accept-Language header yet
        if (request.header("Accept-Language") == null) {
            // This setting is read on every request that lacks the header and is not cached here.
            // Its toString() form becomes the header value.
            val language = SettingsStore.get().language.get().toString()
            requestBuilder.header("Accept-Language", language)
        }

        return chain.proceed(requestBuilder.build())
    }
}
