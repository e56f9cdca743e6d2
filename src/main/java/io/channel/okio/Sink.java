/*
 * Destination for bytes written out of a Buffer, with flush, close and a per-sink timeout.
 */
package io.channel.okio;

import java.io.Closeable;
import java.io.Flushable;
import java.net.ProtocolException;

public interface Sink extends Closeable, Flushable {

    void write(Buffer source, long byteCount);

    @Override
    void flush();

    Timeout timeout();

    @Override
    void close() throws ProtocolException;
}
