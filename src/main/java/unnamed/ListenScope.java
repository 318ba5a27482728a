/*
 * A scope: a cancellable job plus the executor that the tasks launched in it run on.
 */
package unnamed;

import java.util.concurrent.Executor;

public class ListenScope {
    public final TileScopeJob job;
    public final Executor executor;

    public ListenScope(TileScopeJob job, Executor executor) {
        this.job = job;
        this.executor = executor;
    }
}
