// Stand-in for the darsh MultipleImageSelect library: lists the device's images (MediaStore),
// lets the user tick up to the "limit" extra (10 when absent) and returns them as the "images"
// extra, an ArrayList of Image.
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

public class AlbumSelectActivity extends Activity {

    private static final String EXTRA_LIMIT = "limit";
    private static final String EXTRA_IMAGES = "images";
    private static final int DEFAULT_LIMIT = 10;

    private final ArrayList<Image> mImages = new ArrayList<>();
    private ListView mListView;
    private int mLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLimit = getIntent().getIntExtra(EXTRA_LIMIT, DEFAULT_LIMIT);
        loadImages();

        ArrayList<String> names = new ArrayList<>();
        for (Image image : mImages) {
            names.add(image.name);
        }
        // Shows one flat list of every image by file name. The library instead lists albums first
        // and shows an album's images in a grid.
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.isItemChecked(position) && mListView.getCheckedItemCount() > mLimit) {
                    mListView.setItemChecked(position, false);
                    Toast.makeText(AlbumSelectActivity.this, "Limit is " + mLimit, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                mImages.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2), false));
            }
        } finally {
            cursor.close();
        }
    }

    private void returnSelection() {
        ArrayList<Image> selected = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mImages.size(); i++) {
            if (checked.get(i)) {
                selected.add(mImages.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_IMAGES, selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
