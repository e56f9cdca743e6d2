/*
 * Derives color specs and visibility checks from a Channel's color and brightness by comparing
 * brightness with fixed thresholds, which differ for text, background and icons and between dark
 * and light mode.
 */
package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.color.ColorSpec

private const val TEXT_COLOR_BRIGHTNESS_THRESHOLD = 0.64
private const val BACKGROUND_BRIGHT_THRESHOLD = 0.975
private const val BACKGROUND_DARK_THRESHOLD = 0.17
private const val ICON_BRIGHT_THRESHOLD = 0.735
private const val ICON_DARK_THRESHOLD = 0.38

internal fun Channel.getChannelColorSpec(): ColorSpec.Argb {
    return ColorSpec.Argb(color)
}

internal fun Channel.getTextColorSpec(): ColorSpec {
    // Only brightness strictly above 0.64 picks black text, so 0.7 gives black while exactly 0.64
    // gives white.
    val textColor = if (brightness > TEXT_COLOR_BRIGHTNESS_THRESHOLD) {
        R.color.ch_bgtxt_absolute_black_dark
    } else {
        R.color.ch_bgtxt_absolute_white_dark
    }
    return ColorSpec.Semantic(textColor)
}

internal fun Channel.isBackgroundHardToSee(isDarkMode: Boolean): Boolean {
    // Dark mode flags low brightness and light mode flags high brightness, so 0.1 counts as hard
    // to see only in dark mode.
    return if (isDarkMode) {
        brightness < BACKGROUND_DARK_THRESHOLD
    } else {
        brightness > BACKGROUND_BRIGHT_THRESHOLD
    }
}

internal fun Channel.isIconHardToSee(isDarkMode: Boolean): Boolean {
    return if (isDarkMode) {
        brightness < ICON_DARK_THRESHOLD
    } else {
        brightness > ICON_BRIGHT_THRESHOLD
    }
}
