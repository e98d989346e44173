package records;

import app.io.BinaryReader;

/**
 * One day of the profit list: date text, buy, sell and profit amounts.
 */
public final class TimedRecord {
    public String formattedTime;
    public long low;
    public long mid;
    public long high;

    /** Wire: s date, l buy, l sell, l profit (format 0, the only one sent). */
    public boolean read(int format, BinaryReader reader) {
        try {
            formattedTime = reader.readString();
            low = reader.buffer.getLong();
            mid = reader.buffer.getLong();
            high = reader.buffer.getLong();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
