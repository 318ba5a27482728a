/*
 * Holds the app's ActionHandler.
 */
package unnamed;

public final class ActionHandlers {
    public static final ActionHandler handler = new ActionHandler();
}
