package model

/** What happened to a push notification; stored by name. */
enum class NotificationEvent {
  RECEIVE, SHOW, CLICK, DISMISS;

  companion object {
    fun from(name: String): NotificationEvent = valueOf(name)
  }
}
