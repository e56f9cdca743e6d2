package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.entity.ProfileEntity

/** A round avatar showing the first letter of a manager's or bot's name. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setTextColor(context.getColor(R.color.ch_bgtxt_absolute_white_normal))
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(context.getColor(R.color.ch_bgtxt_cobalt_normal))
        }
    }

    fun set(profile: ProfileEntity) {
        text = profile.getName()?.take(1)?.uppercase().orEmpty()
    }
}
