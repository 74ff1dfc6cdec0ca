/*
 * Stand-in for GSYVideoPlayer's option builder, which no registry serves. build applies the
 * options the stand-in player has (cover, touch adjustment, callbacks); the rest of GSY's options
 * (automatic rotation, landscape lock, size-based fullscreen, animation, cache) have no effect.
 */
package builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import video.LockClickListener;
import video.VideoCallback;

/**
 * Only the thumbnail, touch flag, callback and lock listener reach the player in build;
 * setNeedLockFull and setStartAfterPrepared are also ignored, where GSY's builder passes them to
 * the player.
 */
public class VideoOptionBuilder {

    private View thumbImageView;
    private boolean isTouchWiget;
    private VideoCallback videoCallback;
    private LockClickListener lockClickListener;

    public VideoOptionBuilder setThumbImageView(View view) {
        thumbImageView = view;
        return this;
    }

    public VideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
        return this;
    }

    public VideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    public VideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public VideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        return this;
    }

    public VideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public VideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return this;
    }

    public VideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        return this;
    }

    public VideoOptionBuilder setStartAfterPrepared(boolean startAfterPrepared) {
        return this;
    }

    public VideoOptionBuilder setVideoAllCallBack(VideoCallback callback) {
        videoCallback = callback;
        return this;
    }

    public VideoOptionBuilder setLockClickListener(LockClickListener listener) {
        lockClickListener = listener;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        if (thumbImageView != null) {
            player.setThumbImageView(thumbImageView);
        }
        player.setIsTouchWiget(isTouchWiget);
        player.setVideoAllCallBack(videoCallback);
        player.setLockClickListener(lockClickListener);
    }
}
