/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * The simulated market of one instrument: last trade, the day's open/high/low/volume, five price levels a side, and the
 * trade history (seeded with 20 days of trades every 5 minutes ending at the instrument's basePrice, then every trade the
 * market or an order makes). Quote blocks and candles are computed from this state.
 */
package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Market {
    static final int LEVELS = 5;
    private static final long SEED_SPAN = 20L * 86_400;
    private static final long SEED_STEP = 300;

    /** One trade of the history. */
    static final class Trade {
        final long epoch;
        final BigDecimal price;
        final int qty;

        Trade(long epoch, BigDecimal price, int qty) {
            this.epoch = epoch;
            this.price = price;
            this.qty = qty;
        }
    }

    final Instrument inst;
    final BigDecimal tick;
    final int decimals;
    private final Random random;

    BigDecimal price;
    BigDecimal prevClose;
    BigDecimal open;
    BigDecimal high;
    BigDecimal low;
    long volume;
    long amount;
    int lastQty;
    char lastSide = '+';
    long lastEpoch;
    final BigDecimal[] askPrice = new BigDecimal[LEVELS];
    final BigDecimal[] bidPrice = new BigDecimal[LEVELS];
    final int[] askQty = new int[LEVELS];
    final int[] bidQty = new int[LEVELS];
    final int[] askCount = new int[LEVELS];
    final int[] bidCount = new int[LEVELS];
    final List<Trade> history = new ArrayList<>();

    Market(Instrument inst, long now) {
        this.inst = inst;
        this.tick = inst.hogaUnit.isEmpty() ? BigDecimal.ONE : new BigDecimal(inst.hogaUnit);
        this.decimals = inst.dotPos;
        this.random = new Random(inst.codeId * 7919L + 17);
        BigDecimal base = inst.basePrice.isEmpty() ? tick.multiply(BigDecimal.valueOf(1000)) : new BigDecimal(inst.basePrice);
        // The walk is made backwards from the base price, so the history ends there.
        int n = (int) (SEED_SPAN / SEED_STEP);
        BigDecimal[] walk = new BigDecimal[n];
        BigDecimal p = base;
        for (int k = n - 1; k >= 0; k--) {
            walk[k] = p;
            p = floor(p.subtract(tick.multiply(BigDecimal.valueOf(random.nextInt(5) - 2))));
        }
        long start = now - SEED_SPAN;
        for (int k = 0; k < n; k++) {
            history.add(new Trade(start + k * SEED_STEP, walk[k], 1 + random.nextInt(20)));
        }
        long dayStart = LocalDate.ofInstant(Instant.ofEpochSecond(now), ClientSession.ZONE).atStartOfDay(ClientSession.ZONE)
                .toEpochSecond();
        prevClose = null;
        for (Trade t : history) {
            if (t.epoch < dayStart) {
                prevClose = t.price;
            } else {
                dayTrade(t);
            }
        }
        if (prevClose == null) {
            prevClose = walk[0];
        }
        if (open == null) {
            open = high = low = price = base;
        }
        Trade last = history.get(history.size() - 1);
        price = last.price;
        lastQty = last.qty;
        lastEpoch = last.epoch;
        rebuildBook();
    }

    private BigDecimal floor(BigDecimal p) {
        return p.compareTo(tick) < 0 ? tick : p;
    }

    private void dayTrade(Trade t) {
        if (open == null) {
            open = high = low = t.price;
        }
        high = high.max(t.price);
        low = low.min(t.price);
        volume += t.qty;
        amount += t.price.multiply(BigDecimal.valueOf(t.qty)).longValue();
        price = t.price;
    }

    /** The levels around the last price: asks from one tick above, bids from the last price down. */
    private void rebuildBook() {
        for (int k = 0; k < LEVELS; k++) {
            askPrice[k] = price.add(tick.multiply(BigDecimal.valueOf(k + 1)));
            BigDecimal bid = price.subtract(tick.multiply(BigDecimal.valueOf(k)));
            bidPrice[k] = bid.signum() > 0 ? bid : tick;
            askQty[k] = 1 + random.nextInt(50);
            bidQty[k] = 1 + random.nextInt(50);
            askCount[k] = 1 + random.nextInt(askQty[k]);
            bidCount[k] = 1 + random.nextInt(bidQty[k]);
        }
    }

    /** One trade at price: recorded in the history, the day's figures and the book follow it. */
    Trade trade(BigDecimal at, int qty, char side, long epoch) {
        Trade t = new Trade(epoch, at, qty);
        history.add(t);
        dayTrade(t);
        lastQty = qty;
        lastSide = side;
        lastEpoch = epoch;
        rebuildBook();
        return t;
    }

    /** The market moves by itself: a trade up to two ticks away from the last price. */
    Trade step(long epoch) {
        int move = random.nextInt(5) - 2;
        BigDecimal at = floor(price.add(tick.multiply(BigDecimal.valueOf(move))));
        char side = move > 0 ? '+' : move < 0 ? '-' : (random.nextBoolean() ? '+' : '-');
        return trade(at, 1 + random.nextInt(10), side, epoch);
    }

    /** The price a market order of that side gets: the best ask for a buy, the best bid for a sell. */
    BigDecimal bestFor(boolean buy) {
        return buy ? askPrice[0] : bidPrice[0];
    }

    String text(BigDecimal v) {
        return v.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    BigDecimal change() {
        return price.subtract(prevClose);
    }

    /** '1' upper limit, '2' rise, '3' flat, '4' lower limit, '5' fall. */
    char sign() {
        int c = change().signum();
        return c > 0 ? '2' : c < 0 ? '5' : '3';
    }

    String rate() {
        if (prevClose.signum() == 0) {
            return "0.00";
        }
        return change().multiply(BigDecimal.valueOf(100)).divide(prevClose, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The values of every quote block field, by the field names of stubs/quotefields.txt. */
    Map<String, String> fields() {
        Map<String, String> m = new HashMap<>();
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochSecond(lastEpoch), ClientSession.ZONE);
        String time = t.format(DateTimeFormatter.ofPattern("HHmmss"));
        String date = t.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String expiry = inst.expiry.isEmpty() ? String.valueOf(inst.dateLiquidation) : inst.expiry;
        for (String k : new String[] {"RcvTm", "kortm", "trdtm", "chetime", "chetime1", "hotime", "hotime1", "time", "stimeqrt"}) {
            m.put(k, time);
        }
        m.put("ovsdate", date);
        m.put("kordate", date);
        m.put("MtrtDt", expiry);
        m.put("lastmonth", expiry);
        for (String k : new String[] {"TrdP", "curpr", "price"}) {
            m.put(k, text(price));
        }
        for (String k : new String[] {"TrdQ", "trdq", "cvolume"}) {
            m.put(k, String.valueOf(lastQty));
        }
        for (String k : new String[] {"TotQ", "totq", "volume"}) {
            m.put(k, String.valueOf(volume));
        }
        m.put("TrdAmt", String.valueOf(price.multiply(BigDecimal.valueOf(lastQty)).longValue()));
        m.put("TotAmt", String.valueOf(amount));
        m.put("value", String.valueOf(amount));
        m.put("OpenP", text(open));
        m.put("open", text(open));
        m.put("HighP", text(high));
        m.put("high", text(high));
        m.put("LowP", text(low));
        m.put("low", text(low));
        m.put("CloseP", text(prevClose));
        m.put("jnilclose", text(prevClose));
        for (String k : new String[] {"YdiffP", "ydiffpr", "change"}) {
            m.put(k, text(change()));
        }
        String sign = String.valueOf(sign());
        for (String k : new String[] {"YdiffSign", "ydiffSign", "sign"}) {
            m.put(k, sign);
        }
        m.put("Cgubun", String.valueOf(lastSide));
        m.put("cgubun", String.valueOf(lastSide));
        for (String k : new String[] {"Diff", "diff", "drate", "chgrate"}) {
            m.put(k, rate());
        }
        BigDecimal limit = prevClose.multiply(new BigDecimal("0.3"));
        m.put("uplmtprice", text(prevClose.add(limit)));
        m.put("dnlmtprice", text(prevClose.subtract(limit).max(tick)));
        m.put("hname", inst.name);
        m.put("symbolname", inst.name);
        for (String k : new String[] {"symbol", "shcode", "futcode", "optcode"}) {
            m.put(k, inst.code);
        }
        int totAskQty = 0;
        int totBidQty = 0;
        int totAskCount = 0;
        int totBidCount = 0;
        for (int k = 0; k < LEVELS; k++) {
            int n = k + 1;
            m.put("offerho" + n, text(askPrice[k]));
            m.put("bidho" + n, text(bidPrice[k]));
            m.put("offerrem" + n, String.valueOf(askQty[k]));
            m.put("bidrem" + n, String.valueOf(bidQty[k]));
            m.put("offercnt" + n, String.valueOf(askCount[k]));
            m.put("bidcnt" + n, String.valueOf(bidCount[k]));
            m.put("offerno" + n, String.valueOf(askCount[k]));
            m.put("bidno" + n, String.valueOf(bidCount[k]));
            m.put("dcnt" + n, String.valueOf(askCount[k]));
            m.put("scnt" + n, String.valueOf(bidCount[k]));
            totAskQty += askQty[k];
            totBidQty += bidQty[k];
            totAskCount += askCount[k];
            totBidCount += bidCount[k];
        }
        for (String k : new String[] {"totofferrem", "dvol", "offer"}) {
            m.put(k, String.valueOf(totAskQty));
        }
        for (String k : new String[] {"totbidrem", "svol", "bid"}) {
            m.put(k, String.valueOf(totBidQty));
        }
        for (String k : new String[] {"totoffercnt", "toffernum", "offercnt"}) {
            m.put(k, String.valueOf(totAskCount));
        }
        for (String k : new String[] {"totbidcnt", "tbidnum", "bidcnt"}) {
            m.put(k, String.valueOf(totBidCount));
        }
        m.put("danhochk", "0");
        m.put("alloc_gubun", "0");
        return m;
    }

    /**
     * Decoder kind of a subscription (the client picks its decoder the same way): market 4 (foreign futures) 0; market 2
     * with type 2 (day) 1, with type 4 (night) 2; market 3 (options) 3.
     */
    int kind(int type) {
        if (inst.market == 4) {
            return 0;
        }
        if (inst.market == 3) {
            return 3;
        }
        return type == 4 ? 2 : 1;
    }

    /** One candle: bucket start (epoch seconds), open, high, low, close, volume. */
    static final class Candle {
        long epoch;
        BigDecimal open;
        BigDecimal high;
        BigDecimal low;
        BigDecimal close;
        long volume;
    }

    /**
     * Candles of the history: buckets of minutes (Asia/Seoul clock) or of days (minutes = 0), the newest at or before
     * end (epoch seconds; Long.MAX_VALUE for the latest), at most count, oldest first.
     */
    List<Candle> candles(int minutes, int count, long end) {
        long offset = ClientSession.ZONE.getRules().getOffset(Instant.ofEpochSecond(lastEpoch)).getTotalSeconds();
        long width = minutes > 0 ? minutes * 60L : 86_400L;
        List<Candle> out = new ArrayList<>();
        Candle c = null;
        for (int k = history.size() - 1; k >= 0 && out.size() <= count; k--) {
            Trade t = history.get(k);
            long start = Math.floorDiv(t.epoch + offset, width) * width - offset;
            if (start > end) {
                continue;
            }
            if (c == null || c.epoch != start) {
                if (out.size() == count) {
                    break;
                }
                c = new Candle();
                c.epoch = start;
                c.close = t.price;
                c.high = t.price;
                c.low = t.price;
                out.add(0, c);
            }
            c.open = t.price;
            c.high = c.high.max(t.price);
            c.low = c.low.min(t.price);
            c.volume += t.qty;
        }
        return out;
    }
}
