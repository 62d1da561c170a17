package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinono.ssbs.swegamification.news.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the app class is not in the build yet
public class NewsListAdapterTest {

    @Test
    public void pendingPostHidesItsPostUntilThePostChanges() {
        try {
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                    new FirebaseOptions.Builder().setApplicationId("news-test")
                            .setDatabaseUrl("https://news.test").build());
        }
        DatabaseReference root = FirebaseDatabase.getInstance().getReference().child("newsListAdapterTest");
        root.child("pendingNews/u1/p2").setValue(post("edited", "2"));

        final List<DataSnapshot> pending = new ArrayList<>();
        root.child("pendingNews/u1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    pending.add(child);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        NewsListAdapter adapter = new NewsListAdapter(null, Post.class, 0, RecyclerView.ViewHolder.class,
                root.child("usersNews/u1").orderByChild("dlm"), listener());

        root.child("usersNews/u1/p1").setValue(post("first", "1"));
        root.child("usersNews/u1/p2").setValue(post("second", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        adapter.setDisabledItems(pending);
        assertEquals(1, adapter.getNewsCount());
        assertEquals("p1", adapter.getRef(0).getKey());

        // The server has applied the edit.
        root.child("usersNews/u1/p2").setValue(post("edited", "3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getNewsCount());
        assertEquals("p2", adapter.getRef(1).getKey());
    }

    private static Map<String, Object> post(String description, String dlm) {
        Map<String, Object> post = new HashMap<>();
        post.put("description", description);
        post.put("dlm", dlm);
        return post;
    }

    private static PostListener listener() {
        return (PostListener) Proxy.newProxyInstance(PostListener.class.getClassLoader(),
                new Class[]{PostListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getPublicId".equals(method.getName()) ? "u1" : null;
                    }
                });
    }
}
