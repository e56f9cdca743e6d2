/*
 * Builds a JSON event body from a notification's fields and hands it to the shared tracker as a
 * TrackedEvent of the given type. Nothing is tracked when the project token or notification id is
 * null or empty. Any throwable is swallowed, so tracking never fails the caller. The object gives
 * callers a non-extension entry point to the same function.
 */
package analytics

import ai.lorribex.rnpushnotification.notification.NotificationData
import android.content.Context
import app.media.putIfNotEmpty
import org.json.JSONObject
import model.NotificationEvent
import tracking.TrackedEvent

fun NotificationData.trackNotification(context: Context, type: NotificationEvent) {
    try {
        val token = this.mpProjectToken
        if (token.isNullOrEmpty()) {
            return
        }

        val notificationId = this.notificationId
        if (notificationId.isNullOrEmpty()) {
            return
        }

        // event_time is when tracking was requested, not when the batch is posted.
        val now = System.currentTimeMillis()

        val json = JSONObject().apply {
            put("mp_project_token", this@trackNotification.mpProjectToken)
            put("notification_id", this@trackNotification.notificationId)
            putIfNotEmpty("push_service_name", this@trackNotification.pushServiceName)
            putIfNotEmpty("service_type", this@trackNotification.serviceType)
            put("sent_time", this@trackNotification.sentTime)
            put("event_time", now)
            // crm_id is filled from requestId.
            putIfNotEmpty("crm_id", this@trackNotification.requestId)
            putIfNotEmpty("request_type", this@trackNotification.requestType)
            putIfNotEmpty("user_id", this@trackNotification.userId)
            put("silent", this@trackNotification.silent)
            putIfNotEmpty("env", this@trackNotification.env)
        }.toString()

        // The body is stored as a JSON string; the tracker parses it again when building the
        // payload.
        val event = TrackedEvent(body = json, event = type)
        MixpanelTracker.getInstance(context).track(event)
    } catch (_: Throwable) {
    }
}

/**
 * Delegates directly to the extension function.
 */
object NotificationAnalytics {
    fun trackNotification(data: NotificationData, context: Context, event: NotificationEvent) =
        data.trackNotification(context, event)
}
