package app.connection;

import app.buffer.BufferConstants;
import app.io.BinaryReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The socket of one connection (plain TCP, see stubs/README.md). A frame is the prefix marker, an
 * int32 little-endian length of the payload, then the payload, which starts with the packet kind.
 */
public final class ProtocolSession {
    /** Largest payload accepted; a longer length closes the connection. */
    public static final int MAX_PAYLOAD = 16 * 1024 * 1024;

    public final String name;
    public final Socket socket;
    private final DataInputStream input;
    private final OutputStream output;

    /** Opens the connection to host and port. name is the service the session belongs to. */
    public ProtocolSession(String name, String host, int port) throws IOException {
        this.name = name;
        this.socket = new Socket();
        this.socket.connect(new InetSocketAddress(host, port), 15000);
        this.socket.setTcpNoDelay(true);
        this.input = new DataInputStream(this.socket.getInputStream());
        this.output = this.socket.getOutputStream();
    }

    /** Writes bytes 0..length of one frame built by a RequestWriter. */
    public void write(byte[] frame, int length) throws IOException {
        synchronized (this.output) {
            this.output.write(frame, 0, length);
            this.output.flush();
        }
    }

    /**
     * Blocks for one frame. The reader is positioned at the packet kind and count is the payload
     * length. The end of the stream or a damaged prefix throws.
     */
    public BinaryReader readPacket() throws IOException {
        byte[] prefix = new byte[BufferConstants.prefixLength];
        this.input.readFully(prefix);
        for (int i = 0; i < BufferConstants.prefix.length; i++) {
            if (prefix[i] != BufferConstants.prefix[i]) {
                throw new IOException("bad frame marker");
            }
        }
        int length = ByteBuffer.wrap(prefix, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length < 4 || length > MAX_PAYLOAD) {
            throw new IOException("bad frame length = " + length);
        }
        byte[] payload = new byte[length];
        this.input.readFully(payload);
        BinaryReader reader = new BinaryReader(payload);
        reader.count = length;
        return reader;
    }

    public void close() {
        try {
            this.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
