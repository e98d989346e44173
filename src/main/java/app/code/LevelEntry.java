/*
 * One price level of a PriceLadder side, with its price, quantity and count kept as text.
 */
package app.code;

public final class LevelEntry {
    public String price;
    public String quantity;
    public String count;
}
