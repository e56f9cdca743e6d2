/*
 * Checks that both empty key codecs give an empty array as their default bytes, even when built
 * with a non-empty key.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class KeyCodecTest {
    @Test
    public void bothEmptyKeyCodecsGiveEmptyDefaultBytes() {
        byte[] key = {1, 2, 3};
        assertArrayEquals(new byte[0], new PrimaryEmptyKeyCodec(key).getDefaultBytes());
        assertArrayEquals(new byte[0], new SecondaryEmptyKeyCodec(key).getDefaultBytes());
    }
}
