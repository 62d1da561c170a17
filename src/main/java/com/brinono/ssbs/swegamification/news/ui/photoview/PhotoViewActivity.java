/*
 * Builds a swipeable full-screen pager of images from a URL list carried in the launching intent.
 * show puts the list and the start index into the intent, and onCreate reads both back under the
 * same keys. An adapter gives each page a fresh ImageView that Glide fills from that page's URL.
 * The pager itself is the whole content view, with no layout file.
 */
package com.brinono.ssbs.swegamification.news.ui.photoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brinono.ssbs.swegamification.news.R;

import java.util.ArrayList;

/**
 * Full-screen viewer of a post's attachments: one page per URL, swiped through, opened at the
 * tapped one.
 */
public class PhotoViewActivity extends AppCompatActivity {

    /**
     * These keys are shared by show and onCreate, so the extras are written and read under the
     * same names.
     */
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";

    public static void show(Activity activity, ArrayList<String> urls, int position) {
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);

        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // its key only when they are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide.with ties the request to this activity's lifecycle. The placeholder shows
                // until the image arrives.
                Glide.with(PhotoViewActivity.this)
                        .load(urls.get(position))
                        .placeholder(R.drawable.ic_img_placeholder)
                        .into(imageView);
                // The page has to be added to the container here. destroyItem takes the same
                // object back off it.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This runs after setAdapter, because the pager can only select a page once it knows the
        // count. ViewPager clamps an index past the end to the last page, and a missing extra
        // opens page 0.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        setContentView(pager);
    }
}
