package com.selrivia.airenzi.fragment;

import androidx.fragment.app.Fragment;

/** 诗词: created by the main screen, not shown in any tab. */
public class PoetryFragment extends Fragment {

    public static PoetryFragment newInstance() {
        return new PoetryFragment();
    }
}
