package app.protocol;

import app.net.StackTraceException;

/**
 * A reply that breaks the handshake. messageId is the id of the request it answered.
 */
public final class ProtocolException extends StackTraceException {
    public final int messageId;

    public ProtocolException(String message, int messageId) {
        super("ProtocolException occur! ["
                + StackTraceException.describeElement(Thread.currentThread().getStackTrace()[3])
                + "], message id = " + messageId + ", " + message);
        this.messageId = messageId;
    }
}
