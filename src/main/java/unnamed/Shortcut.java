/*
 * The launcher shortcuts that QuickActionActivity handles.
 */
package unnamed;

public enum Shortcut {
    TOGGLE;

    public static final ShortcutEntries entries = new ShortcutEntries(values());
}
