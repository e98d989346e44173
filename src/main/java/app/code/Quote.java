package app.code;

/**
 * Price of the selected instrument as the quote blocks deliver it. Every value is text: prices carry
 * exactly the instrument's number of decimals, sign is the sign code '1' (upper limit) to '5' (fall).
 */
public final class Quote {
    public String date;
    public String time;
    public String sign;
    public String tradeType;
    public String change;
    public String changeRate;
    public String price;
    public String prevClose;
    public String open;
    public String high;
    public String low;
    public String tradeVolume;
    public String upperLimit;
    public String lowerLimit;
}
