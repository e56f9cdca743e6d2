/*
 * Turns a list of contacts into a vertical stack of rows, each holding the contact's icon, its
 * title and, depending on the contact's type, text buttons or a tap on the whole row. setContacts
 * drops every row and rebuilds from scratch, so it can be called again with new data. The
 * callbacks it receives are captured by that call's rows only. All sizes derive from pad.
 */
package io.channel.plugin.android.feature.lounge.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.OnIntegrationClickListener
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.model.PhoneContact
import com.dordavel.channel.plugin.android.model.entity.Contact
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.model.api.AppMessenger
import io.channel.plugin.android.view.base.ChImageView
import io.channel.plugin.android.view.base.ChLinearLayout

/**
 * The other ways to reach the channel: app messengers (copy the link, connect), medium links (tap)
 * and the phone number (call).
 */
class IntegratedMessengersCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChLinearLayout(context, attrs) {
    /**
     * 12dp in pixels; at density 2.0 this is 24 px. Icons are twice this (24dp square), and it
     * also pads rows and separates buttons.
     */
    private val pad = (12 * resources.displayMetrics.density).toInt()

    init {
        orientation = VERTICAL
    }

    fun setContacts(
        contacts: List<Contact>,
        onCopyButtonClicked: (String) -> Unit,
        onCallButtonClicked: (String) -> Unit,
        onFetchConnectButtonClicked: (String) -> Unit,
        onMediumInfoLinkClick: (String, String) -> Unit,
    ) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        removeAllViews()
        // Adapts the lambda to the listener that Contact.doAction expects; only medium link clicks
        // reach the caller.
        val mediumListener = object : OnIntegrationClickListener {
            override fun onMediumLinkClick(channelId: String, mediumId: String) = onMediumInfoLinkClick(channelId, mediumId)
        }
        contacts.forEach { contact ->
            val row = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(pad, pad, pad, pad)
                // The contact loads its own icon into the view.
                addView(ChImageView(context).also { contact.setIcon(it) }, LayoutParams(pad * 2, pad * 2).apply { marginEnd = pad })
                // The title has width 0 and weight 1, so it fills whatever space the icon and the
                // buttons leave.
                addView(TextView(context).apply {
                    text = contact.title
                    setTextColor(context.getColor(R.color.ch_txt_black_darkest))
                }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            // An AppMessenger gets a copy button only when it has a url, plus a connect button. A
            // PhoneContact gets a call button only when it has a number. Any other contact gets no
            // buttons and acts through a tap on the row.
            when (contact) {
                is AppMessenger -> {
                    contact.url?.let { url -> row.addView(button("ch.integrations.copy_link") { onCopyButtonClicked(url) }) }
                    // Connect hands over the messenger's name, not its url.
                    row.addView(button("ch.integrations.connect") { onFetchConnectButtonClicked(contact.name) })
                }
                is PhoneContact -> contact.number?.let { number -> row.addView(button("ch.integrations.call") { onCallButtonClicked(number) }) }
                else -> row.setOnClickListener { contact.doAction(mediumListener) }
            }
            addView(row)
        }
    }

    /**
     * A text button labelled through a translation key; the left padding alone separates it from
     * the title or the previous button.
     */
    private fun button(key: String, onClick: () -> Unit) = TextView(context).apply {
        text = ResUtils.getString(context, key)
        setPadding(pad, 0, 0, 0)
        setTextColor(context.getColor(R.color.ch_bgtxt_cobalt_normal))
        setOnClickListener { onClick() }
    }
}
