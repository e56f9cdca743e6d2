package io.channel.plugin.android.extension

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnAttach

/** Adds the system bars' top and/or bottom inset to the view's own padding, whenever insets are dispatched to it. */
fun View.applyWindowSystemBarPadding(applyTop: Boolean, applyBottom: Boolean) {
    val top = paddingTop
    val bottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(view.paddingLeft, top + if (applyTop) bars.top else 0, view.paddingRight, bottom + if (applyBottom) bars.bottom else 0)
        insets
    }
}

/** The same from the window's root insets, read once the view is attached (pages in a pager get no dispatch of their own). */
fun View.applyRootWindowSystemBarPadding(applyTop: Boolean, applyBottom: Boolean) {
    val top = paddingTop
    val bottom = paddingBottom
    doOnAttach { view ->
        val bars = ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.systemBars()) ?: return@doOnAttach
        view.setPadding(view.paddingLeft, top + if (applyTop) bars.top else 0, view.paddingRight, bottom + if (applyBottom) bars.bottom else 0)
    }
}
