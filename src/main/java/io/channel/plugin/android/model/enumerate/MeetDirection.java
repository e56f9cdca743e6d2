/*
 * Call direction read from JSON. isOutbound is true only for Outbound.
 */
package io.channel.plugin.android.model.enumerate;

import com.google.gson.annotations.SerializedName;

public enum MeetDirection {
    @SerializedName("inbound")
    Inbound,
    @SerializedName("outbound")
    Outbound;

    public final boolean isOutbound() {
        return this == Outbound;
    }
}
