/*
 * Medium kinds, mapped by Gson to and from the lowercase JSON names.
 */
package io.channel.plugin.android.enumerate;

import com.google.gson.annotations.SerializedName;

public enum MediumType {
    @SerializedName("native")
    NATIVE,
    @SerializedName("phone")
    PHONE,
    @SerializedName("email")
    EMAIL,
    @SerializedName("app")
    APP
}
