package app.connection;

/**
 * Marks the screen that a connection manager reports connection errors to.
 */
public interface ActivityHolder {
}
