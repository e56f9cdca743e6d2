/*
 * Alert levels, mapped by Gson from the JSON names alert and unread.
 */
package io.channel.plugin.android.model.enumerate;

import com.google.gson.annotations.SerializedName;

public enum AlertLevel {
    @SerializedName("alert")
    Alert,
    @SerializedName("unread")
    Unread;
}
