package io.channel.plugin.android.network.interceptor

import Qe.D_2
import Qe.F_2
import Qe.x_2
import io.channel.plugin.android.store.SettingsStore

internal class LanguageInterceptor : x_2 {
    override fun intercept(chain: x_2.a_2): F_2 {
        val request: D_2 = chain.h()
        val requestBuilder: D_2.a_2 = request.g()

        // Only add the SDK language when the request has no Accept-Language header yet
        if (request.c("Accept-Language") == null) {
            // Read on every request, so a language change in SettingsStore applies to the next
            // call without rebuilding the client.
            val localLanguage = SettingsStore.get().language.get().toString()
            requestBuilder.c("Accept-Language", localLanguage)
        }

        return chain.g(requestBuilder.b())
    }
}
