package io.channel.okio;

/**
 * The bytes data[pos, limit) of a Buffer. A buffer's segments form a circular doubly linked list
 * starting at Buffer.head.
 */
final class Segment {

    static final int SIZE = 8192;

    final byte[] data;
    int pos;
    int limit;
    /** data is also referenced elsewhere (a byte string or another segment); nobody writes into it. */
    boolean shared;
    /** This segment allocated data and may append to it, unless it is shared. */
    final boolean owner;
    Segment next;
    Segment prev;

    Segment() {
        this(new byte[SIZE], 0, 0, false, true);
    }

    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /** Inserts segment right after this one and returns it. */
    Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
