/*
 * Stand-in for GSYVideoPlayer's player factory, which no registry serves. The stand-in player
 * always plays through android.media.MediaPlayer; the chosen manager is only kept.
 */
package i4;

public class e_2 {

    private static Class<?> playManager;

    public static void b(Class<?> manager) {
        playManager = manager;
    }
}
