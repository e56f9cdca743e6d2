/*
 * Provides Bitmap helpers: one draws the bitmap into a new bitmap of the same size with rounded
 * corners, and the other wraps a bitmap as an IconCompat.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader

import androidx.core.graphics.drawable.IconCompat

fun Bitmap.roundCorners(percent: Float): Bitmap {
    // Corner radii scale with each side, so a 200x100 bitmap at 10 percent gets elliptical corners
    // of 20 by 10 pixels.
    val px = width * percent / 100f
    val py = height * percent / 100f
    val output = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint().apply {
        isAntiAlias = true
        // The clamped shader fills the path with the source pixels, so pixels outside the rounded
        // path are never drawn.
        shader = BitmapShader(this@roundCorners, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
    val path = Path()
    path.addRoundRect(
        0F,
        0F,
        width.toFloat(),
        height.toFloat(),
        floatArrayOf(px, py, px, py, px, py, px, py),
        Path.Direction.CW
    )
    canvas.drawPath(path, paint)
    return output
}

fun Bitmap.toIcon(): IconCompat = IconCompat.createWithBitmap(this)
