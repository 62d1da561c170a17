/*
 * The app is started from its launcher through AppStart.launch. startBubbleService checks that
 * MainActivity asked for GamificationService and then creates the service and runs its start
 * command by hand. Bubble windows are picked by type from the views the shadow window manager
 * holds. Page files are written under the files dir in gamification/html before launch. The main
 * looper is idled after each step that posts work, so queued callbacks have run before the
 * assertions.
 */
package com.brinono.ssbs.swegamification;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brinono.ssbs.swegamification.bubble.BubbleContainer;
import com.brinono.ssbs.swegamification.bubble.BubbleWebView;
import com.brinono.ssbs.swegamification.bubble.RemoveBubbleContainer;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.preferences.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.companion.CompanionApp;

import static com.brinono.ssbs.swegamification.AppStart.installCompanion;
import static com.brinono.ssbs.swegamification.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bubble service MainActivity starts, and the companion app's link to it.
 */
@RunWith(RobolectricTestRunner.class)
public class GamificationServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The same folder AppStart.installReport copies the sample report into.
     */
    private final File html = new File(context.getFilesDir(), "gamification/html");

    @Test
    public void withOverlayTheBubblePageShowsTheCounter() throws Exception {
        // With the overlay permission granted, the service adds its windows.
        ShadowSettings.setCanDrawOverlays(true);
        write(new File(html, "bubble/index.html"), "<html><body>bubble</body></html>");
        startBubbleService();

        // The first bubble window is the BubbleContainer; its first child is the page that gets
        // the counter.
        BubbleWebView page = (BubbleWebView) ((BubbleContainer) bubbleWindows().get(0)).getChildAt(0);
        new GMBroadcast(context).sendRefreshBubbleCounterBroadcast("7");
        // Runs whatever the broadcast queued on the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // A second window, the RemoveBubbleContainer, is added along with the bubble.
        assertTrue(bubbleWindows().get(1) instanceof RemoveBubbleContainer);
        // The counter reaches the page as a JavaScript call with the value quoted as a string: "7"
        // gives OnRefreshBubbleCounter("7").
        assertEquals("javascript:OnRefreshBubbleCounter(\"7\")", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutOverlayThePermissionNotificationIsPosted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        startBubbleService();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the permission, a notification is posted under this id and no bubble window is
        // added.
        assertNotNull(shadowOf(notifications).getNotification(GamificationService.PERMISSION_NOTIFICATION_IDENTIFIER));
        assertTrue(bubbleWindows().isEmpty());
    }

    @Test
    public void theBubbleHidesWhileTheAppIsInFront() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = startBubbleService();
        View bubble = bubbleWindows().get(0);
        // Right after launch the app is in front, so the bubble starts hidden.
        assertEquals(View.GONE, bubble.getVisibility());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and then stopping the only activity puts the app in the background.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        // The process lifecycle reports the pause and stop 700 ms after the last activity's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, bubble.getVisibility());
    }

    @Test
    public void activityEnterReachesIndexJs() throws Exception {
        // The script joins its five arguments with commas and writes them to entered.txt in the
        // html folder; reading that file back shows the call reached index.js with its arguments
        // in order.
        write(new File(html, "index.js"), "function handleSalesWorksActivityEnter(activity, outletId, routeId, visitId, visitState) {"
                + " return FileUtils.createFile('/entered.txt', [activity, outletId, routeId, visitId, visitState].join(',')); }");
        CompanionApp companion = installCompanion();
        startBubbleService();

        // Activity name, outlet, route, visit and visit state, in the order the script joins them.
        companion.enterActivity("Order", "12", "3", "45", "VISIT_IN_PROGRESS");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Order,12,3,45,VISIT_IN_PROGRESS", new String(Files.readAllBytes(new File(html, "entered.txt").toPath()), "UTF-8"));
    }

    @Test
    public void userAndServerComeFromTheCompanion() throws Exception {
        // No user is stored before launch, so the values asserted below come from the companion.
        assertNull(new Prefs(context).getUserId());
        installCompanion().logIn("{8c1c1d0e-1111-2222-3333-444455556666}", "localhost:9");
        // Offline, so the app starts no download from that server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();

        Prefs prefs = new Prefs(context);
        assertEquals("{8c1c1d0e-1111-2222-3333-444455556666}", prefs.getUserId());
        assertEquals("localhost:9", prefs.getServerUrl());
    }

    /**
     * Starts the app from its launcher, then runs the service MainActivity asked for.
     */
    private Activity startBubbleService() throws Exception {
        Activity activity = launch();
        Intent started = shadowOf(context).getNextStartedService();
        // The intent MainActivity started must name GamificationService; it is passed on to the
        // service unchanged.
        assertEquals(GamificationService.class.getName(), started.getComponent().getClassName());
        // Start command with no flags and start id 1.
        Robolectric.buildService(GamificationService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The windows the bubble added, without the activity's.
     */
    private List<View> bubbleWindows() {
        List<View> windows = new ArrayList<>();
        // getViews also holds the activity's window, so views are kept only by type.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof BubbleContainer || view instanceof RemoveBubbleContainer) {
                windows.add(view);
            }
        }
        return windows;
    }

    private static void write(File file, String text) throws IOException {
        // FileWriter does not create missing folders, so the parents are made first.
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
