/*
 * Gives a span of text a named font family while keeping the bold or italic style already on the
 * paint. The same change is applied in both the measure and draw phases.
 */
package com.lantalix.livemarkdown.spans;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.facebook.react.common.assets.ReactFontManager;

/**
 * Applies a font family to a span of text on Android by replacing the Typeface via
 * {@link ReactFontManager#getTypeface(String, int, AssetManager)}.
 */
public class MarkdownFontFamilySpan extends MetricAffectingSpan implements MarkdownSpan {
    private final String mFontFamily;
    private final AssetManager mAssetManager;

    public MarkdownFontFamilySpan(String fontFamily, AssetManager assetManager) {
        mFontFamily = fontFamily;
        mAssetManager = assetManager;
    }

    private void apply(TextPaint ds) {
        // Carries over the paint's current style into the lookup. A paint with no typeface falls
        // back to NORMAL.
        int style = ds.getTypeface() != null ? ds.getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface =
                ReactFontManager.getInstance().getTypeface(mFontFamily, style, mAssetManager);
        ds.setTypeface(typeface);
        // Enable subpixel text positioning.
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draw and measure share apply so that the widths measured for layout match the glyphs
        // that are drawn.
        apply(ds);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        apply(ds);
    }
}
