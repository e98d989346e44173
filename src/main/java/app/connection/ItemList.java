/*
 * An ArrayList subtype that adds no members, giving a distinct raw list type.
 */
package app.connection;

import java.util.ArrayList;

public final class ItemList extends ArrayList {
}
