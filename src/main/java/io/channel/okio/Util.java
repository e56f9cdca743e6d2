package io.channel.okio;

final class Util {

    private Util() {
    }

    /**
     * Throws if [offset, offset + byteCount) does not lie within [0, size). The exception type
     * matches what a plain array access out of range throws.
     */
    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /** Callers check the ranges first. */
    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[aOffset + i] != b[bOffset + i]) return false;
        }
        return true;
    }
}
