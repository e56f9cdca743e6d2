/*
 * Parses the push payload, a JSON string stored in the intent extras under one of two keys, into a
 * flat value object. parse first checks that a key exists, then reads the top-level tracking
 * fields and the Android display fields from the nested "aos" object. Silent is decided by which
 * key carried the payload. Any parse failure gives null instead of an exception.
 */
package ai.lorribex.rnpushnotification.notification

import android.content.Intent

import org.json.JSONObject

data class NotificationData(
  val mpProjectToken: String?,
  val notificationId: String?,
  val pushServiceName: String?,
  val serviceType: String?,
  val requestId: String?,
  val requestType: String?,
  val sentTime: Long,
  val userId: String?,
  val env: String?,
  val title: String?,
  val body: String?,
  val iconColorFilter: String?,
  val thumbnailImageUrl: String?,
  val largeThumbnailImageUrl: String?,
  val largeImageUrl: String?,
  val link: String?,
  val showInForeground: Boolean,
  val sender: SenderData?,
  val silent: Boolean,
) {
  val isNotSilent: Boolean get() = !silent

  companion object {
    fun parse(intent: Intent?): NotificationData? {
      if (!hasPayload(intent)) {
        return null
      }

      // Malformed JSON or a non-string extra throws inside runCatching and becomes null.
      return runCatching {
        val json = JSONObject(checkNotNull(getPayloadString(intent)))
        val aos = json.optJSONObject("aos")
        NotificationData(
          mpProjectToken = json.optString("mp_project_token"),
          notificationId = json.optString("notification_id"),
          pushServiceName = json.optString("push_service_name"),
          serviceType = json.optString("service_type"),
          requestId = json.optString("request_id"),
          requestType = json.optString("request_type"),
          sentTime = json.optLong("sent_time", 0L),
          userId = json.optString("user_id"),
          env = json.optString("env"),
          title = aos?.optString("title"),
          body = aos?.optString("body"),
          iconColorFilter = aos?.optString("icon_color_filter"),
          thumbnailImageUrl = aos?.optString("thumbnail_image_url"),
          largeThumbnailImageUrl = aos?.optString("large_thumbnail_image_url"),
          largeImageUrl = aos?.optString("large_image_url"),
          link = aos?.optString("link"),
          showInForeground = aos?.optBoolean("show_in_foreground") ?: false,
          sender = SenderData.parse(aos?.optJSONObject("sender")),
          silent = isSilentPayload(intent),
        )
      }.getOrNull()
    }

    fun getPayloadString(intent: Intent?): String? {
      val extras = intent?.extras ?: return null
      // When both keys are present, the wrtn value is the one used.
      return extras.getString("wrtn")
        ?: extras.getString("wrtn_silent")
    }

    fun hasPayload(intent: Intent?): Boolean {
      val extras = intent?.extras ?: return false
      return extras.containsKey("wrtn") ||
        extras.containsKey("wrtn_silent")
    }

    fun isSilentPayload(intent: Intent?): Boolean {
      val extras = intent?.extras ?: return false
      // Example: extras with only wrtn_silent give true, and extras with both keys give false,
      // matching getPayloadString's preference for wrtn.
      return !extras.containsKey("wrtn") &&
        extras.containsKey("wrtn_silent")
    }
  }
}
