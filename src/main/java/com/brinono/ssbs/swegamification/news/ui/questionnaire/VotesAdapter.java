/*
 * Backs the voters list with a list of user IDs. Binding a row starts a one-time read of that
 * user's record through PostManager.getAuthorRef. When the read completes, bindAuthorInfo fills
 * the row with the name and avatar, using Glide for the image. Rows are filled asynchronously,
 * after onBindViewHolder has already returned.
 */
package com.brinono.ssbs.swegamification.news.ui.questionnaire;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.ui.post.list.VotesViewHolder;

import java.util.Collections;
import java.util.List;

public class VotesAdapter extends RecyclerView.Adapter<VotesViewHolder> {
    private List<String> users;
    private RequestManager mRequestManager;
    private PostManager mPostManager;
    private final static String TAG = "VotesAdapter";

    public VotesAdapter(RequestManager requestManager, List<String> list, PostManager postManager) {
        // Reverses the caller's list in place, so the list passed in changes too; IDs [a, b, c]
        // are shown as c, b, a.
        Collections.reverse(list);
        this.users = list;
        this.mRequestManager = requestManager;
        this.mPostManager = postManager;
    }


    @Override
    @NonNull
    public VotesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vote, parent, false);
        return new VotesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VotesViewHolder vHolder, int position) {
        String userId = users.get(position);
        bindUser(vHolder, userId);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return users == null ? 0 : users.size();
    }

    private void bindUser(final VotesViewHolder holder, final String userId) {
        Log.d(TAG, "bindUser userId = " + userId);
        // A null or empty ID starts no read, so the row keeps whatever it showed when inflated or
        // last bound.
        if(!TextUtils.isEmpty(userId)) {
            // The read happens once per bind; later changes to the user record are not picked up
            // until the row is bound again.
            mPostManager.getAuthorRef(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || !userId.equals(users.get(pos))) {
                        return;
                    }
                    User user = snapshot.getValue(User.class);

                    if (user != null) {
                        bindAuthorInfo(holder, user);
                    } else {
                        Log.e(TAG, "populatePendingNews user == null: " + userId);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "User retrieve failed " + databaseError);
                }
            });
        }
    }

    private void bindAuthorInfo(VotesViewHolder holder, User user) {
        String fullName =  user.fullName;
        holder.userName.setText(fullName);
        // A null or empty avatarUrl shows the default account icon. Otherwise Glide loads the URL
        // center-cropped and falls back to the same icon if the load fails.
        if (TextUtils.isEmpty(user.avatarUrl)) {
            holder.userAvatar.setImageResource(R.drawable.ic_action_account_circle_40);
        } else {
            mRequestManager.load(user.avatarUrl)
                    .error(R.drawable.ic_action_account_circle_40)
                    .centerCrop()
                    .into(holder.userAvatar);
        }
    }

}
