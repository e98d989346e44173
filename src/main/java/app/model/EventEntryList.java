package app.model;

import java.util.ArrayList;

/**
 * Raw list of the rows of a client-event report.
 */
public final class EventEntryList extends ArrayList {
    public EventEntryList(int capacity) {
        super(capacity);
    }
}
