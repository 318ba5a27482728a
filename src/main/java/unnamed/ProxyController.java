/*
 * Starts and stops the proxy; ProxyService implements it.
 */
package unnamed;

public interface ProxyController {
    void start();

    void stop();
}
