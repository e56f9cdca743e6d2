/*
 * Hands actions to other apps, which opens a dialer or a browser.
 */
package com.dordavel.channel.plugin.android.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.dordavel.channel.plugin.android.enumerate.LinkType

/** Actions handed to other apps: a phone call, a web page. */
object Executor {
    /**
     * Reports whether the device has telephony, which devices without a phone radio lack.
     */
    @JvmStatic
    fun canCall(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    @JvmStatic
    fun openCall(context: Context, number: String) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        context.startActivity(android.content.Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    @JvmStatic
    fun openExternalBrowser(context: Context, url: String) = IntentUtils.setUrl(context, url).startActivity()

    /**
     * The when over LinkType must cover every constant, so a new constant needs its own branch
     * here.
     */
    @JvmStatic
    fun executeLinkAction(context: Context, url: String, linkType: LinkType) = when (linkType) {
        LinkType.URL -> openExternalBrowser(context, url)
    }
}
