package com.brinono.ssbs.swegamification.news.ui.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.model.PostTemplate;

import java.util.List;

/**
 * Spinner adapter that shows the value of each post template. Position 0 is the resting entry the
 * spinner returns to after each pick, so an empty placeholder is put first unless the list already
 * starts with one.
 */
public class PostTemplateAdapter extends ArrayAdapter<PostTemplate> {

    public PostTemplateAdapter(Context context, int resource, List<PostTemplate> objects) {
        super(context, resource, objects);
        if (objects.isEmpty() || objects.get(0).value == null || !objects.get(0).value.isEmpty()) {
            PostTemplate placeholder = new PostTemplate();
            placeholder.value = "";
            insert(placeholder, 0);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).value);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).value);
        return view;
    }
}
