/*
 * Stand-in for GSYVideoPlayer's player factory, which no registry serves. The stand-in player
 * always plays through android.media.MediaPlayer, so the chosen manager has no effect.
 */
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    public static void setPlayManager(Class<?> manager) {
    }
}
