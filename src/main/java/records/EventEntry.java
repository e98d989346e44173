package records;

/**
 * One result row of a client event: id, the index entered and the entry time.
 */
public final class EventEntry {
    public String userId;
    public String value;
    public String time;
}
