/*
 * Bridges app events to a JavaScript file, index.js, kept under the app's files directory, and
 * runs it through the shared RhinoClient instance. Each public method builds the script's path and
 * returns early when the file is missing, with nothing, the caller's default or null. Otherwise it
 * invokes one named JS function with its arguments and converts the result with toBoolean,
 * toNumber or toString. Every method calls exit on the client in a finally block, so each call is
 * one self-contained round trip. Event hooks only log the JS result, while the settings and icon
 * methods return it, falling back to defaults when the call throws.
 */
package com.brinono.ssbs.swegamification.report;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.javascript.JSAppInfoProvider;
import com.brinono.ssbs.swegamification.javascript.JSNavigationController;
import com.brinono.ssbs.swegamification.javascript.RhinoClient;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class ReportController {

    private static final String TAG = "ReportController";

    /**
     * Names of functions defined in index.js; each is passed to invoke as the function to run.
     */
    private static final String JS_ON_INIT = "onInit";
    private static final String JS_ON_AFTER_DATA_REFRESH = "onAfterDataRefresh";
    private static final String JS_ON_BEFORE_DATA_REFRESH = "onBeforeDataRefresh";
    private static final String JS_ON_BEFORE_DESTROY = "onBeforeDestroy";
    private static final String JS_GET_BUBBLE_ICON_PATH = "getBubbleIconPath";
    private static final String JS_ON_NAVIGATION_ITEM_CLICK = "onMenuActionItemClick";
    private static final String JS_GET_GLOBAL_SETTING = "getGlobalSetting";
    private static final String JS_GO_TO_WEB = "goToWeb";
    private static final String JS_SET_CURRENT_PAGE_KEY = "setCurrentPageKey";

    private static final String JS_HANDLE_SALES_WORK_ACTIVITY_ENTER = "handleSalesWorksActivityEnter";
    private static final String JS_HANDLE_SALES_WORK_ACTIVITY_EXIT = "handleSalesWorksActivityExit";

    /**
     * Used to resolve the files directory for the script and the icon paths.
     */
    private Context context;

    /**
     * Uses the application singleton rather than an instance context, so it can be called without
     * a controller; the other paths here share this root.
     */
    public static String getReportRootPath() {
        return GMApplication.getInstance().getFilesDir() + "/gamification/html";
    }

    public ReportController(Context context) {
        this.context = context;
    }

    /**
     * Built anew on each call, so every caller rechecks exists() against the current file system
     * before running the script.
     */
    public File getIndexJsFile() {
        return new File(StringUtils.addTrailingSlash(context.getFilesDir().toString()) +
                "/gamification/html/index.js");
    }

    /**
     * Points at the bubble page under the same html root; existence is not checked here.
     */
    public File getBubbleIndexFile() {
        return new File(context.getFilesDir() + "/gamification/html/bubble/index.html");
    }

    /**
     * Runs the script's onInit hook, then clears ReportConfig data; when index.js is missing the
     * method returns first, so cleanData does not run.
     */
    public void initJS() {
        Log.d(TAG, "initJS");

        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();

        try {
            // The boolean conversion only feeds the log line; the JS result does not change what
            // happens next.
            Log.d(TAG, "onInit result " + rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_ON_INIT)));
        } catch (Exception e) {
            Log.e(TAG, "Failed to get result from JS " + JS_ON_INIT, e);
        } finally {
            // Exit runs in finally so the client is released even when invoke throws; its own
            // exceptions are caught so they do not replace the original one.
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }

        ReportConfig.cleanData();
    }

    /**
     * Reads getGlobalSetting("SyncTimerInSec"); the cast truncates toward zero, so 90.7 becomes
     * 90. Zero or negative values are returned as they are, unlike getGameAppCacheSize.
     */
    public int getSyncPeriod(final int defaultPeriod) {
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return defaultPeriod;

        RhinoClient rhinoClient = RhinoClient.getInstance();
        int period = defaultPeriod;
        try {
            period = (int) rhinoClient.toNumber(rhinoClient.invoke(indexJsFile, JS_GET_GLOBAL_SETTING,
                    new Object[] {"SyncTimerInSec"}));
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve sync period", e);
        } finally {
            // Exit is not wrapped in its own try here, so an exception from it reaches the caller.
            rhinoClient.exit();
        }

        return period;
    }

    /**
     * Notifies the script before a data refresh; the result is only logged and failures are
     * swallowed.
     */
    public void onBeforeDataRefresh() {
        Log.d(TAG, JS_ON_BEFORE_DATA_REFRESH);
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();

        try {
            Log.d(TAG, JS_ON_BEFORE_DATA_REFRESH + " result " +
                    rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_ON_BEFORE_DATA_REFRESH)));
        } catch (Exception e) {
            Log.e(TAG, "Failed to get result from JS " + JS_ON_BEFORE_DATA_REFRESH, e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }
    }

    /**
     * Counterpart hook run after a data refresh, with the same early return and cleanup.
     */
    public void onAfterDataRefresh() {
        Log.d(TAG, JS_ON_AFTER_DATA_REFRESH);
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();

        try {
            Log.d(TAG, JS_ON_AFTER_DATA_REFRESH + " result " +
                    rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_ON_AFTER_DATA_REFRESH)));
        } catch (Exception e) {
            Log.e(TAG, "Failed to get result from JS " + JS_ON_BEFORE_DATA_REFRESH, e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }
    }

    /**
     * Hook run before teardown; when index.js is missing the script is never told.
     */
    public void onBeforeDestroy() {
        Log.d(TAG, JS_ON_BEFORE_DESTROY);
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();

        try {
            Log.d(TAG, JS_ON_BEFORE_DESTROY + " result " +
                    rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_ON_BEFORE_DESTROY)));
        } catch (Exception e) {
            Log.e(TAG, "Failed to get result from JS " + JS_ON_BEFORE_DESTROY, e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }
    }

    /**
     * Asks the script for an icon path suited to the device density and resolves it under the html
     * root. Returns null when the script is missing or the call fails; the returned File is not
     * checked for existence.
     */
    @Nullable
    public File getBubbleIconPath() {
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return null;

        RhinoClient rhinoClient = RhinoClient.getInstance();
        File icon = null;
        try {
            String iconPath = rhinoClient.toString(rhinoClient.invoke(indexJsFile, JS_GET_BUBBLE_ICON_PATH,
                    new Object[] {new JSAppInfoProvider().getDeviceDensity()}));

            Log.d(TAG, JS_GET_BUBBLE_ICON_PATH + " result " + iconPath);

            // Concatenated without adding a slash, so the JS path must start with "/":
            // "/bubble/icon.png" becomes filesDir + "/gamification/html/bubble/icon.png".
            iconPath = context.getFilesDir().toString() + "/gamification/html" + iconPath;

            icon = new File(iconPath);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get result from JS " + JS_GET_BUBBLE_ICON_PATH, e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }

        return icon;
    }

    /**
     * Registers the navigation controller under the name NavigationController before invoking, so
     * the JS handler can call back into it.
     */
    public void onActionItemClick(String action, JSNavigationController navigationController) {
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();
        rhinoClient.addJavaToJS("NavigationController", navigationController);
        try {
            Log.d(TAG, "onActionItemClick result " +
                    rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_ON_NAVIGATION_ITEM_CLICK,
                            new Object[] {action})));
        } catch (IOException e) {
            Log.e(TAG, "Failed to get result from JS onActionItemClick ", e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }
    }

    /**
     * Passes menuId and url in that order, which must match the goToWeb parameters in the script;
     * the navigation controller is exposed first, as in onActionItemClick.
     */
    public void goToWeb(String menuId, String url, JSNavigationController navigationController) {
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();
        rhinoClient.addJavaToJS("NavigationController", navigationController);
        try {
            Log.d(TAG, "goToWeb result " +
                    rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_GO_TO_WEB, new Object[] {menuId, url})));
        } catch (IOException e) {
            Log.e(TAG, "Failed to get result from JS " + JS_GO_TO_WEB + " ", e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }
    }

    /**
     * Tells the script which page is current by its key; the result is only logged.
     */
    public void setCurrentPageKey(String key) {
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();

        try {
            Log.d(TAG, "setCurrentPageKey result " +
                    rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_SET_CURRENT_PAGE_KEY,
                            new Object[] {key})));
        } catch (Exception e) {
            Log.e(TAG, "Failed to get result from JS " + JS_SET_CURRENT_PAGE_KEY, e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }
    }

    /**
     * Passes the five strings positionally, so their order must match the JS handler's parameters.
     */
    public void handleSalesWorksActivityEnter(String activity, String outletId, String routeId, String visitId, String visitState) {
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();

        try {
            Log.d(TAG, "handleSalesWorksActivityEnter result " +
                    rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_HANDLE_SALES_WORK_ACTIVITY_ENTER,
                            new Object[] {activity, outletId, routeId, visitId, visitState})));
        } catch (Exception e) {
            Log.e(TAG, "Failed to get result from JS " + JS_HANDLE_SALES_WORK_ACTIVITY_ENTER, e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }
    }

    /**
     * Exit counterpart of handleSalesWorksActivityEnter, with the same argument order.
     */
    public void handleSalesWorksActivityExit(String activity, String outletId, String routeId, String visitId, String visitState) {
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return;

        RhinoClient rhinoClient = RhinoClient.getInstance();

        try {
            Log.d(TAG, "handleSalesWorksActivityExit result " +
                    rhinoClient.toBoolean(rhinoClient.invoke(indexJsFile, JS_HANDLE_SALES_WORK_ACTIVITY_EXIT,
                            new Object[] {activity, outletId, routeId, visitId, visitState})));
        } catch (Exception e) {
            Log.e(TAG, "Failed to get result from JS " + JS_HANDLE_SALES_WORK_ACTIVITY_EXIT, e);
        } finally {
            try {
                rhinoClient.exit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to cleanup rhino client", e);
            }
        }
    }

    /**
     * Reads getGlobalSetting("GameAppCacheSize") and keeps the caller's default unless the script
     * yields a positive number.
     */
    public int getGameAppCacheSize(final int defaultSize) {
        final File indexJsFile = getIndexJsFile();
        if (!indexJsFile.exists())
            return defaultSize;

        int size = defaultSize;
        RhinoClient rhinoClient = RhinoClient.getInstance();
        try {
            int gotValue = (int) rhinoClient.toNumber(rhinoClient.invoke(indexJsFile, JS_GET_GLOBAL_SETTING,
                    new Object[] {"GameAppCacheSize"}));
            // Zero or negative results are ignored, so 0 or -5 keep the default, while 2048.9
            // truncates to 2048 and is used.
            if (gotValue > 0)
                size = gotValue;
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve app cache size", e);
        } finally {
            rhinoClient.exit();
        }

        return size;
    }

}
