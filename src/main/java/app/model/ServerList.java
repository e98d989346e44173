package app.model;

import java.util.ArrayList;

/**
 * Raw list of the rows of a client-event report.
 */
public final class ServerList extends ArrayList {
    public ServerList(int capacity) {
        super(capacity);
    }
}
