package app.sync;

/** Owner of the lock MessageDispatcher kind 0 synchronizes on. */
public final class LockHolder {
    public final Object lock = new Object();
}
