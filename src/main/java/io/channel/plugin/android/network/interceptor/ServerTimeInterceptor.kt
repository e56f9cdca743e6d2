package io.channel.plugin.android.network.interceptor

import Qe.F_2
import Qe.x_2
import com.dordavel.channel.plugin.android.util.TimeUtils

internal class ServerTimeInterceptor : x_2 {
    override fun intercept(chain: x_2.a_2): F_2 {
        val response: F_2 = chain.g(chain.h())

        // Synchronize the current time with the time on the server
        response.K0().e("date")?.let { time ->
            TimeUtils.syncServerTime(time.time)
            // Two TimeUtils classes are synced from the same date header; dropping either call
            // leaves that one out of step.
            io.channel.plugin.android.util.TimeUtils.syncServerTime(time.time)
        }

        return response
    }
}
