package com.selrivia.airenzi.fragment;

/** 写字表: the words to write of the chosen course (table 1). */
public class WriteTableFragment extends LiteracyTableFragment {

    public static WriteTableFragment newInstance(int table) {
        return withIndex(new WriteTableFragment(), table);
    }
}
