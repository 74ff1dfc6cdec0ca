/*
 * Stand-in for GSYVideoPlayer's player callback, which no registry serves.
 */
package video;

public class VideoCallback {

    /** The source is prepared and playing; objects are the title and the player. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The player left window fullscreen; objects are the title and the player. */
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
