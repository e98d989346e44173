/*
 * Row decoder: read consumes one row from the reader's buffer and fills the public fields in wire
 * order. It reads three strings, the side, three strings, the flags, two strings, three longs, two
 * ints and one string.
 */
package records;

import app.error.ProtocolMappers;
import app.io.BinaryReader;

/**
 * One order-history row, its columns in the order the history list shows them.
 */
public final class OrderHistoryRecord {
    public String text1;
    public String text2;
    public String text3;
    /** Side: 1 none, 2 buy, 3 sell. */
    public int side;
    public String text4;
    public String text5;
    public String text6;
    public int flags;
    public String text7;
    public String text8;
    public long stamp1;
    public long stamp2;
    public long stamp3;
    public int size1;
    public int size2;
    public String text9;

    /**
     * Returns false on any exception, for example buffer underflow. Fields read before the failure
     * keep their new values, and the buffer stays at the point where reading stopped.
     */
    public boolean read(BinaryReader reader) {
        try {
            text1 = reader.readString();
            text2 = reader.readString();
            text3 = reader.readString();
            // The raw int is mapped through ProtocolMappers.fromSideChar before it is stored.
            side = ProtocolMappers.fromSideChar(reader.buffer.getInt());
            text4 = reader.readString();
            text5 = reader.readString();
            text6 = reader.readString();
            flags = reader.buffer.getInt();
            text7 = reader.readString();
            text8 = reader.readString();
            stamp1 = reader.buffer.getLong();
            stamp2 = reader.buffer.getLong();
            stamp3 = reader.buffer.getLong();
            size1 = reader.buffer.getInt();
            size2 = reader.buffer.getInt();
            text9 = reader.readString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
