/*
 * Pairs event bytes with metadata bytes, and metadata defaults to one shared empty array.
 * Equality, hashing and printing all work on array contents, because arrays otherwise compare by
 * identity.
 */
package app.storage.batch

/**
 * Class containing data and its metadata.
 */
class RawBatchEvent(val data: ByteArray, val metadata: ByteArray = EMPTY_BYTES) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance never equals a RawBatchEvent.
        if (javaClass != other?.javaClass) return false

        other as RawBatchEvent

        if (!data.contentEquals(other.data)) return false
        if (!metadata.contentEquals(other.metadata)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + metadata.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "RawBatchEvent(data=${data.contentToString()}, metadata=${metadata.contentToString()})"
    }

    private companion object {
        private val EMPTY_BYTES = ByteArray(0)
    }
}
