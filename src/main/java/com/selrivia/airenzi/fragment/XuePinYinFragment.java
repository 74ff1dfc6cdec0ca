/*
 * A menu page for pinyin: three buttons open the letters screen, the tone rules screen and the
 * video course screen.
 */
package com.selrivia.airenzi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selrivia.airenzi.R;
import com.selrivia.airenzi.activity.PinYinAndLetterActivity;
import com.selrivia.airenzi.activity.TheToneRulesActivity;
import com.selrivia.airenzi.activity.VideoCourseActivity;

/** 拼音: leads to the pinyin letters, the tone rules and the video course. */
public class XuePinYinFragment extends Fragment {

    public static XuePinYinFragment newInstance() {
        return new XuePinYinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xue_pinyin, container, false);
        // The letters and tone rules screens get 0 as their int argument; the video course screen
        // is started with a plain Intent that carries no extras.
        view.findViewById(R.id.btn_pinyin_letter).setOnClickListener(
                v -> startActivity(PinYinAndLetterActivity.createIntent(getContext(), 0)));
        view.findViewById(R.id.btn_tone_rules).setOnClickListener(
                v -> startActivity(TheToneRulesActivity.createIntent(getContext(), 0)));
        view.findViewById(R.id.btn_video_course).setOnClickListener(
                v -> startActivity(new Intent(getContext(), VideoCourseActivity.class)));
        return view;
    }
}
