/*
 * Renders the plugin's base views with Robolectric native graphics and checks several things:
 * colours resolved from XML attributes and ColorSpec in light and dark appearance, the pixels
 * ChBorderLayout2 draws, AnimatedGradientBorderLayout frames advanced by hand, CSAT emoji buttons
 * loading images from a local ImageServer, and the unsupported-version screen's two buttons. show
 * attaches, measures and lays out a view at a fixed size so that pixels can draw it into a bitmap.
 * AppearanceStore state outlives a test, so @After sets it back to SYSTEM.
 */
package io.channel.plugin.android.view

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.feature.error.UnsupportedVersionActivity
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.entity.FormInput
import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.store.AppearanceStore
import io.channel.plugin.android.view.base.*
import io.channel.plugin.android.view.error.ChFullScreenErrorView
import io.channel.plugin.android.view.form.ChToggleIconButton
import io.channel.plugin.android.view.form.group.CsatSelectFormGroup
import io.channel.plugin.android.view.layout.ChBorderLayout2
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import server.ImageServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseUiJobsTest {
    private val activity = Robolectric.buildActivity(UnsupportedVersionActivity::class.java).setup().get()

    /**
     * Restores the system appearance so that a dark setting does not leak into other tests.
     */
    @After fun lightAgain() = AppearanceStore.get().appearance.set(Appearance.SYSTEM)

    /**
     * Each pair is an attribute id and its raw value, such as a colour resource reference or a px
     * dimension.
     */
    private fun attrs(vararg pairs: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * Measuring exactly and laying out at the origin gives the view a real size before it is
     * drawn; a zero width would make createBitmap throw.
     */
    private fun <V : View> show(view: V, w: Int = 100, h: Int = 60): V {
        (activity.binding.root as ViewGroup).addView(view, w, h)
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
        return view
    }

    /**
     * Draws the laid-out view into an ARGB_8888 bitmap of the same size, ready for pixel reads.
     */
    private fun pixels(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test fun chViewsTakeTheirColoursFromAttributesAndColorSpecsInBothAppearances() {
        // light, then dark values of ch_bg_white_normal, ch_txt_black_darkest and ch_bgtxt_red_normal
        for ((appearance, colors) in listOf(Appearance.LIGHT to listOf(0xFFFFFFFF, 0xFF1C1C1C, 0xFFE5484D), Appearance.DARK to listOf(0xFF1E1E1E, 0xFFF5F5F5, 0xFFFF6369))) {
            // Set before the views are built, so they resolve their colours under this appearance.
            AppearanceStore.get().appearance.set(appearance)
            val (bg, text, red) = colors.map { it.toInt() }
            val background = android.R.attr.background to "@color/ch_bg_white_normal"
            assertEquals(bg, (ChFrameLayout(activity, attrs(background)).background as ColorDrawable).color)
            val edit = ChEditText(activity, attrs(background, android.R.attr.textColor to "@color/ch_txt_black_darkest"))
            assertEquals(text, edit.currentTextColor)
            assertEquals(red, ChImageView(activity, attrs(androidx.appcompat.R.attr.tint to "@color/ch_bgtxt_red_normal")).imageTintList!!.defaultColor)
            val card = ChCardView(activity, attrs(androidx.cardview.R.attr.cardBackgroundColor to "@color/ch_bgtxt_red_normal"))
            assertEquals(red, card.cardBackgroundColor.defaultColor)
            val progress = ChCircularProgressIndicator(activity, attrs(com.google.android.material.R.attr.indicatorColor to "@color/ch_bgtxt_red_normal"))
            // indicatorColor is an int array, so the first entry is checked.
            assertEquals(red, progress.indicatorColor[0])
            val layout = ChConstraintLayout(activity).apply { setBackgroundColor(ColorSpec.Semantic(R.color.ch_bg_white_normal, .5)) }
            // A 0.5 alpha becomes 0x80 over the background's RGB, so light white gives 0x80FFFFFF.
            assertEquals((bg and 0xFFFFFF) or (0x80 shl 24), (layout.background as ColorDrawable).color)
            edit.setTextColor(ColorSpec.Semantic(R.color.ch_bgtxt_red_normal))
            assertEquals(red, edit.currentTextColor)
            // No assertion: the date picker only has to inflate and lay out in both appearances.
            show(ChDatePicker(activity), 400, 400)
        }
    }

    @Test fun borderLayoutDrawsItsBackAndBorderAndTheGradientBorderAnimates() {
        // At the default 100×60 size: red back, a 4 px blue border and a 20 px corner radius.
        val box = show(ChBorderLayout2(activity, attrs(R.attr.ch_bl2_backColor to "@color/ch_bgtxt_red_normal",
            R.attr.ch_bl2_borderColor to "#FF0000FF", R.attr.ch_bl2_borderWidth to "4px", R.attr.ch_bl2_borderRadius to "20px")))
        pixels(box).let {
            // The centre shows the back colour, x 1 falls inside the 4 px border, and the corner
            // pixel lies outside the rounded edge.
            assertEquals(0xFFE5484D.toInt(), it.getPixel(50, 30))
            assertEquals(Color.BLUE, it.getPixel(1, 30))
            assertEquals(Color.TRANSPARENT, it.getPixel(0, 0))
        }
        box.setBackColor(ColorSpec.Argb(Color.GREEN))
        assertEquals(Color.GREEN, pixels(box).getPixel(50, 30))

        val border = show(AnimatedGradientBorderLayout(activity))
        // With the choreographer paused, frames advance only as run() moves the looper clock.
        ShadowChoreographer.setPaused(true)
        val looper = shadowOf(Looper.getMainLooper())
        // Steps in 16 ms frames with integer division, so run(1000) makes 62 steps, or 992 ms.
        fun run(ms: Long) = repeat((ms / 16).toInt()) { looper.idleFor(Duration.ofMillis(16)) }
        // The frame before the animation starts is the hidden reference.
        val hidden = pixels(border)
        fun shown() = !pixels(border).sameAs(hidden)
        border.startAnimation()
        run(1000)
        assertTrue(shown())
        val turned = pixels(border)
        // A further 300 ms changes the frame, so the gradient keeps moving while it is shown.
        run(300)
        assertFalse(pixels(border).sameAs(turned))
        // About 4 s after the start the border is back to the hidden frame.
        run(2700)
        assertFalse(shown())
        border.startAnimation()
        run(1000)
        // stopAnimation returns the border to hidden at once, and it stays hidden for another
        // second.
        border.stopAnimation()
        assertFalse(shown())
        run(1000)
        assertFalse(shown())
    }

    @Test fun csatGroupShowsOneEmojiButtonPerOptionLoadsTheirImagesAndCachesTheTappedOption() {
        // Lays out asset/emoji/images/44/<name>.png for each CSAT_3 emoji, served by ImageServer
        // from this folder.
        val folder = Files.createTempDirectory("emoji").toFile()
        val png = File(folder, "asset/emoji/images/44").apply { mkdirs() }
        CsatSelectFormGroup.Type.CSAT_3.optionEmojis.forEach { name ->
            File(png, "$name.png").outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        ImageServer(folder).use { images ->
            System.setProperty("emoji.image.host", images.url())
            val options = listOf("bad", "ok", "good")
            val type = CsatSelectFormGroup.Type.get(FormInput("userChat.profile.csat", options))!!
            val group = show(CsatSelectFormGroup(activity, "Rate us", true, type, options, 0), 300, 100)
            val buttons = group.allViews().filterIsInstance<ChToggleIconButton>().toList()
            assertEquals(3, buttons.size)
            val deadline = System.currentTimeMillis() + 20_000
            // Image loads are asynchronous, so this idles the looper for up to 20 s until every
            // button has a drawable.
            while (buttons.any { it.binding.chImageToggleButton.drawable == null } && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertTrue(buttons.all { it.binding.chImageToggleButton.drawable != null })
            // The request paths are compared as sets, so their order and any repeats do not
            // matter.
            assertEquals(listOf("angry", "neutral_face", "blush").map { "/asset/emoji/images/44/$it.png" }.toSet(), images.requests.toSet())
            // The second button maps to the second option, and only that button becomes selected.
            buttons[1].performClick()
            assertEquals("ok", group.data)
            assertEquals(listOf(false, true, false), buttons.map { it.isSelected })
        }
    }

    @Test fun unsupportedVersionScreenOpensTheStoreOrClosesAndIsDeclared() {
        // Throws PackageManager.NameNotFoundException if the activity is not declared in the
        // manifest.
        activity.packageManager.getActivityInfo(ComponentName(activity, UnsupportedVersionActivity::class.java), 0)
        val error = activity.binding.chFullScreenErrorView
        val texts = error.allViews().filterIsInstance<TextView>().map { it.text.toString() }.toList()
        assertTrue(ResUtils.getString("ch.error.unsupported_version") in texts)
        assertTrue(error.closeButton.isShown)
        // Refresh starts an ACTION_VIEW intent for the store and finishes the screen.
        error.errorView.refreshButton.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://play.google.com/store"), opened.data)
        assertTrue(activity.isFinishing)

        // A new instance is needed because the first one is already finishing; close only finishes
        // and starts nothing.
        val other = Robolectric.buildActivity(UnsupportedVersionActivity::class.java).setup().get()
        other.binding.chFullScreenErrorView.closeButton.performClick()
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
    }

    /**
     * Lazy pre-order walk that includes the view itself.
     */
    private fun View.allViews(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.allViews() } ?: emptySequence())
}
