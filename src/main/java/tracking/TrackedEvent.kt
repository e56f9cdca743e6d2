package tracking

import model.NotificationEvent
import java.util.UUID

/** One analytics event waiting to be sent: its JSON body, what happened, when, and its id. */
class TrackedEvent(
  val body: String,
  val event: NotificationEvent,
  val receivedAt: Long = System.currentTimeMillis(),
  val id: String = UUID.randomUUID().toString(),
)
