/*
 * Runs a received broadcast's action through ServiceBroadcastReceiver.handleAction. When that is
 * done, or when the suspended handling resumes this task, the timeout is removed and the pending
 * result finished.
 */
package unnamed;

import com.mivario.clash.ServiceBroadcastReceiver;

import java.util.function.Consumer;

public final class DispatchAction implements Consumer<ListenScope>, Runnable {
    private final String action;
    private final TimeoutRunnable timeoutRunnable;
    private final ReceiverJob job;

    public DispatchAction(ServiceBroadcastReceiver receiver, String action, TimeoutRunnable timeoutRunnable,
            ReceiverJob job, Object completion) {
        this.action = action;
        this.timeoutRunnable = timeoutRunnable;
        this.job = job;
    }

    @Override
    public void accept(ListenScope scope) {
        if (ServiceBroadcastReceiver.handleAction(action, this) != CoroutineIntrinsics.COROUTINE_SUSPENDED) run();
    }

    // Resumes after the handling.
    @Override
    public void run() {
        ServiceBroadcastReceiver.mainHandler.removeCallbacks(timeoutRunnable);
        job.run();
    }
}
