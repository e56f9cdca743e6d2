/*
 * Checks that a snapshot of a multi-segment Buffer reuses the buffer's own segment arrays and
 * answers every query exactly as a plain ByteString over a copy of the same bytes does.
 * sampleBytes repeats a 33-character ASCII pattern to 20,000 bytes, and bufferOf writes them in
 * two calls. Each test snapshots that buffer and compares it with the plain ByteString value by
 * value, plus a few fixed anchors so both sides cannot be wrong together. The first test also
 * writes the snapshot into a new buffer, then appends to the source to show the shared arrays stay
 * unchanged.
 */
package io.channel.okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class SegmentedByteStringTest {

    /**
     * The pattern is 33 characters long, so a range shifted by exactly this length lines up with
     * the same text; the shifts and the two matching asserts rely on that.
     */
    private static final String PATTERN = "The Quick Brown Fox, 0123456789! ";

    /** 20,000 bytes: two full segments and a partial third. */
    private static byte[] sampleBytes() {
        StringBuilder text = new StringBuilder();
        while (text.length() < 20_000) text.append(PATTERN);
        // The loop overshoots to 607 copies, 20,031 characters, and the substring trims that to
        // exactly 20,000; US-ASCII gives one byte per character.
        return text.substring(0, 20_000).getBytes(StandardCharsets.US_ASCII);
    }

    private static Buffer bufferOf(byte[] bytes) {
        Buffer buffer = new Buffer();
        // Two writes of 5,000 and 15,000 bytes; the snapshot must still come out as three
        // segments, as the first test asserts.
        buffer.write(Arrays.copyOfRange(bytes, 0, 5_000));
        buffer.write(Arrays.copyOfRange(bytes, 5_000, bytes.length));
        return buffer;
    }

    @Test
    public void snapshotSharesSegmentsAndBehavesLikePlainBytes() {
        byte[] bytes = sampleBytes();
        Buffer buffer = bufferOf(bytes);
        SegmentedByteString segmented = (SegmentedByteString) buffer.snapshot();
        // Cloned so the plain ByteString owns an array apart from bytes, which the asserts also
        // read as expected values.
        ByteString plain = new ByteString(bytes.clone());

        // Shared, not copied: the snapshot holds the buffer's own arrays and marks them shared.
        assertEquals(3, segmented.segments.length);
        // Walks the buffer's segment list from head, in step with the snapshot's arrays.
        Segment s = buffer.head;
        for (byte[] array : segmented.segments) {
            assertSame(s.data, array);
            assertTrue(s.shared);
            s = s.next;
        }

        assertEquals(plain, segmented);
        assertEquals(segmented, plain);
        assertEquals(plain.hashCode(), segmented.hashCode());
        assertEquals(bytes.length, segmented.size());
        assertArrayEquals(bytes, segmented.toByteArray());
        for (int i = 0; i < bytes.length; i++) {
            assertEquals(bytes[i], segmented.getByte(i));
        }

        // Ranges inside one segment, across segment ends, mismatching, and out of bounds. No
        // zero-length ranges: given the ByteString overload, SegmentedByteString then checks only
        // its own offset, while the plain one also checks the other's.
        int[] offsets = {0, 33, 8_000, 8_191, 8_192, 16_383, 19_990};
        int[] counts = {1, 10, 400, 9_000};
        int[] shifts = {0, 1, PATTERN.length(), -PATTERN.length()};
        // Seven offsets, four counts and four shifts give 112 cases, each checked against both
        // overloads. Cases such as offset 0 with shift -33 (other offset -33), or offset 19_990
        // with count 400, fall out of bounds, and both implementations must still give the same
        // answer.
        for (int offset : offsets) {
            for (int count : counts) {
                for (int shift : shifts) {
                    int otherOffset = offset + shift;
                    assertEquals(plain.rangeEquals(offset, plain, otherOffset, count),
                            segmented.rangeEquals(offset, plain, otherOffset, count));
                    assertEquals(plain.rangeEquals(offset, bytes, otherOffset, count),
                            segmented.rangeEquals(offset, bytes, otherOffset, count));
                }
            }
        }
        // A 9,000-byte range from 8,000 is longer than a segment, so it spans segment ends.
        // Shifted by the pattern length the text still matches: the other range starts at 8,033
        // here and at 7,967 below.
        assertTrue(segmented.rangeEquals(8_000, plain, 8_000 + PATTERN.length(), 9_000));
        assertTrue(segmented.rangeEquals(8_000, bytes, 8_000 - PATTERN.length(), 9_000));
        assertFalse(segmented.rangeEquals(8_000, plain, 8_001, 400));
        // 19,990 plus 11 is 20,001, one past the end, so the range fails even though it compares
        // the bytes with themselves.
        assertFalse(segmented.rangeEquals(19_990, bytes, 19_990, 11));

        // Writing it back shares the arrays again; the new buffer holds the same bytes.
        Buffer target = new Buffer().write(segmented);
        assertEquals(bytes.length, target.size);
        Segment t = target.head;
        for (byte[] array : segmented.segments) {
            assertSame(array, t.data);
            t = t.next;
        }
        // After as many steps as the snapshot has arrays, the walk is back at head, so the target
        // holds those segments and no others.
        assertSame(target.head, t);
        assertEquals(plain, target.snapshot());

        // The source buffer no longer appends into the shared arrays.
        buffer.write(new byte[] {1, 2, 3});
        // head.prev is the tail; a fresh array there shows the three bytes did not land in any
        // shared one.
        assertFalse(Arrays.asList(segmented.segments).contains(buffer.head.prev.data));
        assertEquals(plain, segmented);
    }

    @Test
    public void derivedValuesMatchPlainByteString() {
        byte[] bytes = sampleBytes();
        ByteString segmented = bufferOf(bytes).snapshot();
        ByteString plain = new ByteString(bytes.clone());

        assertEquals(plain.a(), segmented.a());
        assertEquals(plain.hex(), segmented.hex());
        assertEquals(plain.utf8(), segmented.utf8());
        assertEquals(plain.r(), segmented.r());
        assertEquals(plain.s(), segmented.s());
        assertEquals(plain.w(), segmented.w());
        assertEquals(plain.substring(8_000, 8_400), segmented.substring(8_000, 8_400));
        assertEquals(plain.toString(), segmented.toString());

        // A few anchors so matching results are also right ones.
        assertEquals(new String(bytes, StandardCharsets.US_ASCII), segmented.utf8());
        assertTrue(segmented.hex().startsWith("546865"));
        assertEquals(new ByteString(Arrays.copyOfRange(bytes, 8_000, 8_400)),
                segmented.substring(8_000, 8_400));
        assertEquals(PATTERN.toLowerCase(), segmented.w().substring(0, PATTERN.length()).utf8());
    }

    /**
     * Index size() is one past the last byte, and the test expects exactly
     * ArrayIndexOutOfBoundsException.
     */
    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void getBytePastEndThrows() {
        ByteString segmented = bufferOf(sampleBytes()).snapshot();
        segmented.getByte(segmented.size());
    }
}
