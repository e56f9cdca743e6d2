/*
 * Stores each tracked event, then posts every stored event in JSON batches to an analytics HTTP
 * endpoint. track inserts an event and calls flush on BackgroundExecutor. flush holds a lock,
 * reads all stored events and hands them to postBatch in chunks. postBatch turns each event into a
 * payload with buildPayload and calls send. Events are removed from the store only when their
 * payload cannot be built or after a successful response, so anything else is posted again on a
 * later flush. getInstance returns one shared tracker.
 */
package analytics

import android.content.Context
import app.media.DateFormatter
import app.media.putIfNotEmpty
import app.media.toJsonRequestBody
import executor.BackgroundExecutor
import notification.NotificationHistoryStore
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import model.NotificationEvent
import tracking.TrackedEvent
import java.util.Date

class MixpanelTracker(context: Context) {
    /**
     * Only the application context is passed on, so the store never holds an activity or service
     * context.
     */
    private val store = NotificationHistoryStore(context.applicationContext)

    /**
     * Retries on connection failures and follows redirects, including redirects between HTTP and
     * HTTPS.
     */
    private val httpClient = OkHttpClient.Builder()
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * Guards flush so only one flush at a time reads the store and posts from it; without it two
     * flushes could read the same rows and post the same events twice.
     */
    private val lock = Any()

    /**
     * The insert comes before flush, so the new event is part of the batch that flush reads.
     */
    fun track(data: TrackedEvent) {
        BackgroundExecutor.execute {
            store.insert(data)
            flush()
        }
    }

    /**
     * Runs synchronously on the calling thread and reads every stored event, not just new ones;
     * with 23 stored events and the default size of 10, chunked gives chunks of 10, 10 and 3, so
     * three posts; chunked throws for a size of zero or less.
     */
    fun flush(chunkSize: Int = FLUSH_CHUNK_SIZE) {
        synchronized(lock) {
            val all = store.getAll()
            for (chunk in all.chunked(chunkSize)) {
                postBatch(chunk)
            }
        }
    }

    /**
     * Events are posted and deleted per chunk, so a failed chunk does not stop later chunks.
     */
    private fun postBatch(events: List<TrackedEvent>) {
        val payloads = JSONArray()
        val ids = mutableListOf<String>()

        for (item in events) {
            try {
                payloads.put(item.buildPayload())
                ids.add(item.id)
            } catch (_: Throwable) {
                // Events that cannot be serialized are removed from the store
                store.delete(listOf(item.id))
            }
        }

        try {
            // Skips the network call when no payload in the chunk could be built.
            if (payloads.length() <= 0) return
            // use closes the response whether or not the request succeeded.
            send(payloads).use {
                if (it.isSuccessful) {
                    // Only the events actually sent are deleted, and only when it.isSuccessful holds.
                    // Otherwise, or on any exception, they stay stored and are posted again later.
                    store.delete(ids)
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * The endpoint can be overridden by the "analytics.endpoint" system property; a network
     * failure makes execute throw, and postBatch catches it.
     */
    private fun send(data: JSONArray): Response {
        val body = data.toJsonRequestBody()
        val request = Request.Builder()
            .url(System.getProperty("analytics.endpoint") ?: "https://api.mixpanel.com/track")
            .post(body)
            .build()
        return httpClient.newCall(request).execute()
    }

    /**
     * getString and getLong throw when mp_project_token, event_time or user_id is missing, and
     * postBatch then deletes the event; the other fields fall back to empty, 0 or false.
     */
    fun TrackedEvent.buildPayload(): JSONObject {
        val json = JSONObject(this.body)
        val mpProjectToken = json.getString("mp_project_token")
        val eventTime = json.getLong("event_time")
        val userId = json.getString("user_id")
        val eventName = when (this.event) {
            NotificationEvent.SHOW -> "show_notification"
            NotificationEvent.RECEIVE -> "receive_notification"
            NotificationEvent.CLICK -> "click_notification"
            NotificationEvent.DISMISS -> "dismiss_notification"
        }
        val notificationId = json.optString("notification_id")
        val pushServiceName = json.optString("push_service_name")
        val serviceType = json.optString("service_type")
        val crmId = json.optString("crm_id")
        val requestType = json.optString("request_type")
        val sentTime = json.optLong("sent_time")
        val silent = json.optBoolean("silent")
        val env = json.optString("env")

        val payload = JSONObject()
        val properties = JSONObject()

        payload.put("event", eventName)
        payload.put("properties", properties)
        properties.put("token", mpProjectToken)
        properties.put("time", eventTime)
        properties.put("distinct_id", userId)
        // The stored event id goes with every post of the event, so a repost after a failure
        // carries the same id.
        properties.put("\$insert_id", this.id)

        properties.putIfNotEmpty("notification_id", notificationId)
        properties.putIfNotEmpty("push_service_name", pushServiceName)
        properties.putIfNotEmpty("service_type", serviceType)
        // A sent_time of 0, which is also what optLong returns when it is absent, becomes null;
        // any other value is formatted as a date.
        properties.putIfNotEmpty(
            "sent_time",
            if (sentTime == 0L) null else DateFormatter.format(Date(sentTime))
        )
        properties.putIfNotEmpty("crm_id", crmId)
        properties.putIfNotEmpty("request_type", requestType)
        // silent is always sent, as false when absent from the body.
        properties.put("silent", silent)
        properties.putIfNotEmpty("env", env)
        properties.putIfNotEmpty("platform_type", "android_app")

        return payload
    }

    companion object {
        private var instance: MixpanelTracker? = null

        private const val FLUSH_CHUNK_SIZE = 10

        /**
         * Rechecks instance inside the companion's monitor, so two callers that both see null do
         * not each build a tracker.
         */
        fun getInstance(context: Context): MixpanelTracker {
            return instance ?: synchronized(this) {
                instance ?: MixpanelTracker(context.applicationContext).also { instance = it }
            }
        }
    }
}
