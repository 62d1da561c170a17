/*
 * Shows a feed of news posts from Firebase queries, limited by the current user's permissions.
 * Once a public id is known, either when the view is created or later when the login status
 * listener reports STATUS_IDLE, the permission snapshot is read once and handlePermissions fills
 * the four permission levels. showContent then builds a NewsListAdapter over a query for all news,
 * one post id or one hashtag, and attaches the pending-post, icon, avatar and unread-news
 * handling. Adapter callbacks route likes, votes, edits and removals to PostManager or open other
 * activities, passing the current mSearchKey along. Each filter change calls cleanupAdapter and
 * then showContent again, and onDestroyView detaches every listener.
 */
package com.brinono.ssbs.swegamification.news.ui.post.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.solroren.swe.swegamification.logging.Log;
import com.solroren.swe.swegamification.logging.activity.Action;
import com.solroren.swe.swegamification.logging.activity.ActivityLogger;
import com.brinono.ssbs.swegamification.news.NewsEvent;
import com.brinono.ssbs.swegamification.news.NewsModule;
import com.brinono.ssbs.swegamification.news.PermissionLevel;
import com.brinono.ssbs.swegamification.news.R;
import com.brinono.ssbs.swegamification.news.auth.LoginManager;
import com.brinono.ssbs.swegamification.news.auth.LoginStatus;
import com.brinono.ssbs.swegamification.news.auth.LoginStatusListener;
import com.brinono.ssbs.swegamification.news.config.ResourceConfig;
import com.brinono.ssbs.swegamification.news.model.Answer;
import com.brinono.ssbs.swegamification.news.model.NewsTag;
import com.brinono.ssbs.swegamification.news.model.Post;
import com.brinono.ssbs.swegamification.news.model.TaggedUser;
import com.brinono.ssbs.swegamification.news.model.User;
import com.brinono.ssbs.swegamification.news.post.PostManager;
import com.brinono.ssbs.swegamification.news.post.PostManagerImpl;
import com.brinono.ssbs.swegamification.news.ui.LinearLayoutManagerWrapper;
import com.brinono.ssbs.swegamification.news.ui.comment.list.CommentsActivity;
import com.brinono.ssbs.swegamification.news.ui.photoview.PhotoViewActivity;
import com.brinono.ssbs.swegamification.news.ui.post.PostActivity;
import com.brinono.ssbs.swegamification.news.ui.questionnaire.VotedActivity;
import com.brinono.ssbs.swegamification.news.utils.ImageUtils;
import com.brinono.ssbs.swegamification.news.utils.NetworkUtils;
import com.brinono.ssbs.swegamification.news.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying list of news
 */
