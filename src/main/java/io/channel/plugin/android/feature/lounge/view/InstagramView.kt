/*
 * setInstagram rebuilds the view from an Instagram model on each call: the name with an @ prefix,
 * and one equal-width image per media URL, loaded through Glide. clear empties both.
 */
package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.rest.media.instagram.Instagram
import io.channel.plugin.android.view.base.ChLinearLayout

/** The channel's Instagram account, when the lounge media has one: its name and its images in a row. */
class InstagramView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChLinearLayout(context, attrs) {
    /**
     * 12 dp in pixels; the image height and the gaps below are derived from it.
     */
    private val pad = (12 * resources.displayMetrics.density).toInt()
    private val username = TextView(context).apply {
        setTextColor(context.getColor(R.color.ch_txt_black_darkest))
    }
    private val images = LinearLayout(context)

    init {
        orientation = VERTICAL
        addView(username, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = pad / 2 })
        addView(images)
    }

    fun setInstagram(instagram: Instagram) {
        username.text = instagram.username?.let { "@$it" }.orEmpty()
        // Old images are removed first, so repeated calls replace the row instead of adding to it.
        images.removeAllViews()
        instagram.mediaUrls.orEmpty().forEachIndexed { index, url ->
            images.addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                GlideManager.with(context).load(url).centerCrop().into(this)
            }, LayoutParams(0, pad * 8, 1f).apply { marginStart = if (index == 0) 0 else pad / 3 })
        }
    }

    fun clear() {
        username.text = ""
        images.removeAllViews()
    }

    fun onPause() = Unit

    fun onResume() = Unit
}
