package quote;

import app.code.PriceLadder;
import app.code.Quote;

/**
 * Market data of one instrument: the order book and the price.
 */
public abstract class PriceData {
    public PriceLadder orderBook;
    public Quote quote;
}
