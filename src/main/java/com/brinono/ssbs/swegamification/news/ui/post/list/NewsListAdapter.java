/*
 * Feeds a RecyclerView with news posts read from a Firebase query, plus one extra row after the
 * last post that stacks the current user's not-yet-published posts. Each post row is bound from
 * its Post model: a description with clickable hashtag and @user spans, an author fetched
 * asynchronously, an attachment grid, a priority marker, and like, comment, edit and questionnaire
 * controls that four permission settings show, hide or disable. Questionnaire posts keep a live
 * Firebase listener per view holder. These listeners are tracked in two maps, so rebinding a
 * holder or calling cleanup detaches them. User actions go to the PostListener given at
 * construction, and attachment, hashtag and tagged-user taps go to a PostAttributeClickListener.
 * Permission levels and icon bitmaps are read at bind time, so changing them affects only rows
 * bound afterwards.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.PermissionLevel;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.NewsTag;
import com.brinono.ssbs.swegamification.news.model.Post;
import com.brinono.ssbs.swegamification.news.model.TaggedUser;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.ui.FirebaseRecyclerAdapter;
import com.brinono.ssbs.swegamification.news.ui.StaggeredGridLayoutManagerWrapper;
import com.brinono.ssbs.swegamification.news.utils.PostDateFormatter;
import com.brinono.ssbs.swegamification.news.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the attachment and questionnaire click interfaces so it can be handed to child
 * adapters; bindAttachments does so, while questionnaire rows get their own anonymous listener
 * built in bindQuestionnaireInfo.
 */
