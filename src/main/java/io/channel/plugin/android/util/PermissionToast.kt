package io.channel.plugin.android.util

import android.content.Context
import android.widget.Toast
import io.channel.plugin.android.extension.translate

/** Tells the user that a permission the action needs is not granted. */
fun Context.showPermissionDeniedToast() {
    Toast.makeText(this, "ch.permission.denied".translate(this), Toast.LENGTH_SHORT).show()
}
