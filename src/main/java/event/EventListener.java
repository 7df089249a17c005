/*
 * The single callback that the bus calls with an event's type and its untyped payload.
 */
package event;

public interface EventListener {
    void onEvent(EventType type, Object payload);
}
