package io.channel.plugin.android.extension

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnAttach

/** applyWindowSystemBarPadding from the window's root insets, read once the view is attached (pages in a pager get no dispatch of their own). */
fun View.applyRootWindowSystemBarPadding(applyTop: Boolean, applyBottom: Boolean) {
    val top = paddingTop
    val bottom = paddingBottom
    doOnAttach { view ->
        val bars = ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.systemBars()) ?: return@doOnAttach
        view.setPadding(view.paddingLeft, top + if (applyTop) bars.top else 0, view.paddingRight, bottom + if (applyBottom) bars.bottom else 0)
    }
}
