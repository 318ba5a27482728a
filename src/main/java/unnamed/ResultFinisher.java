/*
 * Finishes a receiver's pending result.
 */
package unnamed;

import android.content.BroadcastReceiver;

/**
 * ReceiverJob wraps this so it runs at most once.
 */
public final class ResultFinisher implements Runnable {
    private final BroadcastReceiver.PendingResult pending;

    public ResultFinisher(BroadcastReceiver.PendingResult pending, byte flags) {
        this.pending = pending;
    }

    @Override
    public void run() {
        // A PendingResult may be finished only once; a second finish() throws
        // IllegalStateException.
        pending.finish();
    }
}
