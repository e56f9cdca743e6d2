/*
 * Shows or hides a view in one call, picking between VISIBLE and the given hidden state.
 */
package com.dordavel.channel.plugin.android.extension

import android.view.View

object Views {
    /**
     * Hides with GONE, so the hidden view takes no layout space.
     */
    @JvmStatic
    fun setVisibility(view: View, visible: Boolean) = setVisibility(view, visible, View.GONE)

    /** Visible, or hidden as hiddenVisibility (GONE or INVISIBLE). */
    @JvmStatic
    fun setVisibility(view: View, visible: Boolean, hiddenVisibility: Int) {
        view.visibility = if (visible) View.VISIBLE else hiddenVisibility
    }
}
