/*
 * Base for messages with a fixed int type, display price and volume.
 */
package trade.order;

public abstract class TypedMessage {
    public final int type;

    public TypedMessage(int type) {
        this.type = type;
    }

    public abstract String getPriceDisp();

    public abstract int getVolume();
}
