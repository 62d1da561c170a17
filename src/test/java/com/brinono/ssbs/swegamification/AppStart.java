package com.brinono.ssbs.swegamification;

import android.app.Activity;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import stubs.companion.CompanionApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does: the application named in the manifest, its content providers,
 * then the activity the manifest names as launcher. The shown screen is written to target/app-start.png.
 * Run with: mvn -q test -Dtest=AppStart
 * With -Dactivity=<.relative or full class name> that activity is started in place of the launcher,
 * as adb shell am start -n does.
 * With -Dcompanion.user=<user id> -Dcompanion.server=<server> the companion app stand-in is
 * installed first and offers that user and server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("companion.user") != null) {
            installCompanion().logIn(System.getProperty("companion.user"), System.getProperty("companion.server"));
        }
        Activity activity = launch(System.getProperty("activity"));
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " shown, screenshot: " + file.getAbsolutePath());
    }

    public static Activity launch() throws Exception {
        return launch(null);
    }

    /**
     * Creates the providers of the manifest, as Android does at the process start, then starts the
     * exported activity named (a full class name, or one relative to the package such as
     * .develop_utils.DevelopActivity) with an explicit intent, or the launcher when null.
     */
    public static Activity launch(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        newProcess();
        for (ProviderInfo provider : packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent intent = name == null ? packageManager.getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setComponent(ComponentName.createRelative(context.getPackageName(), name));
        if (!packageManager.getActivityInfo(intent.getComponent(), 0).exported) {
            throw new SecurityException(intent.getComponent() + " is not exported");
        }
        Class<? extends Activity> started = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(started, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Robolectric keeps static fields from one test to the next, where each test is a new process to
     * the app: the process state of the lifecycle library, the file providers' cached roots (the
     * files dir changes with each test) and the local broadcast receivers (activities of earlier
     * tests would act on this app's sync broadcasts) go back to those of a new process.
     */
    private static void newProcess() throws ReflectiveOperationException {
        Object owner = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
        set(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), null, "sInitialized", new AtomicBoolean());
        set(FileProvider.class, null, "sCache", new HashMap<>());
        set(LocalBroadcastManager.class, null, "mInstance", null);
    }

    private static void set(Class<?> type, Object object, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * The screen MainActivity shows.
     */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Puts the sample report (stubs/syncserver/report) where a download leaves it; returns its folder.
     */
    public static Path installReport() throws IOException {
        Path report = Paths.get("stubs/syncserver/report");
        Path html = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("gamification/html");
        try (Stream<Path> files = Files.walk(report)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = html.resolve(report.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return html;
    }

    /**
     * Installs the companion app stand-in: its package, holding its gamification data provider.
     */
    public static CompanionApp installCompanion() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = CompanionApp.AUTHORITY;
        provider.name = CompanionApp.class.getName();
        provider.packageName = CompanionApp.PACKAGE;
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = CompanionApp.PACKAGE;
        PackageInfo companion = new PackageInfo();
        companion.packageName = CompanionApp.PACKAGE;
        companion.applicationInfo = provider.applicationInfo;
        companion.providers = new ProviderInfo[] {provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
        return Robolectric.buildContentProvider(CompanionApp.class).create(provider).get();
    }
}
