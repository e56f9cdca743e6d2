/*
 * Loads a bundled SVG through Glide as a BitmapDrawable. The tests check that the bitmap has the
 * requested size and is red at its centre, or has the SVG's own 20×10 size when SIZE_ORIGINAL is
 * asked for. Native graphics mode lets Robolectric render real pixels and read them back.
 */
package io.channel.plugin.android

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SvgGlideTest {
    private fun load(width: Int, height: Int): BitmapDrawable {
        val context = RuntimeEnvironment.getApplication()
        val svg = File(context.cacheDir, "square.svg")
        // The resource is copied to a real file in the cache dir, so Glide loads it from a File.
        javaClass.getResourceAsStream("square.svg")!!.use { input -> svg.outputStream().use { input.copyTo(it) } }
        var result: BitmapDrawable? = null
        var failed = false
        Glide.with(context).`as`(BitmapDrawable::class.java).load(svg).into(object : CustomTarget<BitmapDrawable>(width, height) {
            override fun onResourceReady(resource: BitmapDrawable, transition: Transition<in BitmapDrawable>?) {
                result = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                failed = true
            }

            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
        // Results arrive through the main looper, so the loop drains it every 10 ms for up to 20
        // seconds, stopping at success or failure.
        val deadline = System.currentTimeMillis() + 20_000
        while (result == null && !failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A failure and a timeout both end here.
        return result ?: throw AssertionError("Glide did not decode the SVG")
    }

    @Test
    fun glideTurnsAnSvgIntoADrawableOfTheRequestedSize() {
        val drawable = load(40, 20)
        assertEquals(40, drawable.bitmap.width)
        assertEquals(20, drawable.bitmap.height)
        // The pixel at (20, 10) is the middle of the 40×20 bitmap.
        assertEquals(Color.RED, drawable.bitmap.getPixel(20, 10))
    }

    @Test
    fun theOriginalSizeIsKeptWhenAsked() {
        val drawable = load(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
        assertTrue(drawable.bitmap.width == 20 && drawable.bitmap.height == 10)
    }
}
