package app.connection;

import app.io.BinaryReader;

/**
 * Receives what a BaseConnection reads, its handshake watchdog and its end.
 */
public interface ConnectionListener {
    /** One frame read after the handshake, positioned at the packet kind. */
    void onPacket(BinaryReader packet);

    /** The handshake watchdog set by startTimeout has expired. */
    void onTimeout(BaseConnection connection);

    /** The connection has ended; error is null after a requested stop. */
    void onClosed(BaseConnection connection, Exception error);
}
