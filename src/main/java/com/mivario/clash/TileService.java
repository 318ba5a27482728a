/*
 * Quick Settings tile that opens the toggle shortcut when tapped and, while the tile is listening,
 * runs a ListeningTask in a scope on the main immediate dispatcher. The scope is replaced on each
 * start and is cancelled and cleared on stop, so at most one listener runs.
 */
package com.mivario.clash;

import android.content.Intent;
import android.os.Build;

import unnamed.ChannelFactory;
import unnamed.CommonUtils;
import unnamed.Intents;
import unnamed.ListenScope;
import unnamed.ListeningTask;
import unnamed.MainDispatcherHolder;
import unnamed.Shortcut;
import unnamed.TileScopeJob;

public final class TileService extends android.service.quicksettings.TileService {
    public ListenScope listeningScope;

    @Override
    public final void onClick() {
        super.onClick();
        Intent clickIntent = Intents.shortcutIntent(Shortcut.TOGGLE);
        // From API 34 the platform expects the PendingIntent overload, so the same intent is
        // wrapped; older releases keep the Intent overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(clickIntent);
            return;
        }
        startActivityAndCollapse(Intents.toPendingIntent(clickIntent));
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        ListenScope currentScope = this.listeningScope;
        // Cancelling any earlier scope first keeps repeated start calls from leaving a second
        // listener running.
        if (currentScope != null) {
            ChannelFactory.cancel(currentScope);
        }
        ListenScope newScope = ChannelFactory.createScope(
                CommonUtils.plusContext(new TileScopeJob(), MainDispatcherHolder.dispatcher.immediate));
        ChannelFactory.launch(newScope, null, new ListeningTask(this, null, (byte) 4), 3);
        this.listeningScope = newScope;
    }

    @Override
    public final void onStopListening() {
        ListenScope listenScope = this.listeningScope;
        if (listenScope != null) {
            ChannelFactory.cancel(listenScope);
        }
        this.listeningScope = null;
        super.onStopListening();
    }
}
