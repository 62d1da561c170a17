/*
 * Runs the floating bubble as a sticky foreground service and passes outside events on to the
 * bubble controller. onCreate injects the controller and preferences from the application's bubble
 * component, builds the widget and registers a global and a local receiver. Each onStartCommand
 * tries to create the bubble. If overlay permission is missing, it posts a permission notification
 * instead. It then puts the service in the foreground. Global broadcasts are turned into event
 * objects for the controller's event listener, and local ones rebuild the bubble or update its
 * counter. When the controller calls onClose, the service stops, and onDestroy unregisters
 * everything.
 */
package com.brinono.ssbs.swegamification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.broadcast.events.ActivityEnterEvent;
import com.brinono.ssbs.swegamification.broadcast.events.ActivityExitEvent;
import com.brinono.ssbs.swegamification.broadcast.events.HandleCoordinateEvent;
import com.brinono.ssbs.swegamification.broadcast.events.OrderingChangeEvent;
import com.brinono.ssbs.swegamification.bubble.BubbleController;
import com.brinono.ssbs.swegamification.bubble.BubbleControllerListener;
import com.brinono.ssbs.swegamification.bubble.OverlayPermission;
import com.brinono.ssbs.swegamification.bubble.view.BubbleEventListener;
import com.brinono.ssbs.swegamification.bubble.widget.BubbleWidget;
import com.brinono.ssbs.swegamification.bubble.widget.BubbleWidgetImpl;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.ui.MainActivity;

import javax.inject.Inject;

public class GamificationService extends Service {
    private static final String TAG = "GamificationService";

    public static final int REQUEST_CODE = 0;

    /**
     * The two notification ids differ so the foreground notification does not replace the
     * permission notification. startForeground also rejects an id of 0, so
     * FOREGROUND_SERVICE_IDENTIFIER cannot reuse the permission id.
     */
    public static final int PERMISSION_NOTIFICATION_IDENTIFIER = 0;
    public static final int FOREGROUND_SERVICE_IDENTIFIER = 1;

    /**
     * Created in onCreate and handed to the controller. It is kept here so configuration changes
     * can be forwarded to it.
     */
    private BubbleWidget bubbleWidget;

    /**
     * The injected fields are package-private so the generated members injector in this package
     * can assign them.
     */
    @Inject
    BubbleController bubbleController;

    @Inject
    Prefs prefs;

    @Override
    public void onCreate() {
        super.onCreate();

        // Requires GMApplication.onCreate to have built the components. Application.onCreate runs
        // before any service is created, so getBubbleComponent() is set by now.
        GMApplication.getInstance().getBubbleComponent().inject(this);

        Log.d(TAG, "Service created");

        bubbleWidget = new BubbleWidgetImpl(this);
        // The listener is set before init, so the controller has its callbacks from its first use.
        bubbleController.setControllerListener(controllerListener);
        bubbleController.init(bubbleWidget);

        // Registered once per service instance, not on each start; onDestroy removes them.
        registerGlobalReceiver();
        registerLocalBroadcastReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The intent is null when the system restarts a START_STICKY service, which is why it is
        // checked before toString.
        Log.d(TAG, "Service started " + (intent == null ? "" : intent.toString()) + " " + flags +
                " " + startId);

        try {
            if (OverlayPermission.hasRuntimePermissionToDrawOverlay(this)) {
                bubbleController.createBubble();
            } else {
                // With the ignore flag set, a missing permission leaves no bubble and no
                // notification; the service still goes to the foreground below.
                if (!prefs.getIgnoreBubblePermissionCheck()) {
                    showPermissionNotification();
                }
            }
        } catch (AndroidRuntimeException ex) {
            //System WebView is updating
            registerPackageReplaceReceiver();
            // Recovers from the exception by waiting for a package replacement;
            // packageReplaceReceiver then retries createBubble.
            Log.e(TAG, "onStartCommand: system WebView is updating");
        }

        // Called on every start, not only the first, so the foreground notification is posted
        // again each time.
        startNotificationAndForeground();

        // Asks the system to recreate the service after it is killed, which delivers a null intent
        // to this method.
        return START_STICKY;
    }


