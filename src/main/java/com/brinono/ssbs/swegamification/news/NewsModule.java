/*
 * Static holder that wires the news module together and hands out its shared services. init stores
 * the config, creates the FirebaseClient and LoginManager only once, and rebuilds the post and
 * comment managers on every call. Every getter throws IllegalStateException until init has run,
 * and isInitialized lets callers test this first. A single observer slot relays tagged-user taps
 * to the host.
 */
package com.brinono.ssbs.swegamification.news;

import android.content.Context;

import com.brinono.ssbs.swegamification.news.auth.LoginManager;
import com.brinono.ssbs.swegamification.news.config.Config;
import com.brinono.ssbs.swegamification.news.post.CommentManager;
import com.brinono.ssbs.swegamification.news.post.CommentManagerImpl;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.post.PostManagerImpl;

public class NewsModule {

    private static CommentManager sCommentManager;
    private static FirebaseClient sFirebaseClient;
    private static LoginManager sLoginManager;
    private static Config sConfig;
    private static NewsDataObserver sNewsDataObserver;
    private static PostManager sPostManager;

    /**
     * Initialize module
     *
     * @param context use only Context.getApplicationContext!
     * @param config  provide some data
     */
    public static void init(Context context, Config config) {
        sConfig = config;
        // Only the first init builds the client, since its constructor initializes the default
        // Firebase app; on later calls the new config's DbConfig is ignored.
        if (sFirebaseClient == null) {
            sFirebaseClient = new FirebaseClient(context, config.getDbConfig());
        }
        // The login manager survives re-initialization so its listeners and fetched public id are
        // kept; only its config is replaced.
        if (sLoginManager == null) {
            sLoginManager = new LoginManager(sFirebaseClient, sConfig);
        } else {
            sLoginManager.setConfig(config);
        }

        // New managers on every init, so references taken before a re-init keep pointing at the
        // old instances.
        sPostManager = new PostManagerImpl(sFirebaseClient);
        sCommentManager = new CommentManagerImpl(sFirebaseClient);
    }

    private NewsModule() {
        // prevent.
    }

    public static boolean isInitialized() {
        return sConfig != null;
    }

    /**
     * Throws when init has not run.
     */
    private static void checkInitialized() {
        if (sConfig == null) {
            throw new IllegalStateException("News module is not initialized");
        }
    }

    public static Config getConfig() {
        checkInitialized();
        return sConfig;
    }

    public static LoginManager getLoginManager() {
        checkInitialized();
        return sLoginManager;
    }

    public static FirebaseClient getFirebaseClient() {
        checkInitialized();
        return sFirebaseClient;
    }

    public static PostManager getPostManager() {
        checkInitialized();
        return sPostManager;
    }

    public static CommentManager getCommentManager() {
        checkInitialized();
        return sCommentManager;
    }


    /**
     * With no subscriber the tap is dropped silently.
     */
    public static void onTaggedUserClick(String id) {
        if (sNewsDataObserver != null) {
            sNewsDataObserver.onTaggedUserClick(id);
        }
    }

    public static void subscribeOnDataChange(NewsDataObserver observer) {
        // Holds one observer only; subscribing again replaces the previous one.
        sNewsDataObserver = observer;
    }

    public static void unSubscribeOnDataChange() {
        sNewsDataObserver = null;
    }

}
