/*
 * Shows one entry of the pinyin_letters string array, chosen by the "index" argument, as a
 * four-column grid of letters.
 */
package com.selrivia.airenzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selrivia.airenzi.R;

import java.util.ArrayList;
import java.util.Arrays;

/** The letters of one tab: 0 声母, 1 韵母, 2 整体认读音节. */
public class PinYinAndLetterFragment extends Fragment {

    public static PinYinAndLetterFragment newInstance(int index) {
        return LiteracyTableFragment.withIndex(new PinYinAndLetterFragment(), index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        // Each entry is a single space-separated string. An index past the array's end throws, and
        // a double space gives an empty cell.
        String letters = getResources().getStringArray(R.array.pinyin_letters)[requireArguments().getInt("index")];
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The ArrayList copy gives the adapter a resizable list; Arrays.asList on its own returns
        // a fixed-size list.
        recyclerView.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text,
                new ArrayList<>(Arrays.asList(letters.split(" ")))) {
            @Override
            protected void convert(BaseViewHolder holder, String letter) {
                holder.setText(R.id.tv_text, letter);
            }
        });
        return recyclerView;
    }
}
