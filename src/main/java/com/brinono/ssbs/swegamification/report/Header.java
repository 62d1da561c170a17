/*
 * Holds one navigation header's type, key, titles, icon path and page menus, and can load its icon
 * as a bitmap from the app's private files. All fields are set once in the constructor and exposed
 * through getters. The context is used only to locate the files directory.
 */
package com.brinono.ssbs.swegamification.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinono.ssbs.swegamification.utils.StringUtils;

import java.util.Arrays;

public class Header {
    private int type;
    private String key;
    private String navigationItemTitle;
    private String toolbarTitle;
    private String icoPath;
    private PageMenu[] pageMenus;
    private Context mContext;

    public Header(Context context, int type, String key, String navigationItemTitle,
                  String toolbarTitle, String icoPath, PageMenu[] listPageMenus) {
        mContext = context;
        this.type = type;
        this.key = key;
        this.navigationItemTitle = navigationItemTitle;
        this.toolbarTitle = toolbarTitle;
        this.icoPath = icoPath;
        // The array is stored as passed, so later changes the caller makes to it show through
        // getPageMenus.
        this.pageMenus = listPageMenus;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getNavigationItemTitle() {
        return navigationItemTitle;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public String getIcoPath() {
        return icoPath;
    }

    public PageMenu[] getPageMenus() {
        return pageMenus;
    }

    public Bitmap getIco() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Looks the file up under gamification/html in the app's files directory with the icon
        // path appended. decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must check the result.
        return BitmapFactory.decodeFile(StringUtils.addTrailingSlash(mContext.getFilesDir().toString()) + "/gamification/html" + StringUtils.addLeadingSlash(getIcoPath()), options);
    }

    @Override
    public String toString() {
        return "Header{" +
                "type=" + type +
                ", key='" + key + '\'' +
                ", navigationItemTitle='" + navigationItemTitle + '\'' +
                ", toolbarTitle='" + toolbarTitle + '\'' +
                ", icoPath='" + icoPath + '\'' +
                ", pageMenus=" + Arrays.toString(pageMenus) +
                '}';
    }
}
