/*
 * Finishes a receiver's pending result once, whoever runs it first.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ReceiverJob implements Runnable {
    private final ResultFinisher finisher;
    private final AtomicBoolean done = new AtomicBoolean();

    public ReceiverJob(ResultFinisher finisher) {
        this.finisher = finisher;
    }

    @Override
    public void run() {
        if (done.compareAndSet(false, true)) finisher.run();
    }
}