public class NewsListFragment extends Fragment implements PostListener,
        NewsListAdapter.PostAttributeClickListener, View.OnClickListener {

    /**
     * Argument key; when it is present in the fragment arguments, getNewsQuery loads only that
     * post instead of the full list.
     */
    public static final String POST_ID = "post_id";
    /**
     * Bundle keys for the attachment position and URL list, written in onSaveInstanceState and
     * read back in onActivityCreated.
     */
    private static final String BUNDLE_KEY_CURRENT_ATTACHMENT_POSITION = "current_position";
    private static final String BUNDLE_KEY_ATTACHMENTS = "attachments";

    /**
     * filterType values; only FILTER_TYPE_POST_ID makes adapterDataObserver rewrite the filter
     * label with the current news count.
     */
    private static final int FILTER_TYPE_NONE = 1;
    private static final int FILTER_TYPE_POST_ID = 2;

    public static final String TAG = "NewsListFragment";
    private LoginManager mLoginManager;
    private String mPublicId;
    private NewsListAdapter mNewsListAdapter;
    private RecyclerView mNewsRecyclerView;
    private PostManager mPostManager;
    private ViewGroup mCreatePostView;
    /**
     * Sort order passed to PostManager.getNewsList; nothing in this class reassigns it, so it
     * stays ORDER_BY_DLM.
     */
    private int mCurrentPostOrder = PostManagerImpl.ORDER_BY_DLM;
    private int mCurrentAttachmentPosition;
    /**
     * Null until a public id is known, which is why onDestroyView checks it before removing the
     * listener.
     */
    private Query mPermissionRef;
    private ImageView mAvatar;
    /**
     * All four levels stay null until the permission snapshot arrives; the handle methods fill in
     * defaults when a child is missing from the snapshot.
     */
    private PermissionLevel mPostPermissionLevel;
    private PermissionLevel mLikePermissionLevel;
    private PermissionLevel mCommentPermissionLevel;
    private PermissionLevel mQuestionnairePermissionLevel;
    private ResourceConfig mResourceConfig;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<String> mItemAttachments;
    /**
     * True only between onResume and onPause; mUnreadNewsListener checks it before marking news
     * read.
     */
    private boolean mIsVisible;
    private Query mUnreadNewsRef;
    private Query mPendingNewsRef;
    /**
     * Registration returned by addChildEventListener, kept so fetchPendingNews and onDestroyView
     * can detach it from mPendingNewsRef.
     */
    private ChildEventListener mPendingNewsListener;

    private CardView mFilterContainer;
    private TextView mFilter;
    /**
     * Null for the unfiltered list, otherwise "postId=<id>" or "tags=<id>"; passed to
     * PostActivity, the like and dislike toggles and CommentsActivity.
     */
    private String mSearchKey;
    private int filterType = FILTER_TYPE_NONE;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.frg_news, container, false);

        mAvatar = (ImageView) view.findViewById(R.id.avatar);

        mCreatePostView = (ViewGroup) view.findViewById(R.id.create_post_view);
        mCreatePostView.setOnClickListener(mCreatePostListener);

        mFilterContainer = (CardView) view.findViewById(R.id.filter_container);
        mFilter = (TextView) view.findViewById(R.id.filter);
        Button removeFilter = (Button) view.findViewById(R.id.remove_filter);
        removeFilter.setOnClickListener(this);

        mNewsRecyclerView = (RecyclerView) view.findViewById(R.id.news_list);
        mNewsRecyclerView.setNestedScrollingEnabled(false);
        mNewsRecyclerView.setFocusable(false);

        mLayoutManager = new LinearLayoutManagerWrapper(getContext());
        // With a reversed layout, adapter position 0 is drawn at the bottom and the last position
        // at the top; scrollToFirst depends on this orientation.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);

        // Declares that adapter changes do not change the RecyclerView's own size, so it does not
        // re-measure itself on each update.
        mNewsRecyclerView.setHasFixedSize(true);
        mNewsRecyclerView.setLayoutManager(mLayoutManager);
        // With no item animator, inserts and removals from live query updates appear immediately
        // without animation.
        mNewsRecyclerView.setItemAnimator(null);

        mLoginManager = NewsModule.getLoginManager();
        mPostManager = NewsModule.getPostManager();
        mResourceConfig = NewsModule.getConfig().getResourceConfig();

        // An authorized user gets permissions loaded right away; otherwise the same four steps run
        // later from mLoginStatusListener.
        if (mLoginManager.isAuthorized()) {
            mPublicId = mLoginManager.getPublicId();
            mPermissionRef = mPostManager.getPermissionRef(mPublicId);
            mUnreadNewsRef = mPostManager.getUnreadNewsRef(mPublicId);
            setPermissionListener();
        } else {
            mLoginManager.addStatusListener(mLoginStatusListener);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bundle is null on first creation; each key is checked separately because the
        // attachment list is saved only when it is non-empty.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_KEY_CURRENT_ATTACHMENT_POSITION)) {
                mCurrentAttachmentPosition = savedInstanceState.getInt(
                        BUNDLE_KEY_CURRENT_ATTACHMENT_POSITION);
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_ATTACHMENTS)) {
                mItemAttachments = savedInstanceState.getStringArrayList(
                        BUNDLE_KEY_ATTACHMENTS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_CURRENT_ATTACHMENT_POSITION, mCurrentAttachmentPosition);
        // An empty or null list is not written, so readers must use containsKey before reading it.
        if (mItemAttachments != null && !mItemAttachments.isEmpty()) {
            outState.putStringArrayList(BUNDLE_KEY_ATTACHMENTS, mItemAttachments);
        }
    }

    private void setPermissionListener() {
        // A single-value read: later permission changes in the database do not re-run
        // handlePermissions unless this method is called again.
        mPermissionRef.addListenerForSingleValueEvent(mPermissionListener);
    }

    private void handlePermissions(DataSnapshot dataSnapshot) {
        // A null snapshot skips all four handlers and leaves the levels unchanged, null on first
        // load, but the content is still shown.
        if (dataSnapshot != null) {
            handlePostPermission(dataSnapshot);
            handleLikesPermission(dataSnapshot);
            handleCommentPermission(dataSnapshot);
            handleQuestionnairePermission(dataSnapshot);
        }
        // showContent runs only after the permission fields are set, so the new adapter receives
        // the current levels.
        showContent(getNewsQuery());
    }

    /**
     * When the fragment is opened with a POST_ID argument, the list is filtered to that post. The
     * filter label starts at 0 and is corrected by adapterDataObserver as items arrive. mSearchKey
     * takes the form "postId=<id>", for example "postId=42", the key PostManager searches under.
     */
    private Query getNewsQuery() {
        Query query;
        if (getArguments() != null && getArguments().containsKey(POST_ID)) {
            String postId = getArguments().getString(POST_ID);
            mSearchKey = "postId=" + postId;
            filterType = FILTER_TYPE_POST_ID;
            mPostManager.sendReadNewsByPostId(postId, getPublicId());
            mFilterContainer.setVisibility(View.VISIBLE);
            mFilter.setText(getString(R.string.filter_by_post_id, String.valueOf(0)));
            cleanupAdapter();
            query = mPostManager.getNewsByPostId(getPublicId(), postId);
        } else {
            query = getNewsList();
        }
        return query;
    }

    private void handlePostPermission(DataSnapshot dataSnapshot) {
        // The NEWS_POST value is read as a Long and mapped by PermissionLevel.fromId. ADMIN and
        // FULL_ACCESS show an enabled create-post view, VIEW_ONLY shows it disabled and
        // ACCESS_DENIED hides it; a missing child counts as FULL_ACCESS.
        if (dataSnapshot.hasChild("NEWS_POST")) {
            mPostPermissionLevel = PermissionLevel.fromId(
                    (Long) dataSnapshot.child("NEWS_POST").getValue());
            switch (mPostPermissionLevel) {
                case ADMIN:
                    mCreatePostView.setVisibility(View.VISIBLE);
                    ViewUtils.enableViews(mCreatePostView, true);
                    break;

                case FULL_ACCESS:
                    mCreatePostView.setVisibility(View.VISIBLE);
                    ViewUtils.enableViews(mCreatePostView, true);
                    break;

                case VIEW_ONLY:
                    mCreatePostView.setVisibility(View.VISIBLE);
                    ViewUtils.enableViews(mCreatePostView, false);
                    break;

                case ACCESS_DENIED:
                    mCreatePostView.setVisibility(View.GONE);
                    break;

                // Any other level leaves the create-post view as it was.
                default:
                    break;
            }
        } else {
            mCreatePostView.setVisibility(View.VISIBLE);
            mPostPermissionLevel = PermissionLevel.FULL_ACCESS;
        }
    }

    private void handleLikesPermission(DataSnapshot dataSnapshot) {
        // A missing NEWS_LIKE child defaults to FULL_ACCESS, the same pattern used for posts and
        // comments.
        if (dataSnapshot.hasChild("NEWS_LIKE")) {
            mLikePermissionLevel = PermissionLevel.fromId(
                    (Long) dataSnapshot.child("NEWS_LIKE").getValue());
        } else {
            mLikePermissionLevel = PermissionLevel.FULL_ACCESS;
        }
    }

    private void handleCommentPermission(DataSnapshot dataSnapshot) {
        if (dataSnapshot.hasChild("NEWS_COMMENT")) {
            mCommentPermissionLevel = PermissionLevel.fromId(
                    (Long) dataSnapshot.child("NEWS_COMMENT").getValue());
        } else {
            mCommentPermissionLevel = PermissionLevel.FULL_ACCESS;
        }
    }

    private void handleQuestionnairePermission(DataSnapshot dataSnapshot) {
        // Unlike the other three, a missing questionnaire permission defaults to FILL_ONLY rather
        // than FULL_ACCESS.
        if (dataSnapshot.hasChild("NEWS_QUESTIONNAIRE")) {
            mQuestionnairePermissionLevel = PermissionLevel.fromId(
                    (Long) dataSnapshot.child("NEWS_QUESTIONNAIRE").getValue());
        } else {
            mQuestionnairePermissionLevel = PermissionLevel.FILL_ONLY;
        }
    }

    private void setUnreadNewsListener() {
        // Removing before adding keeps a single registration on this query, so one unread change
        // produces at most one markNewsRead call.
        mUnreadNewsRef.removeEventListener(mUnreadNewsListener);
        mUnreadNewsRef.addValueEventListener(mUnreadNewsListener);
    }

    private void showContent(Query querty) {
        // A fresh adapter is built for every query; passing this gives it getPublicId,
        // getAuthorRef and getQuestionnaireRef for per-item lookups.
        mNewsListAdapter = new NewsListAdapter(Glide.with(this), Post.class,
                R.layout.item_post, RecyclerView.ViewHolder.class,
                querty, this);
        // On ACCESS_DENIED the adapter is disabled and receives neither the permission levels nor
        // this fragment as its attribute click listener.
        if (mPostPermissionLevel == PermissionLevel.ACCESS_DENIED) {
            mNewsListAdapter.setEnabled(false);
        } else {
            mNewsListAdapter.setPostPermissionLevel(mPostPermissionLevel);
            mNewsListAdapter.setCommentPermissionLevel(mCommentPermissionLevel);
            mNewsListAdapter.setLikesPermissionLevel(mLikePermissionLevel);
            mNewsListAdapter.setQuestionnairePermissionLevel(mQuestionnairePermissionLevel);
            mNewsListAdapter.setPostAttributeClickListener(this);
        }

        // The observer is registered on each new adapter; cleanupAdapter unregisters it from the
        // previous adapter before a replacement is built.
        mNewsListAdapter.registerAdapterDataObserver(adapterDataObserver);
        // Pending news is fetched after mNewsListAdapter is assigned, because its callbacks write
        // into that field.
        fetchPendingNews();
        setAdapterIcons();
        mNewsRecyclerView.setAdapter(mNewsListAdapter);
        attachUserAvatar();

        // This runs on every showContent call, including each filter change, and replaces the
        // earlier registration of mUnreadNewsListener.
        setUnreadNewsListener();
    }

    private void fetchPendingNews() {
        // Detaches the listener from the previous pending query, so its callbacks stop writing
        // into the replacement adapter.
        if (mPendingNewsRef != null) {
            mPendingNewsRef.removeEventListener(mPendingNewsListener);
        }
        // A new list on every call, captured by the listener below, so the disabled set starts
        // empty for each adapter.
        final List<DataSnapshot> disabledItems = new ArrayList<>();
        mPendingNewsRef = getPendingNews();
        mPendingNewsListener = mPendingNewsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Every pending child goes into disabledItems, but only a post with a non-empty
                // authorId is added to the adapter as pending and triggers a scroll.
                if (dataSnapshot.getValue() != null) {
                    disabledItems.add(dataSnapshot);
                    Post post = dataSnapshot.getValue(Post.class);
                    // The key is copied from the snapshot so removePendingPost and the retry and
                    // cancel callbacks can identify the post.
                    post.key = dataSnapshot.getKey();
                    boolean shouldScroll = false;
                    if (post.authorId != null && !post.authorId.isEmpty()) {
                        mNewsListAdapter.addPendingPost(post);
                        shouldScroll = true;
                    }

                    mNewsListAdapter.setDisabledItems(disabledItems);
                    if (shouldScroll) {
                        scrollToFirst();
                    }
                } else {
                    // A child whose value is null clears both the pending news and the disabled
                    // items in the adapter.
                    mNewsListAdapter.setPendingNews(null);
                    mNewsListAdapter.setDisabledItems(null);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    mNewsListAdapter.removePendingPost(dataSnapshot.getKey());
                    // The removed child is matched by key, since the removal snapshot is a
                    // different object from the one stored; -1 means it was never tracked.
                    int index = getDisabledIndexForKey(disabledItems, dataSnapshot.getKey());
                    if (index != -1) {
                        disabledItems.remove(index);
                    }
                    mNewsListAdapter.setDisabledItems(disabledItems);
                } else {
                    mNewsListAdapter.setPendingNews(null);
                    mNewsListAdapter.setDisabledItems(null);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "fetchPendingNews onCancelled " + databaseError);
            }
        });
    }

    /**
     * Linear search by key returning the first match. With keys [a, b, c], key "b" gives 1 and key
     * "z" gives -1.
     */
    public int getDisabledIndexForKey(List<DataSnapshot> disabledItems, String key) {
        int index = 0;
        for (DataSnapshot snapshot : disabledItems) {
            if (snapshot.getKey().equals(key)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private void scrollToFirst() {
        // The layout is reversed, so the newest item sits at the last position
        int count = mNewsListAdapter.getItemCount();
        // With 5 items this targets position 4 with offset 0, the item drawn at the top of the
        // reversed list.
        mLayoutManager.scrollToPositionWithOffset(count - 1, 0);
    }

    /**
     * Each icon is decoded and set only when its key exists in the resource config; a missing key
     * leaves that adapter icon untouched.
     */
    private void setAdapterIcons() {
        if (mResourceConfig.contains("icoLikeActivePath")) {
            Bitmap likeIcoActive = getBitmap("icoLikeActivePath");
            mNewsListAdapter.setLikeIcoActive(likeIcoActive);
        }

        if (mResourceConfig.contains("icoLikeNormalPath")) {
            Bitmap likeIcoNormal = getBitmap("icoLikeNormalPath");
            mNewsListAdapter.setLikeIcoNormal(likeIcoNormal);
        }

        if (mResourceConfig.contains("icoDisLikeActivePath")) {
            Bitmap disLikeIcoActive = getBitmap("icoDisLikeActivePath");
            mNewsListAdapter.setDisLikeIcoActive(disLikeIcoActive);
        }

        if (mResourceConfig.contains("icoDisLikeNormalPath")) {
            Bitmap disLikeIcoNormal = getBitmap("icoDisLikeNormalPath");
            mNewsListAdapter.setDisLikeIcoNormal(disLikeIcoNormal);
        }

        if (mResourceConfig.contains("icoCommentActivePath")) {
            Bitmap commentIconActive = getBitmap("icoCommentActivePath");
            mNewsListAdapter.setCommentIconActive(commentIconActive);
        }

        if (mResourceConfig.contains("icoCommentNormalPath")) {
            Bitmap commentIconNormal = getBitmap("icoCommentNormalPath");
            mNewsListAdapter.setCommentIconNormal(commentIconNormal);
        }

        if (mResourceConfig.contains("icoModeratorIndicatorPath")) {
            Bitmap moderatorIco = getBitmap("icoModeratorIndicatorPath");
            mNewsListAdapter.setModeratorIcon(moderatorIco);
        }

        if (mResourceConfig.contains("icoPriorityImportantIndicatorPath")) {
            Bitmap priorityIco = getBitmap("icoPriorityImportantIndicatorPath");
            mNewsListAdapter.setPriorityNewsIcon(priorityIco);
        }
    }

    private Bitmap getBitmap(String resourcePath) {
        // The config value is cast to a String path and decoded into a Bitmap by ImageUtils.
        String path = (String) mResourceConfig.get(resourcePath);
        return ImageUtils.getBitmapFromPath(path);
    }

    private void attachUserAvatar() {
        // Reads the current user's own record once, through getAuthorRef with their public id, to
        // fill the header avatar.
        getAuthorRef(getPublicId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The callback can arrive after the fragment has detached; this check skips the
                // Glide load in that case.
                if (NewsListFragment.this.isAdded() && getActivity() != null) {
                    User u = dataSnapshot.getValue(User.class);
                    if (u != null) {
                        // If the URL fails to load, the fallback account drawable is shown
                        // instead; the image is center-cropped into the avatar view.
                        Glide.with(mAvatar.getContext())
                                .load(u.avatarUrl)
                                .error(R.drawable.ic_action_account_circle_40)
                                .centerCrop()
                                .into(mAvatar);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: " + databaseError);
            }
        });
    }

    private void createNewPost() {
        Log.d(TAG, "CreateNewPost");
        // Offline, only a long toast appears; online, the click is logged and PostActivity opens
        // with the current mSearchKey.
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_no_network, Toast.LENGTH_LONG).show();
        } else {
            ActivityLogger.log(NewsEvent.CreatePostClick.getEventName(), Action.Push);
            startActivity(PostActivity.createActivityForNewPost(getActivity(), mSearchKey));
        }
    }

    private Query getNewsList() {
        String publicId = getPublicId();
        // Unfiltered feed for the current user, sorted by mCurrentPostOrder.
        return mPostManager.getNewsList(publicId, mCurrentPostOrder);
    }

    private Query getPendingNews() {
        return mPostManager.getPendingNewsRef(getPublicId());
    }

    @Override
    public String getPublicId() {
        // Null until onCreateView or the login listener sets it from LoginManager.
        return mPublicId;
    }

    @Override
    public Query getAuthorRef(String authorId) {
        return mPostManager.getAuthorRef(authorId);
    }

    @Override
    public Query getQuestionnaireRef(String postId) {
        // Delegates to PostManager, as do getAuthorRef and the post action callbacks below.
        return mPostManager.getQustionaryRef(postId);
    }

    @Override
    public void onAnswerClicked(Answer ans, boolean answerAllowed) {
        // The adapter decides answerAllowed; when it is false, no vote is sent and only a toast is
        // shown.
        if (answerAllowed) {
            mPostManager.setVote(ans.getPostId(), getPublicId(), ans.getAnswerId());
        } else {
            showToast(R.string.error_voting_disable);
        }
    }

    @Override
    public void onVotesClicked(Answer ans) {
        // The voters screen opens only when the answer has at least one vote; the answer id
        // travels under the "search_key" extra.
        if (ans.voteCount > 0) {
            Intent intent = new Intent(getActivity(), VotedActivity.class);
            intent.putExtra("post_id", ans.getPostId());
            intent.putExtra("search_key", ans.getAnswerId());
            intent.putExtra("answer_desc", ans.getDescription());
            startActivity(intent);
        }
    }

    public void showToast(int stringId) {
        Toast toast = Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT);
        // A short toast centered on the screen rather than shown at its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onLikeClicked(String postId) {
        Log.d(TAG, "onLikeClicked: ");
        ActivityLogger.log(NewsEvent.LikePost.getEventName(), Action.Push);
        // Both toggles pass mSearchKey along, which is null when no filter is active.
        mPostManager.togglePostLike(postId, getPublicId(), mSearchKey);
    }

    @Override
    public void onDislikeClicked(String postId) {
        Log.d(TAG, "onDisLikeClicked: ");
        ActivityLogger.log(NewsEvent.DislikePost.getEventName(), Action.Push);
        mPostManager.togglePostDislike(postId, getPublicId(), mSearchKey);
    }

    @Override
    public void onEditButtonClick(String postId, Post post) {
        ActivityLogger.log(NewsEvent.EditPost.getEventName(), Action.Push);
        startActivity(PostActivity.createActivityToEditPost(getContext(), postId,
                mSearchKey, post));
    }

    @Override
    public void onRemoveButtonClick(String postId) {
        ActivityLogger.log(NewsEvent.RemovePost.getEventName(), Action.Push);
        String publicId = getPublicId();
        mPostManager.removePost(publicId, postId);
    }

    @Override
    public void onCommentsClicked(String postId) {
        Intent intent = new Intent(getActivity(), CommentsActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("search_key", mSearchKey);
        // Permission levels go in as enum extras; they are null if the permission snapshot has not
        // arrived yet.
        intent.putExtra("comment_permission_level", mCommentPermissionLevel);
        intent.putExtra("like_permission_level", mLikePermissionLevel);
        startActivity(intent);
    }

    @Override
    public void onPendingPostCancel(Post post) {
        mPostManager.removePendingPost(getPublicId(), post);
    }

    @Override
    public void onPendingPostRetry(Post post) {
        mPostManager.retryPendingPost(getPublicId(), post);
    }

    @Override
    public void onAttachmentClick(int position, List<String> urls) {
        // The cast requires the adapter to pass an ArrayList; any other List implementation would
        // throw ClassCastException.
        PhotoViewActivity.show(getActivity(), (ArrayList<String>) urls, position);
    }

    @Override
    public void onHashTagClick(NewsTag tag) {
        Log.d(TAG, "onAnswerHashTagClick: " + tag.id);

        // mSearchKey takes the form "tags=<id>". filterType is reset, so the post-id counter
        // no longer updates the filter label.
        mSearchKey = "tags=" + tag.id;
        filterType = FILTER_TYPE_NONE;

        // Marks hashtag news read, shows the tag's value in the label, then releases the old
        // adapter before building one over the hashtag query.
        mPostManager.sendReadNewsByHashTag(tag.id, getPublicId());
        mFilterContainer.setVisibility(View.VISIBLE);

        mFilter.setText(getString(R.string.filter_by_hash_tag, tag.value));

        // Must run before showContent, so the old adapter stops and the shared observer is
        // unregistered from it.
        cleanupAdapter();

        Query query = mPostManager.getNewsByHashTag(getPublicId(), tag.id);
        showContent(query);
    }

    @Override
    public void onTaggedUserClick(TaggedUser taggedUser) {
        Log.d(TAG, "onAnswerTaggedUserClick = " + taggedUser);
        // Handling is left to NewsModule, given only the tagged user's id.
        NewsModule.onTaggedUserClick(taggedUser.id);
    }

    @Override
    public void onClick(View view) {
        // Only the remove-filter button is handled here; other views routed to this listener are
        // ignored.
        if (view.getId() == R.id.remove_filter) {
            // Remove filter
            mSearchKey = null;
            mFilterContainer.setVisibility(View.GONE);
            cleanupAdapter();
            // Goes straight to getNewsList, so a POST_ID argument is not applied again after the
            // filter is removed.
            Query query = getNewsList();
            showContent(query);
        }
    }

    /**
     * Field initializers create these listeners with the fragment instance, before onCreateView
     * registers any of them.
     */
    private View.OnClickListener mCreatePostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createNewPost();
        }
    };

    private ValueEventListener mPermissionListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d(TAG, "onDataChange: permissions");
            // Each delivered snapshot leads to permission handling and a new adapter through
            // showContent.
            handlePermissions(dataSnapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "onCancelled: permission " + databaseError.getMessage());
        }
    };

    private ValueEventListener mUnreadNewsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d(TAG, "onDataChange: unreadNews = " + dataSnapshot);
            // News is marked read only when unread data exists and the fragment is resumed;
            // changes that arrive while it is paused are not marked.
            if (dataSnapshot.getValue() != null && mIsVisible) {
                mPostManager.markNewsRead(mPublicId);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e(TAG, "onCancelled: unreadNews " + databaseError.getMessage());
        }
    };

    private LoginStatusListener mLoginStatusListener = new LoginStatusListener() {
        @Override
        public void onLoginStatusChange(int status) {
            // Only STATUS_IDLE starts loading. The listener is registered only when the user was
            // not yet authorized at view creation, and it then performs the same setup as
            // onCreateView.
            if (status == LoginStatus.STATUS_IDLE) {
                // Same four steps as the authorized branch of onCreateView.
                mPublicId = mLoginManager.getPublicId();
                mPermissionRef = mPostManager.getPermissionRef(mPublicId);
                mUnreadNewsRef = mPostManager.getUnreadNewsRef(mPublicId);
                setPermissionListener();
            }
        }
    };

    /**
     * Keeps the post-id filter label in step with the adapter: if three posts arrive, the label
     * shows getNewsCount, for example 3.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            if (filterType == FILTER_TYPE_POST_ID) {
                mFilter.setText(getString(R.string.filter_by_post_id,
                        String.valueOf(mNewsListAdapter.getNewsCount())));
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            if (filterType == FILTER_TYPE_POST_ID) {
                mFilter.setText(getString(R.string.filter_by_post_id,
                        String.valueOf(mNewsListAdapter.getNewsCount())));
            }
        }
    };

    /**
     * Does nothing before the first showContent; otherwise it stops the adapter's data and
     * unregisters the observer so stale counts cannot reach the label.
     */
    private void cleanupAdapter() {
        if (mNewsListAdapter != null) {
            mNewsListAdapter.cleanup();
            mNewsListAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter, the login listener and all three Firebase listeners together with
        // the view.
        cleanupAdapter();
        // Called even when the listener was never added, as happens when the user was already
        // authorized.
        mLoginManager.removeStatusListener(mLoginStatusListener);
        if (mPermissionRef != null) {
            mPermissionRef.removeEventListener(mPermissionListener);
        }
        if (mUnreadNewsRef != null) {
            mUnreadNewsRef.removeEventListener(mUnreadNewsListener);
        }
        if (mPendingNewsRef != null) {
            mPendingNewsRef.removeEventListener(mPendingNewsListener);
            // Nulled so a later fetchPendingNews skips removing a listener that is already
            // detached.
            mPendingNewsRef = null;
        }
    }

}
