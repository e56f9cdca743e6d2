package io.channel.plugin.android.model.color

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import kotlin.math.roundToInt

/**
 * A colour as a themed resource ([Semantic]) or as a fixed ARGB value ([Argb]).
 */
sealed class ColorSpec {
    data class Semantic(@ColorRes val res: Int, val alpha: Double = 1.0) : ColorSpec()

    data class Argb(@ColorInt val colorInt: Int) : ColorSpec() {
        fun withAlpha(alpha: Double): Argb =
            Argb((colorInt and 0x00FFFFFF) or ((alpha.coerceIn(0.0, 1.0) * 255).roundToInt() shl 24))
    }

    companion object {
        @JvmField
        val TRANSPARENT: ColorSpec = Argb(Color.TRANSPARENT)
    }
}
