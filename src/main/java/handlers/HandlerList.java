package handlers;

import java.util.ArrayList;

/**
 * The handlers (SessionListener) registered under one key of ConnectionManager.handlersByType.
 */
public final class HandlerList extends ArrayList {
}
