/*
 * Builds a read-only byte string over the segments of a Buffer, keeping references to each
 * segment's data array instead of joining the bytes into one array. The constructor walks the
 * buffer's segment chain twice, once to count segments and once to record them. A two-part index
 * array maps logical positions to those arrays, and each read method resolves positions through
 * it. Operations without a segment-aware version first join all bytes into a plain ByteString and
 * call the same method on that. Java serialization also writes the joined form.
 */
package io.channel.okio;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {

    /**
     * Holds one entry per buffer segment, in buffer order; arrays may be shared with segments
     * still in use by buffers.
     */
    final transient byte[][] segments;

    // First half: cumulative end offset of each segment; second half: start position of each segment in its array.
    final transient int[] directory;

    /**
     * Precondition for both loops: byteCount must not exceed buffer.size, or the walk would pass
     * the real data before the running offset reaches byteCount.
     */
    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Count the segments needed to cover byteCount bytes.
        int offset = 0;
        int segmentCount = 0;
        // A first pass is needed because the arrays below are sized by the segment count.
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos"); // Empty segment.
            }
            offset += (s.limit - s.pos);
            segmentCount++;
        }

        segments = new byte[segmentCount][];
        directory = new int[segmentCount * 2];
        offset = 0;
        segmentCount = 0;
        // Example: a first segment at pos 5 holding 3 bytes and a second at pos 0 holding 4 bytes,
        // with byteCount 6, give directory [3, 6, 5, 0].
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            segments[segmentCount] = s.data;
            offset += (s.limit - s.pos);
            // The last segment may hold more bytes than requested.
            if (offset > byteCount) offset = byteCount;
            directory[segmentCount] = offset;
            directory[segments.length + segmentCount] = s.pos;
            // Each source segment is marked shared because this object now keeps a reference to
            // its data array.
            s.shared = true;
            segmentCount++;
        }
    }

    /**
     * Finds the segment that holds a logical position by searching pos + 1 among the cumulative
     * end offsets. With ends [3, 6], pos 2 finds 3 at index 0, and pos 3 misses 4, so the
     * insertion point 1 is decoded from the negative result.
     */
    private int segment(int pos) {
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    /**
     * Copies every byte into one contiguous array. Each method that calls this pays a full copy
     * per call.
     */
    private ByteString toByteString() {
        return new ByteString(toByteArray());
    }

    /**
     * Java serialization writes a plain ByteString in place of this object, so the transient
     * segment fields are never serialized.
     */
    private Object writeReplace() {
        return toByteString();
    }

    @Override
    public String a() {
        return toByteString().a();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            return that.size() == size() && rangeEquals(0, that, 0, size());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A cached value of 0 is read as not yet computed. The loop gives the same 31-based
        // polynomial over the bytes in order as over one flat array, so equal contents hash alike.
        int result = hash;
        if (result != 0) return result;

        result = 1;
        int segmentEnd = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            byte[] segment = segments[s];
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            // Each segment supplies directory[s] minus the previous end bytes, starting at its
            // stored position.
            for (int i = segmentPos, limit = segmentPos + (nextSegmentOffset - segmentEnd); i < limit; i++) {
                result = 31 * result + segment[i];
            }
            segmentEnd = nextSegmentOffset;
        }
        hash = result;
        return result;
    }

    @Override
    public byte getByte(int pos) {
        // Bounds are checked against the total size, which is the last cumulative end.
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int segment = segment(pos);
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        // Example with directory [3, 6, 5, 0]: pos 4 is in segment 1, with offset 3 and start 0,
        // so it reads segments[1][1].
        return segments[segment][(pos - segmentOffset) + segmentPos];
    }

    @Override
    public String hex() {
        return toByteString().hex();
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > size() - byteCount) return false;

        int s = segment(offset);
        while (byteCount > 0) {
            int segmentOffset = (s == 0 ? 0 : directory[s - 1]);

            // Simplifies to directory[s] - offset, the bytes left in this segment from offset,
            // limited by what is still to compare. Only the first segment starts mid-way, and
            // later segments start at their own beginning.
            int segmentSize = Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);

            int segmentPos = directory[segments.length + s];
            // The other side compares against a slice of this segment's array, so no bytes are
            // joined.
            if (!other.rangeEquals(otherOffset, segments[s], (offset - segmentOffset) + segmentPos, segmentSize)) {
                return false;
            }

            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
            s++;
        }
        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Unlike the ByteString overload, this one checks the other array's bounds itself, because
        // Util.arrayRangeEquals receives raw offsets.
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }

        int s = segment(offset);
        while (byteCount > 0) {
            int segmentOffset = (s == 0 ? 0 : directory[s - 1]);

            int segmentSize = Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);

            int segmentPos = directory[segments.length + s];
            if (!Util.arrayRangeEquals(segments[s], (offset - segmentOffset) + segmentPos, other, otherOffset,
                    segmentSize)) {
                return false;
            }

            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
            s++;
        }
        return true;
    }

    @Override
    public ByteString r() {
        return toByteString().r();
    }

    @Override
    public ByteString s() {
        return toByteString().s();
    }

    @Override
    public int size() {
        return directory[segments.length - 1];
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public ByteString w() {
        return toByteString().w();
    }

    @Override
    public byte[] toByteArray() {
        byte[] result = new byte[directory[segments.length - 1]];
        int segmentEnd = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            System.arraycopy(segments[s], segmentPos, result, segmentEnd, nextSegmentOffset - segmentEnd);
            segmentEnd = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public String utf8() {
        return toByteString().utf8();
    }

    @Override
    void write(Buffer buffer) {
        int offset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int pos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];

            Segment segment = new Segment(segments[s], pos, pos + (nextSegmentOffset - offset), true, false);
            if (buffer.head == null) {
                buffer.head = segment.next = segment.prev = segment;
            } else {
                buffer.head.prev.push(segment);
            }
            offset = nextSegmentOffset;
        }
        // offset ends at the last cumulative end, so the size grows by exactly this string's
        // length.
        buffer.size += offset;
    }
}
