/*
 * Contact entry for a channel medium link: setTitle picks its title per language, a click passes
 * the channel and medium ids to a listener, and the icon loads from iconUrl or falls back to a
 * bundled drawable.
 */
package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.enumerate.MediumType
import io.channel.plugin.android.view.base.ChImageView

data class MediumLink(
    val id: String,
    val channelId: String,
    val name: String,
    val mediumType: MediumType,
    val mediumId: String?,
    val nameI18nMap: Map<String, String>,
    val iconUrl: String?,
): Contact {

    /**
     * Stays empty until setTitle runs, and also when the language has no entry in the map.
     */
    override var title: String = ""
        private set
    override val description: String?
        get() = null

    override fun doAction(listener: OnIntegrationClickListener?) {
        // A null mediumId is sent as an empty string, and a null listener does nothing.
        listener?.onMediumLinkClick(channelId, mediumId.orEmpty())
    }

    override fun setIcon(view: ChImageView?) {
        if (view != null) {
            // A null or blank URL shows the bundled drawable and skips loading.
            if (iconUrl.isNullOrBlank()) {
                view.setImageResource(R.drawable.ch_icon_chat_progress_filled)
            } else {
                GlideManager.with(view.context)
                    .load(iconUrl)
                    .dontAnimate()
                    .cacheResult()
                    .into(view)
            }
        }
    }

    fun setTitle(language: Language): MediumLink {
        // The map is keyed by language.toString(); returning this lets callers chain the call.
        title = nameI18nMap[language.toString()] ?: ""
        return this
    }
}
