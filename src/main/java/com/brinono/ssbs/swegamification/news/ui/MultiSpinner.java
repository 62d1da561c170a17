package com.brinono.ssbs.swegamification.news.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.model.ActivityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that shows a summary of the selected activity types and, when tapped, tells its
 * listener instead of opening a drop-down; the listener opens the multi-choice dialog. The
 * selection flags have the "All" entry at index 0 and the types from index 1.
 */
public class MultiSpinner extends AppCompatSpinner {

    private List<ActivityType> mItems;
    private MultiSpinnerListener mListener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<ActivityType> items, boolean[] selected, MultiSpinnerListener listener) {
        mItems = items;
        mListener = listener;
        setSelected(selected);
    }

    /**
     * Shows "All" when the "All" flag is set, else the selected types' values.
     */
    public void setSelected(boolean[] selected) {
        String summary;
        if (selected[0]) {
            summary = getContext().getString(R.string.activity_type_all);
        } else {
            List<String> values = new ArrayList<>();
            for (int i = 1; i < selected.length; i++) {
                if (selected[i]) {
                    values.add(mItems.get(i - 1).value);
                }
            }
            summary = TextUtils.join(", ", values);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{summary});
        setAdapter(adapter);
    }

    @Override
    public boolean performClick() {
        if (mListener != null) {
            mListener.onSpinnerClick();
        }
        return true;
    }

    public interface MultiSpinnerListener {
        void onSpinnerClick();
    }
}
