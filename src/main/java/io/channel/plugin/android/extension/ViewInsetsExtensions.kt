package io.channel.plugin.android.extension

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Pads the view by the system bars' height at the top and/or bottom, on top of its own padding. */
fun View.applyWindowSystemBarPadding(top: Boolean, bottom: Boolean) {
    val ownTop = paddingTop
    val ownBottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(view.paddingLeft, ownTop + if (top) bars.top else 0, view.paddingRight, ownBottom + if (bottom) bars.bottom else 0)
        insets
    }
}
