/*
 * Shows the proxy's state on the Quick Settings tile and follows its changes on the scope's
 * executor until that scope is cancelled.
 */
package unnamed;

import android.service.quicksettings.Tile;

import com.mivario.clash.TileService;

import java.util.function.Consumer;

public final class ListeningTask implements Consumer<ListenScope>, Runnable {
    private final TileService service;
    private ListenScope scope;

    public ListeningTask(TileService service, Object completion, byte flags) {
        this.service = service;
    }

    @Override
    public void accept(ListenScope scope) {
        if (this.scope == null) {
            this.scope = scope;
            ServiceState.listeners.add(this);
        }
        VpnStatus status = ServiceState.status;
        Tile tile = service.getQsTile();
        tile.setState(status != null && status.running ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    // Told of a state change: shows it, or stops following once the scope is cancelled.
    @Override
    public void run() {
        if (scope.job.cancelled) ServiceState.listeners.remove(this);
        else ChannelFactory.launch(scope, null, this, 3);
    }
}
