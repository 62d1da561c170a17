package com.brinono.ssbs.swegamification.news;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.brinono.ssbs.swegamification.news.auth.LoginManager;
import com.brinono.ssbs.swegamification.news.auth.LoginStatusListener;
import com.brinono.ssbs.swegamification.news.config.DbConfig;
import com.brinono.ssbs.swegamification.news.config.ResourceConfig;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.Post;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.ui.post.list.NewsListAdapter;
import com.brinono.ssbs.swegamification.news.ui.post.list.NewsListFragment;
import com.brinono.ssbs.swegamification.news.ui.post.list.PostAnswerViewHolder;
import com.brinono.ssbs.swegamification.news.ui.post.list.PostViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.newsauth.NewsAuthServer;
import stubs.newsbackend.NewsBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app class is not in the build yet
// A sandbox of its own: NewsModule makes the one default FirebaseApp of its class loader, which
// NewsListAdapterTest makes directly.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsFeedTest {
    static final String ANN = "{0A11CE00-0000-4000-8000-00000000000A}";
    static final String BOB = "{0B0B0000-0000-4000-8000-00000000000B}";

    private NewsAuthServer mAuth;
    private NewsBackend mBackend;
    DatabaseReference mRoot;

    @Before
    public void setUp() throws Exception {
        ActivityLogger.init(RuntimeEnvironment.getApplication());
        mAuth = new NewsAuthServer();
        mAuth.start();
        NewsModule.init(RuntimeEnvironment.getApplication(), config(ANN));
        mRoot = NewsModule.getFirebaseClient().getDatabaseRef();
        mRoot.removeValue(); // the store outlives a test
        mRoot.child("users/ann/fullName").setValue("Ann Lee");
        mRoot.child("users/bob/fullName").setValue("Bob Stone");
        mRoot.child("usersIdsMap/0a11ce00-0000-4000-8000-00000000000a/publicId").setValue("ann");
        mRoot.child("usersIdsMap/0b0b0000-0000-4000-8000-00000000000b/publicId").setValue("bob");
        mRoot.child("lookups/newsTags/0").setValue(tag("t1", "sales"));
        mRoot.child("lookups/newsTags/1").setValue(tag("t2", "news"));
        mRoot.child("permissions/bob/NEWS_QUESTIONNAIRE").setValue(1); // FULL_ACCESS
        mBackend = new NewsBackend(mRoot);
        mBackend.start();
    }

    @After
    public void tearDown() {
        mBackend.stop();
        mAuth.stop();
        NewsModule.getLoginManager().logout();
    }

    @Test
    public void signInGivesThePublicIdAndAnUnknownUserIsRefused() throws Exception {
        LoginManager login = NewsModule.getLoginManager();
        assertEquals(0, signIn(ANN));
        assertEquals("ann", login.getPublicId());
        assertEquals("0a11ce00-0000-4000-8000-00000000000a", login.getUserId());
        assertTrue(login.isAuthorized());

        login.logout();
        assertEquals(3, signIn("{00000000-0000-4000-8000-000000000000}"));
        assertFalse(login.isAuthorized());
    }

    @Test
    public void feedShowsNewPostsTheirLikesAndVotesAndFiltersByHashTag() throws Exception {
        assertEquals(0, signIn(BOB));
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        NewsListFragment feed = new NewsListFragment();
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();

        // Ann posts a poll and a plain post; the backend hands them to Bob's feed.
        PostManager posts = NewsModule.getPostManager();
        OrgLevel level = new OrgLevel();
        level.id = "1";
        posts.addNewPost(level, Collections.singletonList("1"), "1", "ann", null, "Quarter plan #sales", null,
                "quest", Arrays.asList(new Answer("Yes"), new Answer("No")), "2099-01-01T00:00:00.000Z");
        idle();
        posts.addNewPost(level, Collections.singletonList("1"), "1", "ann", null, "Lunch on Friday #news", null);
        idle();
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.news_list);
        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        assertEquals(2, adapter.getNewsCount());
        int poll = "Quarter plan #sales".equals(adapter.getItem(0).description) ? 0 : 1;
        assertEquals("ann", adapter.getItem(poll).authorId);
        assertNull("read while the feed is shown", value("unreadNews/bob"));

        // Bob likes the poll and votes, as a user with full access, through its row.
        PostViewHolder row = (PostViewHolder) layout(list).findViewHolderForAdapterPosition(poll);
        row.likeBtn.performClick();
        idle();
        row = (PostViewHolder) layout(list).findViewHolderForAdapterPosition(poll);
        assertEquals("1", row.likesCount.getText().toString());
        assertTrue(adapter.getItem(poll).isLiked);
        ((PostAnswerViewHolder) row.answersList.findViewHolderForAdapterPosition(0)).answerClickLayout.performClick();
        idle();
        row = (PostViewHolder) layout(list).findViewHolderForAdapterPosition(poll);
        assertEquals("1", ((PostAnswerViewHolder) row.answersList.findViewHolderForAdapterPosition(0)).votes.getText().toString());
        assertEquals("0", ((PostAnswerViewHolder) row.answersList.findViewHolderForAdapterPosition(1)).votes.getText().toString());

        // A tap on #sales filters the feed to the poll.
        Post post = adapter.getItem(poll);
        feed.onHashTagClick(post.newsTags.get(0));
        idle();
        NewsListAdapter filtered = (NewsListAdapter) list.getAdapter();
        assertEquals(1, filtered.getNewsCount());
        assertEquals("Quarter plan #sales", filtered.getItem(0).description);
        activity.pause().stop().destroy();
    }

    @Test
    public void ownNewPostShowsInOwnFeedOnceTheBackendHasIt() throws Exception {
        assertEquals(0, signIn(ANN));
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        NewsListFragment feed = new NewsListFragment();
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();

        OrgLevel level = new OrgLevel();
        level.id = "1";
        NewsModule.getPostManager().addNewPost(level, Collections.singletonList("1"), "1", "ann", null, "Mine #news", null);
        idle();
        NewsListAdapter adapter = (NewsListAdapter) ((RecyclerView) feed.getView().findViewById(R.id.news_list)).getAdapter();
        assertNull("no longer pending", value("pendingNews/ann"));
        assertEquals(1, adapter.getNewsCount());
        assertEquals("Mine #news", adapter.getItem(0).description);
        activity.pause().stop().destroy();
    }

    /**
     * The last status the login manager reports once it is done: 0 (signed in) or 3 (failed).
     */
    int signIn(String identity) throws InterruptedException {
        NewsModule.init(RuntimeEnvironment.getApplication(), config(identity));
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        LoginStatusListener listener = new LoginStatusListener() {
            @Override
            public void onLoginStatusChange(int newStatus) {
                statuses.add(newStatus);
            }
        };
        LoginManager login = NewsModule.getLoginManager();
        login.addStatusListener(listener);
        login.authorize();
        for (int i = 0; i < 500 && !statuses.contains(0) && !statuses.contains(3); i++) {
            Thread.sleep(10);
            idle();
        }
        login.removeStatusListener(listener);
        return statuses.get(statuses.size() - 1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    private Object value(String path) {
        final Object[] value = {null};
        mRoot.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    private static Map<String, Object> tag(String id, String value) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("id", id);
        tag.put("value", value);
        return tag;
    }

    private com.brinono.ssbs.swegamification.news.config.Config config(final String identity) {
        final DbConfig db = new DbConfig() {
            @Override
            public String getDatabaseUrl() {
                return "https://news-feed.test";
            }

            @Override
            public String getApplicationId() {
                return "news-feed-test";
            }

            @Override
            public String getApiKey() {
                return "key";
            }

            @Override
            public String getStorageUrl() {
                return "news-feed-test.appspot.com";
            }
        };
        final ResourceConfig resources = new ResourceConfig() {
            @Override
            public void add(String key, Object value) {
            }

            @Override
            public Object get(String key) {
                return "toolbarColor".equals(key) ? 0xFF3F51B5 : null;
            }

            @Override
            public boolean contains(String key) {
                return false;
            }
        };
        final String authLink = mAuth.getLink();
        return new com.brinono.ssbs.swegamification.news.config.Config() {
            @Override
            public String getIdentity() {
                return identity;
            }

            @Override
            public DbConfig getDbConfig() {
                return db;
            }

            @Override
            public ResourceConfig getResourceConfig() {
                return resources;
            }

            @Override
            public String getAuthAPILink() {
                return authLink;
            }
        };
    }
}
