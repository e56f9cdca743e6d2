package app.storage.batch

/** The kind of event being written. */
enum class EventType {
    DEFAULT
}
