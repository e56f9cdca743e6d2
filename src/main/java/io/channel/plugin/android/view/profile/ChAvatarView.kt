/*
 * Loads a profile's avatar URL into this image view through GlideManager, centre-cropped, with the
 * placeholder as the error image.
 */
package io.channel.plugin.android.view.profile

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.manager.GlideManager
import io.channel.plugin.android.model.entity.ProfileEntity

/** Someone's avatar image; the placeholder when there is no one or no image. */
class ChAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun set(profile: ProfileEntity?) {
        val url = profile?.avatarUrl
        if (url == null) {
            // Clears first to cancel any pending load for an earlier profile, so a late result
            // cannot replace the placeholder.
            GlideManager.with(context).clear(this)
            setImageResource(R.drawable.ch_icon_placeholder)
        } else {
            GlideManager.with(context).load(url).centerCrop().error(R.drawable.ch_icon_placeholder).into(this)
        }
    }
}
