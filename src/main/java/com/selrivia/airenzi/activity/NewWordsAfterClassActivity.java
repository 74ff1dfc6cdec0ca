/*
 * Runs a lesson screen that pairs a header video player with two swipeable tabs, a literacy table
 * and a writing table. onCreate binds the views, starts a fixed course video, registers on the
 * EventBus and then builds the tabs and listeners. This order matters because a sticky
 * AudioUrlEvent can arrive at registration and needs a ready player. An AudioUrlEvent carrying an
 * mp3 URL swaps the player's source, and the eye icon flips pinyinVisible, stores it under
 * LITERACY_TABLE_PINYIN_STATUS and posts a PinYinToggleEvent. isVideoStarted and isPaused, set by
 * player callbacks and lifecycle methods, decide whether rotation drives fullscreen and whether
 * onDestroy releases the player.
 */
package com.selrivia.airenzi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.fragment.LiteracyTableFragment;
import com.selrivia.airenzi.fragment.WriteTableFragment;

import player.PlayerUtils;

import builder.VideoOptionBuilder;

import callback.PageActiveListener;

import video.LockClickListener;
import video.VideoCallback;

import org.greenrobot.eventbus.ThreadMode;

import store.UserManager;

import model.AudioUrlEvent;
import model.CourseInfo;
import model.PinYinToggleEvent;

import common.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import zuo.biao.library.base.BaseActivity;

public class NewWordsAfterClassActivity extends BaseActivity implements PageActiveListener
{

	/**
	 * Set in onPause and cleared in onResume; while it is true, onConfigurationChanged leaves the
	 * player alone.
	 */
	public boolean isPaused;
	/**
	 * Becomes true only once the player reports onPrepared; it gates both rotation handling and
	 * the release in onDestroy.
	 */
	public boolean isVideoStarted;

	public StandardGSYVideoPlayer videoPlayer;
	public OrientationUtils orientationUtils;


	public static Intent createIntent(Context context, int rangeIndex) {
		return new Intent(context, NewWordsAfterClassActivity.class).putExtra("INTENT_RANGE", rangeIndex);
	}

	public TabLayout tabLayout;
	public ViewPager viewPager;

	public String[] tabTitles = new String[]{ "识字表", "写字表" };

	public ImageView statusImage;

	/**
	 * Cached by getItem, so each tab reuses one fragment instance for the life of the activity.
	 */
	public LiteracyTableFragment literacyFragment;
	public WriteTableFragment writeFragment;

	public PinYinToggleEvent toggleEvent;

	/**
	 * Flips the flag, then updateHiddenIcon redraws and persists it before the new value is
	 * posted. For example, starting from true, the icon becomes course_hidden_s and false is saved
	 * and posted.
	 */
	private void toggleHidden(View view) {
		pinyinVisible = !pinyinVisible;
		updateHiddenIcon();

		toggleEvent = new PinYinToggleEvent();
		toggleEvent.setVisible(pinyinVisible);
		EventBus.getDefault().post(toggleEvent);
	}

	@Override
	public void onPageActive(boolean active) {
		if (!active) {
			finish();
		}
	}

	public class NewWordsTabAdapter extends FragmentPagerAdapter
	{

		public String[] titles;
		public Context context;

		public NewWordsTabAdapter(FragmentManager fm, String[] titles, Context context) {
			super(fm);
			this.titles = titles;
			this.context = context;
		}

