/*
 * OkHttp interceptor that stamps each request with SDK, host-app and User-Agent headers. header()
 * replaces any values the request already carried. The host-app value is built once and kept in a
 * field; the SDK and User-Agent values are recomputed per call.
 */
package io.channel.plugin.android.network.interceptor

import okhttp3.Response
import okhttp3.Interceptor
import com.dordavel.channel.plugin.android.ChannelIO

internal class UserAgentInterceptor : Interceptor {
    /**
     * Null until the first request fills it; it is then reused for the interceptor's lifetime.
     */
    private var hostAppHeader: String? = null

    private val sdkHeader: String
        get() = String.format("android/%s", "13.2.2")

    private val userAgent: String
        get() = System.getProperty("http.agent") ?: ""

    private fun getHostAppHeader(): String {
        if (hostAppHeader == null) {
            val context = ChannelIO.getAppContext()
            val packageName = context?.packageName
            val version = context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName
            // With no app context both parts format as "null", giving "null/null". That result is
            // still stored, so later calls never rebuild it.
            hostAppHeader = String.format("%s/%s", packageName, version)
        }
        return hostAppHeader ?: ""
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("x-channel-sdk", sdkHeader)
                .header("x-host-app", getHostAppHeader())
                .header("User-Agent", userAgent)
                .build()
        )
    }
}
