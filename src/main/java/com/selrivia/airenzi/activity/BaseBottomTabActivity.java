package com.selrivia.airenzi.activity;

import androidx.fragment.app.Fragment;

import zuo.biao.library.base.BaseActivity;

/**
 * A screen with bottom tabs: tapping tab view i marks that column selected, calls selectTab(i)
 * and shows fragments[i] = getFragment(i) in the fragment container.
 */
public abstract class BaseBottomTabActivity extends BaseActivity {

    /** One per tab, filled as the tabs are selected. */
    protected Fragment[] fragments;

    public abstract Fragment getFragment(int position);

    public abstract int getFragmentContainerResId();

    /** The view to tap for each tab. */
    public abstract int[] getTabClickIds();

    /** Rows of views, one id per tab in each row, that show the selected state. */
    public abstract int[][] getTabSelectIds();

    public abstract void selectTab(int position);

    public void initTabView() {
        fragments = new Fragment[getTabClickIds().length];
    }

    public void initTabData() {
        selectFragment(0);
    }

    public void initTabEvent() {
        int[] clickIds = getTabClickIds();
        for (int i = 0; i < clickIds.length; i++) {
            final int position = i;
            findViewById(clickIds[i]).setOnClickListener(v -> selectFragment(position));
        }
    }

    public void selectFragment(int position) {
        for (int[] row : getTabSelectIds()) {
            for (int i = 0; i < row.length; i++) {
                findViewById(row[i]).setSelected(i == position);
            }
        }
        selectTab(position);
        fragments[position] = getFragment(position);
        getSupportFragmentManager().beginTransaction().replace(getFragmentContainerResId(), fragments[position]).commitAllowingStateLoss();
    }
}
