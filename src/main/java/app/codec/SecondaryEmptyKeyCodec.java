/*
 * Like the primary codec, a KeyCodecBase subclass whose only override supplies default bytes
 * through CodecUtil.
 */
package app.codec;

final class SecondaryEmptyKeyCodec extends KeyCodecBase {
    //region Constructors

    SecondaryEmptyKeyCodec(byte[] key) {
        // The key reference goes to KeyCodecBase as given; this class holds no fields.
        super(key);
    }

    //endregion

    //region Implementation

    @Override
    protected final byte[] getDefaultBytes() {
        return CodecUtil.toBytes("");
    }

    //endregion
}
