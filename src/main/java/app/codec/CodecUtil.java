package app.codec;

import java.nio.charset.StandardCharsets;

final class CodecUtil {
    private CodecUtil() {
    }

    /** The UTF-8 bytes of the text. */
    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
