/*
 * Stand-in for GSYVideoPlayer's video manager, which no registry serves: knows the player that
 * is in window fullscreen and the context that players open raw resources with.
 */
package player;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class PlayerUtils {

    private static final PlayerUtils INSTANCE = new PlayerUtils();

    private Context context;
    private StandardGSYVideoPlayer fullscreenPlayer;

    public static PlayerUtils instance() {
        return INSTANCE;
    }

    /** Keeps the application context for the players. */
    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setFullscreenPlayer(StandardGSYVideoPlayer player) {
        fullscreenPlayer = player;
    }

    /** Brings a fullscreen player back to its place; false when none is in fullscreen. */
    public static boolean backFromFullscreen(Context context) {
        if (INSTANCE.fullscreenPlayer == null) {
            return false;
        }
        INSTANCE.fullscreenPlayer.quitWindowFullscreen();
        return true;
    }
}
