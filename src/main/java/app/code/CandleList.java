package app.code;

import java.util.ArrayList;

/**
 * A list that carries metadata fields. List operations neither read nor update them.
 * For a candle reply, group is the instrument, timestamp the query id, startIndex the period type, endIndex the
 * period count, and label and description the date and time of the query.
 */
public final class CandleList extends ArrayList {

    public String label;
    public String description;
    public long timestamp;
    public int startIndex;
    public int endIndex;
    public CodeEntry group;
}
