/*
 * Decides whether dark colors apply. DARK and LIGHT map directly to true and false, and SYSTEM
 * defers to the night bits of the current configuration. The one-argument form reads the setting
 * from AppearanceStore, and the two-argument form takes it from the caller.
 */
@file:JvmName("ThemeUtils")

package io.channel.plugin.android.util

import android.content.Context
import android.content.res.Configuration
import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.store.AppearanceStore

fun isShownInDarkTheme(context: Context): Boolean {
    return when (AppearanceStore.getCurrentAppearance()) {
        Appearance.DARK -> true
        Appearance.LIGHT -> false
        Appearance.SYSTEM -> context.isSystemDarkTheme()
    }
}

fun Context.isSystemDarkTheme(): Boolean {
    // Only the night bits of uiMode count, so an undefined night mode is treated as light.
    return (
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            ) == Configuration.UI_MODE_NIGHT_YES
}

fun isShownInDarkTheme(context: Context, appearance: Appearance): Boolean {
    return when (appearance) {
        Appearance.DARK -> true
        Appearance.LIGHT -> false
        Appearance.SYSTEM -> context.isSystemDarkTheme()
    }
}
