/*
 * The answer of a suspending step that is done.
 */
package unnamed;

public enum UnitValue {
    INSTANCE
}
