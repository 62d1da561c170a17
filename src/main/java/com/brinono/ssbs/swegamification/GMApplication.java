/*
 * Boots the process-wide state in a fixed order when the app starts. It keeps a static handle to
 * itself, routes the logging facade through a chain that also writes to a file, and starts crash
 * reporting and an analytics tracker. It then builds the Dagger components, with the bubble
 * component built on top of the app component, and opens the SQLite database if its file already
 * exists. Last, it registers two broadcast receivers on the application context. Other classes
 * reach the components and the database client through getInstance(), so they depend on onCreate
 * having run.
 */
package com.brinono.ssbs.swegamification;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.solroren.swe.swegamification.logging.Log;
import com.solroren.swe.swegamification.logging.LogWrapper;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.solroren.swe.swegamification.logging.file.FileLogger;
import com.brinono.ssbs.swegamification.db.DbClient;
import com.brinono.ssbs.swegamification.db.DbException;
import com.brinono.ssbs.swegamification.di.AppComponent;
import com.brinono.ssbs.swegamification.di.AppModule;
import com.brinono.ssbs.swegamification.di.BubbleComponent;
import com.brinono.ssbs.swegamification.di.DaggerAppComponent;
import com.brinono.ssbs.swegamification.di.DaggerBubbleComponent;
import com.brinono.ssbs.swegamification.receivers.NetworkStateReceiver;
import com.brinono.ssbs.swegamification.receivers.SWLoginReceiver;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class GMApplication extends Application {

    private static final String TAG = "GMApplication";
    /**
     * Set at the start of onCreate and null until then; getInstance() returns whatever is stored
     * here.
     */
    private static GMApplication sInstance;
    private AppComponent mAppComponent;
    private BubbleComponent mBubbleComponent;
    private Tracker mActiveTracker;
    private GoogleAnalytics mGoogleAnalytics;
    private DbClient mDbClient;

    public GMApplication() {
        super();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are installed before anything loads
        // classes from them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step, because openDatabase and other startup code reach this
        // object through getInstance().
        sInstance = this;

        //Initialize activity logger
        ActivityLogger.init(this);

        // Must run before the first Log call below, or that message would not go through the
        // file-writing chain.
        initializeLogging();

        com.solroren.swe.swegamification.logging.Log.i("GMApplication", "onCreate");

        initFabric();

        initGoogleAnalytics();

        ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        Lifecycle lifecycle = processLifecycleOwner.getLifecycle();

        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this, lifecycle)).build();
        // Depends on mAppComponent, so it has to be built after it.
        mBubbleComponent = DaggerBubbleComponent.builder().appComponent(mAppComponent).build();

        // Created before openDatabase, which gets the client back through
        // getInstance().getDbClient() and would otherwise see null.
        mDbClient = new DbClient(this);
        enableStrictMode();
        openDatabase();

        registerLogInReceiver();
        registerNetworkStateReceiver();
    }

    public static GMApplication getInstance() {
        return sInstance;
    }

    private void initializeLogging() {
        // Wraps Android's native log framework.
        LogWrapper logWrapper = new LogWrapper();
        // Each message goes to the wrapper first and is then passed on to the file logger.
        logWrapper.setNext(new FileLogger(this));
        // Log Interceptor Set
        com.solroren.swe.swegamification.logging.Log.setLogNode(logWrapper);
    }

    public DbClient getDbClient()
    {
        return mDbClient;
    }

    private void enableStrictMode() {
    }

    private void initFabric() {
        Log.d(TAG, "initFabric");
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Crashlytics crashlyticsKit = new Crashlytics.Builder().core(core)
                .build();

        // Starts crash reporting with both the Crashlytics and Answers kits enabled;
        // debuggable(false) turns off the kits' debug output.
        Fabric.with(new Fabric.Builder(this)
                .kits(crashlyticsKit, new Answers())
                .debuggable(false)
                .build());
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    public BubbleComponent getBubbleComponent() {
        return mBubbleComponent;
    }

    private void initGoogleAnalytics() {
        mGoogleAnalytics = GoogleAnalytics.getInstance(this);
        mActiveTracker = mGoogleAnalytics.getTracker("UA-00000000-0");
    }

    private void registerLogInReceiver()
    {
        SWLoginReceiver loggedInReceiver = new SWLoginReceiver();
        IntentFilter intentFilter = new IntentFilter("com.solroren.sw.loggedIn");
        this.registerReceiver(loggedInReceiver, intentFilter);
    }

    private void registerNetworkStateReceiver()
    {
        NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkStateReceiver, intentFilter);
    }

    /**
     * Returns the databases folder under the app data directory and creates it if it does not
     * exist. If mkdirs fails, it falls back to a "gamification" folder under getFilesDir(), which
     * is not created here.
     */
    public File getDatabasePath()
    {
        String databasesDir = StringUtils.addTrailingSlash(getApplicationInfo().dataDir) + "/databases";
        File result = new File(databasesDir);
        if (!result.exists()) {
            boolean isCreated = result.mkdirs();
            if (!isCreated) {
                result = new File(getFilesDir().toString() + "/gamification");
            }
        }
        return result;
    }

    public void openDatabase()
    {
        try {
            String dbPath = getDatabasePath().toString();
            dbPath = StringUtils.addTrailingSlash(dbPath) + "data.db";
            // The connection is opened only when data.db is already on disk; otherwise the client
            // stays unopened and nothing is logged.
            if (new File(dbPath).exists()) {
                GMApplication.getInstance().getDbClient().openDbConnection(dbPath);
            }
        } catch (DbException e) {
            // The failure is logged and swallowed, so onCreate continues and the receivers are
            // still registered.
            Log.e(TAG, "Failed to open the database ", e);
        }
    }
}
