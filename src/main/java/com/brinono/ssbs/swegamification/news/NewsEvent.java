/*
 * Lists the user actions on the news screens, grouped into feed, post creation and comment
 * actions. Each constant carries a fixed dotted name string that getEventName returns, so callers
 * can report or compare actions by that string rather than by the enum constant.
 */
package com.brinono.ssbs.swegamification.news;

public enum NewsEvent {
    Open("GAPP.News.OPEN"),
    Close("GAPP.News.CLOSE"),

    CreatePostClick("GAPP.News.CREATE_POST_CLICK"),
    LikePost("GAPP.News.LIKE_POST"),
    DislikePost("GAPP.News.DISLIKE_POST"),
    EditPost("GAPP.News.EDIT_POST"),
    RemovePost("GAPP.News.REMOVE_POST"),

    CreatePostOpen("GAPP.News.CREATE_POST_OPEN"),
    CreatePostClose("GAPP.News.CREATE_POST_CLOSE"),
    AddNewPostClick("GAPP.News.ADD_NEW_POST_CLICK"),

    CommentsOpen("GAPP.News.COMMENTS_OPEN"),
    CommentsClose("GAPP.News.COMMENTS_CLOSE"),
    CommentLikeClick("GAPP.News.COMMENT_LIKE_CLICK"),
    CommentDislikeClick("GAPP.News.COMMENT_DISLIKE_CLICK"),
    CommentAddClick("GAPP.News.COMMENT_ADD_CLICK"),
    CommentEditClick("GAPP.News.COMMENT_EDIT_CLICK"),
    CommentRemoveClick("GAPP.News.COMMENT_REMOVE_CLICK");

    /**
     * Set once by the constructor; enum constants are shared singletons, so it is never changed
     * afterwards.
     */
    private String mEventName;

    NewsEvent(String name) {
        mEventName = name;
    }

    public String getEventName() {
        return mEventName;
    }
}
