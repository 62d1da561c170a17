package com.brinono.ssbs.swegamification.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.javascript.JSAndroidListener;
import com.brinono.ssbs.swegamification.javascript.JSAppInfoProvider;
import com.brinono.ssbs.swegamification.javascript.JSDBConnection;
import com.brinono.ssbs.swegamification.javascript.JSFileUtils;
import com.brinono.ssbs.swegamification.javascript.Statement;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.ui.content.WebPageFragment;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;
import com.brinono.ssbs.swegamification.ui.photo_view.PhotoView;
import com.brinono.ssbs.swegamification.ui.photo_view.PhotoViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import stubs.syncserver.SyncServer;

import static com.brinono.ssbs.swegamification.AppStart.installReport;
import static com.brinono.ssbs.swegamification.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample report (stubs/syncserver/report) and its data database, as a
 * download leaves them, shown from the launcher for a stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreenTest {

    /**
     * Stored as the app's user, passed to makedb.py as its last argument, and used as the query
     * argument and the server's import key, so all three name the same player.
     */
    private static final String USER = "{3F2504E0-4F89-11D3-9A0C-0305E82C3301}";

    private final Context context = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private NavigationDrawerFragment drawer;
    private WebView webView;

    /**
     * Order matters here. The user id is stored before launch so the launcher finds a stored user.
     * openDatabase runs only after the script has written data.db, so the app opens the freshly
     * built file.
     */
    @Before
    public void launchWithReport() throws Exception {
        new Prefs(context).setUserId(USER);
        installReport();
        File db = new File(GMApplication.getInstance().getDatabasePath(), "data.db");
        // inheritIO sends the script's output to the test log, and waitFor blocks until the script
        // exits; a non-zero exit code fails setup before anything is launched.
        assertEquals(0, new ProcessBuilder("python3", "stubs/syncserver/makedb.py", db.getPath(),
                "stubs/syncserver/data.sql", USER).inheritIO().start().waitFor());
        GMApplication.getInstance().openDatabase();

        activity = (FragmentActivity) launch();
        drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        WebPageFragment page = (WebPageFragment) drawer.getChildFragmentManager().findFragmentById(R.id.container);
        // The WebView is taken as the first child of the view with id container inside the page
        // fragment's layout.
        webView = (WebView) ((ViewGroup) page.getView().findViewById(R.id.container)).getChildAt(0);
    }

    @After
    public void dropReportConfig() {
        // Clears what ReportConfig holds so the next test starts only from its own installReport.
        ReportConfig.cleanData();
    }

    @Test
    public void drawerShowsTheReportPagesAndRunsItsActions() {
        View view = drawer.getView();
        Menu menu = ((NavigationView) view.findViewById(R.id.nav_view)).getMenu();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView title = view.findViewById(R.id.toolbar_title);
        // Titles are joined with a trailing ';', so four items give "Home;Rating;News;Company
        // site;".
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            pages.append(menu.getItem(i).getTitle()).append(';');
        }
        assertEquals("Home;Rating;News;Company site;", pages.toString());
        assertEquals("Home", title.getText().toString());
        assertEquals(Color.parseColor("#3F51B5"), ((ColorDrawable) toolbar.getBackground()).getColor());

        // Home's toolbar action: index.js refreshes the current tab, whose icon is Home's own
        Drawable ratingIcon = menu.getItem(1).getIcon();
        toolbar.getMenu().performIdentifierAction(1, 0);
        // assertSame demands the very same Drawable instance, so refreshing the current tab must
        // leave the Rating item's icon untouched.
        assertSame(ratingIcon, menu.getItem(1).getIcon());

        // Selecting a page changes the title and tells the page the current tab by loading a
        // javascript: URL with the lower-case tag.
        drawer.onNavigationItemSelected(menu.getItem(1));
        assertEquals("Rating", title.getText().toString());
        assertEquals("javascript:SetCurrentFragmentTag(\"rating\")", shadowOf(webView).getLastLoadedUrl());

        // An action item: index.js opens the company site in a custom tab
        drawer.onNavigationItemSelected(menu.getItem(3));
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.example.com/", site.getDataString());
        // The logo: index.js switches to Home
        view.findViewById(R.id.logo).performClick();
        assertEquals("Home", title.getText().toString());

        // The page's navigation calls
        JSAndroidListener android = (JSAndroidListener) shadowOf(webView).getJavascriptInterface("Android");
        // The count is shown in the item's action view, padded with two spaces on each side: 5
        // becomes "  5  ".
        android.setTabCount("rating", 5);
        assertEquals("  5  ", ((TextView) menu.getItem(1).getActionView()).getText().toString());
        // switchTab both sets the tab that getCurrentTab reports and checks the matching menu
        // item.
        android.switchTab("rating");
        assertEquals("rating", android.getCurrentTab());
        assertTrue(menu.getItem(1).isChecked());
        android.setNavigationToolbarTitle("Week 12");
        assertEquals("Week 12", title.getText().toString());
        android.refreshNavigationHeader();
        TextView headerTitle = ((NavigationView) view.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.header_title);
        assertEquals("My profile", headerTitle.getText().toString());
    }

    @Test
    public void reportPageQueriesTheDataDatabaseThroughItsBridges() {
        // Launch leaves the page on Home; startsWith allows more text after the tag call in the
        // last loaded URL.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith("javascript:SetCurrentFragmentTag(\"home\")"));

        JSDBConnection db = (JSDBConnection) shadowOf(webView).getJavascriptInterface("ConnectionProxy");
        // The user id is bound to the ? placeholder; the JSON must hold this player's name and
        // points and no other player's name.
        String me = db.getDataAsJsonWithArgs("SELECT Name, Points FROM Player WHERE UserId = ?", new String[]{USER});
        assertTrue(me, me.contains("Anna") && me.contains("1250") && !me.contains("Boris"));
        // A failing query, here on a missing table, returns null instead of throwing.
        assertNull(db.getDataAsJson("SELECT Name FROM NoSuchTable"));
        // A script counts the rows, then steps through them from the first
        Statement ranking = db.getDataAsStatement("SELECT Name FROM Player ORDER BY Points DESC");
        assertEquals(2, ranking.RowCount());
        assertTrue(ranking.Step());
        assertEquals("Anna", ranking.ColumnValue("Name"));
        ranking.Close();

        JSFileUtils files = (JSFileUtils) shadowOf(webView).getJavascriptInterface("FileUtils");
        // A nested relative path is created and then found; a path climbing out with .. is refused
        // with false.
        assertTrue(files.createFile("notes/today.txt", "hello"));
        assertTrue(files.isFileExists("notes/today.txt"));
        assertFalse(files.createFile("../../outside.txt", "x"));

        JSAppInfoProvider info = (JSAppInfoProvider) shadowOf(webView).getJavascriptInterface("AppInfoProvider");
        assertEquals(context.getResources().getDisplayMetrics().density, info.getDeviceDensity(), 0f);
    }

    @Test
    public void savedProfileIsUploadedAndItsPictureOpens() throws Exception {
        JSAndroidListener android = (JSAndroidListener) shadowOf(webView).getJavascriptInterface("Android");
        SyncServer server = new SyncServer();
        server.start();
        try {
            Properties served = new Properties();
            try (Reader reader = new FileReader("stubs/syncserver/server.properties")) {
                served.load(reader);
            }
            Prefs prefs = new Prefs(context);
            prefs.setServerUrl("https://" + server.getAddress() + SyncServer.PATH);
            prefs.setReportId(served.getProperty("reportId"));
            prefs.setReportVersion(served.getProperty("reportVersion"));
            Path html = context.getFilesDir().toPath().resolve("gamification/html");
            Files.createDirectories(html.resolve("playerphotos"));
            // The report's logo is copied in as photo.png so that the profile's LOCALPLAYERPHOTO
            // names a file that exists.
            Files.copy(html.resolve("icons/logo.png"), html.resolve("playerphotos/photo.png"));

            String profile = "{\"profile\":{\"PLAYERNICKNAME\":\"Neo\",\"DATESTARTOFWORK\":\"2020-01-01\",\"LOCALPLAYERPHOTO\":\"photo.png\"}}";
            android.editProfile(profile, false);
            // With false, the profile JSON is written unchanged to userData.json, which sits
            // beside the html folder, not inside it.
            assertEquals(profile, new String(Files.readAllBytes(html.resolveSibling("userData.json")), "UTF-8"));
            assertTrue(android.getProfileData().contains("PLAYERNICKNAME"));
            Map<String, Object> uploaded = server.getImported(USER);
            // The upload runs in the background. The import is polled up to 200 times at 100 ms,
            // about 20 s, until the nickname key appears.
            for (int i = 0; i < 200 && !uploaded.containsKey("@PlayerNickName"); i++) {
                Thread.sleep(100);
                uploaded = server.getImported(USER);
            }
            assertEquals("Neo", uploaded.get("@PlayerNickName"));
            assertTrue(uploaded.containsKey("@PlayerPhoto"));
        } finally {
            server.stop();
        }

        // The picture opens after the server is gone. The bridge starts PhotoViewActivity, which
        // the test then builds from that very intent.
        android.showProfilePicture("photo.png");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoView photo = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get().findViewById(R.id.photo_view);
        // Each of up to 100 rounds sleeps 50 ms and then idles the main looper so posted work can
        // bind the photo, about 5 s in all.
        for (int i = 0; i < 100 && !photo.isPhotoBound(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(photo.isPhotoBound());
    }

    /**
     * The host activity never runs the chooser or the cropper by itself. The test answers the
     * chooser with the logo's file Uri, runs the real cropper from the intent the app then starts,
     * and hands the cropper's result back to the host.
     */
    @Test
    public void pickedPhotoIsCroppedShownAndKeptOnSave() throws Exception {
        Path html = context.getFilesDir().toPath().resolve("gamification/html");
        JSAndroidListener android = (JSAndroidListener) shadowOf(webView).getJavascriptInterface("Android");
        ShadowActivity host = shadowOf(activity);
        android.editPhoto();
        Intent chooser = host.getNextStartedActivityForResult().intent;
        host.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(html.resolve("icons/logo.png").toFile())));
        Intent crop = host.getNextStartedActivityForResult().intent;
        // setup takes the cropper through its lifecycle; its result code and intent, as they stand
        // by then, go back to the host.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        host.receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());

        assertEquals("javascript:ShowTempPhoto(\"temp_photo.png\")", shadowOf(webView).getLastLoadedUrl());
        assertEquals(256, BitmapFactory.decodeFile(html.resolve("playerphotos/temp_photo.png").toString()).getWidth());
        // With true, even an empty profile commits the temporary photo: afterwards photo.png
        // exists and temp_photo.png is gone.
        android.editProfile("{\"profile\":{}}", true);
        assertTrue(Files.exists(html.resolve("playerphotos/photo.png")));
        assertFalse(Files.exists(html.resolve("playerphotos/temp_photo.png")));
    }
}
