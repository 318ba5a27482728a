/*
 * Service events that are broadcast to ServiceBroadcastReceiver.
 */
package unnamed;

public enum EventType {
    VPN_START_REQUESTED,
    VPN_REVOKED
}
