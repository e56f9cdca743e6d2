/*
 * Builds and starts an Intent, either for one of the app's activities or for viewing a URL. A
 * Builder gathers extras, flags and a Transition, and then one start call sends the intent and
 * applies the enter animation.
 */
package com.dordavel.channel.plugin.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import com.dordavel.channel.plugin.android.enumerate.Transition

/** Starts screens: another activity of the app, or a web address in the browser. */
object IntentUtils {
    @JvmStatic
    fun setNextActivity(context: Context, target: Class<*>) = Builder(context, Intent(context, target))

    @JvmStatic
    fun setUrl(context: Context, url: String) = Builder(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    class Builder(private val context: Context, private val intent: Intent) {
        // NONE gives 0 for enterAnim, which means no animation.
        private var transition = Transition.NONE

        fun putExtra(key: String, value: String?) = apply { intent.putExtra(key, value) }
        fun putExtra(key: String, value: Boolean) = apply { intent.putExtra(key, value) }
        fun putExtra(key: String, value: Int) = apply { intent.putExtra(key, value) }
        fun putExtra(key: String, value: Parcelable?) = apply { intent.putExtra(key, value) }
        fun setTransition(transition: Transition) = apply { this.transition = transition }
        // addFlags adds to the flags already set rather than replacing them.
        fun setFlag(flags: Int) = apply { intent.addFlags(flags) }

        fun startActivity() {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The enter animation is applied only when the context is an Activity; the leaving
            // screen gets 0.
            context.startActivity(intent)
            (context as? Activity)?.overridePendingTransition(transition.enterAnim, 0)
        }

        // Needs an Activity context; any other context fails the cast with a ClassCastException.
        fun startActivityForResult(requestCode: Int) {
            (context as Activity).startActivityForResult(intent, requestCode)
            // The cast above smart-casts context, so it is used here as an Activity.
            context.overridePendingTransition(transition.enterAnim, 0)
        }
    }
}
