/*
 * Single-valued type that Gson maps from the JSON name faq.
 */
package io.channel.plugin.android.model.enumerate;

import com.google.gson.annotations.SerializedName;

public enum AlfType {
    @SerializedName("faq")
    Faq
}
