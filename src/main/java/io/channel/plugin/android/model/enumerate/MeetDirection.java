package io.channel.plugin.android.model.enumerate;

import we.c_2;

public enum MeetDirection {
    @c_2("inbound")
    Inbound,
    @c_2("outbound")
    Outbound;

    /**
     * Inbound is the only other constant, so false means Inbound.
     */
    public final boolean isOutbound() {
        return this == Outbound;
    }
}
