package app.storage.batch

/** Decides whether an event is written to its batch. */
interface EventFilter {
    fun accept(writer: BatchWriter, event: Any?, eventType: EventType): Boolean
}
