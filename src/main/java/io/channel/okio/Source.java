/*
 * Supplier of bytes that are read into a Buffer, with a per-source timeout.
 */
package io.channel.okio;

import java.io.Closeable;

public interface Source extends Closeable {

    long read(Buffer sink, long byteCount);

    Timeout timeout();

    @Override
    void close();
}
