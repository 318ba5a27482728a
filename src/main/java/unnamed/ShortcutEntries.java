/*
 * All Shortcut entries, in declaration order.
 */
package unnamed;

public final class ShortcutEntries {
    final Shortcut[] values;

    ShortcutEntries(Shortcut[] values) {
        this.values = values;
    }
}
