/*
 * Drives the comment screens against the news backend that NewsTestSupport runs. Each test signs
 * Bob in, opens the comments from a feed row or from an intent carrying a post id, and then types,
 * picks photos, edits, deletes and retries through the real views. After each action settle()
 * sleeps and drains the main looper, so the backend can answer and the lists can rebind before the
 * checks. setUp starts the module and tearDown stops it and wipes the database. The helpers row
 * and menu find a laid-out comment row and choose an entry from its popup.
 */
package com.brinono.ssbs.swegamification.news;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.brinono.ssbs.swegamification.news.auth.LoginStatus;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.ui.comment.edit.EditCommentActivity;
import com.brinono.ssbs.swegamification.news.ui.comment.list.AttachmentViewHolder;
import com.brinono.ssbs.swegamification.news.ui.comment.list.CommentViewHolder;
import com.brinono.ssbs.swegamification.news.ui.comment.list.CommentsActivity;
import com.brinono.ssbs.swegamification.news.ui.post.list.HeaderViewHolder;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // NewsFeedTest's sandbox: one default FirebaseApp
public class CommentsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own support object, whose
     * auth server and backend start() creates afresh.
     */
    private final NewsTestSupport mNews = new NewsTestSupport();

    @Before
    public void setUp() throws Exception {
        mNews.start();
    }

    @After
    public void tearDown() {
        mNews.stop();
        // The database lives as long as the sandbox, which NewsFeedTest shares.
        mNews.root.removeValue();
        // Drains the looper so the queued removal is carried out before this test ends.
        NewsTestSupport.idle();
    }

    @Test
    public void commentsAddedWithAPhotoEditedAndDeletedShowInThePostsList() throws Exception {
        // signIn returns the last status it saw, so anything but IDLE stops the test here, before
        // any comment is sent.
        assertEquals(LoginStatus.STATUS_IDLE, mNews.signIn(NewsTestSupport.BOB));
        OrgLevel level = new OrgLevel();
        level.id = "1";
        NewsModule.getPostManager().addNewPost(level, Collections.singletonList("1"), "1", "ann", null, "Team day", null);
        // Draining the looper lets the post's writes go through before the feed that should show
        // it is built.
        NewsTestSupport.idle();

        // The post's comments button in Bob's feed opens its comments.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsListFragment feed = new NewsListFragment();
        // commitNow attaches the fragment at once, so its view exists for the lookup below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        settle();
        // Without an explicit measure and layout the list creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        RecyclerView posts = NewsTestSupport.layout((RecyclerView) feed.getView().findViewById(R.id.news_list));
        ((PostViewHolder) posts.findViewHolderForAdapterPosition(0)).commentsBtn.performClick();
        // The click only records the start request on the host's shadow, so the comments screen is
        // then built by hand from that intent.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), open.getComponent().getClassName());
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
        RecyclerView list = comments.findViewById(R.id.comments_list);

        // A text comment.
        ((EditText) comments.findViewById(R.id.comment_message)).setText("Count me in");
        comments.findViewById(R.id.add_comment).performClick();
        settle();
        CommentViewHolder row = row(list, 0);
        assertEquals("Count me in", row.description.getText().toString());
        assertEquals("Bob Stone", row.author.getText().toString());
        NewsListAdapter feedAdapter = (NewsListAdapter) posts.getAdapter();
        // The feed adapter's item now has commentsCount 1, which shows that adding a comment also
        // updates the post in the feed.
        assertEquals(1L, feedAdapter.getItem(0).commentsCount);

        // A photo-only comment, the photo chosen in the picker.
        File photo = new File(comments.getFilesDir(), "cake.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The _data column carries the photo's file path, and this single row is all the media
        // provider will ever return.
        final MatrixCursor images = new MatrixCursor(new String[]{"_id", "_display_name", "_data"});
        images.addRow(new Object[]{1L, "cake.png", photo.getPath()});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Returns the same cursor whatever the uri, projection or selection, so every
                // query the picker makes sees cake.png.
                return images;
            }

            @Override
            public String getType(Uri uri) {
                // Only query matters here; the other operations return null or 0 and change
                // nothing.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        comments.findViewById(R.id.pick_photo).performClick();
        // The pick button started the picker for a result, and pickFirstPhoto runs that picker and
        // hands its answer back to the comments screen.
        NewsTestSupport.pickFirstPhoto(comments, shadowOf(comments).getNextStartedActivityForResult().intent);
        comments.findViewById(R.id.add_comment).performClick();
        settle();
        // The photo comment is second, at position 1, after the text comment at 0.
        row = row(list, 1);
        assertEquals(1, row.attachmentList.getAdapter().getItemCount());
        // The attachment list is nested inside the row and needs its own layout before its holder
        // exists; settle then gives Glide time to deliver the decoded bitmap.
        NewsTestSupport.layout(row.attachmentList);
        settle();
        AttachmentViewHolder photoRow = (AttachmentViewHolder) row.attachmentList.findViewHolderForAdapterPosition(0);
        assertTrue(photoRow.attachmentPhoto.getDrawable() instanceof GlideBitmapDrawable);
        // A row used for the text comment shows no text once rebound to the photo-only one.
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is bound first to the text comment and then to the photo comment, as
        // happens when RecyclerView reuses a row. The description must then be empty rather than
        // still showing Count me in.
        CommentViewHolder used = (CommentViewHolder) adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(used, 0);
        adapter.bindViewHolder(used, 1);
        assertEquals("", used.description.getText().toString());

        // The first comment edited through its menu.
        menu(row(list, 0), R.id.menu_edit_post);
        Intent edit = shadowOf(comments).getNextStartedActivity();
        EditCommentActivity editor = Robolectric.buildActivity(EditCommentActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_comment_message)).setText("Count me in, and Ann");
        editor.findViewById(R.id.update_comment_btn).performClick();
        settle();
        // The editor finishes itself once the update is sent.
        assertTrue(editor.isFinishing());
        // Two comments and the pending header; the edit is the newest.
        assertEquals(3, list.getAdapter().getItemCount());
        // After the edit the photo comment moves to position 0 and the edited text comment to
        // position 1.
        assertEquals("Count me in, and Ann", row(list, 1).description.getText().toString());

        // The photo comment deleted through its menu.
        menu(row(list, 0), R.id.menu_delete_post);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Count me in, and Ann", row(list, 0).description.getText().toString());
    }

    @Test
    public void failedCommentRetriedKeepsItsDate() throws Exception {
        assertEquals(LoginStatus.STATUS_IDLE, mNews.signIn(NewsTestSupport.BOB));
        // Bob comments on a post the backend has not given him yet, so the comment fails.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("post_id", "p1");
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
        ((EditText) comments.findViewById(R.id.comment_message)).setText("Count me in");
        comments.findViewById(R.id.add_comment).performClick();
        settle();
        // The post entry is written only after the first attempt went wrong, so the retry below is
        // the attempt that has the post to attach to.
        mNews.root.child("usersNews/bob/p1/authorId").setValue("ann");

        // Opened again, the comments show the failed one; its retry button sends it again.
        comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
        settle();
        RecyclerView list = NewsTestSupport.layout((RecyclerView) comments.findViewById(R.id.comments_list));
        // The pending header is the last item in this list. The failed comment's view is the first
        // child of its container, and that view holds the retry button.
        HeaderViewHolder pending = (HeaderViewHolder) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        pending.mContainer.getChildAt(0).findViewById(R.id.retry).performClick();
        settle();
        Map<?, ?> stored = (Map<?, ?>) mNews.value("usersComments/bob/p1");
        // Exactly one stored comment shows that the retry did not add a second copy, and the date
        // must still be set on that one entry.
        assertEquals(1, stored.size());
        assertNotNull("the date it was written", ((Map<?, ?>) stored.values().iterator().next()).get("date"));
    }

    @Test
    public void commentWhosePhotoFailsToUploadShowsItFailed() throws Exception {
        assertEquals(LoginStatus.STATUS_IDLE, mNews.signIn(NewsTestSupport.BOB));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("post_id", "p1");
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
        // A photo listed on the device whose file was never written.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "cake.png");
        // The media entry has only a display name, so the chosen photo has no file behind it for
        // the upload to read.
        comments.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        comments.findViewById(R.id.pick_photo).performClick();
        NewsTestSupport.pickFirstPhoto(comments, shadowOf(comments).getNextStartedActivityForResult().intent);
        comments.findViewById(R.id.add_comment).performClick();
        settle();
        // The create-in-progress flag is cleared, so the failed upload ended the attempt instead
        // of leaving it running.
        assertFalse(NewsModule.getCommentManager().isCommentCreateInProgress());
        // The snackbar's text view id comes from the design support library's layout, so it is
        // looked up through that library's R class.
        TextView snackbar = comments.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(comments.getString(R.string.err_comment_create_failed), snackbar.getText().toString());
    }

    private static CommentViewHolder row(RecyclerView list, int position) {
        // Lays the list out on every call, because rows appear or move after each backend answer
        // and holders are found only after a layout.
        return (CommentViewHolder) NewsTestSupport.layout(list).findViewHolderForAdapterPosition(position);
    }

    /**
     * Opens the row's popup with its edit button and then clicks each entry whose id matches item.
     * It takes the latest popup the application shadow recorded and reads its content as a
     * ListView of MenuItems. If no entry matches, nothing is clicked.
     */
    private static void menu(CommentViewHolder row, int item) {
        row.editCommentBtn.performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                // A click with a null view still reaches the list's item click listener, and that
                // listener carries out the menu action.
                items.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Lets the backend take the requests and the lists take its answers.
     */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 10 ms sleep and a looper drain give about 200 ms for answers posted
        // from other threads to arrive and be handled.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            NewsTestSupport.idle();
        }
    }
}
