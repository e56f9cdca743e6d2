/*
 * Shows a brand cover image cropped to fill the view, with a gradient overlay tinted by the given
 * cover color. The gradient background is assigned immediately, but this method makes the gradient
 * view visible only once the image has loaded.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChViewBrandCoverImageBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.model.color.ColorSpec

class BrandCoverImageView : BaseView<ChViewBrandCoverImageBinding> {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initBinding(): ChViewBrandCoverImageBinding {
        // The inflated layout is attached directly to this view.
        return ChViewBrandCoverImageBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setBrandCover(
        coverImageUrl: String,
        coverColorSpec: ColorSpec.Argb,
    ) {
        // The overlay is revealed only inside the load callback, so this method never shows it if
        // the image does not load.
        GlideManager.with(context)
            .load(coverImageUrl)
            .centerCrop()
            .into {
                binding.chImageBrandCoverImage.setImageDrawable(it)
                binding.chBackgroundBrandCoverGradient.setVisibility(VISIBLE)
            }
        // The five colors are spread evenly from top to bottom: transparent, 60% alpha, the full
        // cover color in the middle, 80% alpha, and transparent again.
        binding.chBackgroundBrandCoverGradient.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                coverColorSpec.withAlpha(0.0).colorInt,
                coverColorSpec.withAlpha(0.6).colorInt,
                coverColorSpec.colorInt,
                coverColorSpec.withAlpha(0.8).colorInt,
                coverColorSpec.withAlpha(0.0).colorInt,
            )
        )
    }
}
