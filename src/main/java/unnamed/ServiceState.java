/*
 * The proxy's state, set by the engine and followed by its listeners, which are told of every
 * change.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServiceState {
    public static volatile VpnStatus status;
    public static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static void update(VpnStatus next) {
        status = next;
        for (Runnable listener : listeners) listener.run();
    }
}
