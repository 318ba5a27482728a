/*
 * Iterates over the Shortcut entries in declaration order.
 */
package unnamed;

import java.util.Iterator;

public final class ShortcutIterator implements Iterator<Shortcut> {
    private final ShortcutEntries entries;
    /**
     * Starts at 0 and only grows.
     */
    private int index;

    public ShortcutIterator(ShortcutEntries entries, byte flags) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return index < entries.values.length;
    }

    @Override
    public Shortcut next() {
        // Returns the entry at index and then advances: with one entry, TOGGLE comes first and
        // hasNext() is false afterwards.
        return entries.values[index++];
    }
}
