/*
 * Key-value store for UI resources such as icon paths, an emoji list, image attachment count and
 * size, and toolbar color. Each constant is the key that callers pass to add, get and contains.
 */
package com.brinono.ssbs.swegamification.news.config;

public interface ResourceConfig {
    String ICO_LIKE_NORMAL_PATH = "icoLikeNormalPath";
    String ICO_LIKE_ACTIVE_PATH = "icoLikeActivePath";
    String ICO_DIS_LIKE_NORMAL_PATH = "icoDisLikeNormalPath";
    String ICO_DISLIKE_ACTIVE_PATH = "icoDisLikeActivePath";
    String ICO_COMMENT_NORMAL_PATH = "icoCommentNormalPath";
    String ICO_COMMENT_ACTIVE_PATH = "icoCommentActivePath";
    String ICO_MODERATOR_INDICATOR_PATH = "icoModeratorIndicatorPath";
    String ICO_PRIORITY_IMPORTANT_INDICATOR_PATH = "icoPriorityImportantIndicatorPath";
    String EMOJI_LIST = "emojiList";
    String ATTACHMENT_IMAGE_COUNT = "imageCount";
    String ATTACHMENT_IMAGE_SIZE = "imageSize";
    String TOOLBAR_COLOR = "toolbarColor";

    void add(String key, Object value);

    /**
     * Values come back as Object, so the caller must cast to whatever type was stored under that
     * key.
     */
    Object get(String key);

    boolean contains(String key);
}
