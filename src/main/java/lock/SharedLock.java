package lock;

/**
 * A lock object; id tells the instances apart.
 */
public final class SharedLock {
    public final int id;

    public SharedLock(int id) {
        this.id = id;
    }
}
