/*
 * Reads the news page's JSON settings into icon paths, attachment limits, a nested
 * FirebaseDbConfig and an emoji list, and keeps the raw string. NavigationPageProvider calls parse
 * with the static page setting and then reads getIco to load the page icon. Until parse runs, the
 * getters return null, or the defaults for the two limits.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import android.text.TextUtils;

import com.brinono.ssbs.swegamification.news.ui.emoji.model.Emoji;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPageSettings extends PageSettings {

    private static final String KEY_FB_DB_SETTINGS = "firebaseSettings";

    /**
     * The same key name is used at top level for the page icon and inside each smilesList entry
     * for the emoji icon.
     */
    private static final String PAGE_ICO_PATH = "icoPath";

    private static final String LIKE_ICO_ACTIVE_PATH = "icoLikeActivePath";
    private static final String LIKE_ICO_NORMAL_PATH = "icoLikeNormalPath";
    private static final String DISLIKE_ICO_ACTIVE_PATH = "icoDisLikeActivePath";
    private static final String DISLIKE_ICO_NORMAL_PATH = "icoDisLikeNormalPath";
    private static final String COMMENT_ICO_ACTIVE_PATH = "icoCommentActivePath";
    private static final String COMMENT_ICO_NORMAL_PATH = "icoCommentNormalPath";
    private static final String MODERATOR_ICO_INDICATOR_PATH = "icoModeratorIndicatorPath";
    private static final String ICO_PRIORITY_IMPORTANT_INDICATOR_PATH = "icoPriorityImportantIndicatorPath";


    private static final String KEY_FB_PHOTO_SIZE_LIMIT = "FB_PhotoSize_Limit";
    private static final String KEY_FB_PHOTO_COUNT = "FB_Photo_Count";
    /**
     * Fallbacks used when the matching setting is null or empty.
     */
    private static final int DEFAULT_ATTACHMENT_IMAGE_SIZE = 4;
    private static final int DEFAULT_ATTACHMENT_IMAGE_COUNT = 10;

    private static final String SMILES_LIST = "smilesList";
    private static final String EMOJI_ICO_PATH = "icoPath";
    private static final String EMOJI_UNICODE = "unicode";

    private FirebaseDbConfig firebaseDbConfig;
    private String settings;
    private Emoji[] emoji;

    private String pageIcoPath;

    private String icoLikeActivePath;
    private String icoLikeNormalPath;
    private String icoDisLikeActivePath;
    private String icoDisLikeNormalPath;
    private String icoCommentActivePath;
    private String icoCommentNormalPath;
    private String icoModeratorIndicatorPath;
    private String icoPriorityImportantIndicatorPath;

    private String attachmentImageSize;
    private String attachmentImageCount;

    @Override
    public void parse(String input) {
        // The raw string is stored before parsing, so getSettings returns the input even when it
        // is malformed.
        settings = input;
        try {
            // Keys are read in order. The first missing key throws JSONException, which is only
            // printed, and that field plus every later one, including firebaseDbConfig and emoji,
            // keep their previous values. Fields read before the failure are overwritten.
            JSONObject json = new JSONObject(input);

            pageIcoPath = json.getString(PAGE_ICO_PATH);

            icoLikeActivePath = json.getString(LIKE_ICO_ACTIVE_PATH);
            icoLikeNormalPath = json.getString(LIKE_ICO_NORMAL_PATH);
            icoDisLikeActivePath = json.getString(DISLIKE_ICO_ACTIVE_PATH);
            icoDisLikeNormalPath = json.getString(DISLIKE_ICO_NORMAL_PATH);
            icoCommentActivePath = json.getString(COMMENT_ICO_ACTIVE_PATH);
            icoCommentNormalPath = json.getString(COMMENT_ICO_NORMAL_PATH);
            icoModeratorIndicatorPath = json.getString(MODERATOR_ICO_INDICATOR_PATH);
            icoPriorityImportantIndicatorPath = json.getString(ICO_PRIORITY_IMPORTANT_INDICATOR_PATH);

            attachmentImageSize = json.getString(KEY_FB_PHOTO_SIZE_LIMIT);
            // getString also accepts numeric JSON values and returns their text, which the typed
            // getters parse later.
            attachmentImageCount = json.getString(KEY_FB_PHOTO_COUNT);

            String firebaseSettings = json.getString(KEY_FB_DB_SETTINGS);
            // The nested value is handed over as a string, and FirebaseDbConfig parses it again on
            // its own.
            firebaseDbConfig = new FirebaseDbConfig(firebaseSettings);

            emoji = parseEmoji(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getIco() {
        return pageIcoPath;
    }

    public String getSettings() {
        return settings;
    }

    public String getIcoLikeActivePath() {
        return icoLikeActivePath;
    }

    public String getIcoLikeNormalPath() {
        return icoLikeNormalPath;
    }

    public String getIcoDisLikeActivePath() {
        return icoDisLikeActivePath;
    }

    public String getIcoDisLikeNormalPath() {
        return icoDisLikeNormalPath;
    }

    public String getIcoCommentActivePath() {
        return icoCommentActivePath;
    }

    public String getIcoCommentNormalPath() {
        return icoCommentNormalPath;
    }

    public String getIcoModeratorIndicatorPath() {
        return icoModeratorIndicatorPath;
    }

    public String getIcoPriorityImportantIndicatorPath() {
        return icoPriorityImportantIndicatorPath;
    }

    /**
     * Parsed on every call, e.g. "2.5" gives 2.5 and an empty value gives 4.0. Text that is not a
     * number throws NumberFormatException.
     */
    public double getAttachmentImageSize() {
        return !TextUtils.isEmpty(attachmentImageSize) ? Double.parseDouble(attachmentImageSize)
                : DEFAULT_ATTACHMENT_IMAGE_SIZE;
    }

    /**
     * Integer.parseInt rejects decimals, so "3" gives 3 while "3.0" throws; an empty value gives
     * 10.
     */
    public int getAttachmentImageCount() {
        return !TextUtils.isEmpty(attachmentImageCount) ? Integer.parseInt(attachmentImageCount)
                : DEFAULT_ATTACHMENT_IMAGE_COUNT;
    }

    public FirebaseDbConfig getFirebaseDbConfig() {
        return firebaseDbConfig;
    }

    public Emoji[] getEmoji() {
        return emoji;
    }

    private Emoji[] parseEmoji(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray(SMILES_LIST);
        // The array is sized up front and every slot is filled, or the method throws, so a
        // returned array holds no nulls.
        Emoji[] resultEmojiList = new Emoji[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject smileteObject = jsonArray.getJSONObject(i);
            // The code is read as hexadecimal, e.g. "1F600" becomes 128512. A non-hex value throws
            // NumberFormatException, which parse does not catch.
            int unicode = Integer.parseInt(smileteObject.getString(EMOJI_UNICODE), 16);
            // The icon path is joined to the report root path with a leading slash.
            String icoPath = ReportController.getReportRootPath() +
                    StringUtils.addLeadingSlash(smileteObject.getString(EMOJI_ICO_PATH));
            Emoji currentEmoji = new Emoji(unicode, icoPath);
            resultEmojiList[i] = currentEmoji;
        }
        return resultEmojiList;
    }
}
