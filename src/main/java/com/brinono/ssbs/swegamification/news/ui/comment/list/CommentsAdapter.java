/*
 * Shows a Firebase-backed list of comments followed by one extra header row that stacks comments
 * still pending upload. Each posted comment gets its date, a description with clickable @mentions,
 * an edit menu and like controls gated by permission levels, an author fetched asynchronously, and
 * an attachment grid, and clicks go to a CommentsListener. Pending comments sit in an
 * insertion-ordered map keyed by comment key, and any change to that map refreshes only the header
 * row, which sits just past the query items. Permission levels, icons and the tag listener are
 * plain setters that take effect on the next bind.
 */
package com.brinono.ssbs.swegamification.news.ui.comment.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.news.PermissionLevel;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.model.Comment;
import com.brinono.ssbs.swegamification.news.model.TaggedUser;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.ui.FirebaseRecyclerAdapter;
import com.brinono.ssbs.swegamification.news.ui.post.list.HeaderViewHolder;
import com.brinono.ssbs.swegamification.news.utils.PostDateFormatter;
import com.brinono.ssbs.swegamification.news.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentsAdapter extends FirebaseRecyclerAdapter<Comment, RecyclerView.ViewHolder> {

    private static final String TAG = "CommentsAdapter";

    /**
     * The header row, at index super.getItemCount(), is the only TYPE_HEADER position, and every
     * query item is TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Glide request manager used for avatars and also passed to each attachment adapter.
     */
    private RequestManager mRequestManager;
    /**
     * Compared with a comment's authorId to decide whether FULL_ACCESS may edit that comment.
     */
    private String mPublicId;

    private PermissionLevel mCommentPermissionLevel;
    private PermissionLevel mLikesPermissionLevel;
    /**
     * Guards the pending map inside addPendingComment and removePendingComment.
     */
    private final Object mPendingLock = new Object();
    /**
     * Keyed by comment key, and the insertion order is the order in which pending comments are
     * drawn in the header. Null until a comment is first added or a map is set.
     */
    private LinkedHashMap<String, Comment> mPendingComments;
    /**
     * Optional icon overrides. Each null one falls back to the matching drawable resource when a
     * row is bound.
     */
    private Bitmap mLikeIcoNormal;
    private Bitmap mLikeIcoActive;
    private Bitmap mDisLikeIcoNormal;
    private Bitmap mDisLikeIcoActive;
    private Bitmap mModeratorIcon;
    /**
     * Supplies author queries and receives like, dislike, edit, remove, cancel and retry actions.
     */
    private CommentsListener mCommentsListener;
    private CommentAttributeClickListener mCommentAttributeClickListener;

    public CommentsAdapter(RequestManager requestManager, Class<Comment> modelClass, int modelLayout,
                           Class<RecyclerView.ViewHolder> viewHolderClass, Query query, CommentsListener listener,
                           String publicId) {
        super(modelClass, modelLayout, viewHolderClass, query);
        mRequestManager = requestManager;
        mCommentsListener = listener;
        mPublicId = publicId;
    }

    /**
     * Must be set before a mention is tapped, because the tag span calls it directly.
     */
    public void setCommentAttributeClickListener(CommentAttributeClickListener commentAttributeClickListener) {
        mCommentAttributeClickListener = commentAttributeClickListener;
    }

    /**
     * Read during binding and sends no refresh, so a change shows only on rows bound afterwards.
     */
    public void setCommentPermissionLevel(PermissionLevel commentsPermission) {
        mCommentPermissionLevel = commentsPermission;
    }

    public void setLikesPermissionLevel(PermissionLevel likesPermission) {
        mLikesPermissionLevel = likesPermission;
    }

    /**
     * Adds a pending comment. Pending comments are shown after the last comment in the list.
     *
     * @param comment comment to be added.
     */
    public void addPendingComment(Comment comment) {
        synchronized (mPendingLock) {
            if (mPendingComments == null) {
                mPendingComments = new LinkedHashMap<>();
            }
            mPendingComments.put(comment.key, comment);
        }
        // Putting an existing key again replaces the comment but keeps its original place, because
        // LinkedHashMap order follows first insertion. Only the header row is refreshed: with 4
        // posted comments that is index 4.
        notifyItemChanged(super.getItemCount());
    }

    public void removePendingComment(String commentKey) {
        synchronized (mPendingLock) {
            if (mPendingComments == null) {
                return;
            }
            // The iterator's own remove drops entries during the loop without a
            // ConcurrentModificationException. Every entry whose comment key matches is removed,
            // whatever its map key.
            Iterator<Map.Entry<String, Comment>> it = mPendingComments.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Comment> entry = it.next();
                Comment comment = entry.getValue();
                if (comment.key.equals(commentKey)) {
                    it.remove();
                }
            }
        }
        notifyItemChanged(super.getItemCount());
    }

    public void setPendingComments(LinkedHashMap<String, Comment> comments) {
        // Stores the caller's map object itself, so later adds and removes change that map.
        mPendingComments = comments;
        notifyItemChanged(super.getItemCount());
    }

    public void setDisabledItems(List<DataSnapshot> disabledItemsRef) {
        if (disabledItemsRef != null) {
            boolean changed = false;
            for (DataSnapshot disabledItemRef : disabledItemsRef) {
                // removeItem comes from the base adapter. One full refresh is sent only if at
                // least one snapshot was removed, and a null list does nothing.
                if (removeItem(disabledItemRef)) {
                    changed = true;
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
        }
    }

    public void setLikeIcoActive(Bitmap likeIcoActive) {
        mLikeIcoActive = likeIcoActive;
    }

    public void setLikeIcoNormal(Bitmap likeIcoNormal) {
        mLikeIcoNormal = likeIcoNormal;
    }

    public void setDisLikeIcoActive(Bitmap disLikeIcoActive) {
        mDisLikeIcoActive = disLikeIcoActive;
    }

    public void setDisLikeIcoNormal(Bitmap disLikeIcoNormal) {
        mDisLikeIcoNormal = disLikeIcoNormal;
    }

    public void setModeratorIcon(Bitmap moderatorIcon) {
        mModeratorIcon = moderatorIcon;
    }

    @Override
    public int getItemCount() {
        // The header slot is always counted, even with no pending comments, so an empty query
        // still yields one row.
        return super.getItemCount() + 1; //By adding pending comment's header
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        // The header is the position just past the last query item, for example position 3 when
        // the query holds 3 comments.
        return position == super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated against parent so the row receives the RecyclerView's layout params, but
            // not attached to it, since the RecyclerView attaches rows itself.
            View newsView = inflater.inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(newsView);
        } else if (viewType == TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View newsView = inflater.inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(newsView);
        } else {
            throw new IllegalArgumentException("Unknown view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header position is bound here, and every other position goes through the base
        // adapter's binding.
        if (position == super.getItemCount()) {
            populatePendingComments(viewHolder);
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    private void populatePendingComments(final RecyclerView.ViewHolder viewHolder) {
        // A holder that is not a HeaderViewHolder is left untouched.
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;

            // Old pending views are cleared first so a rebind does not stack duplicates. With no
            // pending comments the header stays empty.
            holder.mContainer.removeAllViews();
            if (mPendingComments == null || mPendingComments.isEmpty()) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(viewHolder.itemView.getContext());
            // Built once and shared by all pending views added below.
            LinearLayout.LayoutParams pendingNewsLayoutParams = getPendingNewsLayoutParams(viewHolder.itemView.getContext());

            for (Map.Entry<String, Comment> entry : mPendingComments.entrySet()) {
                final Comment pendingComment = entry.getValue();

                // Every bind of the header inflates a fresh view and holder for each pending
                // comment.
                View pendingCommentView = inflater.inflate(R.layout.item_pending_comment, null, false);
                final PendingCommentViewHolder pendingViewHolder = new PendingCommentViewHolder(pendingCommentView);

                pendingViewHolder.date.setText(PostDateFormatter.getAsString(pendingComment.date));
                pendingViewHolder.description.setText(pendingComment.description);
                // INVISIBLE hides the edit menu while keeping its layout space.
                pendingViewHolder.editCommentBtn.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(pendingComment.authorId)) {
                    //FIXME: Performance issue. We receive the data each time even if nothing changed
                    Query authorRef = mCommentsListener.getAuthorRef(pendingComment.authorId);
                    // The author name, avatar and badge appear only once this one-shot read
                    // returns. A missing user is logged and leaves those views unset.
                    authorRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            User user = dataSnapshot.getValue(User.class);
                            if (user != null) {
                                bindAuthorInfo(pendingViewHolder, user);
                            } else {
                                Log.e(TAG, "populatePendingComment user == null: " + pendingComment.authorId);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e(TAG, "Pending comment author failed " + databaseError);
                        }
                    });
                }

                bindAttachments(pendingViewHolder, pendingComment.attachments);

                // Only a status of exactly "Error" offers cancel and retry. Any other status,
                // including null or empty, shows the progress indicator instead.
                if (!TextUtils.isEmpty(pendingComment.status) && pendingComment.status.equals("Error")) {
                    pendingViewHolder.progressIndicator.setVisibility(View.GONE);
                    pendingViewHolder.cancelRetryMenu.setVisibility(View.VISIBLE);
                    pendingViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel and retry pass the pending comment object itself to the
                            // listener, not its key.
                            mCommentsListener.onPendingCommentCancel(pendingComment);
                        }
                    });
                    pendingViewHolder.retryBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCommentsListener.onPendingCommentRetry(pendingComment);
                        }
                    });
                } else {
                    pendingViewHolder.progressIndicator.setVisibility(View.VISIBLE);
                    pendingViewHolder.cancelRetryMenu.setVisibility(View.GONE);
                }
                holder.mContainer.addView(pendingCommentView, pendingNewsLayoutParams);
            }
        }
    }

    private LinearLayout.LayoutParams getPendingNewsLayoutParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Resources resources = context.getResources();
        // The int cast truncates each dimension to whole pixels, so 7.5 becomes 7.
        params.setMargins((int) resources.getDimension(R.dimen.post_card_margin_left),
                (int) resources.getDimension(R.dimen.post_card_margin_top),
                (int) resources.getDimension(R.dimen.post_card_margin_right),
                (int) resources.getDimension(R.dimen.post_card_margin_bottom));
        return params;
    }

    @Override
    protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, final Comment model, int position) {
        // The key comes from the base adapter's ref for this position. It is captured for the
        // click handlers and for the late author check.
        final DatabaseReference reference = getRef(position);
        final String commentId = reference.getKey();
        if (viewHolder instanceof CommentViewHolder) {
            final CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
            commentViewHolder.date.setText(PostDateFormatter.getAsString(model.date));

            // An empty description clears the text that a recycled holder showed before.
            if (!TextUtils.isEmpty(model.description)) {
                bindCommentDescription(commentViewHolder, model);
            } else {
                commentViewHolder.description.setText("");
            }

            // Permission checks run on every bind because a recycled holder may still carry the
            // visibility set for another comment.
            verifyCommentPermission(commentViewHolder, model);
            verifyLikesPermission(commentViewHolder, model);

            if (!TextUtils.isEmpty(model.authorId)) {
                //FIXME: Performance issue. We receive the data each time even if nothing changed
                Query authorRef = mCommentsListener.getAuthorRef(model.authorId);
                // The author is fetched again on every bind and bound asynchronously; a late reply
                // is dropped if the holder has since been recycled to another comment.
                authorRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Besides catching recycling, this check rejects positions outside the
                        // query items, such as the header index, before getRef is called.
                        int boundPosition = commentViewHolder.getAdapterPosition();
                        if (boundPosition == RecyclerView.NO_POSITION
                                || boundPosition >= CommentsAdapter.super.getItemCount()
                                || !commentId.equals(getRef(boundPosition).getKey())) {
                            return;
                        }
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null) {
                            bindAuthorInfo(commentViewHolder, user);
                        } else {
                            Log.e(TAG, "bindAuthorInfo user == null: " + model.authorId);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "Comment author failed " + databaseError);
                    }
                });
            }

            bindAttachments(commentViewHolder, model.attachments);

            // Listeners are replaced on every bind so a recycled holder acts on the comment it now
            // shows.
            commentViewHolder.editCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showPopup(v, reference, model);
                }
            });

            commentViewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCommentsListener.onLikeClicked(commentId);
                }
            });
            commentViewHolder.disLikeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCommentsListener.onDislikeClicked(commentId);
                }
            });
        }
    }

    private void bindCommentDescription(final CommentViewHolder holder, final Comment comment) {
        // Mention spans are applied to this spannable, which then becomes the text.
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        SpannableString spannableWithClickableText = new SpannableString(comment.description);
        makeTaggedUsersSpannable(comment, holder, spannableWithClickableText);

        holder.description.setText(spannableWithClickableText);
        holder.description.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void makeTaggedUsersSpannable(final Comment comment, final CommentViewHolder holder, final SpannableString spannableWithClickableText) {
        final List<TaggedUser> taggedUsers = comment.taggedUsers;
        final List<String> taggedUsersValue = new ArrayList<>();
        if (taggedUsers != null && !taggedUsers.isEmpty()) {
            for (TaggedUser taggedUser : taggedUsers) {
                // The lowercased values stay in the same order as taggedUsers, so index i in both
                // lists refers to the same user.
                taggedUsersValue.add(taggedUser.value.toLowerCase());
                Pattern pattern = Pattern.compile(Pattern.quote("@" + taggedUser.value), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(spannableWithClickableText);
                while (matcher.find()) {
                    final int start = matcher.start();
                    final int end = matcher.end();
                    spannableWithClickableText.setSpan(new ClickableSpan() {
                        @Override public void onClick(View textView) {
                            String description = comment.description;
                            // The tapped text is cut from the plain description using offsets
                            // found in the spannable, which was built from that same string.
                            String taggedUserValue = description.substring(start, end);
                            TaggedUser clickedTaggedUser = null;
                            for (int i = 0; i < taggedUsers.size(); i++) {
                                String candidateValue = taggedUsersValue.get(i);
                                if (candidateValue.equalsIgnoreCase(taggedUserValue.substring(1, taggedUserValue.length()))) {
                                    clickedTaggedUser = taggedUsers.get(i);
                                }
                            }
                            mCommentAttributeClickListener.onTaggedUserClick(clickedTaggedUser);
                        }
                    }, matcher.start(), matcher.end(), 0);
                    spannableWithClickableText.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, 0);
                    holder.description.setText(spannableWithClickableText);
                }
            }
        }
    }

    /**
     * ADMIN may edit every comment, and FULL_ACCESS only comments whose authorId equals mPublicId.
     * Any other level, including an unset null one, hides the edit button.
     */
    private void verifyCommentPermission(CommentViewHolder commentViewHolder, Comment model) {
        if (mCommentPermissionLevel == PermissionLevel.ADMIN) {
            commentViewHolder.editCommentBtn.setVisibility(View.VISIBLE);
        } else if (mCommentPermissionLevel == PermissionLevel.FULL_ACCESS) {
            if (mPublicId.equals(model.authorId)) {
                commentViewHolder.editCommentBtn.setVisibility(View.VISIBLE);
            } else {
                commentViewHolder.editCommentBtn.setVisibility(View.GONE);
            }
        } else {
            commentViewHolder.editCommentBtn.setVisibility(View.GONE);
        }
    }

    /**
     * ACCESS_DENIED hides the like controls. Any other level, including null, shows them with the
     * current icons and counts, and VIEW_ONLY also disables the container's views through
     * ViewUtils.
     */
    private void verifyLikesPermission(CommentViewHolder commentViewHolder, Comment model) {
        if (mLikesPermissionLevel == PermissionLevel.ACCESS_DENIED) {
            commentViewHolder.likeDisLikeContainer.setVisibility(View.GONE);
        } else {
            commentViewHolder.likeDisLikeContainer.setVisibility(View.VISIBLE);
            if (mLikesPermissionLevel == PermissionLevel.VIEW_ONLY) {
                ViewUtils.enableViews(commentViewHolder.likeDisLikeContainer, false);
            }
            bindCommentLikes(commentViewHolder, model.isLiked, model.isDisLiked);
            bindCommentLikesCount(commentViewHolder, model);
            bindCommentDisLikesCount(commentViewHolder, model);
        }
    }

    private void bindCommentLikesCount(CommentViewHolder commentViewHolder, Comment model) {
        commentViewHolder.likesCount.setText(String.valueOf(model.likesCount));
    }


    private void bindCommentDisLikesCount(CommentViewHolder commentViewHolder, Comment model) {
        commentViewHolder.disLikesCount.setText(String.valueOf(model.disLikesCount));
    }

    /**
     * Used by both posted and pending rows. An empty avatar URL shows the default account icon,
     * and a URL that fails to load falls back to the same icon through Glide's error drawable;
     * loaded avatars are center-cropped.
     */
    private void bindAuthorInfo(BaseCommentViewHolder holder, User user) {
        String author = user.fullName;
        holder.author.setText(author);
        if (TextUtils.isEmpty(user.avatarUrl)) {
            holder.avatar.setImageResource(R.drawable.ic_action_account_circle_40);
        } else {
            mRequestManager
                    .load(user.avatarUrl)
                    .error(R.drawable.ic_action_account_circle_40)
                    .centerCrop()
                    .into(holder.avatar);
        }

        if (user.isModerator) {
            holder.moderatorIcon.setVisibility(View.VISIBLE);
            if (mModeratorIcon != null) {
                holder.moderatorIcon.setImageBitmap(mModeratorIcon);
            } else {
                holder.moderatorIcon.setImageResource(R.drawable.ic_post_from_moderator);
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            holder.moderatorIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null Boolean counts as not set. The like and dislike icons are chosen separately, so both
     * show active when both flags are true.
     */
    private void bindCommentLikes(CommentViewHolder commentViewHolder, Boolean isLiked, Boolean isDisliked) {
        if (isLiked != null && isLiked) {
            if (mLikeIcoActive != null) {
                commentViewHolder.likeBtn.setImageBitmap(mLikeIcoActive);
            } else {
                commentViewHolder.likeBtn.setImageResource(R.drawable.ic_like_active);
            }
        } else {
            if (mLikeIcoNormal != null) {
                commentViewHolder.likeBtn.setImageBitmap(mLikeIcoNormal);
            } else {
                commentViewHolder.likeBtn.setImageResource(R.drawable.ic_like_normal);
            }
        }

        if (isDisliked != null && isDisliked) {
            if (mDisLikeIcoActive != null) {
                commentViewHolder.disLikeBtn.setImageBitmap(mDisLikeIcoActive);
            } else {
                commentViewHolder.disLikeBtn.setImageResource(R.drawable.ic_dislike_active);
            }
        } else {
            if (mDisLikeIcoNormal != null) {
                commentViewHolder.disLikeBtn.setImageBitmap(mDisLikeIcoNormal);
            } else {
                commentViewHolder.disLikeBtn.setImageResource(R.drawable.ic_dislike_normal);
            }
        }
    }

    private void bindAttachments(BaseCommentViewHolder holder, List<String> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            // A single attachment fills the width in one column, while two or more share two
            // staggered columns; three photos, for example, still get two columns.
            int spanCount = attachments.size() == 1 ? 1 : 2;
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            holder.attachmentList.setLayoutManager(gridLayoutManager);
            // A new layout manager and a new attachment adapter are built on each bind, replacing
            // whatever a recycled holder showed.
            CommentsAttachmentAdapter adapter = new CommentsAttachmentAdapter(mRequestManager, attachments);
            holder.attachmentList.setAdapter(adapter);
            holder.attachmentList.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentList.setVisibility(View.GONE);
        }
    }

    /**
     * Edit passes the comment key and model to the listener, and delete passes only the key.
     * Returning true marks the item as handled, and any other menu item returns false.
     */
    private void showPopup(View view, final DatabaseReference reference, final Comment model) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit_post) {
                    mCommentsListener.onEditButtonClick(reference.getKey(), model);
                    return true;
                } else if (item.getItemId() == R.id.menu_delete_post) {
                    mCommentsListener.onRemoveButtonClick(reference.getKey());
                    return true;
                } else {
                    return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Receives the TaggedUser whose mention was tapped, or null when the tapped text matches none
     * of the comment's tagged users.
     */
    public interface CommentAttributeClickListener {
        void onTaggedUserClick(TaggedUser taggedUser);
    }
}
