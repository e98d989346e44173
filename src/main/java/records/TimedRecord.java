package records;

import app.io.BinaryReader;

/**
 * One day of the profit list: date text, buy, sell and profit amounts.
 */
public final class TimedRecord {
    public String date;
    public long bought;
    public long sold;
    public long profit;

    /** Wire: s date, l buy, l sell, l profit (format 0, the only one sent). */
    public boolean read(int format, BinaryReader reader) {
        try {
            date = reader.readString();
            bought = reader.buffer.getLong();
            sold = reader.buffer.getLong();
            profit = reader.buffer.getLong();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
