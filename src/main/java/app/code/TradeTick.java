package app.code;

/**
 * Plain holder. The strings stay null and count stays 0 until assigned.
 * One trade of the latest-trades list: name holds its price, code its time, korName its volume and count its colour state.
 */
public final class TradeTick {
    public String name;
    public String code;
    public String korName;
    public int count;
}
