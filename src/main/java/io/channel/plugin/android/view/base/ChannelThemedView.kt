/*
 * Resolves colours and drawables against the messenger's own dark or light setting. Attribute
 * readers turn XML values into a ColorSpec, ColorStateList or ResourceId, and getThemedColor turns
 * a ColorSpec into a colour int. themedContext builds a context whose night bits match
 * isShownInDarkTheme, and AppCompatResources resolves resources against that context. Every
 * TypedArray obtained here is recycled in a finally block, even when reading throws.
 */
package io.channel.plugin.android.view.base

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.resource.ColorResourceId
import io.channel.plugin.android.model.resource.DrawableResourceId
import io.channel.plugin.android.model.resource.ResourceId
import io.channel.plugin.android.util.ResourceIdUtils
import io.channel.plugin.android.util.isShownInDarkTheme
import kotlin.math.roundToInt

/**
 * A view whose colours, drawables and attributes are resolved in the messenger's appearance (dark
 * or light), whatever the device's is. A colour resource read from an attribute stays a
 * [ColorSpec.Semantic], so it follows the appearance.
 */
interface ChannelThemedView {

    fun getThemedColor(view: View, colorSpec: ColorSpec): Int = when (colorSpec) {
        is ColorSpec.Argb -> colorSpec.colorInt
        is ColorSpec.Semantic -> {
            val color = ResUtils.getThemedColor(view.context, colorSpec.res)
            // ushr reads the top byte unsigned, so an opaque colour gives 255 rather than a
            // negative number. The spec's factor scales that byte and the result is clamped to
            // 0..255: for example, 0x80FFFFFF (alpha 128) with factor 0.5 gives alpha 64, so the
            // result is 0x40FFFFFF.
            val alpha = ((color ushr 24) * colorSpec.alpha).roundToInt().coerceIn(0, 255)
            (color and 0x00FFFFFF) or (alpha shl 24)
        }
    }

    /**
     * Works only when the implementer is a View; otherwise the cast throws.
     */
    fun getThemedColor(colorSpec: ColorSpec): Int = getThemedColor(this as View, colorSpec)

    /**
     * Returns null when the attribute is absent from attrs.
     */
    fun getThemedColor(view: View, attrs: AttributeSet, @AttrRes attr: Int): ColorSpec? =
        readColor(view.context, attrs, intArrayOf(attr), 0)

    fun getThemedColor(attrs: AttributeSet, styleable: IntArray, index: Int, default: ColorSpec): ColorSpec =
        readColor((this as View).context, attrs, styleable, index) ?: default

    fun getThemedStateColorList(view: View, attrs: AttributeSet, @AttrRes attr: Int): ColorStateList? {
        val typed = view.context.obtainStyledAttributes(attrs, intArrayOf(attr))
        try {
            val resId = typed.getResourceId(0, 0)
            return when {
                // A resource id is resolved in the themed context, so a colour list with a night
                // variant follows the messenger's appearance. An inline value has no id, so the
                // plain TypedArray reading is used as is.
                resId != 0 -> AppCompatResources.getColorStateList(themedContext(view.context), resId)
                else -> typed.getColorStateList(0)
            }
        } finally {
            typed.recycle()
        }
    }

    fun getThemedResourceIdFrom(view: View, attrs: AttributeSet, @AttrRes attr: Int): ResourceId? =
        ResourceIdUtils.getResourceId(view.context, attrs, attr)

    fun getThemedDrawable(view: View, @DrawableRes resId: Int): Drawable? =
        AppCompatResources.getDrawable(themedContext(view.context), resId)

    /** android:background given as a resource is applied again in the messenger's appearance. */
    fun overrideBackground(view: View, attrs: AttributeSet) {
        // Any other result, including null, leaves the inflated background unchanged.
        when (val background = getThemedResourceIdFrom(view, attrs, android.R.attr.background)) {
            is ColorResourceId -> view.setBackgroundColor(getThemedColor(view, ColorSpec.Semantic(background.resId)))
            is DrawableResourceId -> view.background = getThemedDrawable(view, background.resId)
            else -> Unit
        }
    }

    private fun readColor(context: Context, attrs: AttributeSet, styleable: IntArray, index: Int): ColorSpec? {
        val typed = context.obtainStyledAttributes(attrs, styleable)
        try {
            val resId = typed.getResourceId(index, 0)
            return when {
                // A resource id wins over the resolved value, so the colour can be resolved again
                // in the messenger's appearance. An inline hex colour has no id and becomes a
                // fixed Argb.
                resId != 0 -> ColorSpec.Semantic(resId)
                typed.hasValue(index) -> ColorSpec.Argb(typed.getColor(index, 0))
                else -> null
            }
        } finally {
            typed.recycle()
        }
    }
}

/** The context with the night mode of the messenger's appearance. */
internal fun themedContext(context: Context): Context {
    // Works on a copy so the context's own configuration is not altered.
    val configuration = Configuration(context.resources.configuration)
    val night = if (isShownInDarkTheme(context)) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
    // Masks out only the night bits, so the rest of uiMode, such as the UI type, is kept.
    configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or night
    return context.createConfigurationContext(configuration)
}

/** The date picker's theme in the messenger's appearance. */
@StyleRes
fun Context.getDatePickerStyle(): Int =
    if (isShownInDarkTheme(this)) R.style.Ch_DatePicker_Dark else R.style.Ch_DatePicker_Light
