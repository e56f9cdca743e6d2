/*
 * Adapts a phone number to the Contact shape that the lounge's contact list shows. It has no
 * description, and it draws a fixed placeholder icon into the given view.
 */
package com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.model

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.model.entity.Contact
import io.channel.plugin.android.view.base.ChImageView

/** The channel's phone number among the lounge's contacts; the card calls it. */
data class PhoneContact(val number: String?) : Contact {
    /**
     * A null number gives an empty title rather than null.
     */
    override val title: String
        get() = number.orEmpty()
    override val description: String?
        get() = null

    /**
     * The listener is never called, so this contact's action has no effect through it.
     */
    override fun doAction(listener: OnIntegrationClickListener?) = Unit

    override fun setIcon(view: ChImageView?) {
        // When the view is null, nothing is drawn.
        view?.setImageResource(R.drawable.ch_icon_placeholder)
    }
}
