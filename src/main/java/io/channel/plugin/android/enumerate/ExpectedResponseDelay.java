/*
 * Maps the delay string the service sends to one of three constants. Each constant carries a
 * translation key for its short label and a colour resource for a clock icon that all three share.
 * `fromValue` is the way in, and the getters expose the constant's fixed resources.
 */
package io.channel.plugin.android.enumerate;

import com.dordavel.channel.plugin.android.R;

/** How soon the team answers while in operation: its short text key, icon and icon colour. */
public enum ExpectedResponseDelay {
    Instant("instant", "ch.response_status.instant.short", R.color.ch_bgtxt_green_normal),
    Normal("normal", "ch.response_status.normal.short", R.color.ch_bgtxt_green_normal),
    Delayed("delayed", "ch.response_status.delayed.short", R.color.ch_bgtxt_orange_normal);

    private final String value;
    private final String shortKey;
    private final int iconColorId;

    ExpectedResponseDelay(String value, String shortKey, int iconColorId) {
        this.value = value;
        this.shortKey = shortKey;
        this.iconColorId = iconColorId;
    }

    public static ExpectedResponseDelay fromValue(String value) {
        for (ExpectedResponseDelay delay : values()) {
            if (delay.value.equals(value)) return delay;
        }
        // A null or unknown value falls back to Normal, because no stored value can equal null.
        return Normal;
    }

    public String getShortKey() {
        return shortKey;
    }

    public int getIconColorId() {
        return iconColorId;
    }

    public int getIconId() {
        return R.drawable.ch_icon_clock;
    }
}
