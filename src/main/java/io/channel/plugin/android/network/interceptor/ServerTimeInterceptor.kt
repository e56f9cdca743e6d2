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
            // The newer screens' TimeUtils keeps no clock of its own: it forwards to the one above,
            // so this second call sets the same offset again.
            io.channel.plugin.android.util.TimeUtils.syncServerTime(date.time)
        }

        return response
    }
}
