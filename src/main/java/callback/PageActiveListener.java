package callback;

/**
 * Told by a page's swipe whether the page stays active: true keeps it, false closes it.
 */
public interface PageActiveListener {

    void onPageActive(boolean active);
}
