/*
 * A page with one button that opens NewWordsAfterClassActivity, passing 0 as its int argument.
 */
package com.selrivia.airenzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selrivia.airenzi.R;
import com.selrivia.airenzi.activity.NewWordsAfterClassActivity;

/** 识字: leads to the new words of the chosen course. */
public class LiteracyFragment extends Fragment {

    public static LiteracyFragment newInstance() {
        return new LiteracyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_literacy, container, false);
        view.findViewById(R.id.btn_new_words).setOnClickListener(
                v -> startActivity(NewWordsAfterClassActivity.createIntent(getContext(), 0)));
        return view;
    }
}
