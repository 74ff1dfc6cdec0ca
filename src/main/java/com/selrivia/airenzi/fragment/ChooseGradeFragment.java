/*
 * Lets the user pick a grade and a term from two radio groups. Confirm stores them as a CourseInfo
 * through UserManager and posts FragmentSwitchEvent(false), the opposite of CourseFragment's true,
 * so the host switches between the two views.
 */
package com.selrivia.airenzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.selrivia.airenzi.R;

import org.greenrobot.eventbus.EventBus;

import event.FragmentSwitchEvent;
import model.CourseInfo;
import store.UserManager;

/** Choosing grade 1 to 6 and term 上/下 saves the course and asks for the course tab. */
public class ChooseGradeFragment extends Fragment {

    public static ChooseGradeFragment newInstance() {
        return new ChooseGradeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_grade, container, false);
        RadioGroup gradeGroup = view.findViewById(R.id.rg_grade);
        RadioGroup semesterGroup = view.findViewById(R.id.rg_semester);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Grade and term are the checked button's position among the group's children plus
            // one, so the third child gives 3. The groups' children must therefore be the buttons,
            // in order. With nothing checked, findViewById(-1) gives null, indexOfChild(null)
            // gives -1, and the value becomes 0.
            int grade = gradeGroup.indexOfChild(gradeGroup.findViewById(gradeGroup.getCheckedRadioButtonId())) + 1;
            int semester = semesterGroup.indexOfChild(semesterGroup.findViewById(semesterGroup.getCheckedRadioButtonId())) + 1;
            UserManager.getInstance().saveCourseInfo(new CourseInfo(grade, semester));
            EventBus.getDefault().post(new FragmentSwitchEvent(false));
        });
        return view;
    }
}
