package app.core;

import app.net.StackTraceException;

/** An int that maps to no constant of an (unboxed) enum; keeps the value. */
public class EnumFromIntException extends StackTraceException {
    public final int value;

    public EnumFromIntException(String message, int value) {
        super(message);
        this.value = value;
    }
}
