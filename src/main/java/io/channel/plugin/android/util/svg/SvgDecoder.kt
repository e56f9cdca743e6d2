package io.channel.plugin.android.util.svg

import Zd.i_2
import Zd.k_2
import be.v_2
import com.dordavel.channel.plugin.svg.SVG
import com.dordavel.channel.plugin.svg.SVGParseException
import he.b_2
import java.io.IOException
import java.io.InputStream

class SvgDecoder : k_2<InputStream, SVG> {

    override fun handles(source: InputStream, options: i_2): Boolean {
        // Accepts every stream. A non-SVG source fails in decode instead.
        return true
    }

    @Throws(IOException::class)
    override fun decode(
        source: InputStream,
        width: Int,
        height: Int,
        options: i_2
    ): v_2<SVG> {
        try {
            val svg = SVG.getFromInputStream(source)
            // Apply the requested size unless the original size is requested.
            if (width != Int.MIN_VALUE) {
                svg.setDocumentWidth(width.toFloat())
            }
            if (height != Int.MIN_VALUE) {
                svg.setDocumentHeight(height.toFloat())
            }
            return b_2(svg)
        } catch (ex: SVGParseException) {
            // Parse failures are rethrown as IOException, the only exception decode declares.
            throw IOException("Cannot load SVG from stream", ex)
        }
    }
}
