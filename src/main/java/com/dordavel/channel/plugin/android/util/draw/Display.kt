/*
 * Takes the y of Utils.getWindowSize, which reads the current window's bounds in pixels, as the
 * height.
 */
package com.dordavel.channel.plugin.android.util.draw

import android.content.Context
import com.dordavel.channel.plugin.android.util.Utils

object Display {
    /** The window's height in pixels. */
    @JvmStatic
    fun getHeight(context: Context): Int = Utils.getWindowSize(context).y
}
