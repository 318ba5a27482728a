/*
 * Work that can be stopped from another thread.
 */
package unnamed;

public interface Cancellable {
    void cancel();
}