public class NewsListAdapter extends FirebaseRecyclerAdapter<Post, RecyclerView.ViewHolder>
        implements PostAttachmentAdapter.OnAttachmentClickListener, PostAnswersAdapter.OnQuestionnaireClickListener {

    private static final String TAG = "NewsListAdapter";
    /**
     * Guards the add and remove paths on mPendingNews, which addPendingPost creates lazily on
     * first use.
     */
    private final Object mPendingLock = new Object();
    private RequestManager mRequestManager;
    private PostListener mListener;
    private boolean mIsEnabled = true;
    /**
     * Id of the current user, read once from the listener in the constructor and compared with
     * post author ids to allow editing one's own posts under FULL_ACCESS.
     */
    private String mPublicId;
    /**
     * Pending posts keyed by post key; the LinkedHashMap keeps insertion order, which is the order
     * the cards are stacked in the pending row. Null until the first addPendingPost or
     * setPendingNews.
     */
    private LinkedHashMap<String, Post> mPendingNews;
    /**
     * Written by verifyQuestionnairePermission on every post bind and read when a questionnaire
     * listener fires, so its value at callback time is whatever the latest bind set.
     */
    private boolean isVotingPermissionEnabled;
    /**
     * Optional bitmaps that override the bundled drawables; each bind method falls back to its
     * drawable resource while the matching field is null.
     */
    private Bitmap mLikeIcoActive;
    private Bitmap mLikeIcoNormal;
    private Bitmap mDisLikeIcoActive;
    private Bitmap mDisLikeIcoNormal;
    private Bitmap mCommentIconActive;
    private Bitmap mCommentIconNormal;
    private Bitmap mModeratorIcon;
    private Bitmap mPriorityNewsIcon;
    private PermissionLevel mPostPermissionLevel;
    private PermissionLevel mLikesPermissionLevel;
    private PermissionLevel mQuestionnairePermissionLevel;
    private PermissionLevel mCommentPermissionLevel;
    /**
     * Live questionnaire query and its listener for each view holder, kept in step so the pair can
     * be detached when the holder is rebound or on cleanup.
     */
    private final Map<RecyclerView.ViewHolder, Query> mQuestionnaireRefs = new HashMap<>();
    private final Map<RecyclerView.ViewHolder, ValueEventListener> mQuestionnaireListeners = new HashMap<>();

    public void setPostAttributeClickListener(PostAttributeClickListener postAttributeClickListener) {
        mPostAttributeClickListener = postAttributeClickListener;
    }

    /**
     * Receives attachment, hashtag and tagged-user taps; only onAttachmentClick checks it for null
     * before forwarding.
     */
    private PostAttributeClickListener mPostAttributeClickListener;

    /**
     * The trailing pending-posts row uses TYPE_HEADER; every Firebase post uses TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The listener must be non-null because the public id is read from it immediately.
     */
    public NewsListAdapter(RequestManager requestManager, Class<Post> modelClass, int modelLayout,
                           Class<RecyclerView.ViewHolder> viewHolderClass, Query ref, PostListener listener) {
        super(modelClass, modelLayout, viewHolderClass, ref);

        this.mRequestManager = requestManager;
        this.mListener = listener;
        mPublicId = mListener.getPublicId();
    }

    /**
     * Disabling makes getItemCount and getNewsCount report zero, which hides every row including
     * the pending one; a full refresh is used because the count changes in bulk.
     */
    public void setEnabled(boolean enabled) {
        this.mIsEnabled = enabled;

        notifyDataSetChanged();
    }

    public void setPostPermissionLevel(PermissionLevel postPermissionLevel) {
        this.mPostPermissionLevel = postPermissionLevel;
    }

    public void setLikesPermissionLevel(PermissionLevel likesPermissionLevel) {
        this.mLikesPermissionLevel = likesPermissionLevel;
    }

    public void setQuestionnairePermissionLevel(PermissionLevel questionnairePermissionLevel) {
        this.mQuestionnairePermissionLevel = questionnairePermissionLevel;
    }

    public void setCommentPermissionLevel(PermissionLevel commentPermissionLevel) {
        mCommentPermissionLevel = commentPermissionLevel;
    }

    /**
     * Adds or replaces a pending post by its key and redraws only the pending row, whose position
     * equals the number of Firebase posts. Example: with 5 posts loaded, position 5 is redrawn.
     */
    public void addPendingPost(Post pending) {
        synchronized (mPendingLock) {
            if (null == mPendingNews) {
                mPendingNews = new LinkedHashMap<>();
            }
            mPendingNews.put(pending.key, pending);
        }
        notifyItemChanged(super.getItemCount());
    }

    /**
     * Removes every pending entry whose post key equals the given key, then redraws the pending
     * row; nothing happens if the map was never created.
     */
    public void removePendingPost(String key) {
        synchronized (mPendingLock) {
            if (null == mPendingNews) {
                return;
            }
            final Iterator<Map.Entry<String, Post>> iterator = mPendingNews.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, Post> next = iterator.next();
                if (next.getValue().key.equals(key)) {
                    iterator.remove();
                }
            }
        }
        notifyItemChanged(super.getItemCount());
    }

    /**
     * Replaces the whole pending map; the caller's map instance is kept and read directly on the
     * next bind of the pending row.
     */
    public void setPendingNews(LinkedHashMap<String, Post> pendingNews) {
        mPendingNews = pendingNews;

        notifyItemChanged(super.getItemCount());
    }

    /**
     * Drops each listed snapshot from the base adapter's data and refreshes the list once, only if
     * at least one removal succeeded. Null input is ignored.
     */
    public void setDisabledItems(List<DataSnapshot> disabledIds) {
        if (null == disabledIds) {
            return;
        }
        boolean hasChanges = false;
        for (DataSnapshot dataSnapshot : disabledIds) {
            if (super.removeItem(dataSnapshot)) {
                hasChanges = true;
            }
        }
        if (hasChanges) {
            notifyDataSetChanged();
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

    public void setCommentIconActive(Bitmap commentIconActive) {
        mCommentIconActive = commentIconActive;
    }

    public void setCommentIconNormal(Bitmap commentIconNormal) {
        mCommentIconNormal = commentIconNormal;
    }

    public void setModeratorIcon(Bitmap moderatorIcon) {
        mModeratorIcon = moderatorIcon;
    }

    public void setPriorityNewsIcon(Bitmap priorityNewsIcon) {
        mPriorityNewsIcon = priorityNewsIcon;
    }

    /**
     * One more than the post count for the pending row, which is present even when no post is
     * pending; zero while disabled. Example: 4 posts give 5 rows, the fifth being the pending row.
     */
    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount() + 1;
        return !mIsEnabled ? 0 : itemCount;
    }

    /**
     * Post count without the pending row, also zero while disabled.
     */
    public int getNewsCount() {
        int newsCount = super.getItemCount();
        return !mIsEnabled ? 0 : newsCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * The pending row sits after the last post, at the index equal to the base item count.
     */
    private boolean isPositionHeader(int position) {
        return position == super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post, parent, false);
            return new PostViewHolder(view);
        }
        // Only the two view types above are ever returned by getItemViewType.
        throw new IllegalArgumentException("Unknown view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The pending row has no model in the query, so it is bound here; every other position is
        // delegated to the base adapter.
        if (position == super.getItemCount()) {
            populatePendingNews(viewHolder);
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    /**
     * Builds full-width, wrap-height params with the post card margin dimensions, each truncated
     * to whole pixels.
     */
    private LinearLayout.LayoutParams getPendingNewsLayoutParams(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Resources resources = context.getResources();
        int marginLeft = (int) resources.getDimension(R.dimen.post_card_margin_left);
        int marginTop = (int) resources.getDimension(R.dimen.post_card_margin_top);
        int marginRight = (int) resources.getDimension(R.dimen.post_card_margin_right);
        int marginBottom = (int) resources.getDimension(R.dimen.post_card_margin_bottom);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return layoutParams;
    }

    /**
     * Rebuilds the pending row from scratch on each bind: old cards are removed, then one card is
     * inflated per pending post in map order. Any holder other than a HeaderViewHolder is left
     * untouched.
     */
    private void populatePendingNews(final RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.mContainer.removeAllViews();
            if (mPendingNews != null && !mPendingNews.isEmpty()) {
                LayoutInflater layoutInflater = LayoutInflater.from(viewHolder.itemView.getContext());
                LinearLayout.LayoutParams layoutParams = getPendingNewsLayoutParams(viewHolder.itemView.getContext());

                for (Map.Entry<String, Post> entry : mPendingNews.entrySet()) {
                    final Post pendingPost = entry.getValue();

                    // Inflated without a parent; its layout params are supplied at addView
                    // instead.
                    final View view = layoutInflater.inflate(R.layout.item_pending_post, null, false);
                    final PendingPostViewHolder pendingPostViewHolder = new PendingPostViewHolder(view);
                    // Pending posts cannot be edited, so the button is hidden but keeps its layout
                    // space.
                    pendingPostViewHolder.editPostBtn.setVisibility(View.INVISIBLE);

                    pendingPostViewHolder.date.setText(PostDateFormatter.getAsString(pendingPost.dlm));
                    pendingPostViewHolder.description.setText(pendingPost.description);

                    if (!TextUtils.isEmpty(pendingPost.authorId)) {
                        // Single-value read; the callback fills the author name, avatar and
                        // moderator badge when it arrives. Unlike the post-row variant, no check
                        // is made that the card is still shown.
                        mListener.getAuthorRef(pendingPost.authorId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                final User user = dataSnapshot.getValue(User.class);
                                if (null != user) {
                                    bindAuthorInfo(pendingPostViewHolder, user);
                                } else {
                                    Log.e(TAG, "populatePendingNews user == null: " + pendingPost.authorId);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.e(TAG, "Pending Author retrieve failed " + databaseError);
                            }
                        });
                    }
                    bindAttachments(pendingPostViewHolder, pendingPost.attachments);

                    // Only the exact status Error offers cancel and retry; any other or empty
                    // status shows the progress indicator and hides the menu.
                    if (!TextUtils.isEmpty(pendingPost.status) && pendingPost.status.equals("Error")) {
                        pendingPostViewHolder.progressIndicator.setVisibility(View.GONE);
                        pendingPostViewHolder.cancelRetryMenu.setVisibility(View.VISIBLE);
                        pendingPostViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onPendingPostCancel(pendingPost);
                            }
                        });
                        pendingPostViewHolder.retryBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onPendingPostRetry(pendingPost);
                            }
                        });
                    } else {
                        pendingPostViewHolder.progressIndicator.setVisibility(View.VISIBLE);
                        pendingPostViewHolder.cancelRetryMenu.setVisibility(View.GONE);
                    }

                    headerViewHolder.mContainer.addView(view, layoutParams);
                }
            }
        }
    }

    @Override
    protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, final Post model, int position) {
        if (viewHolder instanceof PostViewHolder) {
            DatabaseReference databaseReference = getRef(position);
            String postId = databaseReference.getKey();
            final PostViewHolder postViewHolder = (PostViewHolder) viewHolder;

            postViewHolder.date.setText(PostDateFormatter.getAsString(model.dlm));

            // Posts with an empty description skip span building and clear the text that the
            // recycled holder was last bound with.
            if (!TextUtils.isEmpty(model.description)) {
                bindPostDescription(model, postViewHolder);
            } else {
                postViewHolder.description.setText("");
            }
            bindAuthorInfo(model, postViewHolder);
            bindAttachments(postViewHolder, model.attachments);
            bindPriorityNewsInfo(postViewHolder, model.isPriorityImportant);

            // Permissions are checked on every bind because recycled holders keep the visibility
            // set for their previous post. The questionnaire check also sets the shared voting
            // flag and then starts the live listener.
            verifyPostPermission(postViewHolder, model);
            verifyCommentPermission(postViewHolder, model);
            verifyLikesPermission(postViewHolder, model);
            verifyQuestionnairePermission(postViewHolder, model, postId);

            // The popup receives the captured reference, whose key identifies the post to edit or
            // delete.
            postViewHolder.editPostBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v, databaseReference, model);
                }
            });

            // Like, dislike and comment taps only forward the post id; state changes come back
            // through the query.
            postViewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onLikeClicked(postId);
                }
            });
            postViewHolder.disLikeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDislikeClicked(postId);
                }
            });
            postViewHolder.commentsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onCommentsClicked(postId);
                }
            });
        }
    }

    /**
     * Fetches the author once by id. When the reply arrives, the holder may have been recycled.
     * The result is dropped if the holder has no position, points past the Firebase posts (for
     * example at the pending row), or now shows a post with another author id. A holder rebound to
     * a different post by the same author still accepts the user, which is the same data.
     */
    private void bindAuthorInfo(final Post model, final PostViewHolder postViewHolder) {

        if (!TextUtils.isEmpty(model.authorId)) {
            mListener.getAuthorRef(model.authorId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int boundPosition = postViewHolder.getAdapterPosition();
                    if (boundPosition == RecyclerView.NO_POSITION || boundPosition >= NewsListAdapter.super.getItemCount()
                            || !model.authorId.equals(getItem(boundPosition).authorId)) {
                        return;
                    }
                    final User user = dataSnapshot.getValue(User.class);
                    if (null != user) {
                        bindAuthorInfo(postViewHolder, user);
                    } else {
                        Log.e(TAG, "bindAuthorInfo user == null: " + model.authorId);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "bindAuthorInfo retrieve failed " + databaseError);
                }
            });
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mQuestionnaireRefs.keySet())) {
            removeQuestionnaireListener(holder);
        }
    }

    /**
     * Removes the holder's entries from both maps and detaches the Firebase listener only if both
     * were present; a holder without a listener is a no-op.
     */
    private void removeQuestionnaireListener(RecyclerView.ViewHolder holder) {
        final Query ref = mQuestionnaireRefs.remove(holder);
        final ValueEventListener listener = mQuestionnaireListeners.remove(holder);
        if (ref != null && listener != null) {
            ref.removeEventListener(listener);
        }
    }

    /**
     * Detaches the holder's previous listener first, so a recycled holder stops updating from an
     * earlier post. Only posts whose type is exactly quest get a new listener; all others hide the
     * questionnaire.
     */
    private void bindQuestionnaire(final Post model, final String postId, final PostViewHolder postViewHolder) {
        removeQuestionnaireListener(postViewHolder);
        if (!TextUtils.isEmpty(model.type) && model.type.equals("quest")) {
            // This is a continuous listener rather than a single-value read, so it keeps firing on
            // every data change. The listener from the holder's previous bind is removed first.
            final Query questionnaireRef = mListener.getQuestionnaireRef(postId);
            final ValueEventListener questionnaireListener = questionnaireRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null value means no answers exist at the path, so the questionnaire is
                    // hidden.
                    final Object objectAnswers = dataSnapshot.getValue();
                    if (null != objectAnswers) {
                        List<Answer> answers = new ArrayList<>();
                        int totalVotes = 0;
                        // Each child is one answer keyed by its answer id. The choice mark comes
                        // from model.answerSelected, which answer taps update, so it survives
                        // later data changes that rebuild the list. Example: children with vote
                        // counts 2, 3 and 5 give totalVotes 10.
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                            final Answer ans = ds.getValue(Answer.class);
                            String key = ds.getKey();
                            ans.setAnswerId(key);
                            ans.setPostId(postId);
                            if (model.answerSelected != null) {
                                ans.isMyChoice = model.answerSelected.equals(key);
                            } else {
                                ans.isMyChoice = false;
                            }
                            answers.add(ans);
                            totalVotes += ans.voteCount;
                        }
                        // The total is known only after the first pass, so it is handed out in a
                        // second pass; each answer receives the full total, 10 in the example.
                        for (Answer answer : answers) {
                            answer.setPercent(totalVotes);
                        }
                        // Voting stays off unless the permission flag is set and the date in
                        // dateActionQuest lies strictly after now; a past or empty date leaves the
                        // survey closed.
                        boolean isSurveyLive = false;
                        if (isVotingPermissionEnabled && !TextUtils.isEmpty(model.dateActionQuest)) {
                            final Date dateActionQuest = PostDateFormatter.getAsDate(model.dateActionQuest);
                            isSurveyLive = dateActionQuest.compareTo(new Date()) > 0;
                        }
                        bindQuestionnaireInfo(postViewHolder, model, answers, isSurveyLive);
                        setQuestionnaireVisibility(postViewHolder, true);
                    } else {
                        Log.e(TAG, "bindQuestionnaire questinary == null: " + model.authorId);
                        setQuestionnaireVisibility(postViewHolder, false);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "bindAuthorInfo retrieve failed " + databaseError);
                }
            });
            // Stored after registration so the next bind or cleanup can detach this exact
            // listener.
            mQuestionnaireRefs.put(postViewHolder, questionnaireRef);
            mQuestionnaireListeners.put(postViewHolder, questionnaireListener);
        } else {
            setQuestionnaireVisibility(postViewHolder, false);
        }
    }

    /**
     * Hashtag spans are added first, then tagged-user spans on the same string. LinkMovementMethod
     * is required for ClickableSpan taps to reach their handlers.
     */
    private void bindPostDescription(Post post, PostViewHolder postViewHolder) {
        SpannableString description = new SpannableString(post.description);
        makeHashTagsSpannable(post, postViewHolder, description);
        makeTaggedUsersSpannable(post, postViewHolder, description);
        postViewHolder.description.setText(description);
        postViewHolder.description.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setQuestionnaireVisibility(PostViewHolder holder, boolean visibility) {
        holder.questionnairePost.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds each tag as a literal, case-insensitive #value and attaches a ClickableSpan to every
     * occurrence. Pattern.quote keeps characters like . or + in a tag from acting as regex syntax.
     * No word boundary is required, so #sport also matches the start of #sports.
     */
    private void makeHashTagsSpannable(final Post post, final PostViewHolder postViewHolder, SpannableString description) {
        final List<NewsTag> newsTags = post.newsTags;
        final List<String> hashTags = new ArrayList<>();

        if (newsTags != null && !newsTags.isEmpty()) {
            for (NewsTag newsTag : newsTags) {
                // Lowercased values stay index-aligned with newsTags; the list is complete by the
                // time any span is tapped, since taps happen after this loop ends.
                hashTags.add(newsTag.value.toLowerCase());

                Pattern p = Pattern.compile(Pattern.quote("#" + newsTag.value), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(description);
                while (m.find()) {
                    final int start = m.start();
                    final int end = m.end();

                    description.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // Offsets come from the SpannableString built from this same
                            // description, so they slice out the matched text. Example: in Go
                            // #Sports! the match spans 3 to 10, giving #Sports, and Sports remains
                            // once the # is dropped.
                            final String hashTagValue = post.description.substring(start, end);
                            NewsTag clickedTag = null;
                            String hashTagForSpan;
                            // Compares against every tag ignoring case; the last equal one wins,
                            // and null is passed on when none matches.
                            for (int i = 0; i < newsTags.size(); i++) {
                                hashTagForSpan = hashTags.get(i);
                                if (hashTagForSpan.equalsIgnoreCase(hashTagValue.substring(1, hashTagValue.length()))) {
                                    clickedTag = newsTags.get(i);
                                }
                            }
                            mPostAttributeClickListener.onHashTagClick(clickedTag);
                        }
                    }, m.start(), m.end(), 0);

                    postViewHolder.description.setText(description);
                }
            }

        }
    }

    /**
     * Same matching as for hashtags, but with @ and TaggedUser, and each match also gets a blue
     * ForegroundColorSpan.
     */
    private void makeTaggedUsersSpannable(final Post post, final PostViewHolder postViewHolder, SpannableString description) {
        final List<TaggedUser> taggedUsers = post.taggedUsers;
        final List<String> taggedUsersValue = new ArrayList<>();

        if (taggedUsers != null && !taggedUsers.isEmpty()) {
            for (TaggedUser taggedUser : taggedUsers) {
                taggedUsersValue.add(taggedUser.value.toLowerCase());

                Pattern patternTaggedUser = Pattern.compile(Pattern.quote("@" + taggedUser.value), Pattern.CASE_INSENSITIVE);
                Matcher matcherTaggedUser = patternTaggedUser.matcher(description);
                while (matcherTaggedUser.find()) {
                    final int start = matcherTaggedUser.start();
                    final int end = matcherTaggedUser.end();

                    description.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // Example: in Hi @Ann the match spans 3 to 7, giving @Ann, and the
                            // lookup compares Ann against the lowercased values.
                            final String tagged = post.description.substring(start, end);
                            TaggedUser clickedTaggedUser = null;

                            for (int i = 0; i < taggedUsers.size(); i++) {
                                final String hashTagForSpan = taggedUsersValue.get(i);
                                if (hashTagForSpan.equalsIgnoreCase(tagged.substring(1, tagged.length()))) {
                                    clickedTaggedUser = taggedUsers.get(i);
                                }
                            }
                            mPostAttributeClickListener.onTaggedUserClick(clickedTaggedUser);
                        }
                    }, matcherTaggedUser.start(), matcherTaggedUser.end(), 0);

                    // Blue is set only for tagged users; hashtags get no color span of their own.
                    description.setSpan(new ForegroundColorSpan(Color.BLUE), matcherTaggedUser.start(), matcherTaggedUser.end(), 0);
                    postViewHolder.description.setText(description);
                }
            }

        }
    }

    /**
     * A bitmap set through setPriorityNewsIcon takes precedence over the bundled drawable;
     * non-priority posts hide the icon entirely.
     */
    private void bindPriorityNewsInfo(PostViewHolder postViewHolder, boolean isPriorityImportant) {
        if (isPriorityImportant) {
            postViewHolder.priorityNewsIcon.setVisibility(View.VISIBLE);
            if (null != mPriorityNewsIcon) {
                postViewHolder.priorityNewsIcon.setImageBitmap(mPriorityNewsIcon);
            } else {
                postViewHolder.priorityNewsIcon.setImageResource(R.drawable.ic_priority_news);
            }
        } else {
            postViewHolder.priorityNewsIcon.setVisibility(View.GONE);
        }
    }

    /**
     * ADMIN may edit any post, and FULL_ACCESS only posts whose author id equals the current
     * user's public id. Everyone else gets an invisible button that still takes layout space; a
     * null level falls into this last branch.
     */
    private void verifyPostPermission(PostViewHolder postViewHolder, Post post) {
        if (mPostPermissionLevel == PermissionLevel.ADMIN) {
            postViewHolder.editPostBtn.setVisibility(View.VISIBLE);
        } else if ((mPostPermissionLevel == PermissionLevel.FULL_ACCESS) && (mPublicId.equals(post.authorId))) {
            postViewHolder.editPostBtn.setVisibility(View.VISIBLE);
        } else {
            postViewHolder.editPostBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Denied hides the whole comment area; any other level, including null, shows the icon and
     * count.
     */
    private void verifyCommentPermission(PostViewHolder postViewHolder, Post post) {
        if (mCommentPermissionLevel == PermissionLevel.ACCESS_DENIED) {
            postViewHolder.commentContainer.setVisibility(View.GONE);
        } else {
            bindPostComments(postViewHolder, post.commentsCount);
            bindPostCommentCount(postViewHolder, post);
        }
    }

    /**
     * Denied hides the like area. VIEW_ONLY leaves it visible but disables its views through
     * ViewUtils; other levels go straight to binding icons and counts.
     */
    private void verifyLikesPermission(PostViewHolder postViewHolder, Post post) {
        if (mLikesPermissionLevel == PermissionLevel.ACCESS_DENIED) {
            postViewHolder.likeDisLikeContainer.setVisibility(View.GONE);
        } else {
            postViewHolder.likeDisLikeContainer.setVisibility(View.VISIBLE);
            if (mLikesPermissionLevel == PermissionLevel.VIEW_ONLY) {
                ViewUtils.enableViews(postViewHolder.likeDisLikeContainer, false);
            }
            bindPostLikes(postViewHolder, post.isLiked, post.isDisliked);
            bindPostLikesCount(postViewHolder, post);
            bindPostDislikesCount(postViewHolder, post);
        }

    }

    /**
     * Sets the adapter-wide voting flag before starting the questionnaire listener that reads it.
     * A level outside the named ones keeps the flag from the previous bind.
     */
    private void verifyQuestionnairePermission(PostViewHolder postViewHolder, Post post, String postId) {
        if (mQuestionnairePermissionLevel == PermissionLevel.ACCESS_DENIED) {
            postViewHolder.questionnairePost.setVisibility(View.GONE);
            isVotingPermissionEnabled = false;
        } else {
            postViewHolder.questionnairePost.setVisibility(View.VISIBLE);
            if (mQuestionnairePermissionLevel == PermissionLevel.VIEW_ONLY) {
                // set can vote false, should not be able to vote even if the survey is live, as has VIEW_ONLY access
                isVotingPermissionEnabled = false;
            } else if (mQuestionnairePermissionLevel == PermissionLevel.FILL_ONLY || mQuestionnairePermissionLevel == PermissionLevel.ADMIN ||
                    mQuestionnairePermissionLevel == PermissionLevel.FULL_ACCESS) {
                // if FILL_ONLY, ADMIN OR FULL_ACCESS, user should be able to vote as per survey rules
                isVotingPermissionEnabled = true;
            }
            bindQuestionnaire(post, postId, postViewHolder);
        }
    }

    /**
     * Like and dislike icons are chosen independently from the two model flags, each with its own
     * bitmap override.
     */
    private void bindPostLikes(PostViewHolder postViewHolder, boolean isLiked, boolean isDisliked) {

        if (isLiked) {
            if (null != mLikeIcoActive) {
                postViewHolder.likeBtn.setImageBitmap(mLikeIcoActive);
            } else {
                postViewHolder.likeBtn.setImageResource(R.drawable.ic_like_active);
            }
        } else {
            if (null != mLikeIcoNormal) {
                postViewHolder.likeBtn.setImageBitmap(mLikeIcoNormal);
            } else {
                postViewHolder.likeBtn.setImageResource(R.drawable.ic_like_normal);
            }
        }

        if (isDisliked) {
            if (null != mDisLikeIcoActive) {
                postViewHolder.disLikeBtn.setImageBitmap(mDisLikeIcoActive);
            } else {
                postViewHolder.disLikeBtn.setImageResource(R.drawable.ic_dislike_active);
            }
        } else {
            if (null != mDisLikeIcoNormal) {
                postViewHolder.disLikeBtn.setImageBitmap(mDisLikeIcoNormal);
            } else {
                postViewHolder.disLikeBtn.setImageResource(R.drawable.ic_dislike_normal);
            }
        }
    }

    private void bindPostLikesCount(PostViewHolder postViewHolder, Post post) {
        postViewHolder.likesCount.setText(String.valueOf(post.likesCount));
    }

    private void bindPostDislikesCount(PostViewHolder postViewHolder, Post post) {
        postViewHolder.disLikesCount.setText(String.valueOf(post.disLikesCount));
    }

    /**
     * The active icon marks posts that have at least one comment.
     */
    private void bindPostComments(PostViewHolder postViewHolder, long commentsCount) {
        if (commentsCount > 0) {
            if (null != mCommentIconActive) {
                postViewHolder.commentsBtn.setImageBitmap(mCommentIconActive);
            } else {
                postViewHolder.commentsBtn.setImageResource(R.drawable.ic_comment_active);
            }
        } else {
            if (null != mCommentIconNormal) {
                postViewHolder.commentsBtn.setImageBitmap(mCommentIconNormal);
            } else {
                postViewHolder.commentsBtn.setImageResource(R.drawable.ic_comment_normal);
            }
        }
    }

    /**
     * Makes the area visible again, since a recycled holder may have had it hidden by a denied
     * permission.
     */
    private void bindPostCommentCount(PostViewHolder postViewHolder, Post post) {
        postViewHolder.commentContainer.setVisibility(View.VISIBLE);
        postViewHolder.commentsCount.setText(String.valueOf(post.commentsCount));
    }

    /**
     * Shared by post and pending cards through BasePostViewHolder. Avatars load through Glide,
     * center-cropped, with the default account icon on failure or when no URL is set.
     * Non-moderators get an invisible badge that keeps its space.
     */
    private void bindAuthorInfo(BasePostViewHolder viewHolder, final User user) {
        String authorName = user.fullName;
        viewHolder.author.setText(authorName);
        if (TextUtils.isEmpty(user.avatarUrl)) {
            viewHolder.avatar.setImageResource(R.drawable.ic_action_account_circle_40);
        } else {
            mRequestManager
                    .load(user.avatarUrl)
                    .error(R.drawable.ic_action_account_circle_40)
                    .centerCrop()
                    .into(viewHolder.avatar);
        }

        if (user.isModerator) {
            viewHolder.moderatorIcon.setVisibility(View.VISIBLE);
            if (null != mModeratorIcon) {
                viewHolder.moderatorIcon.setImageBitmap(mModeratorIcon);
            } else {
                viewHolder.moderatorIcon.setImageResource(R.drawable.ic_post_from_moderator);
            }
        } else {
            viewHolder.moderatorIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new layout manager and answers adapter are installed on every data change. The anonymous
     * listener marks only the tapped answer as chosen and stores its id in model.answerSelected,
     * which bindQuestionnaire reads on the next change. The adapter's own onAnswerClick does not
     * update the model.
     */
    private void bindQuestionnaireInfo(BasePostViewHolder viewHolder, final Post model, List<Answer> answers, final boolean isVotingEnable) {
        if (answers == null || answers.isEmpty()) {
            viewHolder.answersList.setVisibility(View.GONE);
        } else {
            Context context = viewHolder.itemView.getContext();
            viewHolder.answersList.setLayoutManager(new LinearLayoutManager(context));

            PostAnswersAdapter answerListAdapter = new PostAnswersAdapter(answers, isVotingEnable);
            answerListAdapter.setOnQuestionnaireClickListener(new PostAnswersAdapter.OnQuestionnaireClickListener() {
                @Override
                public void onAnswerClick(int position, List<Answer> answers, boolean isVotingEnable) {
                    if (null == answers)
                        return;

                    for (int i = 0; i < answers.size(); i++) {
                        if (i == position) {
                            answers.get(i).isMyChoice = true;
                            model.answerSelected = answers.get(i).getAnswerId();
                        } else {
                            answers.get(i).isMyChoice = false;
                        }
                    }
                    mListener.onAnswerClicked(answers.get(position), isVotingEnable);
                }

                @Override
                public void onVotesClick(int position, List<Answer> answers) {
                    mListener.onVotesClicked(answers.get(position));
                }

                @Override
                public void onAnswerTaggedUserClick(TaggedUser taggedUser) {
                    Log.d(TAG, "onAnswerTaggedUserClick = " + taggedUser);
                    NewsModule.onTaggedUserClick(taggedUser.id);
                }

                @Override
                public void onAnswerHashTagClick(NewsTag newsTag) {

                }
            });
            viewHolder.answersList.setAdapter(answerListAdapter);
        }
    }

    /**
     * One attachment takes the full width in a single column; two or more share a two-column
     * staggered grid. This adapter is the click listener, so taps come back through
     * onAttachmentClick.
     */
    private void bindAttachments(BasePostViewHolder viewHolder, List<String> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            viewHolder.attachmentList.setVisibility(View.GONE);
        } else {
            int spanCount = attachments.size() == 1 ? 1 : 2;
            viewHolder.attachmentList.setLayoutManager(
                    new StaggeredGridLayoutManagerWrapper(spanCount, StaggeredGridLayoutManager.VERTICAL));
            PostAttachmentAdapter adapter = new PostAttachmentAdapter(mRequestManager, attachments);
            adapter.setOnAttachmentClickListener(this);
            viewHolder.attachmentList.setAdapter(adapter);
            viewHolder.attachmentList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both menu actions pass the post key taken from the database reference, and edit also passes
     * the model. Unhandled items return false so the menu can process them further.
     */
    private void showPopup(View v, final DatabaseReference databaseReference, final Post post) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit_post) {
                    mListener.onEditButtonClick(databaseReference.getKey(), post);
                    return true;
                } else if (item.getItemId() == R.id.menu_delete_post) {
                    mListener.onRemoveButtonClick(databaseReference.getKey());
                    return true;
                }

                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onAttachmentClick(int position, List<String> attachments) {
        if (null != mPostAttributeClickListener) {
            mPostAttributeClickListener.onAttachmentClick(position, attachments);
        }
    }

    @Override
    public void onAnswerClick(int position, List<Answer> answers, boolean isVotingEnable) {
        if (answers == null)
            return;
        for (int i = 0; i < answers.size(); i++) {
            if (i == position) {
                answers.get(i).isMyChoice = true;
            } else {
                answers.get(i).isMyChoice = false;
            }
        }
        mListener.onAnswerClicked(answers.get(position), isVotingEnable);
    }

    @Override
    public void onVotesClick(int position, List<Answer> answers) {
        mListener.onVotesClicked(answers.get(position));
    }

    @Override
    public void onAnswerTaggedUserClick(TaggedUser taggedUser) {
        Log.d(TAG, "onAnswerTaggedUserClick = " + taggedUser);
        NewsModule.onTaggedUserClick(taggedUser.id);
    }

    @Override
    public void onAnswerHashTagClick(NewsTag newsTag) {
        Log.d(TAG, "onAnswerHashTagClick = " + newsTag);
    }

    /**
     * Implemented by the host to handle taps on attachments, hashtag spans and tagged-user spans;
     * the span handlers may pass a null tag when no value matches.
     */
    public interface PostAttributeClickListener {
        void onAttachmentClick(int position, List<String> attachments);
        void onTaggedUserClick(TaggedUser user);
        void onHashTagClick(NewsTag newsTag);
    }

}
