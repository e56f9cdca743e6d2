/*
 * Draws a white stroked rectangle. borderWidth is converted from dp to pixels with the display
 * density on each draw.
 */
package io.channel.plugin.android.view.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A frame drawn inside its bounds, [borderWidth] dp wide (0: none). */
class ChBorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }

    var borderWidth: Float = 0f
        set(value) {
            field = value
            // Asks for a redraw as soon as the width changes.
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        if (borderWidth <= 0f) return
        paint.strokeWidth = borderWidth * resources.displayMetrics.density
        // A stroke is centred on its path, so insetting by half its width keeps the whole line
        // inside the view. For example, 2dp at density 3 is 6px, inset by 3px.
        val half = paint.strokeWidth / 2
        canvas.drawRect(half, half, width - half, height - half, paint)
    }
}
