package com.dordavel.channel.plugin.android.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager
import java.util.UUID

object Utils {
    @JvmStatic
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** The window's size in pixels. */
    @JvmStatic
    fun getWindowSize(context: Context): Point {
        val bounds = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics.bounds
        return Point(bounds.width(), bounds.height())
    }

    /** An id for a message being sent, unique and ordered by its creation time. */
    @JvmStatic
    fun generateRequestId(createdAt: Long): String = "$createdAt-${UUID.randomUUID()}"
}
