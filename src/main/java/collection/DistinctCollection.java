package collection;

import java.util.LinkedHashSet;

/**
 * Stand-in for the androidx.collection.ArraySet that NotificationCompatBuilder uses to merge two
 * lists without duplicates (a set that keeps the order of insertion).
 */
public final class DistinctCollection<E> extends LinkedHashSet<E> {
    public DistinctCollection(int capacity) {
        super(capacity);
    }
}
