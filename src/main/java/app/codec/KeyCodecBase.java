package app.codec;

/** Base of the key codecs: holds the key bytes; each variant gives its default bytes. */
abstract class KeyCodecBase {
    protected final byte[] key;

    KeyCodecBase(byte[] key) {
        this.key = key;
    }

    protected abstract byte[] getDefaultBytes();
}
