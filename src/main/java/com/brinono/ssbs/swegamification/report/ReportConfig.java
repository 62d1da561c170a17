/*
 * Builds one process-wide report configuration by running the getReportInitInfo function of
 * gamification/html/index.js, found under the app's files directory, through RhinoClient. The
 * fields of the returned JavaScript object are copied into Java values: a version, parsed colours,
 * a logo, navigation pages, static page settings, blocked page keys and an optional header.
 * getInstance creates the object on first use, and cleanData drops it so that the next getInstance
 * runs the script again. Callers read the cached values through getters and key lookups.
 * updateNavigationHeader runs the script again but refreshes only the header flag and header. The
 * helpers cast script values directly, so a field of another JavaScript type fails with a
 * ClassCastException.
 */
package com.brinono.ssbs.swegamification.report;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.javascript.RhinoClient;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class ReportConfig {
    private static final String TAG = ReportConfig.class.getSimpleName();
    /**
     * Null until the first getInstance call, and again after cleanData.
     */
    private static ReportConfig REPORT_CONFIG;

    private Context mAppContext;
    
    /**
     * A missing script makes the constructor throw IOException, which is logged and rethrown as a
     * RuntimeException. REPORT_CONFIG then stays null, so a later call tries again. Other
     * unchecked exceptions from parsing pass through unwrapped.
     */
    public static ReportConfig getInstance() {
        if (REPORT_CONFIG == null) {
            try {
                REPORT_CONFIG = new ReportConfig();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
                throw new RuntimeException(e);
            }
        }
        return REPORT_CONFIG;
    }
    
    /**
     * The next getInstance rebuilds everything from the script, so a changed index.js is picked
     * up. Anyone still holding the old instance keeps its old values.
     */
    public static void cleanData() {
    	REPORT_CONFIG = null;
    }

    /**
     * Needs GMApplication to be initialised. It throws IOException only when the script file is
     * absent, because script invocation failures are caught inside initReportInfo.
     */
    private ReportConfig() throws IOException {
        mAppContext = GMApplication.getInstance().getApplicationContext();
        initReportInfo();
    }

    /**
     * These are property names in the object returned by getReportInitInfo. Some strings repeat
     * (key, title, order, icoPath) because they are read from different nested objects: pages,
     * menu items, header and logo.
     */
    private static final String FIELD_STATIC_NAVIGATION_ITEMS              = "staticNavigationItems";

    private static final String FIELD_STATIC_NAVIGATION_ITEM_SETTINGS      = "settings";

    private static final String FIELD_NAVIGATION_ITEMS                     = "navigationItems";

    private static final String FIELD_NAVIGATION_ITEM_KEY                  = "key";

    private static final String FIELD_NAVIGATION_ITEM_TYPE                 = "type";

    private static final String FIELD_NAVIGATION_ITEM_GROUP_ID             = "groupId";

    private static final String FIELD_NAVIGATION_ITEM_TITLE                = "title";

    private static final String FIELD_NAVIGATION_ITEM_ORDER                = "order";

    private static final String FIELD_NAVIGATION_ITEM_ICO_PATH             = "icoPath";

    private static final String FIELD_NAVIGATION_ITEM_IS_ROUND_ICO         = "isRoundIco";

    private static final String FIELD_NAVIGATION_ITEM_ICON_COLOR           = "navigationItemIconColor";
    
    private static final String FIELD_NAVIGATION_ITEM_SELECTED_ICON_COLOR  = "navigationItemSelectedIconColor";

    private static final String FIELD_NAVIGATION_ITEM_TEXT_COLOR           = "navigationItemTextColor";

    private static final String FIELD_NAVIGATION_ITEM_SELECTED_TEXT_COLOR  = "navigationItemSelectedTextColor";
    
    private static final String FIELD_NAVIGATION_SELECTED_ITEM_BACKGROUND_COLOR = "navigationItemSelectedBackgroundColor";

    private static final String FIELD_COUNTER_BLOCK_STATIC_FRAGMENT        = "blockStaticPages";

    private static final String FIELD_TOOLBAR_MENU_ITEMS                   = "menuItems";

    private static final String FIELD_TOOLBAR_ITEM_KEY                     = "key";

    private static final String FIELD_TOOLBAR_ITEM_TITLE                   = "title";

    private static final String FIELD_TOOLBAR_ITEM_ORDER                   = "order";

    private static final String FIELD_TOOLBAR_ITEM_ICO_PATH                = "icoPath";

    private static final String FIELD_NAVIGATION_HEADER                    = "header";

    private static final String FIELD_NAVIGATION_HEADER_KEY                = "key";
    
    private static final String FIELD_NAVIGATION_HEADER_TYPE               = "type";
    
    private static final String FIELD_NAVIGATION_HEADER_TITLE              = "navigationItemTitle";

    private static final String FIELD_NAVIGATION_HEADER_TOOLBAR_TITLE      = "toolbarTitle";

    private static final String FIELD_NAVIGATION_HEADER_ICO_PATH           = "icoPath";

    private static final String FIELD_TOOLBAR_COLOR                        = "toolbarColor";

    private static final String FIELD_HEADER_BACKGROUND_COLOR              = "headerColor";

    private static final String FIELD_IS_HAS_HEADER                        = "hasHeader";

    private static final String FIELD_NOTIFICATION_MARKER_COLOR            = "markerColor";

    private static final String FIELD_COUNTER_ICO_TEXT_COLOR               = "colorCounterIcoText";

    private static final String FIELD_COUNTER_ICO_BACKGROUND_COLOR         = "colorCounterIcoBackground";

    private static final String FIELD_REPORT_VERSION                       = "reportVersion";

    private static final String FIELD_LOGO                                 = "logo";

    private static final String FIELD_LOGO_KEY                             = "key";

    private static final String FIELD_COMPANY_LOGO                         = "companyLogoUrl";

    private static final String FIELD_NAVIGATION_BACKGROUND_COLOR          = "navigationBackgroundColor";

    /**
     * Stays at the default 0 when invoking the script threw IOException. It is set to -1 when the
     * script returned null.
     */
    private int                    mVersion;

    private ReportPage[]           mPages;

    private StaticPageSetting[]    mStaticPageSettings;

    /**
     * The colour fields hold ARGB ints from Color.parseColor. They stay 0 if initialisation did
     * not reach them.
     */
    private int                    mToolbarBackgroundColor;

    private int                    mHeaderBackgroundColor;

    private int                    mNotificationMarkerColor;

    private int                    mIcoCounterTextColor;

    private int                    mIcoCounterBackgroundColor;

    private int                    mNavigationDrawerBackgroundColor;

    private int                    mNavigationItemTextColor;

    private int                    mNavigationItemSelectedTextColor;

    private int                    mNavigationItemIconColor;
    
    private int                    mNavigationItemSelectedIconColor;

    private int                    mNavigationItemSelectedColor;

    /**
     * Holds the keys from blockStaticPages. It is an empty list when the script result has no such
     * array, and null only if the script never produced a result.
     */
    private ArrayList<String>      mBlockingPages;

    private Header                 mHeader;

    /**
     * False when the script omits hasHeader. When the flag later becomes false, mHeader keeps its
     * previous value, so callers check isHasHeader first.
     */
    private boolean                hasHeader;

    private Logo                   mLogo;

    public int getReportVersion() {
        return mVersion;
    }

    public int getToolbarBackgroundColor() {
        return mToolbarBackgroundColor;
    }

    public int getHeaderBackgroundColor() {
        return mHeaderBackgroundColor;
    }

    public int getNotificationMarkerColor() {
        return mNotificationMarkerColor;
    }

    public int getIcoCounterTextColor() {
        return mIcoCounterTextColor;
    }

    public int getIcoCounterBackgroundColor() {
        return mIcoCounterBackgroundColor;
    }

    public Logo getReportLogo() {
        return mLogo;
    }

    public int getNavigationDrawerBackgroundColor() {
        return mNavigationDrawerBackgroundColor;
    }

    public int getNavigationItemSelectedColor() {
        return mNavigationItemSelectedColor;
    }

    public int getNavigationItemTextColor() {
        return mNavigationItemTextColor;
    }

    public int getNavigationItemSelectedTextColor() {
        return mNavigationItemSelectedTextColor;
    }

    public int getNavigationItemIconColor() {
        return mNavigationItemIconColor;
    }
    
    public int getNavigationItemSelectedIconColor() {
        return mNavigationItemSelectedIconColor;
    }

    public Header getHeader() {
        return mHeader;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    public ReportPage[] getReportPages() {
        return mPages;
    }

    @Nullable
    public ReportPage getReportPageByKey(String key) {
        // Linear scan that returns the first page whose key equals the argument. It returns null
        // for a null or empty page array or when nothing matches, including a null key.
        if (mPages != null && mPages.length != 0) {
            for (ReportPage page : mPages) {
                if (page.getKey().equals(key)) {
                    return page;
                }
            }
        }
        return null;
    }

    @Nullable
    public StaticPageSetting getStaticPageSettings(String key) {
        // Same first-match scan as getReportPageByKey. It returns null when no static settings
        // were parsed (the array is null whenever the script list is absent or empty) or when no
        // key matches.
        if (mStaticPageSettings != null && mStaticPageSettings.length != 0) {
            for (StaticPageSetting staticPage : mStaticPageSettings) {
                if (staticPage.getKey().equals(key)) {
                    return staticPage;
                }
            }
        }
        return null;
    }

    public boolean isBlockedPage(String pageKey) {
        // The null guard covers an instance whose script returned nothing. Matching uses equals on
        // the stored elements.
        return mBlockingPages != null && mBlockingPages.contains(pageKey);
    }

    public void updateNavigationHeader() {
        // Uses the same script path and function as initReportInfo. Here a missing file is ignored
        // silently instead of throwing.
        File scriptFile = new File(StringUtils.addTrailingSlash(mAppContext.getFilesDir().toString()) + "/gamification/html/index.js");
        if(scriptFile.exists()){
            RhinoClient rhinoClient = null;
            try {
                rhinoClient = RhinoClient.getInstance();
                // The script must return a JavaScript object. Any other non-null return type fails
                // this cast.
                NativeObject result = (NativeObject) rhinoClient.invoke(scriptFile, "getReportInitInfo");
                if (result != null) {
                    initNavigationHeader(result);
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to update pages info", e);
            } finally {
                if (rhinoClient != null) {
                    // exit runs in finally, so the Rhino client is released even when the
                    // invocation or header parsing fails.
                    rhinoClient.exit();
                }
            }
        }
    }

    private void initReportInfo() throws IOException {
        File scriptFile = new File(StringUtils.addTrailingSlash(mAppContext.getFilesDir().toString()) + "/gamification/html/index.js");
        if(scriptFile.exists()){
            RhinoClient rhinoClient = null;
            try {
                rhinoClient = RhinoClient.getInstance();
                NativeObject result = (NativeObject) rhinoClient.invoke(scriptFile, "getReportInitInfo");
                if (result != null) {
                    // The order matters only on failure. getColor throws IllegalArgumentException
                    // for an unparseable string, which is not caught here, so fields assigned
                    // earlier stay set. The constructor then fails and getInstance never stores
                    // the instance.
                    mVersion = getInt(result, FIELD_REPORT_VERSION);
                    mToolbarBackgroundColor = getColor(result, FIELD_TOOLBAR_COLOR);
                    mHeaderBackgroundColor = getColor(result, FIELD_HEADER_BACKGROUND_COLOR);
                    mNotificationMarkerColor = getColor(result, FIELD_NOTIFICATION_MARKER_COLOR);
                    mIcoCounterTextColor = getColor(result, FIELD_COUNTER_ICO_TEXT_COLOR);
                    mIcoCounterBackgroundColor = getColor(result, FIELD_COUNTER_ICO_BACKGROUND_COLOR);
                    mLogo = getLogo(result, FIELD_LOGO);
                    mNavigationDrawerBackgroundColor = getColor(result, FIELD_NAVIGATION_BACKGROUND_COLOR);
                    mNavigationItemTextColor = getColor(result, FIELD_NAVIGATION_ITEM_TEXT_COLOR);
                    mNavigationItemSelectedTextColor = getColor(result, FIELD_NAVIGATION_ITEM_SELECTED_TEXT_COLOR);
                    mNavigationItemIconColor = getColor(result, FIELD_NAVIGATION_ITEM_ICON_COLOR);
                    mNavigationItemSelectedIconColor = getColor(result, FIELD_NAVIGATION_ITEM_SELECTED_ICON_COLOR);
                    mNavigationItemSelectedColor = getColor(result, FIELD_NAVIGATION_SELECTED_ITEM_BACKGROUND_COLOR);
                    // The navigationItems array is required, because getPages reads its size
                    // without a null check. The static items and blocked pages are optional.
                    mPages = getPages(result, FIELD_NAVIGATION_ITEMS);
                    mStaticPageSettings = getStaticPages(result, FIELD_STATIC_NAVIGATION_ITEMS);
                    mBlockingPages = getStringArray(result, FIELD_COUNTER_BLOCK_STATIC_FRAGMENT);
                    initNavigationHeader(result);
                } else {
                    // The -1 version is the only marker that the script returned null. Every other
                    // field stays at its default.
                    mVersion = -1;
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to init report info", e);
            } finally {
                if (rhinoClient != null) {
                    rhinoClient.exit();
                }
            }
        }
        else{
            // The message carries only the file name, index.js. getInstance wraps this exception
            // in a RuntimeException.
            throw new IOException("Can't found " + scriptFile.getName());
        }
    }

    /**
     * Always returns a non-null Logo. The logo property must be a nested object, and its key and
     * companyLogoUrl are read as strings.
     */
    private Logo getLogo(NativeObject root, String field) {
        Logo logo = new Logo();
        NativeObject item = (NativeObject) root.get(field);
        logo.key = getString(item, FIELD_LOGO_KEY);
        logo.logoUrl = getString(item, FIELD_COMPANY_LOGO);
        return logo;
    }

    private void initNavigationHeader(NativeObject result) {
        // Shared by initial loading and updateNavigationHeader. The header object is parsed only
        // when the flag is true.
        hasHeader = getBoolean(result, FIELD_IS_HAS_HEADER);
        if (hasHeader) {
            mHeader = getHeader(result, FIELD_NAVIGATION_HEADER);
        }
    }

    private int getInt(NativeObject root, String field) {
        // JavaScript numbers arrive from Rhino as Double, and intValue truncates toward zero. For
        // example, 2.9 becomes 2 and -1.5 becomes -1.
        return ((Double) root.get(field)).intValue();
    }

    private boolean getBoolean(NativeObject root, String field) {
        // A missing key gives false. A present value must be a Java Boolean or the cast fails.
        if (root.containsKey(field)) {
            return (Boolean) root.get(field);
        }
        return false;
    }

    private String getString(NativeObject root, String field) {
        Object oValue = root.get(field);
        // Rhino can represent a concatenated string as a ConsString instead of a String. toString
        // flattens it. Other values are cast to String directly.
        if (oValue instanceof ConsString) {
            return ((ConsString) oValue).toString();
        }
        return (String) oValue;
    }

    private int getColor(NativeObject root, String field) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" plus some colour names. For example,
        // "#FF0000" becomes 0xFFFF0000, with full alpha added. Any other string throws
        // IllegalArgumentException.
        return Color.parseColor(getString(root, field));
    }

    private ArrayList<String> getStringArray(NativeObject root, String field) {
        NativeArray results = (NativeArray) root.get(field);
        ArrayList<String> blockingPages = new ArrayList<>();
        // Elements are copied as Rhino stored them, without conversion. isBlockedPage therefore
        // matches only elements that equal the queried String.
        if (results != null) blockingPages.addAll(results);
        return blockingPages;
    }

    private Header getHeader(NativeObject root, String field) {
        // Returns null when the header property is missing, so hasHeader can be true while
        // getHeader returns null.
        if (!root.containsKey(field)) return null;
        Header header;
        NativeObject item = (NativeObject) root.get(field);
        int type = getInt(item, FIELD_NAVIGATION_HEADER_TYPE);
        String key = getString(item, FIELD_NAVIGATION_HEADER_KEY);
        String title = getString(item, FIELD_NAVIGATION_HEADER_TITLE);
        String toolbarTitle = getString(item, FIELD_NAVIGATION_HEADER_TOOLBAR_TITLE);
        String iconPath = getString(item, FIELD_NAVIGATION_HEADER_ICO_PATH);
        // The menus come from the header's own menuItems array, using the same rules as page
        // menus.
        PageMenu[] menus = getMenus(item, FIELD_TOOLBAR_MENU_ITEMS);
        header = new Header(mAppContext, type, key, title, toolbarTitle, iconPath, menus);
        return header;
    }

    private ReportPage[] getPages(NativeObject root, String field) {
        ReportPage[] pages;
        NativeArray navigationItems = (NativeArray) root.get(field);
        // One ReportPage is created per array element, in script order. The order value is passed
        // to ReportPage and not used for sorting here.
        pages = new ReportPage[navigationItems.size()];
        for (int i = 0; i < navigationItems.size(); i++) {
            NativeObject item = (NativeObject) navigationItems.get(i);
            int type = getInt(item, FIELD_NAVIGATION_ITEM_TYPE);
            int itemGroupId = getInt(item, FIELD_NAVIGATION_ITEM_GROUP_ID);
            String key = getString(item, FIELD_NAVIGATION_ITEM_KEY);
            String title = getString(item, FIELD_NAVIGATION_ITEM_TITLE);
            int order = getInt(item, FIELD_NAVIGATION_ITEM_ORDER);
            String iconPath = getString(item, FIELD_NAVIGATION_ITEM_ICO_PATH);
            // isRoundIco defaults to false when absent. type, groupId and order must be numbers.
            boolean isRoundIco = getBoolean(item, FIELD_NAVIGATION_ITEM_IS_ROUND_ICO);
            PageMenu[] menus = getMenus(item, FIELD_TOOLBAR_MENU_ITEMS);
            ReportPage reportPage = new ReportPage(mAppContext, type, itemGroupId, key, title, order, iconPath, isRoundIco, menus);
            pages[i] = reportPage;
        }
        return pages;
    }

    private PageMenu[] getMenus(NativeObject root, String field) {
        // There are three outcomes: null when menuItems is absent, an empty array when it is
        // present but null, and otherwise one PageMenu per element in script order.
        if (!root.containsKey(field)) return null;
        PageMenu[] pageMenus = new PageMenu[]{};
        NativeArray items = (NativeArray) root.get(field);
        if (items != null) {
            pageMenus = new PageMenu[items.size()];
            for (int i = 0; i < items.size(); i++) {
                NativeObject item = (NativeObject) items.get(i);
                String key = getString(item, FIELD_TOOLBAR_ITEM_KEY);
                String title = getString(item, FIELD_TOOLBAR_ITEM_TITLE);
                int order = getInt(item, FIELD_TOOLBAR_ITEM_ORDER);
                String iconPath = getString(item, FIELD_TOOLBAR_ITEM_ICO_PATH);
                PageMenu menu = new PageMenu(key, title, order, iconPath);
                pageMenus[i] = menu;
            }
        }
        return pageMenus;
    }

    private StaticPageSetting[] getStaticPages(NativeObject root, String field) {
        // Returns null both when the key is absent and, below, when the array is empty. Callers
        // never receive an empty array.
        if (!root.containsKey(FIELD_STATIC_NAVIGATION_ITEMS)) return null;
        StaticPageSetting[] staticPageSettings = null;
        NativeArray settings = (NativeArray) root.get(field);
        if (settings.size() == 0) return staticPageSettings;
        staticPageSettings = new StaticPageSetting[settings.size()];
        for (int i = 0; i < settings.size(); i++) {
            NativeObject item = (NativeObject) settings.get(i);
            int type = getInt(item, FIELD_NAVIGATION_ITEM_TYPE);
            int itemGroupId = getInt(item, FIELD_NAVIGATION_ITEM_GROUP_ID);
            String key = getString(item, FIELD_NAVIGATION_ITEM_KEY);
            String title = getString(item, FIELD_NAVIGATION_ITEM_TITLE);
            int order = getInt(item, FIELD_NAVIGATION_ITEM_ORDER);
            // The settings value is passed to StaticPageSetting as a raw string, unparsed.
            String parameters = getString(item, FIELD_STATIC_NAVIGATION_ITEM_SETTINGS);
            staticPageSettings[i] = new StaticPageSetting(type, itemGroupId, key, title, order, parameters);
        }
        return staticPageSettings;
    }

}
