/*
 * Shows one entry of the tone_rules array, picked by the "index" argument, together with a replay
 * button.
 */
package com.selrivia.airenzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrivia.airenzi.R;

import org.greenrobot.eventbus.EventBus;

import event.RefreshVideoEvent;

/** The rule of one tab: 0 标调规则, 1 声调口诀, 2 拼写规律; 重播 replays the tab's clip. */
public class TheToneRulesFragment extends Fragment {

    public static TheToneRulesFragment newInstance(int index) {
        return LiteracyTableFragment.withIndex(new TheToneRulesFragment(), index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tone_rules, container, false);
        ((TextView) view.findViewById(R.id.tv_rule)).setText(
                getResources().getStringArray(R.array.tone_rules)[requireArguments().getInt("index")]);
        // Posted without sticky, so only subscribers registered at that moment receive it and
        // nothing is kept for later.
        view.findViewById(R.id.btn_replay).setOnClickListener(v -> EventBus.getDefault().post(new RefreshVideoEvent()));
        return view;
    }
}
