package com.dordavel.channel.plugin.android.model.entity

import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import io.channel.plugin.android.view.base.ChImageView

/**
 * A way to reach the channel, listed on the home tab.
 */
interface Contact {
    val title: String
    val description: String?

    fun doAction(listener: OnIntegrationClickListener?)

    fun setIcon(view: ChImageView?)
}
