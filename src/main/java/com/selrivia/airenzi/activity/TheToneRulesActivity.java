/*
 * Hosts a tone-rules screen: a video player above a three-page ViewPager whose tabs use custom
 * header views. onCreate reads the range extra and registers with EventBus. It then binds the
 * views, prepares the player with a network source and builds the tabs, and only after that
 * attaches the listeners, so the first setCurrentItem does not trigger playTab. Once the listeners
 * are in place, each page selection calls playTab, which pauses the shared player and switches it
 * to the raw video for that page through playVideo. A RefreshVideoEvent replays the current page's
 * video, and onPageActive(false) closes the screen.
 */
package com.selrivia.airenzi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.fragment.TheToneRulesFragment;

import player.PlayerUtils;

import builder.VideoOptionBuilder;

import callback.PageActiveListener;

import video.VideoCallback;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

import event.RefreshVideoEvent;

import zuo.biao.library.base.BaseActivity;

public class TheToneRulesActivity extends BaseActivity implements PageActiveListener {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public StandardGSYVideoPlayer videoPlayer;
    /**
     * Page titles; the length of this array sets how many fragments and tabs setupTabs creates,
     * while playTab maps only positions 0 to 2 to videos.
     */
    public String[] tabTitles = { "标调规则", "声调口诀", "拼写规律" };
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Page shown first; setupTabs selects it and styles its header by hand because the tab
     * selection listener is not bound yet at that point.
     */
    public int defaultTab = 1;
    /**
     * Taken from the INTENT_RANGE extra in onCreate, keeping 0 when the extra is absent.
     */
    public int range = 0;
    public OrientationUtils orientationUtils;
    /**
     * Set true in onPrepared; it gates onConfigurationChanged and the player release in onDestroy.
     */
    public boolean isPlayerReady;
    /**
     * Follows onPause/onResume so orientation changes are not forwarded to the player while the
     * activity is paused.
     */
    public boolean isPaused;

