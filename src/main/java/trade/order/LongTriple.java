package trade.order;

// container for three long values
public final class LongTriple {
    /**
     * All three fields are public and mutable, so callers own their consistency.
     */
    public long first;
    public long second;
    public long third;
}
