/*
 * Shows fixed intro text for the video course in a single TextView.
 */
package com.selrivia.airenzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrivia.airenzi.R;

/** 课程简介. */
public class VideoCourseIntroFragment extends Fragment {

    public static VideoCourseIntroFragment newInstance() {
        return new VideoCourseIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of the item_text layout to be a TextView.
        TextView textView = (TextView) inflater.inflate(R.layout.item_text, container, false);
        textView.setText("拼音视频课从单韵母讲起，依次学习声母、复韵母和整体认读音节，每课约五分钟。");
        return textView;
    }
}
