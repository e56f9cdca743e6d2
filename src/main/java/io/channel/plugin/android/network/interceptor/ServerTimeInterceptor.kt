package io.channel.plugin.android.network.interceptor

import okhttp3.Response
import okhttp3.Interceptor
import com.dordavel.channel.plugin.android.util.TimeUtils

internal class ServerTimeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response: Response = chain.proceed(chain.request())

        // Synchronize the current time with the time on the server
        response.headers.getDate("date")?.let { date ->
            TimeUtils.syncServerTime(date.time)
            // Two TimeUtils classes are synced from the same date header; dropping either call
            // leaves that one out of step.
            io.channel.plugin.android.util.TimeUtils.syncServerTime(date.time)
        }

        return response
    }
}
