/*
 * Connects a pager page to the news module. It builds the module's configuration from the page
 * settings, initialises the module, and then subscribes this object to news data changes once
 * login succeeds. onPageInit runs config setup first and then checkAuthorization, which subscribes
 * at once, logs in, or logs out and back in when the app user differs; the login listener finishes
 * the subscription later. mPage is set in onPageInit and read by getConfig and onTaggedUserClick,
 * so neither can run before it. onPageDestroy removes the subscription and the listener.
 */
package com.brinono.ssbs.swegamification.ui;

import android.text.TextUtils;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.news.NewsDataObserver;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.auth.LoginStatus;
import com.brinono.ssbs.swegamification.news.auth.LoginStatusListener;
import com.brinono.ssbs.swegamification.news.config.Config;
import com.brinono.ssbs.swegamification.news.config.DbConfig;
import com.brinono.ssbs.swegamification.news.config.ResourceConfig;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.ui.pager.FirebaseDbConfig;
import com.brinono.ssbs.swegamification.ui.pager.NewsPageSettings;
import com.brinono.ssbs.swegamification.ui.pager.Page;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class NewsPageImpl implements Page.PageListeners, NewsDataObserver {
    private static final String TAG = "NewsPageImpl";
    private Page mPage;

    @Inject
    Prefs mPrefs;
    @Inject
    ReportController mReportController;

    /**
     * Subscribes only on STATUS_IDLE; every other status is ignored here and the listener stays
     * registered until page destroy or the next authorization check.
     */
    private LoginStatusListener mLoginStatusListener = new LoginStatusListener() {
        @Override
        public void onLoginStatusChange(int status) {
            // STATUS_IDLE here means the user is logged in
            if (status == LoginStatus.STATUS_IDLE) {
                NewsModule.subscribeOnDataChange(NewsPageImpl.this);
            }
        }
    };

    public NewsPageImpl() {
        // Dagger fills mPrefs and mReportController here, so both are usable before onPageInit.
        GMApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onPageInit(Page page) {
        Log.d(TAG, "onNewsPageInit");
        this.mPage = page;
        // When config setup returns false, authorization is skipped entirely and the page gets no
        // data subscription.
        if (initNewsModuleConfig()) {
            checkAuthorization();
        }
    }

    /**
     * To init and update Module config. Without Firebase settings the news module cannot be set
     * up, unless an earlier report already did; then false is returned.
     */
    private boolean initNewsModuleConfig() {
        Config config = getConfig();
        // Once the module is initialised, init runs again even with a null dbConfig; only the
        // first setup needs Firebase settings.
        if (config.getDbConfig() == null && !NewsModule.isInitialized()) {
            return false;
        }
        NewsModule.init(GMApplication.getInstance().getApplicationContext(), config);
        return true;
    }

    private Config getConfig() {
        // The app user id becomes the module identity unchanged; hasUserChanged compares a
        // normalised form of it instead.
        String identity = mPrefs.getUserId();
        FirebaseDbConfig dbConfig = null;
        ResourceConfig mResConfig = new NewsResourceConfig();
        NewsPageSettings settings = (NewsPageSettings) mPage.getSettings();
        // When settings are null or carry an empty settings string, dbConfig stays null and no
        // auth API link is passed on.
        if (settings != null && !TextUtils.isEmpty(settings.getSettings())) {
            mResConfig.add("icoLikeActivePath", getIconPath(settings.getIcoLikeActivePath()));
            mResConfig.add("icoLikeNormalPath", getIconPath(settings.getIcoLikeNormalPath()));
            mResConfig.add("icoDisLikeActivePath", getIconPath(settings.getIcoDisLikeActivePath()));
            mResConfig.add("icoDisLikeNormalPath", getIconPath(settings.getIcoDisLikeNormalPath()));
            mResConfig.add("icoCommentActivePath", getIconPath(settings.getIcoCommentActivePath()));
            mResConfig.add("icoCommentNormalPath", getIconPath(settings.getIcoCommentNormalPath()));
            mResConfig.add("icoModeratorIndicatorPath", getIconPath(settings.getIcoModeratorIndicatorPath()));
            mResConfig.add("icoPriorityImportantIndicatorPath", getIconPath(settings.getIcoPriorityImportantIndicatorPath()));
            // Image size and count are passed straight from the settings, while the icon entries
            // are turned into full paths.
            mResConfig.add("imageSize", settings.getAttachmentImageSize());
            mResConfig.add("imageCount", settings.getAttachmentImageCount());
            mResConfig.add("imageCount", settings.getAttachmentImageCount());
            // The toolbar colour comes from the shared ReportConfig rather than from the page
            // settings.
            mResConfig.add("toolbarColor",
                    ReportConfig.getInstance().getToolbarBackgroundColor());

            mResConfig.add("emojiList", settings.getEmoji());
            dbConfig = settings.getFirebaseDbConfig();
        }
        return new NewsModuleConfig(identity, dbConfig != null ? dbConfig.getAuthAPILink() : null,
                dbConfig, mResConfig);
    }

    private String getIconPath(String icon) {
        // A missing icon stays null, and NewsResourceConfig.contains then reports that key as
        // absent.
        if (icon == null) {
            return null;
        }
        // A non-null icon goes through StringUtils.addLeadingSlash and is then appended to the
        // report root path.
        return ReportController.getReportRootPath() + StringUtils.addLeadingSlash(icon);
    }

    @Override
    public void onTaggedUserClick(String userId) {
        mPage.onTaggedUserClick(userId);
    }

    /**
     * To proceed for authentication flow
     */
    private void checkAuthorization() {
        // Clears any listener left by an earlier pass, so an already authorized page does not keep
        // a listener that would subscribe again on a later idle status.
        NewsModule.getLoginManager().removeStatusListener(mLoginStatusListener);
        if (!NewsModule.getLoginManager().isAuthorized()) {
            authorize();
        } else if (hasUserChanged()) {
            NewsModule.getLoginManager().logout();
            authorize();
        } else {
            NewsModule.subscribeOnDataChange(this);
        }
    }

    /**
     * @return true - if the app user differs from the user logged in to news
     */
    private boolean hasUserChanged() {
        // Strips braces and lowercases the app id before comparing. For example, "{AB12-CD}"
        // becomes "ab12-cd", which must then equal the login manager's id exactly.
        return !mPrefs.getUserId().replace("{", "").replace("}", "")
                .toLowerCase().equals(
                        NewsModule.getLoginManager().getUserId());
    }

    private void authorize() {
        // The listener is added before authorize starts, so a status reported during the authorize
        // call is not missed.
        NewsModule.getLoginManager().addStatusListener(mLoginStatusListener);
        NewsModule.getLoginManager().authorize();
    }

    @Override
    public void onPageDestroy(Page page) {
        Log.d(TAG, "onNewsPageDestroy");
        // If the module was never initialised, for example because config setup found no Firebase
        // settings, there is nothing to undo.
        if (!NewsModule.isInitialized()) {
            return;
        }
        NewsModule.unSubscribeOnDataChange();
        NewsModule.getLoginManager().removeStatusListener(mLoginStatusListener);
    }

    /**
     * Map-backed resource store; adding the same key twice keeps the last value.
     */
    private static class NewsResourceConfig implements ResourceConfig {
        private Map<String, Object> values = new HashMap<>();

        @Override
        public void add(String key, Object value) {
            values.put(key, value);
        }

        @Override
        public Object get(String key) {
            return values.get(key);
        }

        @Override
        public boolean contains(String key) {
            // A key stored with a null value counts as absent, the same as a key never added.
            return values.get(key) != null;
        }
    }

    /**
     * Holds the values that getConfig gathers, with no setters; authAPILink is null whenever
     * dbConfig is null.
     */
    private static class NewsModuleConfig implements Config {
        private String identity;
        private String authAPILink;
        private DbConfig dbConfig;
        private ResourceConfig resourceConfig;

        NewsModuleConfig(String identity, String authAPILink,
                         DbConfig dbConfig, ResourceConfig resourceConfig) {
            this.identity = identity;
            this.authAPILink = authAPILink;
            this.dbConfig = dbConfig;
            this.resourceConfig = resourceConfig;
        }

        @Override
        public String getIdentity() {
            return identity;
        }

        @Override
        public String getAuthAPILink() {
            return authAPILink;
        }

        @Override
        public DbConfig getDbConfig() {
            return dbConfig;
        }

        @Override
        public ResourceConfig getResourceConfig() {
            return resourceConfig;
        }
    }
}
