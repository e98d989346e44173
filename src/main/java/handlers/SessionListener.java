package handlers;

/**
 * Marks a handler of current-notify records (an OrderListener) kept in the managers' handler lists.
 */
public interface SessionListener {
}
