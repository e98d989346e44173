/*
 * Callback that takes a class and two untyped objects, whose meaning is left to implementers.
 */
package app.connection;

public interface EventListener {
    void onEvent(Class cls, Object first, Object second);
}
