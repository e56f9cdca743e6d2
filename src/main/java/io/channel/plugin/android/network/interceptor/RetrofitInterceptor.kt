package io.channel.plugin.android.network.interceptor

import Qe.D_2
import Qe.F_2
import Qe.x_2
import io.channel.plugin.android.global.ChannelFrontJWT

internal class RetrofitInterceptor : x_2 {
    override fun intercept(chain: x_2.a_2): F_2 {
        val builder: D_2.a_2 = chain.h().g()
        val jwt = ChannelFrontJWT.getJwt()
        // With no JWT the request goes out without an x-session header, not with an empty one.
        if (jwt != null) {
            builder.c("x-session", jwt)
        }
        return chain.g(builder.b())
    }
}
