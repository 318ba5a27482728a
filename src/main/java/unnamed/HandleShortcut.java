/*
 * Handles a toggle shortcut: starts the proxy when it is not running and stops it when it is. The
 * shortcut is listed as active from creation until the handling is done.
 */
package unnamed;

import java.util.function.Consumer;

public final class HandleShortcut implements Consumer<ListenScope> {
    private final Shortcut shortcut;

    public HandleShortcut(Shortcut shortcut, Object completion) {
        this.shortcut = shortcut;
        CloseableUtils.active.add(shortcut);
    }

    @Override
    public void accept(ListenScope scope) {
        VpnStatus status = ServiceState.status;
        ActionHandlers.handler.control(status == null || !status.running, () -> CloseableUtils.active.remove(shortcut));
    }
}
