/*
 * Process-wide single instance holding one list, created when the class loads; every user shares
 * the list and may replace it.
 */
package app.trade.decor;

import java.util.ArrayList;

public final class SharedListHolder {
    public static final SharedListHolder instance;
    public ArrayList items;
    static {
        SharedListHolder sharedListHolder = new SharedListHolder();
        sharedListHolder.items = new ArrayList<>();
        instance = sharedListHolder;
    }
}
