/*
 * Shows the saved course's name, built from the grades array and the term. Its button posts
 * FragmentSwitchEvent(true) so the host goes back to the grade choice.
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

import event.FragmentSwitchEvent;
import model.CourseInfo;
import store.UserManager;

/** 课程: the chosen course, e.g. 三年级下册, and the way back to choosing one. */
public class CourseFragment extends Fragment {

    public static CourseFragment newInstance() {
        return new CourseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        CourseInfo courseInfo = UserManager.getInstance().getCourseInfo();
        // With no saved course, the name view keeps its layout text. Grade g reads grades[g - 1];
        // term 2 gives 下册 and any other value gives 上册, so grade 3 term 2 shows grades[2] + 下册.
        if (courseInfo != null) {
            ((TextView) view.findViewById(R.id.tv_course_name)).setText(
                    getResources().getStringArray(R.array.grades)[courseInfo.getGrade() - 1]
                            + (courseInfo.getSemester() == 2 ? "下册" : "上册"));
        }
        view.findViewById(R.id.btn_change_grade).setOnClickListener(
                v -> EventBus.getDefault().post(new FragmentSwitchEvent(true)));
        return view;
    }
}
