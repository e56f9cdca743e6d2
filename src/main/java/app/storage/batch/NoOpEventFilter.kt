package app.storage.batch

/**
 * No-op implementation that always returns true.
 */
class NoOpEventFilter : EventFilter {
    /**
     * All arguments are ignored, and every event is accepted, whatever its writer or type.
     */
    override fun accept(writer: BatchWriter, event: Any?, eventType: EventType): Boolean = true
}
