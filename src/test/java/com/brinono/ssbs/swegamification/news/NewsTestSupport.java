/*
 * Brings the news module up and down for Robolectric tests. start() launches the sign-in server,
 * initialises NewsModule with a Config built here, empties and seeds the database, then starts the
 * backend on that database; stop() stops both and logs out. signIn initialises the module again
 * for another identity and waits on the looper for a final login status. The helpers drain the
 * main looper, lay out lists, drive the photo picker and read database paths. start() must run
 * first, since config() reads mAuth's link and value() uses root.
 */
package com.brinono.ssbs.swegamification.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.brinono.ssbs.swegamification.news.auth.LoginManager;
import com.brinono.ssbs.swegamification.news.auth.LoginStatus;
import com.brinono.ssbs.swegamification.news.auth.LoginStatusListener;
import com.brinono.ssbs.swegamification.news.config.Config;
import com.brinono.ssbs.swegamification.news.config.DbConfig;
import com.brinono.ssbs.swegamification.news.config.ResourceConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.newsauth.NewsAuthServer;
import stubs.newsbackend.NewsBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The news module in a test: the sign-in server and the backend stand-ins, users Ann and Bob with
 * their public ids, the resource config the screens read, and the module started with them.
 */
public class NewsTestSupport {
    /**
     * The identities given to signIn; the usersIdsMap keys written in start() are these same
     * strings in lower case without the braces.
     */
    public static final String ANN = "{0A11CE00-0000-4000-8000-00000000000A}";
    public static final String BOB = "{0B0B0000-0000-4000-8000-00000000000B}";

    /**
     * Backs the ResourceConfig handed to the module, so values the module adds and values tests
     * put here are visible to both.
     */
    public final Map<String, Object> resources = new HashMap<>();
    public DatabaseReference root;
    private NewsAuthServer mAuth;
    private NewsBackend mBackend;

    public void start() throws Exception {
        ActivityLogger.init(RuntimeEnvironment.getApplication());
        resources.put("toolbarColor", 0xFF3F51B5); // the comment screens colour their toolbars with it
        // The auth server must be running before config() is called, because config() reads its
        // link.
        mAuth = new NewsAuthServer();
        mAuth.start();
        NewsModule.init(RuntimeEnvironment.getApplication(), config(ANN));
        root = NewsModule.getFirebaseClient().getDatabaseRef();
        // Emptying the store first means seeds and backend data from an earlier test in the same
        // sandbox do not carry over.
        root.removeValue(); // the store outlives a test
        root.child("users/ann/fullName").setValue("Ann Lee");
        root.child("users/bob/fullName").setValue("Bob Stone");
        root.child("usersIdsMap/0a11ce00-0000-4000-8000-00000000000a/publicId").setValue("ann");
        root.child("usersIdsMap/0b0b0000-0000-4000-8000-00000000000b/publicId").setValue("bob");
        root.child("lookups/newsTags/0").setValue(lookup("t1", "sales"));
        root.child("lookups/newsTags/1").setValue(lookup("t2", "news"));
        // The backend works on the same root reference the module uses, so it sees the writes the
        // module makes.
        mBackend = new NewsBackend(root);
        mBackend.start();
    }

    public void stop() {
        mBackend.stop();
        mAuth.stop();
        // Logging out leaves the module signed out for the next signIn.
        NewsModule.getLoginManager().logout();
    }

    /**
     * The last status the login manager reports once it is done: {@link LoginStatus#STATUS_IDLE} (signed in) or
     * {@link LoginStatus#STATUS_ERROR} (failed).
     */
    public int signIn(String identity) throws InterruptedException {
        // init is called again with a Config for this identity before the login is authorised.
        NewsModule.init(RuntimeEnvironment.getApplication(), config(identity));
        // A synchronized list, since status callbacks may come from another thread while the loop
        // below reads the list.
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        LoginStatusListener listener = new LoginStatusListener() {
            @Override
            public void onLoginStatusChange(int newStatus) {
                statuses.add(newStatus);
            }
        };
        LoginManager login = NewsModule.getLoginManager();
        login.addStatusListener(listener);
        login.authorize();
        // Waits up to 500 rounds of 10 ms, about 5 s, and stops as soon as IDLE or ERROR has been
        // reported. Draining the looper each round delivers callbacks that were posted to it.
        for (int i = 0; i < 500 && !statuses.contains(LoginStatus.STATUS_IDLE) && !statuses.contains(LoginStatus.STATUS_ERROR); i++) {
            Thread.sleep(10);
            idle();
        }
        login.removeStatusListener(listener);
        // If no status arrived at all, statuses is empty and get(-1) throws
        // IndexOutOfBoundsException.
        return statuses.get(statuses.size() - 1);
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due by the looper's current time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RecyclerView layout(RecyclerView list) {
        // Exact specs of 1080 by 10000 pixels make the list tall enough to create holders for
        // every row these tests look at.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    /**
     * Takes the first photo the picker lists and hands the choice back to the host.
     */
    public static void pickFirstPhoto(Activity host, Intent pick) {
        AlbumSelectActivity picker = Robolectric.buildActivity(AlbumSelectActivity.class, pick).setup().get();
        // The picker's content view is read by position: child 0 is the list of choices and child
        // 1 is the view that ends the picking.
        ViewGroup pickerLayout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) pickerLayout.getChildAt(0)).performItemClick(null, 0, 0);
        pickerLayout.getChildAt(1).performClick();
        // The picker's result code and intent are delivered to the host as the answer to the
        // original pick request.
        shadowOf(host).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    public Object value(String path) {
        // A one-element array, because the anonymous listener can only write to a final variable.
        final Object[] value = {null};
        root.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The single-value callback is handled on the main looper, so idle() must run before the
        // value is read. If nothing arrived or the request was cancelled, null is returned.
        idle();
        return value[0];
    }

    /**
     * An {id, value} entry, as the lookups hold them.
     */
    public static Map<String, Object> lookup(String id, String value) {
        // A HashMap with keys id and value.
        Map<String, Object> entry = new HashMap<>();
        entry.put("id", id);
        entry.put("value", value);
        return entry;
    }

    /**
     * Builds a Config from fixed database settings, a ResourceConfig backed by resources, and the
     * auth link, which is read at call time. So mAuth must already exist when this runs.
     */
    private Config config(final String identity) {
        final DbConfig db = new DbConfig() {
            @Override
            public String getDatabaseUrl() {
                return "https://news-feed.test";
            }

            @Override
            public String getApplicationId() {
                return "news-feed-test";
            }

            @Override
            public String getApiKey() {
                return "key";
            }

            @Override
            public String getStorageUrl() {
                return "news-feed-test.appspot.com";
            }
        };
        final ResourceConfig resourceConfig = new ResourceConfig() {
            @Override
            public void add(String key, Object value) {
                resources.put(key, value);
            }

            @Override
            public Object get(String key) {
                return resources.get(key);
            }

            @Override
            public boolean contains(String key) {
                return resources.containsKey(key);
            }
        };
        final String authLink = mAuth.getLink();
        return new Config() {
            @Override
            public String getIdentity() {
                return identity;
            }

            @Override
            public DbConfig getDbConfig() {
                return db;
            }

            @Override
            public ResourceConfig getResourceConfig() {
                return resourceConfig;
            }

            @Override
            public String getAuthAPILink() {
                return authLink;
            }
        };
    }
}
