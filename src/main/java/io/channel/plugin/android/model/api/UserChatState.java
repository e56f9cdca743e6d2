/*
 * User chat states, read by Gson from the lowercase JSON names. Unknown carries the
 * DefaultEnumValue marker from the project's deserializer package.
 */
package io.channel.plugin.android.model.api;

import io.channel.plugin.android.deserializer.DefaultEnumValue;

import com.google.gson.annotations.SerializedName;

public enum UserChatState {
    @SerializedName("initial")
    Initial,
    @SerializedName("opened")
    Opened,
    @SerializedName("active")
    Active,
    @SerializedName("queued")
    Queued,
    @SerializedName("closed")
    Closed,
    @SerializedName("snoozed")
    Snoozed,
    @SerializedName("missed")
    Missed,
    @DefaultEnumValue
    @SerializedName("unknown")
    Unknown;
}
