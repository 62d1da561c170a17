/*
 * Shows the users who voted for one questionnaire answer. The post ID, answer key and answer text
 * arrive as intent extras. The answer text becomes the toolbar title, and the two keys select the
 * voted-users node from PostManager. Each update of that node builds a new VotesAdapter over the
 * user IDs and reveals the list, which stays invisible until a non-empty snapshot arrives. The
 * activity closes at once if NewsModule is not initialized.
 */
package com.brinono.ssbs.swegamification.news.ui.questionnaire;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.post.PostManager;

import java.util.ArrayList;
import java.util.List;

public class VotedActivity extends AppCompatActivity  {
    private static final String TAG = "VotedActivity";
    public static final String EXTRA_NAME_ANSWER_DESC = "answer_desc";
    public static final String EXTRA_NAME_POST_ID = "post_id";
    /**
     * The extra's key string is "search_key", not "answer_key", so senders should use this
     * constant rather than a literal.
     */
    public static final String EXTRA_NAME_ANSWER_KEY = "search_key";

    private PostManager mPostManager;
    private RecyclerView mVotedList;
    private VotesAdapter mVotesAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ValueEventListener mVotedUsersListener;
    private String mPostId;
    private String mAnswerKey;

    private String mAnswerDesc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing before setContentView means none of the later steps, which all read from
        // NewsModule, run on an uninitialized module.
        if(!NewsModule.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_voted);
        Log.d(TAG, "onCreate: ");

        String postId = getIntent().getStringExtra(EXTRA_NAME_POST_ID);
        String answerKey = getIntent().getStringExtra(EXTRA_NAME_ANSWER_KEY);
        mAnswerDesc = getIntent().getStringExtra(EXTRA_NAME_ANSWER_DESC);
        mPostManager = NewsModule.getPostManager();

        mVotedList = findViewById(R.id.voted_list);
        // Kept invisible until bindUsers receives data; if the node never has a value, the list is
        // never shown.
        mVotedList.setVisibility(View.INVISIBLE);
        // setupToolbar must run after mAnswerDesc is read from the intent, since it uses it as the
        // title.
        hideActionbar();
        setupToolbar();
        bindUsers(postId, answerKey);

    }



    private void hideActionbar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    private void setupToolbar(){
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        myToolbar.setTitle(mAnswerDesc);
        // The resource config must hold an Integer colour under "toolbarColor"; it is unboxed for
        // setBackgroundColor.
        myToolbar.setBackgroundColor((Integer) NewsModule.getConfig().getResourceConfig().get("toolbarColor"));
    }

    private void bindUsers(String postId, final String answerKey) {
        // A persistent listener: every later change to the node runs onDataChange again and
        // replaces the adapter with a fresh one built from the full child list.
        mPostId = postId;
        mAnswerKey = answerKey;
        mVotedUsersListener = mPostManager.getVotedUsersRef(postId, answerKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A null value means the node is absent or empty, so the list is hidden and
                // an error is logged.
                if (snapshot.getValue() != null) {
                    List<String> values = new ArrayList<>();
                    for (DataSnapshot userSnapshot : snapshot.getChildren()) {
                        // Each child's value is taken as a user ID; VotesAdapter reverses the
                        // order in which the children arrive.
                        String value = userSnapshot.getValue(String.class);
                        values.add(value);
                    }
                    mVotesAdapter = new VotesAdapter(Glide.with(getApplicationContext()),
                            values, mPostManager);
                    mVotedList.setAdapter(mVotesAdapter);
                    mLayoutManager = new LinearLayoutManager(getApplicationContext());
                    mVotedList.setLayoutManager(mLayoutManager);
                    mVotedList.setHasFixedSize(true);
                    mVotedList.setNestedScrollingEnabled(false);
                    mVotedList.setItemAnimator(null);
                    mVotedList.setVisibility(View.VISIBLE);
                } else {
                    mVotedList.setVisibility(View.INVISIBLE);
                    Log.e(TAG, "bindUsers error");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "bindUsers retrieve failed " + databaseError);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVotedUsersListener != null) {
            mPostManager.getVotedUsersRef(mPostId, mAnswerKey).removeEventListener(mVotedUsersListener);
        }
    }

}
