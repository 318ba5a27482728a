/*
 * The job of a scope: once cancelled, the scope launches nothing more.
 */
package unnamed;

public final class TileScopeJob implements Cancellable {
    public volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }
}
