package app.reply;

import app.io.BinaryReader;

import java.util.Map;

/**
 * An order reply carried by current-notify category 5, and (built with a kind) the shared client
 * configuration map kept in instance.
 */
public final class OrderReply {
    public static OrderReply instance;

    public final int kind;
    /** The client configuration (ConfigKey to text) of the shared instance. */
    public Map values;

    public int orderNumber;
    public int result;
    public String message;

    public OrderReply() {
        this(0);
    }

    public OrderReply(int kind) {
        this.kind = kind;
    }

    /** Wire: i orderNumber, i result, s message. False when the record cannot be read. */
    public boolean read(BinaryReader reader) {
        try {
            this.orderNumber = reader.buffer.getInt();
            this.result = reader.buffer.getInt();
            this.message = reader.readString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
