package io.channel.okio;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable sequence of bytes.
 *
 * <p>The one-letter methods keep names given by an obfuscator; their original names could not be
 * told apart from the callers, so their behaviour is the most likely one, as noted on each.
 */
public class ByteString implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /** Owned by this instance and never modified. Null in SegmentedByteString. */
    final byte[] data;

    /** Cached hashCode(); 0 means not computed yet. */
    transient int hash;

    /** Takes data without copying it; callers must not modify it afterwards. */
    ByteString(byte[] data) {
        this.data = data;
    }

    /**
     * Base64 text of the bytes (standard alphabet, padded). The name is unconfirmed: the callers
     * place it first in order among these methods, before {@link #hex()}, which fits a Base64
     * encoding but does not say whether it used the standard or the URL-safe alphabet.
     */
    public String a() {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Lowercase hexadecimal text of the bytes, two digits a byte. */
    public String hex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    /** The bytes decoded as UTF-8. */
    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * MD5 digest of the bytes. The name is unconfirmed: the callers only show a digest-like
     * ByteString method ordered between {@link #hex()} and {@link #s()}; MD5 is the earliest
     * name that fits that order.
     */
    public ByteString r() {
        return digest("MD5");
    }

    /**
     * SHA-1 digest of the bytes. The name is unconfirmed: the callers only show a digest-like
     * ByteString method ordered right after {@link #r()} and before {@link #substring(int, int)}.
     */
    public ByteString s() {
        return digest("SHA-1");
    }

    /**
     * The bytes with ASCII 'A' to 'Z' mapped to lowercase. The name is unconfirmed: the callers
     * only show a ByteString method ordered right after {@link #substring(int, int)} and before
     * {@link #utf8()}, which fits a lowercase or an uppercase mapping; lowercase is the earlier.
     */
    public ByteString w() {
        byte[] result = data.clone();
        for (int i = 0; i < result.length; i++) {
            byte b = result[i];
            if (b >= 'A' && b <= 'Z') result[i] = (byte) (b + ('a' - 'A'));
        }
        return new ByteString(result);
    }

    /** Bytes from beginIndex (inclusive) to endIndex (exclusive). */
    public ByteString substring(int beginIndex, int endIndex) {
        Util.checkOffsetAndCount(data.length, beginIndex, (long) endIndex - beginIndex);
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    /** Returns a copy of the bytes. */
    public byte[] toByteArray() {
        return data.clone();
    }

    /** Appends these bytes to buffer. */
    void write(Buffer buffer) {
        buffer.write(data);
    }

    /** Returns false, instead of throwing, if either range is out of bounds. */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    /** Returns false, instead of throwing, if either range is out of bounds. */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ByteString)) return false;
        ByteString that = (ByteString) o;
        return that.size() == data.length && that.rangeEquals(0, data, 0, data.length);
    }

    /** Same as Arrays.hashCode over the bytes, whatever the representation. */
    @Override
    public int hashCode() {
        int result = hash;
        if (result != 0) return result;
        return hash = Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "[size=" + data.length + " hex=" + hex() + "]";
    }

    private ByteString digest(String algorithm) {
        try {
            return new ByteString(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1.
            throw new AssertionError(e);
        }
    }
}
