/*
 * Specializes KeyCodecBase only by supplying its default bytes, converted from a string literal
 * through CodecUtil.
 */
package app.codec;

final class PrimaryEmptyKeyCodec extends KeyCodecBase {
    //region Constructors

    PrimaryEmptyKeyCodec(byte[] key) {
        super(key);
    }

    //endregion

    //region Implementation

    @Override
    protected final byte[] getDefaultBytes() {
        // Converted on every call; no field caches the result.
        return CodecUtil.toBytes("");
    }

    //endregion
}
