/*
 * Maps the dark-theme check, which uses the stored appearance setting, to the string "dark" or
 * "light".
 */
package io.channel.plugin.android.util

import android.content.Context

internal class AppearanceProvider(
    private val context: Context
) {

    val appearance: String
        get() = if (isShownInDarkTheme(context)) {
            "dark"
        } else {
            "light"
        }
}
