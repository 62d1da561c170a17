/*
 * Tests the news feed through NewsListFragment hosted in a plain FragmentActivity. Posts are
 * created with PostManager as Ann or Bob and then checked in the adapter and in the database. Each
 * test signs in, builds the feed, posts or clicks, and drains the main looper with idle() so the
 * backend's answers reach the adapter. Each test then takes the activity through pause, stop and
 * destroy. setUp also gives Bob full access to the questionnaire permission, and the voting check
 * relies on that access.
 */
package com.brinono.ssbs.swegamification.news;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.brinono.ssbs.swegamification.news.auth.LoginStatus;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.model.Post;
import com.brinono.ssbs.swegamification.news.post.Attachment;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.ui.post.list.HeaderViewHolder;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static com.brinono.ssbs.swegamification.news.NewsTestSupport.ANN;
import static com.brinono.ssbs.swegamification.news.NewsTestSupport.BOB;
import static com.brinono.ssbs.swegamification.news.NewsTestSupport.idle;
import static com.brinono.ssbs.swegamification.news.NewsTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the news module alone, without the app
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsFeedTest {
    private final NewsTestSupport mNews = new NewsTestSupport();

    @Before
    public void setUp() throws Exception {
        mNews.start();
        // This is written after start() has emptied and seeded the store, so the grant is not
        // wiped out; Bob's vote below relies on it.
        mNews.root.child("permissions/bob/NEWS_QUESTIONNAIRE").setValue(PermissionLevel.FULL_ACCESS.getLevel());
    }

    @After
    public void tearDown() {
        // Only stops the servers and logs out; the next start() empties the store itself.
        mNews.stop();
    }

    @Test
    public void feedShowsNewPostsTheirLikesAndVotesAndFiltersByHashTag() throws Exception {
        assertEquals(LoginStatus.STATUS_IDLE, mNews.signIn(BOB));
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        NewsListFragment feed = new NewsListFragment();
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();

        // Ann posts a poll and a plain post; the backend hands them to Bob's feed.
        PostManager posts = NewsModule.getPostManager();
        OrgLevel level = new OrgLevel();
        level.id = "1";
        // The extra arguments make this a poll: the type quest, two answers, Yes and No, and a
        // date far in the future.
        posts.addNewPost(level, Collections.singletonList("1"), "1", "ann", null, "Quarter plan #sales", null,
                "quest", Arrays.asList(new Answer("Yes"), new Answer("No")), "2099-01-01T00:00:00.000Z");
        idle();
        posts.addNewPost(level, Collections.singletonList("1"), "1", "ann", null, "Lunch on Friday #news", null);
        idle();
        RecyclerView list = feed.getView().findViewById(R.id.news_list);
        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        assertEquals(2, adapter.getNewsCount());
        // The test does not rely on the order of the two posts, so poll is set to whichever index
        // holds the poll's text.
        int poll = "Quarter plan #sales".equals(adapter.getItem(0).description) ? 0 : 1;
        assertEquals("ann", adapter.getItem(poll).authorId);
        assertNull("read while the feed is shown", mNews.value("unreadNews/bob"));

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
        // One vote on Yes and none on No show that exactly one vote was counted, and on the right
        // answer.
        assertEquals("0", ((PostAnswerViewHolder) row.answersList.findViewHolderForAdapterPosition(1)).votes.getText().toString());

        // A tap on #sales filters the feed to the poll.
        Post post = adapter.getItem(poll);
        feed.onHashTagClick(post.newsTags.get(0));
        idle();
        // The hashtag filter can give the list a new adapter, so the adapter is read from the list
        // again.
        NewsListAdapter filtered = (NewsListAdapter) list.getAdapter();
        assertEquals(1, filtered.getNewsCount());
        assertEquals("Quarter plan #sales", filtered.getItem(0).description);
        // Ends the host's lifecycle inside the test, so the fragment is destroyed before the next
        // test starts.
        activity.pause().stop().destroy();
    }

    @Test
    public void ownNewPostShowsInOwnFeedOnceTheBackendHasIt() throws Exception {
        assertEquals(LoginStatus.STATUS_IDLE, mNews.signIn(ANN));
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        NewsListFragment feed = new NewsListFragment();
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();

        OrgLevel level = new OrgLevel();
        level.id = "1";
        NewsModule.getPostManager().addNewPost(level, Collections.singletonList("1"), "1", "ann", null, "Mine #news", null);
        idle();
        RecyclerView list = feed.getView().findViewById(R.id.news_list);
        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        // An empty pendingNews/ann shows that the backend took the post out of Ann's pending list.
        assertNull("no longer pending", mNews.value("pendingNews/ann"));
        assertEquals(1, adapter.getNewsCount());
        assertEquals("Mine #news", adapter.getItem(0).description);

        // A photo-only post, rebound into the row used for the text one, shows no text.
        File photo = new File(activity.get().getFilesDir(), "cake.png");
        // try-with-resources closes the stream even if compressing throws.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty description with one attachment makes a photo-only post.
        NewsModule.getPostManager().addNewPost(level, Collections.singletonList("1"), "1", "ann", null, "",
                Collections.singletonList(new Attachment("cake.png", photo.getPath())));
        // Polls up to 100 rounds of 10 ms, about one second, because the photo post takes longer
        // than one drain. The loop stops as soon as the second post is in the adapter.
        for (int i = 0; i < 100 && adapter.getNewsCount() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        // text is the index of the text post, and 1 - text is the index of the photo post: if text
        // is 1, the photo post is at 0.
        int text = "Mine #news".equals(adapter.getItem(0).description) ? 0 : 1;
        RecyclerView.ViewHolder used = adapter.createViewHolder(list, adapter.getItemViewType(text));
        adapter.bindViewHolder(used, text);
        // Rebinding the holder from the text post to the photo post, as recycling would, must
        // clear the description to "".
        adapter.bindViewHolder(used, 1 - text);
        assertEquals("", ((PostViewHolder) used).description.getText().toString());
        activity.pause().stop().destroy();
    }

    @Test
    public void failedPollRetriedFromTheFeedIsStoredAsAPoll() throws Exception {
        assertEquals(LoginStatus.STATUS_IDLE, mNews.signIn(BOB));
        // The backend knows no author Bob yet, so his poll fails.
        mNews.root.child("users/bob").removeValue();
        OrgLevel level = new OrgLevel();
        level.id = "1";
        NewsModule.getPostManager().addNewPost(level, Collections.singletonList("1"), "1", "bob", null, "Quarter plan #sales",
                null, "quest", Arrays.asList(new Answer("Yes"), new Answer("No")), "2099-01-01T00:00:00.000Z");
        idle();
        // The name is restored only after the failure, so the retry from the feed is the attempt
        // that can be stored.
        mNews.root.child("users/bob/fullName").setValue("Bob Stone");

        // Bob's feed shows the failed poll; its retry button sends it again.
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        NewsListFragment feed = new NewsListFragment();
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        idle();
        RecyclerView list = feed.getView().findViewById(R.id.news_list);
        // In the feed the pending header is at position 0, at the top, whereas in the comments
        // list it is the last item.
        HeaderViewHolder pending = (HeaderViewHolder) layout(list).findViewHolderForAdapterPosition(0);
        pending.mContainer.getChildAt(0).findViewById(R.id.retry).performClick();
        idle();
        assertNull("no longer pending", mNews.value("pendingNews/bob"));
        Map<?, ?> stored = (Map<?, ?>) mNews.value("usersNews/bob");
        // One entry under usersNews/bob with type quest, and two answers under allQuestionnaire
        // with the same key, show that the retry sent the poll with its answers and not as a plain
        // post.
        assertEquals(1, stored.size());
        Object key = stored.keySet().iterator().next();
        assertEquals("quest", ((Map<?, ?>) stored.get(key)).get("type"));
        assertEquals(2, ((Map<?, ?>) mNews.value("allQuestionnaire/" + key)).size());
        activity.pause().stop().destroy();
    }
}
