/*
 * Keeps one token in a static field that is shared process-wide. INSTANCE holds no state, and
 * getJwt returns null until setJwt is first called.
 */
package io.channel.plugin.android.global;

/**
 * ChannelFront JWT를 보관합니다.
 */
public final class ChannelFrontJWT {
    public static final ChannelFrontJWT INSTANCE = new ChannelFrontJWT();

    private ChannelFrontJWT() {}

    private static String jwt;
    public static String getJwt() {
        return jwt;
    }
    public static void setJwt(String jwt) {
        ChannelFrontJWT.jwt = jwt;
    }
}
