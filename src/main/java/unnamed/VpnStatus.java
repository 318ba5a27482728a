/*
 * Whether the proxy runs.
 */
package unnamed;

public enum VpnStatus {
    STOPPED(false),
    RUNNING(true);

    /**
     * Callers test this flag and treat a null status as not running.
     */
    public final boolean running;

    VpnStatus(boolean running) {
        this.running = running;
    }
}
