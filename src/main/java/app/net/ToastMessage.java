/*
 * Plain data filled by AppUtils.showToastMessage and sent as a handler message's object.
 */
package app.net;

public final class ToastMessage {
    public boolean force;
    public boolean immediate;
    public String text;
    public int type;
}
