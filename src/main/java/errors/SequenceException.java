package errors;

/**
 * The server sent a message out of the expected order during the login handshake.
 */
public class SequenceException extends Exception {
    public SequenceException(String message) {
        super(message);
    }
}
