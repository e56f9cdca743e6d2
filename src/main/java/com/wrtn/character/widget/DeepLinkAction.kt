/*
 * Glance calls onAction when a widget element bound to this callback is tapped. The path parameter
 * is appended to the deep_link_base string and sent as a VIEW intent.
 */
package com.wrtn.character.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import io.lorribex.salut.R

/** Opens the app's deep link for the path given under [pathKey]. */
class DeepLinkAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // Without a path, the tap does nothing.
        val path = parameters[pathKey] ?: return
        val uri = Uri.parse(context.getString(R.string.deep_link_base) + path)
        // Starting an activity from a widget callback's context needs NEW_TASK, and setPackage
        // keeps the link inside this app.
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        val pathKey = ActionParameters.Key<String>("path")
    }
}
