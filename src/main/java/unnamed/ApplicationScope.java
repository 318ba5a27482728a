/*
 * The app-wide scope: its tasks run on a pool of background threads, off the main thread.
 */
package unnamed;

import java.util.concurrent.Executors;

public final class ApplicationScope extends ListenScope {
    public ApplicationScope() {
        super(new TileScopeJob(), Executors.newCachedThreadPool());
    }
}
