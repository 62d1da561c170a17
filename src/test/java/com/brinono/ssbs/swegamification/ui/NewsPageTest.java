/*
 * Opens the News item from the navigation drawer and follows the news sign-in. The first attempt
 * fails because the database has no public id for the user; the test then adds it, taps the
 * snackbar's retry and waits for the news list. It then adds a post while a NewsBackend runs on
 * the same database root, and compares the row's icon bitmaps before and after a like.
 * installReport starts an auth server, stores a user id and points the installed report's news
 * auth link at that server; tearDown removes the drawer fragment, stops the server, logs out and
 * clears the report config.
 */
package com.brinono.ssbs.swegamification.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.database.DatabaseReference;

import com.brinono.ssbs.swegamification.AppStart;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.NewsTestSupport;
import com.brinono.ssbs.swegamification.news.auth.LoginStatus;
import com.brinono.ssbs.swegamification.news.model.OrgLevel;
import com.brinono.ssbs.swegamification.news.ui.post.list.NewsListFragment;
import com.brinono.ssbs.swegamification.news.ui.post.list.PostViewHolder;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import stubs.newsauth.NewsAuthServer;
import stubs.newsbackend.NewsBackend;

import static com.brinono.ssbs.swegamification.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news page, the report's static page, signs in to news when opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
// The sandbox of NewsFeedTest and AppStart: its classes keep their statics between tests, and here
// no other test makes the drawer's static news page, whose NewsPageImpl keeps the Prefs of the
// application it was made in.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsPageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private NewsAuthServer mAuth;
    /**
     * Saved by the test so that tearDown can remove the drawer fragment from it.
     */
    private FragmentActivity mActivity;

    @Before
    public void installReport() throws Exception {
        mAuth = new NewsAuthServer();
        mAuth.start();
        new Prefs(context).setUserId("{CA7A0000-0000-4000-8000-0000000000CA}");
        // The sample report, with its news auth link pointed at this test's auth endpoint.
        Path script = AppStart.installReport().resolve("index.js");
        String text = new String(Files.readAllBytes(script), StandardCharsets.UTF_8);
        // Plain text replacement of the fixed link; if index.js lacks that exact string, the file
        // is written back unchanged.
        Files.write(script, text.replace("http://127.0.0.1:8089/newsAuth", mAuth.getLink()).getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // The drawer's end takes the pages' login listeners off the login manager, which outlives
        // the test.
        mActivity.getSupportFragmentManager().beginTransaction()
                .remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container)).commitNow();
        mAuth.stop();
        // The login manager outlives the test, so it is logged out to leave no session for the
        // next test.
        NewsModule.getLoginManager().logout();
        ReportConfig.cleanData();
    }

    @Test
    public void newsFromTheDrawerOffersRetryWhenSignInFailsAndThenShowsTheFeedWithTheReportsIcons() throws Exception {
        FragmentActivity activity = mActivity = (FragmentActivity) launch();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        NavigationView navigation = drawer.getView().findViewById(R.id.nav_view);
        // Every menu item titled "News" is performed; if none matches, waitFor below comes back
        // with null.
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            if ("News".contentEquals(navigation.getMenu().getItem(i).getTitle())) {
                navigation.getMenu().performIdentifierAction(navigation.getMenu().getItem(i).getItemId(), 0);
            }
        }

        // The auth endpoint answers, but news does not know the user yet.
        View retry = waitFor(activity, android.support.design.R.id.snackbar_action);
        // The endpoint answered, but with no mapping for the user the login manager is left in
        // STATUS_ERROR.
        assertEquals(LoginStatus.STATUS_ERROR, NewsModule.getLoginManager().getStatus());
        // The key is the stored user id in lower case without braces; giving it a publicId is what
        // lets the retry succeed.
        NewsModule.getFirebaseClient().getDatabaseRef()
                .child("usersIdsMap/ca7a0000-0000-4000-8000-0000000000ca/publicId").setValue("cata");
        retry.performClick();

        waitFor(activity, R.id.news_list);
        assertEquals(LoginStatus.STATUS_IDLE, NewsModule.getLoginManager().getStatus());
        assertEquals("cata", NewsModule.getLoginManager().getPublicId());
        // The list fragment is nested: it sits under the tag "NewsListFragment" inside the
        // fragment tagged "news" in the drawer's child manager.
        assertTrue(drawer.getChildFragmentManager().findFragmentByTag("news").getChildFragmentManager()
                .findFragmentByTag("NewsListFragment") instanceof NewsListFragment);

        // The feed shows the report's like, dislike and comment icons, and a liked post's like icon.
        DatabaseReference root = NewsModule.getFirebaseClient().getDatabaseRef();
        root.child("users/cata/fullName").setValue("Cata Lin");
        // The backend runs on the same root as the post manager and is stopped at the end of the
        // test.
        NewsBackend backend = new NewsBackend(root);
        backend.start();
        OrgLevel level = new OrgLevel();
        level.id = "1";
        NewsModule.getPostManager().addNewPost(level, Collections.singletonList("1"), "1", "cata", null, "Hello", null);
        RecyclerView list = (RecyclerView) waitFor(activity, R.id.news_list);
        PostViewHolder row = (PostViewHolder) NewsTestSupport.layout(list).findViewHolderForAdapterPosition(0);
        Bitmap likeNormal = icon(row.likeBtn);
        // The like icon must differ from both the dislike and the comment icons.
        assertFalse(likeNormal.sameAs(icon(row.disLikeBtn)) || likeNormal.sameAs(icon(row.commentsBtn)));
        row.likeBtn.performClick();
        NewsTestSupport.idle();
        // The row is looked up again after idling, so the check reads the holder now at position
        // 0.
        row = (PostViewHolder) NewsTestSupport.layout(list).findViewHolderForAdapterPosition(0);
        assertFalse(likeNormal.sameAs(icon(row.likeBtn)));
        backend.stop();
    }

    /**
     * Casts the button's drawable to BitmapDrawable, so a button with any other drawable type
     * throws here.
     */
    private static Bitmap icon(ImageView button) {
        return ((BitmapDrawable) button.getDrawable()).getBitmap();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each time, which is about 5
     * seconds at most; returns null if the view never appears.
     */
    private static View waitFor(FragmentActivity activity, int id) throws InterruptedException {
        View view = null;
        for (int i = 0; i < 500 && view == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            view = activity.getWindow().getDecorView().findViewById(id);
        }
        return view;
    }
}