    /**
     * Builds the launch intent; the extra key must match the one onCreate reads.
     */
    public static Intent createIntent(Context context, int range) {
        return (new Intent(context, TheToneRulesActivity.class)).putExtra("INTENT_RANGE", range);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinyin_letter_activity, this);
        range = (intent = getIntent()).getIntExtra("INTENT_RANGE", range);
        // Registering before findViews means a sticky RefreshVideoEvent, delivered during register
        // on the main thread, finds videoPlayer still null and is skipped by the guard in onEvent.
        EventBus.getDefault().register(this);
        this.findViews();
        this.initVideoPlayer(); // 初始化视频播放器
        // setupTabs runs before bindListeners, so its setCurrentItem(defaultTab) moves to page 1
        // without calling playTab, and the player keeps the source set in initVideoPlayer.
        this.setupTabs();
        this.bindListeners();
    }

    @Override
    public void onResume() {
        // Uses videoPlayer, so it depends on onCreate having run findViews first.
        videoPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        videoPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player only once onPrepared has fired.
        if(isPlayerReady) {
            videoPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            // Restores portrait orientation before the fullscreen check.
            orientationUtils.backToProtVideo();
        }
        // When the player was in fullscreen, this back press only leaves fullscreen and the
        // activity stays open.
        if (PlayerUtils.backFromFullscreen(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change only while the player is prepared and the activity is in the
        // foreground.
        if(isPlayerReady && !isPaused) {
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    public final void initVideoPlayer() {
        // Initial network source shown with the banner cover; playTab replaces it with a raw
        // resource once a page is selected.
        videoPlayer.setUp("http://course-videos.example/Attachment/pinyin-course/01.mp4", true, "");
        // 设置封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.course_banner);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, 0, 0);
        videoPlayer.getBackButton().setLayoutParams(layoutParams);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Rotation stays off until onPrepared enables it, so orientation handling cannot start
        // before playback.
        orientationUtils.setEnable(false); // 初始化时禁用旋转
        // build applies these options to videoPlayer; its touch option is later overridden by the
        // setIsTouchWiget(false) call below, which leaves swipe adjustments off.
        new VideoOptionBuilder().setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setCacheWithPlay(true)
                .setStartAfterPrepared(true)
                .setVideoAllCallBack(new VideoCallback() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        isPlayerReady = true;
                    }

                    @Override
                    public void onQuitFullscreen(String s, Object... objects) {
                        super.onQuitFullscreen(s, objects);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);
                        Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);
                        //返回正常状态
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener((view, isLock) -> onLockToggled(view, isLock))
                .build(videoPlayer);

        //设置全屏按键功能
        videoPlayer.getFullscreenButton().setOnClickListener(v -> onFullscreenClicked(v));

        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(false);
        //设置返回按键功能
        videoPlayer.getBackButton().setOnClickListener(v -> onBackClicked(v));
        // Starts loading and playing the network source right away.
        videoPlayer.startPlayLogic();
    }

    /**
     * Locking the screen turns orientation handling off; unlocking turns it back on.
     */
    private void onLockToggled(View view, boolean isLock) {
        if (orientationUtils != null) {
            orientationUtils.setEnable(!isLock);
        }
    }

    private void onFullscreenClicked(View view) {
        // Switches orientation first, then opens the fullscreen window.
        orientationUtils.resolveByClick();
        videoPlayer.startWindowFullscreen(this, true, true);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    public void findViews() {
        this.tabLayout = this.findViewById(R.id.tabLayout);
        this.viewPager = this.findViewById(R.id.viewPager);
        this.videoPlayer = this.findViewById(R.id.video_player);
    }

    public View createTabView(int position) {
        // Inflated without a parent; each header starts in the unselected style, with
        // indicator_enter text and a hidden icon.
        View view = LayoutInflater.from(this).inflate(R.layout.item_pinyin_tab_header, null);
        TextView titleView = view.findViewById(R.id.tv_header);
        titleView.setText(this.tabTitles[position]);
        titleView.setTextColor(this.getResources().getColor(R.color.indicator_enter));
        ImageView icon = view.findViewById(R.id.iv_header);
        icon.setVisibility(View.INVISIBLE);
        return view;
    }

    public void setupTabs() {
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Refills the list in place; the adapter holds this same list, so it sees exactly one
        // TheToneRulesFragment per title, each created with its index.
        if (this.fragments != null) {
            this.fragments.clear();
            for(int i = 0; i < this.tabTitles.length; ++i) {
                Fragment fragment = TheToneRulesFragment.newInstance(i);
                this.fragments.add(fragment);
            }
            TabFragmentAdapter adapter = new TabFragmentAdapter(this.getSupportFragmentManager(), this.fragments);
            this.viewPager.setAdapter(adapter);
            // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be
            // set after it.
            this.tabLayout.setupWithViewPager(this.viewPager);
            for(int i = 0; i < this.tabTitles.length; ++i) {
                TabLayout.Tab tab = this.tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(this.createTabView(i));
                }
            }
        }
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setClipToPadding(false);
        // true reverses the drawing order of the pages while the transformer scales them.
        this.viewPager.setPageTransformer(true, new PageScaleTransformer());
        this.viewPager.setCurrentItem(this.defaultTab);
        // Assumes the default tab exists; with three titles and defaultTab 1 it does.
        TabLayout.Tab tab = this.tabLayout.getTabAt(this.defaultTab);
        View cView = tab.getCustomView();
        TextView t = cView.findViewById(R.id.tv_header);
        t.setTextColor(this.getResources().getColor(R.color.topbar_bg_black));
        ImageView icon = cView.findViewById(R.id.iv_header);
        icon.setVisibility(View.VISIBLE);
    }

    public void bindListeners() {
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        // Selected headers switch to topbar_bg_black text with a visible icon, and unselected ones
        // return to the createTabView style; both lookups rely on every tab having the custom view
        // setupTabs gave it.
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                View cView = tab.getCustomView();
                TextView t = cView.findViewById(R.id.tv_header);
                t.setTextColor(TheToneRulesActivity.this.getResources().getColor(R.color.topbar_bg_black));
                ImageView icon = cView.findViewById(R.id.iv_header);
                icon.setVisibility(View.VISIBLE);
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                View cView = tab.getCustomView();
                TextView t = cView.findViewById(R.id.tv_header);
                t.setTextColor(TheToneRulesActivity.this.getResources().getColor(R.color.indicator_enter));
                ImageView icon = cView.findViewById(R.id.iv_header);
                icon.setVisibility(View.INVISIBLE);
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each page change, by swipe or by tab tap, restarts playback with that page's video.
            public void onPageSelected(int position) {
                // 当页面切换时，控制暂停
                playTab(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shrinks pages as they move away from the centre, which gives the side pages a smaller look.
     */
    public class PageScaleTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages from -1 to 1 scale linearly. Position 0 gives 1.0; position 0.5 gives
            // 0.16*0.5+0.84 = 0.92 with translationX -1.84; position -1 gives 0.84 with
            // translationX 1.68. Positions below -1 also take this branch, so at -2 the rate is
            // 0.68.
            if (position <= 1) {
                float scaleFactor = 0.84f;
                float rate = (1 - scaleFactor) * (1 - Math.abs(position)) + scaleFactor;
                page.setScaleX(rate);
                if (position > 0) {
                    page.setTranslationX(-rate * 2);
                } else if (position < 0) {
                    page.setTranslationX(rate * 2);
                }
                page.setScaleY(rate);
            } else {
                // Pages beyond the next one stay at the minimum scale of 0.84.
                page.setScaleX(0.84f);
                page.setScaleY(0.84f);
            }
        }
    }

    /**
     * Pauses through the GSY video manager only when it reports playing, so a call on a paused or
     * idle player changes nothing.
     */
    public final void pausePlayer() {
        if (videoPlayer != null && videoPlayer.getGSYVideoManager() != null) {
            if (videoPlayer.getGSYVideoManager().isPlaying()) {
                // 如果正在播放，则暂停播放
                videoPlayer.getGSYVideoManager().pause();
            }
        }
    }

    public final void playCurrentTab() {
        if (viewPager != null) {  // 确保viewPager不为空
            // Replays whichever page is current, using the same mapping as a page selection.
            playTab(viewPager.getCurrentItem());
        }
    }

    /**
     * Maps page 0, 1 or 2 to its raw video; any other position leaves -1, so the player is paused
     * but no new source is loaded.
     */
    public final void playTab(int position) {
        int videoResId = -1;
        // 根据tab的位置来选择视频资源
        if (position == 0) {
            videoResId = R.raw.considering_the_rules;
        } else if (position == 1) {
            videoResId = R.raw.tone_of_voice_formula;
        } else if (position == 2) {
            videoResId = R.raw.spelling_rules;
        }

        for (int i = 0; i < fragments.size(); i++) {
            pausePlayer();
        }

        playVideo(videoResId);
    }

    // 播放对应的视频
    public final void playVideo(int videoResId) {
        if (videoResId != -1) {
            // Builds a rawresource URI from the package name followed by the numeric resource id.
            String sourcePath = "rawresource://" + getPackageName() + "/" + videoResId;
            // PlayerFactory is a global setting, so choosing Exo2 here also affects players set up
            // later elsewhere in the app.
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            PlayerUtils.instance().initContext(getApplicationContext());
            videoPlayer.setUp(sourcePath, true, "");
            // Looping keeps the page's video repeating until another page is chosen.
            videoPlayer.setLooping(true);
            videoPlayer.startPlayLogic();
        }
    }

    /**
     * Sticky delivery hands over the last posted event on registration, and MAIN mode runs the
     * player calls on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshVideoEvent message) {
        if (message != null && videoPlayer != null) {
            playCurrentTab();
        }
    }

    @Override
    public void onPageActive(boolean active) {
        // An active page stays; otherwise the activity finishes.
        if (active) {
            return;
        }
        finish();
    }

    /**
     * Keeps the activity's own fragments list, so getItem returns the prebuilt instances by index
     * and getCount follows the list size.
     */
    public class TabFragmentAdapter extends FragmentStatePagerAdapter {
        public ArrayList<Fragment> fragments;

        public TabFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.fragments = list;
        }

        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public int getCount() {
            return this.fragments.size();
        }
    }
}
