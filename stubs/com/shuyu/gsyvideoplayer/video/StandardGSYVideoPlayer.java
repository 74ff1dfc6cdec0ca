/*
 * Stand-in for GSYVideoPlayer's standard player view, which no registry serves. Playback is
 * handed on to android.media.MediaPlayer; a "rawresource://package/id" source plays that raw
 * resource. Window fullscreen lays the player over the whole window until PlayerUtils brings it
 * back. The player is its own manager (getGSYVideoManager).
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import player.PlayerUtils;
import video.LockClickListener;
import video.VideoCallback;

/**
 * One view serves as both normal and fullscreen player, because window fullscreen resizes this
 * same view. So getCurrentPlayer always returns it, where GSY returns the separate fullscreen
 * player.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final FrameLayout thumbContainer;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private MediaPlayer mediaPlayer;
    private String url;
    private String title;
    private boolean looping;
    private boolean pausedByUser;
    private boolean touchWiget;
    private VideoCallback videoCallback;
    private LockClickListener lockClickListener;
    private Activity fullscreenActivity;
    private ViewGroup.LayoutParams normalLayoutParams;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setVisibility(GONE);
        bar.addView(backButton);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        bar.addView(fullscreenButton);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        return true;
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * The flag is stored but never read, so swipes do nothing here, unlike GSY, where it turns on
     * swipe seeking, volume and brightness.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        touchWiget = isTouchWiget;
    }

    public void setVideoAllCallBack(VideoCallback callback) {
        videoCallback = callback;
    }

    public void setLockClickListener(LockClickListener listener) {
        lockClickListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Before startPlayLogic this is false even after setLooping(true), where GSY returns the flag
     * that setLooping set.
     */
    public boolean isLooping() {
        return mediaPlayer != null && mediaPlayer.isLooping();
    }

    /** Releases the current source and prepares the one given to setUp; plays once prepared. */
    public void startPlayLogic() {
        release();
        pausedByUser = false;
        final String playing = url;
        mediaPlayer = new MediaPlayer();
        try {
            if (playing.startsWith("rawresource://")) {
                Context context = PlayerUtils.instance().getContext() != null ? PlayerUtils.instance().getContext() : getContext();
                mediaPlayer.setDataSource(context, Uri.parse(playing.replace("rawresource://", "android.resource://")));
            } else {
                mediaPlayer.setDataSource(playing);
            }
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                thumbContainer.setVisibility(GONE);
                if (videoCallback != null) {
                    videoCallback.onPrepared(playing, title, this);
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Debuger.printfError("play " + playing + " failed: " + e);
        }
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public StandardGSYVideoPlayer getGSYVideoManager() {
        return this;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void onVideoPause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            pausedByUser = true;
        }
    }

    /**
     * seek is ignored, and play resumes only after onVideoPause, where GSY seeks back to the saved
     * position when seek is true.
     */
    public void onVideoResume(boolean seek) {
        if (mediaPlayer != null && pausedByUser) {
            mediaPlayer.start();
            pausedByUser = false;
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Lays the player over the whole window, hiding the status bar when asked. */
    public void startWindowFullscreen(Activity activity, boolean hideActionBar, boolean hideStatusBar) {
        // hideActionBar is ignored and nothing is returned, where GSY hides the action bar and
        // returns the new fullscreen player.
        if (fullscreenActivity != null) {
            return;
        }
        fullscreenActivity = activity;
        normalLayoutParams = getLayoutParams();
        ViewGroup.LayoutParams full = new ViewGroup.LayoutParams(normalLayoutParams);
        full.width = ViewGroup.LayoutParams.MATCH_PARENT;
        full.height = activity.getWindow().getDecorView().getHeight() > 0
                ? activity.getWindow().getDecorView().getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(normalLayoutParams instanceof LinearLayout.LayoutParams ? new LinearLayout.LayoutParams(full) : full);
        if (hideStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        PlayerUtils.instance().setFullscreenPlayer(this);
    }

    /** Restores the normal layout and reports it with the url and two extras: title and player. */
    public void quitWindowFullscreen() {
        if (fullscreenActivity == null) {
            return;
        }
        fullscreenActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullscreenActivity = null;
        setLayoutParams(normalLayoutParams);
        PlayerUtils.instance().setFullscreenPlayer(null);
        if (videoCallback != null) {
            videoCallback.onQuitFullscreen(url, title, this);
        }
    }

    /** Landscape enters window fullscreen and portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else {
            quitWindowFullscreen();
        }
    }
}