    private void showPermissionNotification() {
        Log.d(TAG, "showPermissionNotification");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        // NotificationChannel only exists from API 26. Creating a channel with an existing id does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel("PermissionNotification",
                    "PermissionNotification", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("PermissionNotification desc");
            mNotificationManager.createNotificationChannel(channel);
        }

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "PermissionNotification")
                .setContentTitle(getString(R.string.no_permission))
                .setContentInfo(getString(R.string.label_enable_permission))
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);

        // Uses a fixed id, so repeated starts without permission replace one notification instead
        // of stacking new ones.
        mNotificationManager.notify(PERMISSION_NOTIFICATION_IDENTIFIER, notification.build());
    }

    private void startNotificationAndForeground() {
        Log.d(TAG, "startNotificationAndForeground");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Uses the same request code, flags and target as the permission notification, so both
        // resolve to an equal PendingIntent that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel("startForeground",
                    "startForeground", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("startForeground desc");
            ((NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(this, "startForeground")
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentIntent(pendingIntent).build();
        // Calling this soon after a start is what lets the service keep running in the foreground
        // on newer Android versions.
        startForeground(FOREGROUND_SERVICE_IDENTIFIER, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a bare Binder with no methods, so clients can bind but cannot call into the
        // service.
        return new Binder();
    }

    private BroadcastReceiver packageReplaceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getDataString();
            Log.e(TAG, "onReceive: " + intent.getAction() + " " + data);
            // A replaced package arrives as a data string such as "package:<name>". The data is
            // checked for the WebView package name, so a replacement of any other package is
            // ignored.
            if (!TextUtils.isEmpty(data) && data.contains("com.google.android.webview")) {
                bubbleController.createBubble();
                // The receiver unregisters itself after one successful retry; the unregister in
                // onDestroy then throws, and that exception is caught.
                unregisterReceiver(this);
            }
        }
    };

    private void registerPackageReplaceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: URIs, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");

        registerReceiver(packageReplaceReceiver, filter);
    }

    private void unregisterPackageReplaceReceiver() {
        // unregisterReceiver throws if the receiver was never registered, which is the usual case,
        // so the exception is caught and logged.
        try {
            unregisterReceiver(packageReplaceReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Failed to unregister package replace receiver");
        }
    }

    private void registerGlobalReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solroren.sw.swe.BACKGROUND");
        filter.addAction("com.solroren.sw.swe.FOREGROUND");
        filter.addAction("com.solroren.sw.ACTIVITY_ENTER");
        filter.addAction("com.solroren.sw.ACTIVITY_EXIT");
        filter.addAction("com.solroren.sw.visit.HANDLE_COORDINATE");
        filter.addAction("com.solroren.sw.ACTION_ORDERING_CHANGE");

        registerReceiver(globalBroadcastReceiver, filter);
    }

    private void unregisterGlobalReceiver() {
        try {
            unregisterReceiver(globalBroadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Failed to unregister receiver ", e);
        }
    }

    private BroadcastReceiver globalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleGlobalBroadcast(intent);
        }
    };

    /**
     * Each action is checked with its own if. An intent has one action, so at most one branch
     * runs, and unknown actions do nothing.
     */
    private void handleGlobalBroadcast(Intent intent) {
        String action = intent.getAction();

        // The listener is fetched on each broadcast, not cached, so it always comes from the
        // controller's current state.
        BubbleEventListener eventListener = bubbleController.getEventListener();

        if ("com.solroren.sw.swe.BACKGROUND".equals(action)) {
            eventListener.onSalesWorksBackground();
        }

        if ("com.solroren.sw.swe.FOREGROUND".equals(action)) {
            eventListener.onSalesWorksForeground();
        }

        if ("com.solroren.sw.ACTIVITY_ENTER".equals(action)) {
            // Missing extras come back as null and are passed into the event unchanged.
            String activity = intent.getStringExtra("com.solroren.sw.EXTRAS.ACTIVITY");
            String outletId = intent.getStringExtra("com.solroren.sw.EXTRAS.OUTLET_ID");
            String routeId = intent.getStringExtra("com.solroren.sw.EXTRAS.ROUTE_ID");
            String visitId = intent.getStringExtra("com.solroren.sw.EXTRAS.VISIT_ID");
            String visitState = intent.getStringExtra("com.solroren.sw.EXTRAS.VISIT_STATE");

            ActivityEnterEvent event = new ActivityEnterEvent(activity, outletId, routeId, visitId, visitState);
            eventListener.onSalesWorksActivityEnter(event);
        }

        if ("com.solroren.sw.ACTIVITY_EXIT".equals(action)) {
            String activity = intent.getStringExtra("com.solroren.sw.EXTRAS.ACTIVITY");
            String outletId = intent.getStringExtra("com.solroren.sw.EXTRAS.OUTLET_ID");
            String routeId = intent.getStringExtra("com.solroren.sw.EXTRAS.ROUTE_ID");
            String visitId = intent.getStringExtra("com.solroren.sw.EXTRAS.VISIT_ID");
            String visitState = intent.getStringExtra("com.solroren.sw.EXTRAS.VISIT_STATE");
            ActivityExitEvent event = new ActivityExitEvent(activity, outletId, routeId, visitId, visitState);
            eventListener.onSalesWorksActivityExit(event);
        }

        if ("com.solroren.sw.visit.HANDLE_COORDINATE".equals(action)) {
            // This extra key is read without the namespace prefix that the other branches use.
            String oclId = intent.getStringExtra("OLCARD_ID");
            eventListener.onSalesWorksCoordinates(new HandleCoordinateEvent(oclId));
        }

        if ("com.solroren.sw.ACTION_ORDERING_CHANGE".equals(action)) {
            String sourceActivity = intent.getStringExtra("com.solroren.sw.EXTRAS.ACTIVITY");
            eventListener.onOrderingChange(new OrderingChangeEvent(sourceActivity));
        }

    }

    private void registerLocalBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brinono.ssbs.swegamificationChangeBubbleIcon");
        intentFilter.addAction("com.brinono.ssbs.swegamificationChangeBubbleCounter");

        // A LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, intentFilter);
    }

    private void unregisterLocalBroadcastReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Failed to unregister local broadcast receiver ", e);
        }
    }

    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleLocalBroadcast(intent);
        }
    };

    private void handleLocalBroadcast(Intent intent) {
        String action = intent.getAction();
        if ("com.brinono.ssbs.swegamificationChangeBubbleIcon".equals(action)) {
            // Changing the icon is handled by building the bubble again, not by updating it in
            // place.
            bubbleController.createBubble();
        } else if ("com.brinono.ssbs.swegamificationChangeBubbleCounter".equals(action)) {
            // The count is passed on as a string and may be null if the extra is missing.
            String bubbleCount = intent.getStringExtra("BUBBLE_COUNT");
            bubbleController.getEventListener().setBubbleCounter(bubbleCount);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the configuration change so the widget can adjust its on-screen layout.
        bubbleWidget.onConfigurationChanged(newConfig);
    }

    private BubbleControllerListener controllerListener = new BubbleControllerListener() {
        @Override
        public void onShowApp() {
            openAppScreen();
        }

        @Override
        public void onClose() {
            closeBubbleService();
        }
    };

    private void openAppScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void closeBubbleService() {
        // Passing true also removes the foreground notification; stopSelf then leads to onDestroy,
        // which releases the receivers.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Each unregister catches its own exception, so one failure does not block the rest of the
        // cleanup.
        unregisterGlobalReceiver();
        unregisterPackageReplaceReceiver();
        unregisterLocalBroadcastReceiver();

        // Called after the receivers are removed, so no broadcast reaches the controller while it
        // is being torn down.
        bubbleController.onDestroy();

        super.onDestroy();
    }
}
