/*
 * Registers SVG support with Glide. SvgDecoder decodes InputStream data into an SVG, and
 * SvgDrawableTranscoder turns that SVG into a BitmapDrawable. applyOptions leaves Glide's defaults
 * unchanged.
 */
package io.channel.plugin.android.util.svg

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import com.caverock.androidsvg.SVG
import java.io.InputStream

/**
 * Teaches Glide to load SVG images as drawables. Declared in the manifest (meta-data "GlideModule").
 */
@Suppress("DEPRECATION")
class SvgGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) = Unit

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // register adds the transcoder, and append places the decoder after any decoders already
        // registered for InputStream.
        registry.register(SVG::class.java, BitmapDrawable::class.java, SvgDrawableTranscoder(context))
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }
}
