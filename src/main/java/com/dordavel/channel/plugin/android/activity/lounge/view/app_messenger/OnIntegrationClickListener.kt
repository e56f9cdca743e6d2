/*
 * Declares the one callback that a tapped medium link calls, with its channel and medium ids.
 */
package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger

interface OnIntegrationClickListener {
    fun onMediumLinkClick(channelId: String, mediumId: String)
}
