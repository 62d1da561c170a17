/*
 * Drives the post editor end to end under Robolectric, then checks what the post manager stored.
 * Each test builds PostActivity from a new-post or edit intent, types a message, fires the
 * toolbar's post action and opens the news list in a bare FragmentActivity. setUp seeds the news
 * database with one org level, activity type and priority, turns the org-level filter off and
 * signs the user in before any screen is built, and tearDown stops the support again. The helpers
 * share mFeedActivity and mFeed, so openFeed must run before editFirstPost or menu, which both
 * work on the feed's first row. Every UI action is followed by idle() before the screen is read.
 */
package com.brinono.ssbs.swegamification.news.ui.post;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.NewsTestSupport;
import com.brinono.ssbs.swegamification.news.PermissionLevel;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.auth.LoginStatus;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.ui.post.list.NewsListAdapter;
import com.brinono.ssbs.swegamification.news.ui.post.list.NewsListFragment;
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

import java.io.File;
import java.io.OutputStream;
import java.util.Collections;

import static com.brinono.ssbs.swegamification.news.NewsTestSupport.ANN;
import static com.brinono.ssbs.swegamification.news.NewsTestSupport.idle;
import static com.brinono.ssbs.swegamification.news.NewsTestSupport.layout;
import static com.brinono.ssbs.swegamification.news.NewsTestSupport.lookup;
import static com.brinono.ssbs.swegamification.news.NewsTestSupport.pickFirstPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostActivityTest {
    /**
     * Holds the database root, the resource map and the sign-in used by every test; it is started
     * in setUp and stopped in tearDown.
     */
    private final NewsTestSupport mNews = new NewsTestSupport();
    /**
     * Set by openFeed; editFirstPost reads from this host the activity that the Edit menu item
     * started.
     */
    private ActivityController<FragmentActivity> mFeedActivity;
    /**
     * The feed's RecyclerView, kept by openFeed so that menu can reach the first row's view
     * holder.
     */
    private RecyclerView mFeed;

    @Before
    public void setUp() throws Exception {
        mNews.start();
        mNews.resources.put("imageCount", 5);
        mNews.root.child("lookups/mobileOrgLevels/0").setValue(lookup("1", "Store"));
        mNews.root.child("lookups/activityTypes/0").setValue(lookup("1", "Sales"));
        mNews.root.child("lookups/priorities/0").setValue(lookup("1", "Normal"));
        // The mode is stored as the text "0" here; the numeric-mode test overrides it with the
        // integer 1.
        mNews.root.child("settings/NewsOrgLevelsDistributionMode").setValue("0");
        // With this flag at "1" the editor hides level_group, as the edit test asserts with
        // View.GONE.
        mNews.root.child("settings/FB_IsDisabledNewsOrgLevelFilter").setValue("1");
        // NEWS_TEMPLATES stays unset. At 1 the template spinner's listener calls setSelection(0)
        // from onItemSelected, which Robolectric hands back to the listener at once, without end.
        mNews.root.child("permissions/ann/NEWS_POST").setValue(PermissionLevel.FULL_ACCESS.getLevel()); // edits own posts
        // Sign-in must end in STATUS_IDLE; addPost writes posts under the same user id "ann", so
        // the edit tests act on the user's own posts.
        assertEquals(LoginStatus.STATUS_IDLE, mNews.signIn(ANN));
    }

    @After
    public void tearDown() {
        mNews.stop();
    }

    @Test
    public void newPostWithTextTagAndPickedPhotoAppearsInTheFeed() throws Exception {
        // A null second argument gives the plain new-post intent; setup() takes the activity
        // through create, start and resume before the message is typed.
        ActivityController<PostActivity> screen = Robolectric.buildActivity(PostActivity.class,
                PostActivity.createActivityForNewPost(RuntimeEnvironment.getApplication(), null)).setup();
        idle();
        ((TextView) screen.get().findViewById(R.id.post_message)).setText("Lunch on Friday #news");

        // A photo on the device, chosen in the picker.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registers a PNG in the media store, then writes a real 4x4 PNG through the stream opened
        // on the inserted Uri, so the picked photo has bytes behind it.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "lunch.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The click starts the picker for a result; pickFirstPhoto answers that started intent
        // with the first image.
        screen.get().findViewById(R.id.pick_photo).performClick();
        pickFirstPhoto(screen.get(), shadowOf(screen.get()).getNextStartedActivityForResult().intent);

        post(screen.get());
        // isFinishing is true only when the save went through and the editor closed itself.
        assertTrue(screen.get().isFinishing());

        NewsListAdapter feed = openFeed();
        assertEquals(1, feed.getNewsCount());
        assertEquals("Lunch on Friday #news", feed.getItem(0).description);
        // The tag value is "news" without the hash, taken from "#news" in the message.
        assertEquals("news", feed.getItem(0).newsTags.get(0).value);
        assertEquals(1, feed.getItem(0).attachments.size());
        // The attachment string is parsed as a Uri, and the check passes only if a file exists at
        // its path.
        assertTrue(new File(Uri.parse(feed.getItem(0).attachments.get(0)).getPath()).isFile());
    }

    @Test
    public void postWhosePhotoFailsToUploadCanBeSentAgain() {
        ActivityController<PostActivity> screen = Robolectric.buildActivity(PostActivity.class,
                PostActivity.createActivityForNewPost(RuntimeEnvironment.getApplication(), null)).setup();
        idle();
        ((TextView) screen.get().findViewById(R.id.post_message)).setText("Lunch on Friday #news");
        // A photo listed on the device whose file was never written.
        ContentValues image = new ContentValues();
        // Only a display name is inserted and no stream is ever opened, so the media row exists
        // with no file written behind it.
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "lunch.png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        screen.get().findViewById(R.id.pick_photo).performClick();
        pickFirstPhoto(screen.get(), shadowOf(screen.get()).getNextStartedActivityForResult().intent);

        post(screen.get());
        // After the failed upload the editor stays open, no create is left in progress and the
        // post action is enabled again, which together let the user send a second time.
        assertFalse(screen.get().isFinishing());
        assertFalse(NewsModule.getPostManager().isPostCreateInProgress());
        assertTrue(((Toolbar) screen.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.post).isEnabled());
    }

    @Test
    public void numericDistributionModeInTheSettingsStillLetsAPostBeCreated() {
        // Mode 1 (all levels but the user's own), stored as a number rather than as text.
        mNews.root.child("settings/NewsOrgLevelsDistributionMode").setValue(1);
        // Adds a second level "2" and sets the user's own level to "1", so mode 1 must leave
        // exactly ["2"] on the stored post.
        mNews.root.child("lookups/mobileOrgLevels/1").setValue(lookup("2", "Region"));
        mNews.root.child("usersOrgLevel/ann").setValue("1");
        ActivityController<PostActivity> screen = Robolectric.buildActivity(PostActivity.class,
                PostActivity.createActivityForNewPost(RuntimeEnvironment.getApplication(), null)).setup();
        idle();
        ((TextView) screen.get().findViewById(R.id.post_message)).setText("Lunch on Friday #news");
        post(screen.get());
        assertTrue(screen.get().isFinishing());

        NewsListAdapter feed = openFeed();
        assertEquals(1, feed.getNewsCount());
        assertEquals(Collections.singletonList("2"), feed.getItem(0).orgLevels);
    }

    @Test
    public void editedPostShowsItsNewTextAndDeletedPostLeavesTheFeed() throws Exception {
        // The post is written straight through the post manager, so the editor is first opened
        // only in edit mode.
        addPost();
        idle();
        NewsListAdapter feed = openFeed();

        // editFirstPost clicks on mFeed's first row, so openFeed must already have run.
        ActivityController<PostActivity> screen = editFirstPost();
        TextView text = screen.get().findViewById(R.id.post_message);
        assertEquals("Lunch on Friday #news", text.getText().toString());
        // The org-level filter is off in the settings; the activity types stay.
        assertEquals(View.GONE, screen.get().findViewById(R.id.level_group).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.channel_group).getVisibility());
        text.setText("Lunch moved to Monday #news");
        post(screen.get());
        assertTrue(screen.get().isFinishing());
        // The adapter was taken before the edit, so these checks show the open list picked up the
        // changed text.
        assertEquals(1, feed.getNewsCount());
        assertEquals("Lunch moved to Monday #news", feed.getItem(0).description);

        // Index 1 of the popup is Delete, and index 0 is Edit as editFirstPost uses it.
        menu(1); // Delete
        assertEquals(0, feed.getNewsCount());
    }

    @Test
    public void postCanBeEditedWithNoSettingsInTheDatabase() {
        addPost();
        // Settings are removed after the post exists but before the feed and editor open, so the
        // editor loads with no distribution mode and no filter flag.
        mNews.root.child("settings").removeValue();
        idle();
        NewsListAdapter feed = openFeed();

        ActivityController<PostActivity> screen = editFirstPost();
        ((TextView) screen.get().findViewById(R.id.post_message)).setText("Lunch moved to Monday #news");
        post(screen.get());
        assertTrue(screen.get().isFinishing());
        assertEquals("Lunch moved to Monday #news", feed.getItem(0).description);
    }

    /**
     * Writes the same text that the editor tests type, under the user id "ann" and org level id
     * "1".
     */
    private static void addPost() {
        OrgLevel level = new OrgLevel();
        level.id = "1";
        NewsModule.getPostManager().addNewPost(level, Collections.singletonList("1"), "1", "ann", null,
                "Lunch on Friday #news", null);
    }

    /**
     * Picks Edit from the first post's menu and starts the edit screen it asks for.
     */
    private ActivityController<PostActivity> editFirstPost() {
        // Index 0 is Edit; the click starts an activity from the feed host, and that recorded
        // intent is used to build the edit screen.
        menu(0);
        ActivityController<PostActivity> screen = Robolectric.buildActivity(PostActivity.class,
                shadowOf(mFeedActivity.get()).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    private NewsListAdapter openFeed() {
        // Hosts a new NewsListFragment in android.R.id.content of a plain FragmentActivity;
        // commitNow makes its view exist before findViewById reads it.
        mFeedActivity = Robolectric.buildActivity(FragmentActivity.class).setup();
        NewsListFragment feed = new NewsListFragment();
        mFeedActivity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        idle();
        mFeed = feed.getView().findViewById(R.id.news_list);
        return (NewsListAdapter) mFeed.getAdapter();
    }

    /**
     * Triggers the toolbar's post item as a tap would, then idles so the save has run before the
     * caller checks isFinishing.
     */
    private static void post(PostActivity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.post, 0);
        idle();
    }

    /**
     * Picks the item from the first post's menu.
     */
    private void menu(int item) {
        ((PostViewHolder) layout(mFeed).findViewHolderForAdapterPosition(0)).editPostBtn.performClick();
        idle();
        // The popup's content view is either the ListView itself or a group whose first child is
        // the list, and the next line handles both shapes.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = popup instanceof ListView ? (ListView) popup : (ListView) ((ViewGroup) popup).getChildAt(0);
        // The position and the id are both item, so 0 picks the first entry and 1 the second.
        items.performItemClick(null, item, item);
        idle();
    }
}
