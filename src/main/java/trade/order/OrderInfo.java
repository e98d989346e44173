/*
 * Plain field holder for one order's symbol, name, number and types.
 */
package trade.order;

import app.code.StockCode;

public final class OrderInfo {
    public StockCode symbolInfo;
    public String codeName;
    public int orderNum;
    public int marketType;
    public int positionType;
}
