/*
 * Plays course videos above a two-page ViewPager that holds a course list and a course
 * introduction. onCreate binds the pager and tabs, styles the first tab by hand and attaches the
 * tab listeners. It then prepares the player with a default network source and registers with
 * EventBus last, so a sticky CourseVideoEvent arrives once the player exists and switches it to
 * the chosen file. Each onResume resumes the player and requests user info, saving a parsed User
 * and posting UserRefreshEvent on success, or showing the server message otherwise.
 */
package com.selrivia.airenzi.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.fragment.VideoCourseIntroFragment;
import com.selrivia.airenzi.fragment.VideoCourseListFragment;
import com.selrivia.airenzi.model.User;

import player.PlayerUtils;

import builder.VideoOptionBuilder;

import callback.HttpCallback;

import video.LockClickListener;
import video.VideoCallback;

import util.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import store.UserManager;

import event.CourseVideoEvent;
import event.UserRefreshEvent;

import common.HttpClient;
import common.ResponseCode;
import common.ToastUtil;

import zuo.biao.library.base.BaseActivity;

public class VideoCourseActivity extends BaseActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public String[] tabTitles = { "选择课程", "课程简介" };
    public StandardGSYVideoPlayer videoPlayer;
    public OrientationUtils orientationUtils;
    /**
     * Set true in onPrepared; it gates onConfigurationChanged and the release in onDestroy.
     */
    public boolean isPlayerReady;
    /**
     * Follows onPause/onResume so orientation changes are ignored while the activity is in the
     * background.
     */
    public boolean isPaused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_course_activity);
        findViews();
        setupViewPager();
        bindTabListeners();
        // 初始化视频播放器
        initVideoPlayer();
        // Registered after initVideoPlayer, so a pending sticky CourseVideoEvent, delivered during
        // register, replaces the default source at once.
        EventBus.getDefault().register(this);
    }

    public final void initVideoPlayer() {
        // The player is looked up here rather than in findViews, so onResume and onEvent depend on
        // initVideoPlayer having run.
        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.setUp("http://course-videos.example/Attachment/pinyin-course/01.mp4", true, "");
        // 设置封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.course_banner);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Offsets the back button 20 px from the left and 50 px from the top.
        layoutParams.setMargins(20, 50, 0, 0);
        videoPlayer.getBackButton().setLayoutParams(layoutParams);
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Rotation stays off until onPrepared enables it along with isPlayerReady.
        orientationUtils.setEnable(false); // 初始化时禁用旋转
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
                }).setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean isLock) {
                        if (orientationUtils != null) {
                            // Locking disables orientation handling and unlocking enables it
                            // again.
                            orientationUtils.setEnable(!isLock);
                        }
                    }
                })
                .build(videoPlayer);

        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();
                videoPlayer.startWindowFullscreen(VideoCourseActivity.this, true, true);
            }
        });
        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoPlayer.startPlayLogic();
    }

    public void setupViewPager() {
        CourseTabAdapter adapter = new CourseTabAdapter(this.getSupportFragmentManager(), tabTitles, context);
        this.viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive while switching tabs.
        this.viewPager.setOffscreenPageLimit(2);
        this.tabLayout.setupWithViewPager(this.viewPager);
        for(int i = 0; i < tabTitles.length; ++i) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }
        // The tab listener is bound later in bindTabListeners, so the first tab's selected style,
        // gray_4 text with a visible icon, is applied here by hand.
        this.viewPager.setCurrentItem(0);
        TabLayout.Tab tab = this.tabLayout.getTabAt(0);
        View cView = tab.getCustomView();
        TextView t = cView.findViewById(R.id.tv_header);
        t.setTextColor(this.getResources().getColor(R.color.gray_4));
        ImageView icon = cView.findViewById(R.id.iv_header);
        icon.setVisibility(View.VISIBLE);
    }

    public void bindTabListeners() {
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        // Selected headers use gray_4 text with a visible icon; unselected ones go back to the
        // getTabView style, indicator_enter text with a hidden icon.
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                View cView = tab.getCustomView();
                TextView t = cView.findViewById(R.id.tv_header);
                t.setTextColor(VideoCourseActivity.this.getResources().getColor(R.color.gray_4));
                ImageView icon = cView.findViewById(R.id.iv_header);
                icon.setVisibility(View.VISIBLE);
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                View cView = tab.getCustomView();
                TextView t = cView.findViewById(R.id.tv_header);
                t.setTextColor(VideoCourseActivity.this.getResources().getColor(R.color.indicator_enter));
                ImageView icon = cView.findViewById(R.id.iv_header);
                icon.setVisibility(View.INVISIBLE);
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onResume() {
        videoPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPaused = false;
        // User info is requested again on every resume, not only when the activity is created.
        loadUserInfo();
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
        // When the player is in fullscreen, back only leaves fullscreen and the activity stays
        // open.
        if (PlayerUtils.backFromFullscreen(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change only while the player is prepared and the activity is not paused.
        if(isPlayerReady && !isPaused) {
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    public void findViews() {
        this.viewPager = this.findViewById(R.id.viewPager);
        this.tabLayout = this.findViewById(R.id.tabLayout);
        // Fill gravity stretches the tabs across the full width of the TabLayout.
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Sticky delivery replays the last course selection on registration, and MAIN mode keeps the
     * player calls on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CourseVideoEvent message) {
        if (message != null) {
            // The file name is appended to a fixed prefix, so the string is never empty and the
            // decision rests on the mp4 suffix; a null name becomes the text null and fails that
            // check, which shows a toast and keeps the current source.
            String url = "http://course-videos.example/Attachment/pinyin-course/" + message.getFileName();
            if (StringUtils.isEmpty(url) || !url.endsWith("mp4")) {
                ToastUtil.show("本页无录音");
                return;
            }
            // Replaces whatever was playing with the selected file and starts it.
            videoPlayer.setUp(url, true, "");
            videoPlayer.startPlayLogic();
        }
    }

    public final void loadUserInfo() {
        // Uses request code 0. Parsing errors, including a status or success field of another type
        // that fails its cast, are caught and printed.
        HttpClient.getUserInfo(0, new HttpCallback() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                try {
                    JSONObject jObj = JsonParser.parseObject(resultJson);
                    if (jObj != null) {
                        Integer code = (Integer)jObj.get("status");
                        // Success needs status equal to ResponseCode.SUCCESS and success true; for
                        // example, status SUCCESS with success false falls through to the msg
                        // branch.
                        if (code != null && code.equals(ResponseCode.SUCCESS)
                                && jObj.get("success") != null && (Boolean)jObj.get("success")) {
                            JSONObject dataObj = jObj.getJSONObject("data");
                            User user = null;
                            if(dataObj != null) {
                                user = JsonParser.toObject(dataObj, User.class);
                            }
                            if(user != null) {
                                UserManager.getInstance().saveUser(user);
                            }
                            // 发布用户信息已更新事件
                            EventBus.getDefault().post(new UserRefreshEvent(true));
                        } else if (jObj.get("msg") != null) {
                            ToastUtil.show((String)jObj.get("msg"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * FragmentPagerAdapter calls getItem only for pages not yet in the FragmentManager, and each
     * call builds a new fragment: position 0 gives the course list, any other position the
     * introduction.
     */
    public class CourseTabAdapter extends FragmentPagerAdapter {
        public String[] titles;
        public Context context;

        public CourseTabAdapter(FragmentManager fm, String[] titles, Context context) {
            super(fm);
            this.titles = titles;
            this.context = context;
        }

        /**
         * Uses the same header layout as the tone-rules tabs, with 18sp text in the unselected
         * style.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_pinyin_tab_header, null);
            TextView titleView = view.findViewById(R.id.tv_header);
            titleView.setTextSize(18.0F);
            titleView.setText(this.titles[position]);
            titleView.setTextColor(VideoCourseActivity.this.getResources().getColor(R.color.indicator_enter));
            ImageView icon = view.findViewById(R.id.iv_header);
            icon.setVisibility(View.INVISIBLE);
            return view;
        }

        public Fragment getItem(int position) {
            return position == 0 ? VideoCourseListFragment.newInstance() : VideoCourseIntroFragment.newInstance();
        }

        public int getCount() {
            return titles.length;
        }

        @Nullable
        public CharSequence getPageTitle(int position) {
            // Supplies the tab text that setupWithViewPager uses before the custom views replace
            // it.
            return this.titles[position];
        }

    }
}
