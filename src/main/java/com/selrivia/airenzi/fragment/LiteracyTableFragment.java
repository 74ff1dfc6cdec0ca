/*
 * Builds a four-column grid of the saved course's words from a bundled JSON resource; the "index"
 * argument chooses which table. The pinyinVisible flag is read from preferences when the view is
 * made and replaced by each PinYinToggleEvent, which re-binds every row. The fragment is
 * registered with EventBus only while its view exists. A tap posts a sticky AudioUrlEvent for
 * whichever subscriber plays the audio.
 */
package com.selrivia.airenzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selrivia.airenzi.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import model.AudioUrlEvent;
import model.CourseInfo;
import model.PinYinToggleEvent;
import store.UserManager;

/**
 * The words of the chosen course with their pinyin: table 0 识字表, table 1 写字表 (bundled in
 * raw/new_words.json). PinYinToggleEvent shows or hides the pinyin; tapping a word asks the page
 * to play its recording.
 */
public class LiteracyTableFragment extends Fragment {

    private BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * Read by convert for every row; set in onCreateView and in onEvent.
     */
    private boolean pinyinVisible;

    public static LiteracyTableFragment newInstance(int table) {
        return withIndex(new LiteracyTableFragment(), table);
    }

    /** The fragment with its tab index as the argument "index". */
    static <T extends Fragment> T withIndex(T fragment, int index) {
        // PinYinAndLetterFragment, TheToneRulesFragment and WriteTableFragment also use this, so
        // all of them read the same "index" key.
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Defaults to shown when the preference was never written; this fragment only reads the
        // preference and never stores the toggle.
        pinyinVisible = SPUtils.getInstance().getBoolean("LITERACY_TABLE_PINYIN_STATUS", true);
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_word, loadWords()) {
            @Override
            protected void convert(BaseViewHolder holder, JSONObject word) {
                holder.setText(R.id.tv_word, word.getString("word"))
                        .setText(R.id.tv_pinyin, word.getString("pinyin"))
                        .setVisible(R.id.tv_pinyin, pinyinVisible);
            }
        };
        // Sticky, so the event stays with EventBus and reaches a subscriber that registers after
        // the tap. The word's "audio" string is passed as is.
        adapter.setOnItemClickListener((a, view, position) ->
                EventBus.getDefault().postSticky(new AudioUrlEvent(adapter.getItem(position).getString("audio"))));
        recyclerView.setAdapter(adapter);
        // Registered only after the adapter exists, because onEvent dereferences it. It is paired
        // with the unregister in onDestroyView, so a view recreated from the back stack registers
        // again without a duplicate registration.
        EventBus.getDefault().register(this);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PinYinToggleEvent event) {
        pinyinVisible = event.isVisible();
        // A full refresh: convert re-reads pinyinVisible for every bound row.
        adapter.notifyDataSetChanged();
    }

    private List<JSONObject> loadWords() {
        List<JSONObject> words = new ArrayList<>();
        CourseInfo courseInfo = UserManager.getInstance().getCourseInfo();
        if (courseInfo == null) {
            return words;
        }
        try (InputStream in = getResources().openRawResource(R.raw.new_words)) {
            // The course key is grade, a dash, then term, so grade 3 term 2 looks up "3-2".
            JSONObject course = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject(courseInfo.getGrade() + "-" + courseInfo.getSemester());
            // Index 0 picks "literacy" and any other index picks "write". A missing course or
            // table leaves the list empty.
            JSONArray table = course == null ? null : course.getJSONArray(requireArguments().getInt("index") == 0 ? "literacy" : "write");
            if (table != null) {
                for (int i = 0; i < table.size(); i++) {
                    words.add(table.getJSONObject(i));
                }
            }
        } catch (IOException e) {
            // A read failure is only logged, and the grid shows no words.
            e.printStackTrace();
        }
        return words;
    }
}
