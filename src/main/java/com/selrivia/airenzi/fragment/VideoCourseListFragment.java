/*
 * Lists the video_lessons entries, one per row. Each entry holds a file name and a title, split at
 * the first space. A row shows the title, and a tap posts the file name in a sticky
 * CourseVideoEvent.
 */
package com.selrivia.airenzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selrivia.airenzi.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import event.CourseVideoEvent;

/** The lessons, each "file name, title"; choosing one asks the page to play its file. */
public class VideoCourseListFragment extends Fragment {

    public static VideoCourseListFragment newInstance() {
        return new VideoCourseListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.video_lessons)))) {
            @Override
            protected void convert(BaseViewHolder holder, String lesson) {
                // For an entry "l01 First lesson" the row shows "First lesson". An entry without a
                // space has indexOf -1 and is shown whole.
                holder.setText(R.id.tv_text, lesson.substring(lesson.indexOf(' ') + 1));
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            String lesson = adapter.getItem(position);
            // Entries need a space here, since substring(0, -1) throws. Sticky keeps the last
            // CourseVideoEvent for a subscriber that registers later, and each new tap replaces
            // it.
            EventBus.getDefault().postSticky(new CourseVideoEvent(lesson.substring(0, lesson.indexOf(' '))));
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
