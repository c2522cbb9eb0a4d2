package com.bririren.framework;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A block's pending inserts, updates, removes and locks, keyed by row index. Row indexes cover the
 * file rows plus the inserted rows, so an insert shifts every entry at or after its index by one.
 */
class BlockModificationBuffer {

    private final TreeMap<Integer, Object> inserted = new TreeMap<>();
    private final TreeMap<Integer, Object> updated = new TreeMap<>();
    private final TreeMap<Integer, Object> removed = new TreeMap<>();
    private final TreeMap<Integer, Object> locked = new TreeMap<>();
    private final TreeMap<Integer, Set<String>> updatedFields = new TreeMap<>();
    private boolean enabled = false;

    BlockModificationBuffer() {
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Locks count too, so that a block holding only locks still releases them.
     */
    boolean isEmpty() {
        return inserted.isEmpty() && updated.isEmpty() && removed.isEmpty() && locked.isEmpty();
    }

    /**
     * The rows added to the file rows.
     */
    int getExtendedSize() {
        return inserted.size();
    }

    boolean isInserted(int index) {
        return inserted.containsKey(index);
    }

    boolean isUpdated(int index) {
        return updated.containsKey(index);
    }

    boolean isUpdatedField(int index, String fieldName) {
        final Set<String> fieldNames = updatedFields.get(index);
        return fieldNames != null && fieldNames.contains(fieldName);
    }

    boolean isRemoved(int index) {
        return removed.containsKey(index);
    }

    boolean isLocked(int index) {
        return locked.containsKey(index);
    }

    Object getInserted(int index) {
        return inserted.get(index);
    }

    Object getUpdated(int index) {
        return updated.get(index);
    }

    void logInsert(int index, Object object) {
        shift(inserted, index);
        shift(updated, index);
        shift(removed, index);
        shift(locked, index);
        shift(updatedFields, index);
        inserted.put(index, object);
    }

    /**
     * An inserted row stays an insert holding the updated object; only its field is marked.
     */
    void logUpdate(int index, Object object, String fieldName) {
        if (inserted.containsKey(index)) {
            inserted.put(index, object);
        } else {
            updated.put(index, object);
        }
        Set<String> fieldNames = updatedFields.get(index);
        if (fieldNames == null) {
            fieldNames = new HashSet<>();
            updatedFields.put(index, fieldNames);
        }
        fieldNames.add(fieldName);
    }

    void logRemove(int index, Object object) {
        removed.put(index, object);
    }

    void logLock(int index, Object object) {
        locked.put(index, object);
    }

    /**
     * Inserted rows that were removed again are left out.
     */
    Object[] getAllInserted() {
        return valuesNotIn(inserted, removed);
    }

    /**
     * Updated rows that were removed are left out: they are removed.
     */
    Object[] getAllUpdated() {
        return valuesNotIn(updated, removed);
    }

    /**
     * Inserted rows are not in the store, so removing them removes nothing there.
     */
    Object[] getAllRemoved() {
        return valuesNotIn(removed, inserted);
    }

    Object[] getAllLocked() {
        return locked.values().toArray();
    }

    /**
     * The row of an inserted or updated object, found by identity; -1 when it is neither.
     */
    int indexOf(Object object) {
        for (Map.Entry<Integer, Object> entry : inserted.entrySet()) {
            if (entry.getValue() == object) {
                return entry.getKey();
            }
        }
        for (Map.Entry<Integer, Object> entry : updated.entrySet()) {
            if (entry.getValue() == object) {
                return entry.getKey();
            }
        }
        return -1;
    }

    void clear() {
        inserted.clear();
        updated.clear();
        removed.clear();
        locked.clear();
        updatedFields.clear();
    }

    private static Object[] valuesNotIn(TreeMap<Integer, Object> entries, TreeMap<Integer, Object> excluded) {
        final List<Object> values = new ArrayList<>();
        for (Map.Entry<Integer, Object> entry : entries.entrySet()) {
            if (!excluded.containsKey(entry.getKey())) {
                values.add(entry.getValue());
            }
        }
        return values.toArray();
    }

    private static <V> void shift(TreeMap<Integer, V> entries, int fromIndex) {
        // last first, so no entry overwrites the next one
        for (Integer index : new ArrayList<>(entries.tailMap(fromIndex, true).descendingKeySet())) {
            entries.put(index + 1, entries.remove(index));
        }
    }
}
