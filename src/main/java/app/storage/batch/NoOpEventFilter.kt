package app.storage.batch

/**
 * No-op implementation that always returns false.
 */
class NoOpEventFilter : EventFilter {
    /**
     * All arguments are ignored, and no event is ever accepted, whatever its writer or type.
     */
    override fun accept(writer: BatchWriter, event: Any?, eventType: EventType): Boolean = false
}
