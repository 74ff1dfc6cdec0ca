/*
 * A profile page of four buttons: login, the membership dialog, more apps and about. Each button
 * starts another screen or opens a dialog.
 */
package com.selrivia.airenzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selrivia.airenzi.R;
import com.selrivia.airenzi.activity.LoginActivity;
import com.selrivia.airenzi.activity.MainTabActivity;
import com.selrivia.airenzi.activity.MoreAppActivity;
import com.selrivia.airenzi.activity.MyAboutActivity;

/** 我的: login, membership, more apps and about. */
public class MeFragment extends Fragment {

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        view.findViewById(R.id.btn_login).setOnClickListener(v -> startActivity(LoginActivity.newIntent(getContext())));
        // The cast holds only while this fragment sits in MainTabActivity; under any other host
        // the tap throws ClassCastException.
        view.findViewById(R.id.btn_member).setOnClickListener(v -> ((MainTabActivity) requireActivity()).showMemberDialog());
        view.findViewById(R.id.btn_more_app).setOnClickListener(
                v -> startActivity(MoreAppActivity.newIntent(getContext(), "更多应用")));
        view.findViewById(R.id.btn_about).setOnClickListener(
                v -> startActivity(MyAboutActivity.createIntent(getContext(), 0, "关于")));
        return view;
    }
}
