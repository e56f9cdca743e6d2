/*
 * Shows app widget installations as a vertical column of rows, rebuilt from scratch each time
 * setAppWidgetInstallations is called. Each row is inflated from a layout binding. Its icon is
 * loaded through Glide with a fallback drawable, its colors come from the Color enum matched by
 * the installation's color variant, and it shows a title and an optional description. Taps are
 * forwarded to onAppWidgetClick with that installation's channel and widget ids. The callback is
 * read at tap time, so it can be set before or after the rows are built.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewAppWidgetBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.rest.AppWidgetInstallation
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChLinearLayout

internal class AppWidgetsView : ChLinearLayout {
    /**
     * Because this is read only when a row is tapped, assigning it later still applies to existing
     * rows. While it is null, taps do nothing.
     */
    var onAppWidgetClick: ((
        channelId: String,
        appWidgetId: String
    ) -> Unit)? = null

    constructor(context: Context): this(context, null)
    /**
     * The divider is drawn only between children, never before the first row or after the last
     * one.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        orientation = VERTICAL
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        dividerDrawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ch_divider_14dp,
            null
        )
    }

    /**
     * Each constant pairs a color resource for the icon background with one for the icon tint.
     */
    enum class Color(
        @ColorRes val backgroundColorId: Int,
        @ColorRes val iconColorId: Int
    ) {
        Default(
            backgroundColorId = R.color.ch_bg_black_lighter,
            iconColorId = R.color.ch_txt_black_darker
        ),
        Red(
            backgroundColorId = R.color.ch_bgtxt_red_lightest,
            iconColorId = R.color.ch_bgtxt_red_normal,
        ),
        Orange(
            backgroundColorId = R.color.ch_bgtxt_orange_lightest,
            iconColorId = R.color.ch_bgtxt_orange_normal,
        ),
        Yellow(
            backgroundColorId = R.color.ch_bgtxt_yellow_lightest,
            iconColorId = R.color.ch_bgtxt_yellow_normal,
        ),
        Olive(
            backgroundColorId = R.color.ch_bgtxt_olive_lightest,
            iconColorId = R.color.ch_bgtxt_olive_normal,
        ),
        Green(
            backgroundColorId = R.color.ch_bgtxt_green_lightest,
            iconColorId = R.color.ch_bgtxt_green_normal,
        ),
        Cobalt(
            backgroundColorId = R.color.ch_bgtxt_cobalt_lightest,
            iconColorId = R.color.ch_bgtxt_cobalt_normal,
        ),
        Purple(
            backgroundColorId = R.color.ch_bgtxt_purple_lightest,
            iconColorId = R.color.ch_bgtxt_purple_normal,
        ),
        Pink(
            backgroundColorId = R.color.ch_bgtxt_pink_lightest,
            iconColorId = R.color.ch_bgtxt_pink_normal,
        ),
        Navy(
            backgroundColorId = R.color.ch_bgtxt_navy_lightest,
            iconColorId = R.color.ch_bgtxt_navy_normal,
        );

        companion object {
            /**
             * Matching against the constant names ignores case, and a null or unknown value falls
             * back to Default. For example, "RED" and "red" both give Red, while "teal" or null
             * gives Default.
             */
            fun fromString(value: String?): Color {
                return values().firstOrNull {
                    it.name.lowercase() == value?.lowercase()
                } ?: Default
            }
        }
    }

    fun setAppWidgetInstallations(installations: List<AppWidgetInstallation>) {
        // Old rows are removed first, so each call replaces the whole column. An empty list leaves
        // the view empty.
        removeAllViews()
        installations.forEach { appWidgetInstallation ->
            val binding = ChViewAppWidgetBinding.inflate(LayoutInflater.from(context), null, false)

            val color = Color.fromString(appWidgetInstallation.colorVariant)

            // If the icon fails to load, the bundled widget drawable is shown instead.
            GlideManager.with(context)
                .load(appWidgetInstallation.iconUrl)
                .error(R.drawable.ch_icon_widget)
                .into(binding.chIconAppWidget)
            binding.chLayoutAppWidgetIcon.setCardBackgroundColor(ColorSpec.Semantic(color.backgroundColorId))
            binding.chIconAppWidget.setTint(ColorSpec.Semantic(color.iconColorId))
            binding.chTextAppWidgetTitle.text = appWidgetInstallation.name
            // Only null hides the description. An empty string keeps the text view visible with no
            // text.
            appWidgetInstallation.description.apply {
                when (this) {
                    null -> binding.chTextAppWidgetDescription.visibility = GONE
                    else -> {
                        binding.chTextAppWidgetDescription.visibility = VISIBLE
                        binding.chTextAppWidgetDescription.text = this
                    }
                }
            }
            // The listener captures this iteration's installation, so each row reports its own
            // ids.
            binding.root.setOnClickListener {
                onAppWidgetClick?.invoke(
                    appWidgetInstallation.channelId,
                    appWidgetInstallation.appWidgetId
                )
            }
            addView(binding.root)
        }
    }
}
