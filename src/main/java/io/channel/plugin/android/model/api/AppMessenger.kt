package io.channel.plugin.android.model.api

import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.view.base.ChImageView

/**
 * A messenger app the channel is reachable on (name, link, icon), offered as a contact on the home tab.
 */
data class AppMessenger(
    val name: String,
    val displayName: String?,
    val nameI18nMap: Map<String, String>?,
    val url: String?,
    val iconUrl: String?,
) : Contact {
    override var title: String = ""
        private set
    override val description: String?
        get() = url

    // The home card's own copy and connect buttons act on an app messenger; the listener is for medium links.
    override fun doAction(listener: OnIntegrationClickListener?) = Unit

    override fun setIcon(view: ChImageView?) {
        view?.let { com.dordavel.channel.plugin.android.manager.GlideManager.with(it.context).load(iconUrl).into(it) }
    }

    fun setTitle(language: Language): AppMessenger {
        title = nameI18nMap?.get(language.toString()) ?: displayName ?: name
        return this
    }
}
