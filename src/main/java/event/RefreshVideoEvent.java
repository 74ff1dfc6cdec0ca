/*
 * An empty event class whose type alone carries the message.
 */
package event;

public class RefreshVideoEvent {
}
