/*
 * Hosts three tabs for initials, finals and whole-read syllables in a ViewPager, each page a
 * PinYinAndLetterFragment built from its position. onCreate reads the range index, binds the
 * views, builds the tabs and then attaches the listeners that restyle the tab headers. The middle
 * tab opens first and is styled by hand in initTabs, because the selection listener is attached
 * afterwards.
 */
package com.selrivia.airenzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.fragment.PinYinAndLetterFragment;

import callback.PageActiveListener;

import zuo.biao.library.base.BaseActivity;

public class PinYinAndLetterActivity extends BaseActivity implements PageActiveListener
{

	/**
	 * INTENT_RANGE is read back into rangeIndex in onCreate.
	 */
	public static Intent createIntent(Context context, int rangeIndex) {
		return new Intent(context, PinYinAndLetterActivity.class).putExtra("INTENT_RANGE", rangeIndex);
	}

	public TabLayout tabLayout;
	public ViewPager viewPager;

	public String[] tabTitles = new String[]{ "声母", "韵母", "整读音节" };

	/**
	 * Leaving the active state closes the activity; becoming active does nothing.
	 */
	@Override
	public void onPageActive(boolean active) {
		if (!active) {
			finish();
		}
	}

	public class PinYinTabAdapter extends FragmentPagerAdapter
	{

		public String[] titles;
		public Context context;

		public PinYinTabAdapter(FragmentManager fm, String[] titles, Context context) {
			super(fm);
			this.titles = titles;
			this.context = context;
		}

		/**
		 * Builds a header in the unselected style: indicator_enter text colour and a marker icon
		 * that is hidden but still takes up space.
		 */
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
			// Returns a new fragment on each call; positions 0 to 2 follow the title order.
			return PinYinAndLetterFragment.newInstance(position);
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pinyin_letter_activity, this);

		intent = getIntent();
		rangeIndex = intent.getIntExtra("INTENT_RANGE", rangeIndex);

		initViews();
		initTabs();
		initListeners();
	}

	public void initTabs() {
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		PinYinTabAdapter tabAdapter = new PinYinTabAdapter(getSupportFragmentManager(), tabTitles, context);
		viewPager.setAdapter(tabAdapter);
		// A limit of 3 keeps all three pages once they have been created.
		viewPager.setOffscreenPageLimit(3);
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < tabTitles.length; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab == null) {
				continue;
			}
			tab.setCustomView(tabAdapter.createTabView(i));
		}
		// Index 1 is the middle tab, 韵母. Its header is restyled below because initListeners has
		// not yet attached the selection listener.
		viewPager.setCurrentItem(1);
		View customView = tabLayout.getTabAt(1).getCustomView();
		TextView titleTV = customView.findViewById(R.id.tv_header);
		titleTV.setTextColor(getResources().getColor(R.color.topbar_bg_black));
		ImageView imageView = customView.findViewById(R.id.iv_header);
		imageView.setVisibility(View.VISIBLE);
	}

	public void initListeners() {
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

			// Restores the unselected style that createTabView first applied.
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
	}

	public void initViews() {
		tabLayout = findViewById(R.id.tabLayout);
		viewPager = findViewById(R.id.viewPager);
	}

	/**
	 * Stays 0 unless the INTENT_RANGE extra supplies a value.
	 */
	public int rangeIndex = 0;
}
