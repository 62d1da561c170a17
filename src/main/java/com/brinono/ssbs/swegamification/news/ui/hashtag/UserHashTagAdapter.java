package com.brinono.ssbs.swegamification.news.ui.hashtag;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Suggestions for the tag being typed; a list that has not loaded yet (null) suggests nothing.
 */
public class UserHashTagAdapter extends ArrayAdapter<String> {

    public UserHashTagAdapter(Context context, ArrayList<String> values) {
        super(context, android.R.layout.simple_dropdown_item_1line,
                values != null ? values : new ArrayList<String>());
    }
}
