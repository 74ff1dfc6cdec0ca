/*
 * Wraps one boolean flag, fixed when the event is built.
 */
package event;

public class UserRefreshEvent {

    private final boolean refreshed;

    public UserRefreshEvent(boolean refreshed) {
        this.refreshed = refreshed;
    }
}
