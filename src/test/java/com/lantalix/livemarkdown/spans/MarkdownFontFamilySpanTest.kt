/*
 * Checks that MarkdownFontFamilySpan swaps the paint's font family and keeps the style of the
 * paint's current typeface, using ReactFontManager for the lookup. A paint with no typeface falls
 * back to the NORMAL style.
 */
package com.lantalix.livemarkdown.spans

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import com.facebook.react.common.assets.ReactFontManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MarkdownFontFamilySpanTest {
    private val assets = RuntimeEnvironment.getApplication().assets

    @Test
    fun theFamilyChangesAndTheBoldStyleOnThePaintStays() {
        val paint = TextPaint().apply { typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD) }
        MarkdownFontFamilySpan("serif", assets).updateDrawState(paint)
        // assertSame requires the span to end up with the very instance that ReactFontManager
        // returns for the same family, style and assets.
        assertSame(ReactFontManager.getInstance().getTypeface("serif", Typeface.BOLD, assets), paint.typeface)
        assertEquals(Typeface.BOLD, paint.typeface.style)
        // The span must also turn on subpixel text positioning.
        assertTrue(paint.flags and Paint.SUBPIXEL_TEXT_FLAG != 0)
    }

    @Test
    fun aPaintWithoutTypefaceGetsTheFamilyInItsNormalStyle() {
        // A fresh TextPaint has no typeface set, so the NORMAL style is expected.
        val paint = TextPaint()
        MarkdownFontFamilySpan("monospace", assets).updateMeasureState(paint)
        assertSame(ReactFontManager.getInstance().getTypeface("monospace", Typeface.NORMAL, assets), paint.typeface)
        assertEquals(Typeface.NORMAL, paint.typeface.style)
    }
}
