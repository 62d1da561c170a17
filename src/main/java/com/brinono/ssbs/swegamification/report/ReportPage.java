/*
 * Holds one report page's type, group, key, title, order, icon settings and menus as given at
 * construction, together with the context used to find its icon under the files directory. The
 * getters return the stored values; the menu array is returned as the same reference that was
 * passed in.
 */
package com.brinono.ssbs.swegamification.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinono.ssbs.swegamification.utils.StringUtils;

public class ReportPage {

    private Context mContext;

    private int mType;
    private int mGroupId;
    private String mKey;
    private String mTitle;
    private int mOrder;
    private String mIcoPath;
    private boolean mIsRoundIco;
    /**
     * Stored as given, so changes made by the caller to the array are visible here.
     */
    private PageMenu[] mPageMenus;

    public ReportPage(Context context, int type, int groupId, String key, String title, int order, String icoPath, boolean isRoundIco, PageMenu[] menus) {
        mContext = context;

        mType = type;
        mGroupId = groupId;
        mKey = key;
        mTitle = title;
        mOrder = order;
        mIcoPath = icoPath;
        mIsRoundIco = isRoundIco;
        mPageMenus = menus;
    }

    public int getType() {
        return mType;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getOrder() {
        return mOrder;
    }

    /**
     * Decodes the icon from disk on every call in ARGB_8888; decodeFile returns null when the file
     * is missing or cannot be decoded. The icon path gets a leading slash, so "icons/a.png"
     * resolves to ".../gamification/html/icons/a.png".
     */
    public Bitmap getIco() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(StringUtils.addTrailingSlash(mContext.getFilesDir().toString()) +
                "/gamification/html" +
                StringUtils.addLeadingSlash(mIcoPath), options);
    }

    public boolean isRoundIco() {
        return mIsRoundIco;
    }

    public PageMenu[] getPageMenus() {
        return mPageMenus;
    }

}
