package app.session;

import java.util.ArrayList;

/**
 * Raw list. dispatchToListeners treats every element as a handlers.SessionListener and then as an
 * OrderListener.
 */
public final class ListenerList extends ArrayList {
}
