/*
 * User kinds, mapped by Gson from the JSON names member, lead and unified.
 */
package io.channel.plugin.android.model.enumerate;

import com.google.gson.annotations.SerializedName;

public enum UserType {
    @SerializedName("member")
    MEMBER,
    @SerializedName("lead")
    LEAD,
    @SerializedName("unified")
    UNIFIED;
}
