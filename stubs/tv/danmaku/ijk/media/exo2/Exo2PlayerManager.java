/*
 * Stand-in for GSYVideoPlayer's ExoPlayer manager, which no registry serves; only its class is
 * named, as the player factory's choice.
 */
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
