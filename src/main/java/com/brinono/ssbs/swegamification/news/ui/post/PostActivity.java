/*
 * Starts either a new post or an edit of an existing one, in a single activity chosen by the
 * presence of a post id. Callers build intents through the two static factories: the edit intent
 * is the new-post intent plus the post id and the Post object. onCreate records the mode in
 * mIsNewPost and places the matching fragment straight into the window's content area. onDestroy
 * reads mIsNewPost again so that open and close events are logged only for new posts.
 */
package com.brinono.ssbs.swegamification.news.ui.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.solroren.swe.swegamification.logging.activity.Action;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.brinono.ssbs.swegamification.news.NewsEvent;
import com.brinono.ssbs.swegamification.news.model.Post;
import com.brinono.ssbs.swegamification.news.ui.post.add.NewPostFragment;
import com.brinono.ssbs.swegamification.news.ui.post.edit.EditPostFragment;

/**
 * Hosts the new-post screen, or the edit screen when a post id is given. The fragments bring their
 * own toolbar, so the theme has no action bar.
 */
public class PostActivity extends AppCompatActivity {

    private static final String EXTRA_SEARCH_KEY = "search_key";
    private static final String EXTRA_POST_ID = "post_id";
    private static final String EXTRA_POST = "post";

    /**
     * Set in every onCreate and read in onDestroy. Each instance, including one recreated after
     * rotation, logs its own open and close pair.
     */
    private boolean mIsNewPost;

    public static Intent createActivityForNewPost(Context context, String searchKey) {
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra(EXTRA_SEARCH_KEY, searchKey);
        return intent;
    }

    public static Intent createActivityToEditPost(Context context, String postId, String searchKey, Post post) {
        // The edit intent reuses the new-post intent so the search key is stored the same way in
        // both modes.
        Intent intent = createActivityForNewPost(context, searchKey);
        intent.putExtra(EXTRA_POST_ID, postId);
        intent.putExtra(EXTRA_POST, post);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String searchKey = getIntent().getStringExtra(EXTRA_SEARCH_KEY);
        String postId = getIntent().getStringExtra(EXTRA_POST_ID);
        // The mode depends only on the post id. An intent with a Post but no id opens the new-post
        // screen.
        mIsNewPost = postId == null;
        if (mIsNewPost) {
            // Paired with the close event logged in onDestroy.
            ActivityLogger.log(NewsEvent.CreatePostOpen.getEventName(), Action.Open);
        }
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The edit fragment gets the id, the search key and the Post read back from the intent
            // extra.
            Fragment fragment = mIsNewPost ? NewPostFragment.newInstance(searchKey)
                    : EditPostFragment.newInstance(postId, searchKey, (Post) getIntent().getParcelableExtra(EXTRA_POST));
            // The activity has no layout of its own. android.R.id.content is the window's content
            // frame, so the fragment fills the screen.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsNewPost) {
            ActivityLogger.log(NewsEvent.CreatePostClose.getEventName(), Action.Close);
        }
    }
}
