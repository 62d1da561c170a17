/*
 * Holds one page menu entry's key, title, order number and icon path, all set in the constructor
 * and read through getters. Header keeps an array of these and prints them through its toString.
 */
package com.brinono.ssbs.swegamification.report;

public class PageMenu {
    private String mKey;
    private String mTitle;
    private int mOrder;
    private String mIcoPath;

    public PageMenu(String mKey, String mTitle, int mOrder, String mIcoPath) {
        this.mKey = mKey;
        this.mTitle = mTitle;
        this.mOrder = mOrder;
        this.mIcoPath = mIcoPath;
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

    public String getIcoPath() {
        return mIcoPath;
    }

    @Override
    public String toString() {
        return "PageMenu{" +
                ", mKey='" + mKey + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mOrder=" + mOrder +
                ", mIcoPath='" + mIcoPath + '\'' +
                '}';
    }
}