		public View createTabView(final int position) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_pinyin_tab_header, null);
			TextView titleTV = view.findViewById(R.id.tv_header);
			titleTV.setText(titles[position]);
			titleTV.setTextColor(getResources().getColor(R.color.indicator_enter));
			ImageView imageView = view.findViewById(R.id.iv_header);
			imageView.setVisibility(View.INVISIBLE);
			return view;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				if (literacyFragment == null) {
					literacyFragment = LiteracyTableFragment.newInstance(position);
				}
				fragment = literacyFragment;
			} else if (position == 1) {
				if (writeFragment == null) {
					writeFragment = WriteTableFragment.newInstance(1);
				}
				fragment = writeFragment;
			}
			return fragment;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	public final void initVideo() {

		// Loads a fixed course video first; an AudioUrlEvent later replaces this source through
		// the same setUp call.
		videoPlayer.setUp("http://video.example/Attachment/course/01.mp4", true, "");
		//增加封面

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.course_banner);
		videoPlayer.setThumbImageView(imageView);
		videoPlayer.getBackButton().setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, 20 on the left and 50 on top, moving the back button off the
		// corner.
		params.setMargins(20, 50, 0, 0);
		videoPlayer.getBackButton().setLayoutParams(params);

		//外部辅助的旋转，帮助全屏
		orientationUtils = new OrientationUtils(this, videoPlayer);
		//初始化不打开外部的旋转
		orientationUtils.setEnable(false);

		// build applies these options to videoPlayer. The callback enables rotation once the video
		// is prepared and returns to portrait when fullscreen is left.
		new VideoOptionBuilder().setThumbImageView(imageView).setIsTouchWiget(true).setRotateViewAuto(false).setLockLand(false).setAutoFullWithSize(true).setShowFullAnimation(false).setNeedLockFull(true).setCacheWithPlay(true).setStartAfterPrepared(true).setVideoAllCallBack(new VideoCallback() {
			@Override
			public void onPrepared(String url, Object... objects) {
				super.onPrepared(url, objects);
				//开始播放了才能旋转和全屏
				orientationUtils.setEnable(true);
				isVideoStarted = true;
			}

			@Override
			public void onQuitFullscreen(String url, Object... objects) {
				super.onQuitFullscreen(url, objects);
				Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);
				Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);
				if(orientationUtils != null) {
					orientationUtils.backToProtVideo();
				}
			}
		}).setLockClickListener(new LockClickListener() {
			@Override
			public void onClick(View view, boolean lock) {
				// Locking the screen turns off sensor rotation, and unlocking turns it back on.
				if (orientationUtils != null) {
					//配合下方的onConfigurationChanged
					orientationUtils.setEnable(!lock);
				}
			}
		}).build(videoPlayer);

		videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//直接横屏
				orientationUtils.resolveByClick();
				//第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
				videoPlayer.startWindowFullscreen(NewWordsAfterClassActivity.this, true, true);
			}
		});
		videoPlayer.setIsTouchWiget(true);
		// Routed through onBackPressed, so a tap while in fullscreen first leaves fullscreen
		// instead of closing the screen.
		videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewWordsAfterClassActivity.this.onBackPressed();
			}
		});

		videoPlayer.startPlayLogic();
	}

	@Override
	public void onBackPressed() {
		//先返回正常状态
		if (PlayerUtils.backFromFullscreen(this)) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//如果旋转了就全屏
		if (isVideoStarted && !isPaused) {
			videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_words_after_class_activity, this);

		intent = getIntent();
		rangeIndex = intent.getIntExtra("INTENT_RANGE", rangeIndex);
		initViews();
		initVideo();
		// Registered after initVideo, because the sticky AudioUrlEvent can be delivered during
		// register and it calls setUp on videoPlayer.
		EventBus.getDefault().register(this);
		initTabs();
		initListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// release is skipped if the video never reached onPrepared.
		if (isVideoStarted) {
			videoPlayer.getCurrentPlayer().release();
		}
		if (orientationUtils != null) {
			orientationUtils.releaseListener();
		}
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(AudioUrlEvent event) {
		if (event != null) {
			String audioUrl = event.getUrl();
			// endsWith is case-sensitive, so a URL ending in MP3, or an empty or null one, shows
			// the no-recording toast instead.
			if (!StringUtils.isEmpty(audioUrl) && audioUrl.endsWith("mp3")) {
				videoPlayer.setUp(audioUrl, true,"");
				videoPlayer.startPlayLogic();
			} else {
				ToastUtil.show("本页无录音");
			}
		}
	}

	@Override
	public void onPause() {
		// Pauses whichever player getCurrentPlayer returns, before the base class pause runs.
		videoPlayer.getCurrentPlayer().onVideoPause();
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onResume() {
		videoPlayer.getCurrentPlayer().onVideoResume(false);
		super.onResume();
		isPaused = false;
	}

	/**
	 * setupWithViewPager creates the tabs from getPageTitle, then each tab gets a custom header in
	 * the unselected style. Tab 0 is then styled as selected by hand, because initListeners
	 * installs the styling listener later.
	 */
	public void initTabs() {
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		NewWordsTabAdapter tabAdapter = new NewWordsTabAdapter(getSupportFragmentManager(), tabTitles, context);
		viewPager.setAdapter(tabAdapter);
		// A limit of 3 exceeds the two pages, so neither page is dropped when swiping between
		// them.
		viewPager.setOffscreenPageLimit(3);
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < tabTitles.length; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab == null) {
				continue;
			}
			tab.setCustomView(tabAdapter.createTabView(i));
		}
		viewPager.setCurrentItem(0);
		View customView = tabLayout.getTabAt(0).getCustomView();
		TextView titleTV = customView.findViewById(R.id.tv_header);
		titleTV.setTextColor(getResources().getColor(R.color.topbar_bg_black));
		ImageView imageView = customView.findViewById(R.id.iv_header);
		imageView.setVisibility(View.VISIBLE);

		// Writes the current pinyinVisible, which is true on a fresh activity, to SPUtils and
		// draws the matching icon.
		updateHiddenIcon();
	}

	public void initListeners() {
		// Keeps the tab strip in step with swipes on the pager.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				View customView = tab.getCustomView();
				TextView titleTV = customView.findViewById(R.id.tv_header);
				titleTV.setTextColor(getResources().getColor(R.color.topbar_bg_black));
				ImageView imageView = customView.findViewById(R.id.iv_header);
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				View customView = tab.getCustomView();
				TextView titleTV = customView.findViewById(R.id.tv_header);
				titleTV.setTextColor(getResources().getColor(R.color.indicator_enter));
				ImageView imageView = customView.findViewById(R.id.iv_header);
				imageView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		statusImage.setOnClickListener(v -> toggleHidden(v));
	}

	public void initViews() {
		// Example: grade 3 and semester 2 give 三年级下册; any grade outside 2 to 6 keeps 一年级, and any
		// semester but 2 keeps 上册.
		CourseInfo courseInfo = UserManager.getInstance().getCourseInfo();
		if (courseInfo != null) {
			String grade = "一年级";
			if (courseInfo.getGrade() == 2) {
				grade = "二年级";
			} else if (courseInfo.getGrade() == 3) {
				grade = "三年级";
			} else if (courseInfo.getGrade() == 4) {
				grade = "四年级";
			} else if (courseInfo.getGrade() == 5) {
				grade = "五年级";
			} else if (courseInfo.getGrade() == 6) {
				grade = "六年级";
			}
			String semester = "上册";
			if (courseInfo.getSemester() == 2) {
				semester = "下册";
			}
			// tvBaseTitle is inherited; when courseInfo is null the title is left unchanged.
			tvBaseTitle.setText(grade+semester);
		}
		tabLayout = findViewById(R.id.tabLayout);
		viewPager = findViewById(R.id.viewPager);
		statusImage = findViewById(R.id.new_words_after_class_status_iv);
		videoPlayer = findViewById(R.id.video_player);
	}

	public int rangeIndex = 0;
	public boolean pinyinVisible = true;

	public final void updateHiddenIcon() {
		// The null check guards only the icon; the preference write below always runs.
		if (statusImage != null) {
			// Visible pinyin shows course_hidden_n, and hidden pinyin shows course_hidden_s.
			statusImage.setImageDrawable((pinyinVisible ? ContextCompat.getDrawable(context, R.drawable.course_hidden_n) : ContextCompat.getDrawable(context, R.drawable.course_hidden_s)));
		}
		SPUtils.getInstance().put("LITERACY_TABLE_PINYIN_STATUS", pinyinVisible);
	}
}
