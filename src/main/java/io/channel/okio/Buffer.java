package io.channel.okio;

/** A growable sequence of bytes held in a circular list of segments. */
public final class Buffer {

    Segment head;
    long size;

    public Buffer write(byte[] source) {
        int offset = 0;
        while (offset < source.length) {
            Segment tail = writableSegment();
            int toCopy = Math.min(source.length - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            tail.limit += toCopy;
            offset += toCopy;
        }
        size += source.length;
        return this;
    }

    /** Appends the bytes of byteString; a segmented one shares its arrays instead of copying them. */
    public Buffer write(ByteString byteString) {
        byteString.write(this);
        return this;
    }

    /** Returns an immutable view of this buffer's current bytes that shares its segments. */
    public ByteString snapshot() {
        if (size > Integer.MAX_VALUE) {
            throw new IllegalStateException("size > Integer.MAX_VALUE: " + size);
        }
        // A segmented string needs at least one segment.
        return size == 0 ? new ByteString(new byte[0]) : new SegmentedByteString(this, (int) size);
    }

    /** Returns a tail segment with room for at least one byte, appending one if needed. */
    private Segment writableSegment() {
        if (head == null) {
            head = new Segment();
            return head.next = head.prev = head;
        }
        Segment tail = head.prev;
        if (!tail.owner || tail.shared || tail.limit == Segment.SIZE) {
            tail = tail.push(new Segment());
        }
        return tail;
    }
}
