package io.channel.plugin.android.view.form

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.dordavel.channel.plugin.android.databinding.ChComponentToggleButtonBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.util.AssetUtils
import io.channel.plugin.android.base.view.BaseView

internal class ChToggleIconButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : BaseView<ChComponentToggleButtonBinding>(
  context = context,
  attrs = attrs,
  defStyleAttr = defStyleAttr
) {

  /**
   * The emoji name is URL-encoded before it goes into the image path, so names such as "+1" and
   * "-1" are not placed in the URL as raw text. The image host is the setting emoji.image.host,
   * else https://assets.example.
   */
  fun setIconEmoji(emoji: String) {
    GlideManager.with(context)
      .load(
        "${System.getProperty("emoji.image.host") ?: "https://assets.example"}/asset/emoji/images/44/${
          AssetUtils.urlEncode(
            emoji
          )
        }.png"
      )
      .centerCrop()
      .dontAnimate()
      .cacheOrigin()
      .into(binding.chImageToggleButton)
  }

  override fun initBinding(): ChComponentToggleButtonBinding {
    // Passing true attaches the inflated layout to this view, so it becomes this button's child.
    return ChComponentToggleButtonBinding.inflate(LayoutInflater.from(context), this, true)
  }
}
