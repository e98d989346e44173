package app.session;

/**
 * Used as the map key for listeners that receive parsed order replies.
 */
public interface LoginSession extends SessionSubscriber {
}
