/*
 * A Glide decoder that parses an InputStream into an AndroidSVG document and applies the requested
 * target size to it. handles accepts every stream, so a stream that is not SVG fails inside
 * decode.
 */
package io.channel.plugin.android.util.svg

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.request.target.Target
import java.io.IOException
import java.io.InputStream

class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }

    @Throws(IOException::class)
    override fun decode(
        source: InputStream,
        width: Int,
        height: Int,
        options: Options
    ): Resource<SVG> {
        try {
            val svg = SVG.getFromInputStream(source)
            // Apply the requested size unless the original size is requested.
            if (width != Target.SIZE_ORIGINAL) {
                svg.setDocumentWidth(width.toFloat())
            }
            if (height != Target.SIZE_ORIGINAL) {
                svg.setDocumentHeight(height.toFloat())
            }
            return SimpleResource(svg)
        } catch (ex: SVGParseException) {
            // The parse error is wrapped in IOException, the only checked exception decode
            // declares, so the load reports as a failure instead of throwing an undeclared
            // exception.
            throw IOException("Cannot load SVG from stream", ex)
        }
    }
}
