/*
 * The kinds of event on the bus: billing frames, heartbeat answers and config updates.
 */
package event;

public enum EventType {
    BILLING_RESPONSE,
    HEARTBEAT,
    CONFIG_UPDATED
}
