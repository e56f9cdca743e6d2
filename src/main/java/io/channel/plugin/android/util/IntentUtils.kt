/*
 * Reads a Serializable intent extra as T, using the typed overload on API 33+ and a safe cast
 * below it, so a type mismatch gives null.
 */
package io.channel.plugin.android.util

import android.content.Intent
import android.os.Build
import java.io.Serializable

inline fun <reified T : Serializable> Intent.getSerializableExtraCompat(name: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(name, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getSerializableExtra(name) as? T
    }
}
