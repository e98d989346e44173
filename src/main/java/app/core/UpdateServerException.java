package app.core;

import app.net.StackTraceException;

/** A server-side update/reply failure with its error code. */
public class UpdateServerException extends StackTraceException {
    public final int code;

    public UpdateServerException(String message, int code) {
        super(message);
        this.code = code;
    }
}
