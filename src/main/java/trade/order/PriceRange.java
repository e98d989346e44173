/*
 * Plain holder for two int values, first and second.
 */
package trade.order;

public final class PriceRange {
    public int first;
    public int second;
}
