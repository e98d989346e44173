/*
 * Marker interface used as the listenersByType key for category-5 order replies.
 */
package app.session;

import handlers.SessionListener;

public interface OrderReplyListener extends SessionListener {
}
