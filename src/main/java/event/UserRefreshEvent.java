package event;

public class UserRefreshEvent {

    private final boolean refreshed;

    public UserRefreshEvent(boolean refreshed) {
        this.refreshed = refreshed;
    }

    public boolean isRefreshed() {
        return refreshed;
    }
}
