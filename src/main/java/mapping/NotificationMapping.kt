/*
 * Copies a tracked event's id, body, event name and receive time into a notification record.
 */
package mapping

import record.NotificationRecord
import tracking.TrackedEvent

fun toRecord(data: TrackedEvent): NotificationRecord =
  NotificationRecord(data.id, data.body, data.event.name, data.receivedAt)
