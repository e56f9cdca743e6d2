package io.channel.plugin.android.util.svg

import Zd.i_2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import be.v_2
import com.dordavel.channel.plugin.svg.SVG
import he.b_2
import ne.e_2

/**
 * This class converts a {@link com.dordavel.channel.plugin.svg.SVG} into a {@link
 * android.graphics.drawable.BitmapDrawable} by rendering it onto a bitmap.
 */
class SvgDrawableTranscoder(private val context: Context) : e_2<SVG, BitmapDrawable> {

    override fun transcode(
        toTranscode: v_2<SVG>,
        options: i_2
    ): v_2<BitmapDrawable> {
        val svg = toTranscode.get()
        val picture = svg.renderToPicture()
        val pram = PictureDrawable(picture)
        // Sized to the picture's intrinsic size, which follows the document size the decoder may
        // have set. createBitmap throws if either side is 0 or less.
        val bitmap = Bitmap.createBitmap(pram.intrinsicWidth, pram.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPicture(pram.picture)
        val drawable = BitmapDrawable(context.resources, bitmap)
        return b_2<BitmapDrawable>(drawable)
    }
}
