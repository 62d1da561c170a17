package com.brinono.ssbs.swegamification.ui;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brinono.ssbs.swegamification.AppStart;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.ui.post.list.NewsListFragment;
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

import stubs.newsauth.NewsAuthServer;

import static com.brinono.ssbs.swegamification.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the news page, the report's static page, signs in to news when opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
// The sandbox of NewsFeedTest and AppStart: its classes keep their statics between tests, and here
// no other test makes the drawer's static news page, whose NewsPageImpl keeps the Prefs of the
// application it was made in.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsPageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private NewsAuthServer mAuth;
    private FragmentActivity mActivity;

    @Before
    public void installReport() throws Exception {
        mAuth = new NewsAuthServer();
        mAuth.start();
        new Prefs(context).setUserId("{CA7A0000-0000-4000-8000-0000000000CA}");
        // The sample report, with its news auth link pointed at this test's auth endpoint.
        Path script = AppStart.installReport().resolve("index.js");
        String text = new String(Files.readAllBytes(script), StandardCharsets.UTF_8);
        Files.write(script, text.replace("http://127.0.0.1:8089/newsAuth", mAuth.getLink()).getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // The drawer's end takes the pages' login listeners off the login manager, which outlives
        // the test.
        mActivity.getSupportFragmentManager().beginTransaction()
                .remove(mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container)).commitNow();
        mAuth.stop();
        NewsModule.getLoginManager().logout();
        ReportConfig.cleanData();
    }

    @Test
    public void newsFromTheDrawerOffersRetryWhenSignInFailsAndThenShowsTheFeed() throws Exception {
        FragmentActivity activity = mActivity = (FragmentActivity) launch();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        NavigationView navigation = (NavigationView) drawer.getView().findViewById(R.id.nav_view);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            if ("News".contentEquals(navigation.getMenu().getItem(i).getTitle())) {
                navigation.getMenu().performIdentifierAction(navigation.getMenu().getItem(i).getItemId(), 0);
            }
        }

        // The auth endpoint answers, but news does not know the user yet.
        View retry = waitFor(activity, android.support.design.R.id.snackbar_action);
        assertEquals(3, NewsModule.getLoginManager().getStatus());
        NewsModule.getFirebaseClient().getDatabaseRef()
                .child("usersIdsMap/ca7a0000-0000-4000-8000-0000000000ca/publicId").setValue("cata");
        retry.performClick();

        waitFor(activity, R.id.news_list);
        assertEquals(0, NewsModule.getLoginManager().getStatus());
        assertEquals("cata", NewsModule.getLoginManager().getPublicId());
        assertTrue(drawer.getChildFragmentManager().findFragmentByTag("news").getChildFragmentManager()
                .findFragmentByTag("NewsListFragment") instanceof NewsListFragment);
    }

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
