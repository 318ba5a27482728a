/*
 * Joins a job and the executor its tasks run on into one scope context.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class CommonUtils {
    public static ListenScope plusContext(TileScopeJob job, Executor dispatcher) {
        return new ListenScope(job, dispatcher);
    }
}
