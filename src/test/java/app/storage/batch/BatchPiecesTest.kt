/*
 * Checks plain values of the batch storage pieces without Android. It covers the default
 * FeatureStorageConfiguration, a no-op filter that refuses every event, and RawBatchEvent equality
 * by array content.
 */
package app.storage.batch

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class BatchPiecesTest {
    @Test
    fun defaultConfiguration() {
        assertEquals(
            FeatureStorageConfiguration(524_288L, 500, 4_194_304L, 64_800_000L),
            FeatureStorageConfiguration.DEFAULT
        )
    }

    @Test
    fun noOpEventFilterAcceptsNoEvent() {
        val writer = object : BatchWriter {}
        // Refuses both a named event and a null one.
        assertFalse(NoOpEventFilter().accept(writer, "event", EventType.DEFAULT))
        assertFalse(NoOpEventFilter().accept(writer, null, EventType.DEFAULT))
    }

    @Test
    fun rawBatchEventsAreEqualByContent() {
        val event = RawBatchEvent(byteArrayOf(1, 2), byteArrayOf(9))
        assertEquals(RawBatchEvent(byteArrayOf(1, 2), byteArrayOf(9)), event)
        // hashCode follows the same content rule as equals.
        assertEquals(RawBatchEvent(byteArrayOf(1, 2), byteArrayOf(9)).hashCode(), event.hashCode())
        // Leaving out the second array is the same as passing an empty one.
        assertEquals(RawBatchEvent(byteArrayOf(1, 2)), RawBatchEvent(byteArrayOf(1, 2), ByteArray(0)))
        assertNotEquals(RawBatchEvent(byteArrayOf(1, 2)), event)
        // One changed byte breaks equality.
        assertNotEquals(RawBatchEvent(byteArrayOf(1, 3), byteArrayOf(9)), event)
    }
}
