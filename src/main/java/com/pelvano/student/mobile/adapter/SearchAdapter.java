package com.pelvano.student.mobile.adapter;

import android.content.Context;

import com.pelvano.student.bean.SearchDetails;

import java.util.List;

/**
 * The lesson filter screen's search results: one row per choice, shown as its choices are.
 */
public class SearchAdapter extends FilterAdapter {

    public SearchAdapter(Context context, List<SearchDetails> items) {
        super(context, items);
    }
}
