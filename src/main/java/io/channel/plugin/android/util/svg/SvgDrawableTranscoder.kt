/*
 * A Glide transcoder that turns a decoded SVG into a BitmapDrawable. It renders the document to a
 * Picture, draws that Picture onto a bitmap of the same size, and wraps the bitmap with the
 * context's resources. The size therefore follows any document width and height set while
 * decoding.
 */
package io.channel.plugin.android.util.svg

import com.bumptech.glide.load.Options
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.engine.Resource
import com.caverock.androidsvg.SVG
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

/**
 * This class converts a {@link com.caverock.androidsvg.SVG} into a {@link
 * android.graphics.drawable.BitmapDrawable} by rendering it onto a bitmap.
 */
class SvgDrawableTranscoder(private val context: Context) : ResourceTranscoder<SVG, BitmapDrawable> {

    override fun transcode(
        toTranscode: Resource<SVG>,
        options: Options
    ): Resource<BitmapDrawable> {
        val svg = toTranscode.get()
        val picture = svg.renderToPicture()
        val pictureDrawable = PictureDrawable(picture)
        // The bitmap takes the picture's intrinsic size, and ARGB_8888 keeps transparent areas of
        // the SVG. Bitmap.createBitmap throws if either dimension is zero.
        val bitmap = Bitmap.createBitmap(pictureDrawable.intrinsicWidth, pictureDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPicture(pictureDrawable.picture)
        return SimpleResource(BitmapDrawable(context.resources, bitmap))
    }
}
