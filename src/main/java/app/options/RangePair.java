/*
 * A mutable pair of ints, both starting at zero.
 */
package app.options;

public final class RangePair {
    public int first;
    public int second;

    /**
     * コンストラクター
     */
    public RangePair() {
        super();
        this.first = 0;
        this.second = 0;
    }
}
