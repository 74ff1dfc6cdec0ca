/*
 * Stand-in for GSYVideoPlayer's player factory, which no registry serves. The stand-in player
 * always plays through android.media.MediaPlayer; the chosen manager is only kept.
 */
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<?> playManager;

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
    }
}
