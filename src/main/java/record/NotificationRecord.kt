/*
 * Carries one notification_histories row between memory and SQLite. toContentValues writes it
 * under the columns uuid, data, event and received_at, and fromCursor reads the same four columns
 * back from the cursor's current row.
 */
package record

import android.content.ContentValues
import android.database.Cursor

/** A row of the notification_histories table. */
class NotificationRecord(val uuid: String, val data: String, val event: String, val receivedAt: Long) {

  fun toContentValues(): ContentValues = ContentValues().apply {
    put("uuid", uuid)
    put("data", data)
    put("event", event)
    put("received_at", receivedAt)
  }

  companion object {
    /**
     * Throws if the cursor lacks any of the four columns.
     */
    fun fromCursor(cursor: Cursor): NotificationRecord = NotificationRecord(
      cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
      cursor.getString(cursor.getColumnIndexOrThrow("data")),
      cursor.getString(cursor.getColumnIndexOrThrow("event")),
      cursor.getLong(cursor.getColumnIndexOrThrow("received_at")),
    )
  }
}
