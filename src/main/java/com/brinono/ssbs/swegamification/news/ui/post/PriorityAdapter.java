/*
 * Fills spinner rows with the text of each Priority's value field rather than its toString. The
 * closed view and the drop-down rows are inflated and reused by ArrayAdapter as usual, and then
 * have their text replaced.
 */
package com.brinono.ssbs.swegamification.news.ui.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.model.Priority;

import java.util.List;

/**
 * Spinner adapter that shows the value of each priority.
 */
public class PriorityAdapter extends ArrayAdapter<Priority> {

    public PriorityAdapter(Context context, int resource, List<Priority> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout resource's root to be a TextView. The text ArrayAdapter set
        // from toString is overwritten.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).value);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows show the same value text.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).value);
        return view;
    }
}
