/*
 * Runs when a broadcast's handling did not complete in time: logs the action and finishes its
 * pending result.
 */
package unnamed;

import android.util.Log;

public final class TimeoutRunnable implements Runnable {
    private final ReceiverJob job;
    private final String action;

    public TimeoutRunnable(ReceiverJob job, String action, byte flags) {
        this.job = job;
        this.action = action;
    }

    @Override
    public void run() {
        Log.w("ServiceBroadcastReceiver", "Timed out handling " + action);
        job.run();
    }
}
