/*
 * Describes one pager page: the fragment class to show, its key, title, order, group and type, its
 * menus, and an icon that it turns into a Drawable on demand. The three constructors fill
 * different subsets of the fields. Only the first sets listeners and settings, so only pages built
 * with it report init and destroy. The icon is held as a Bitmap and cached as a Drawable on the
 * first getIco call, rounded when the round flag is set. Callers forward lifecycle and tagged-user
 * events through onPageInit, onPageDestroy and onTaggedUserClick, which do nothing while no
 * listener is set.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.report.PageMenu;

public class Page {
    /**
     * Callback pair that onPageInit and onPageDestroy forward to, passing this page as the
     * argument.
     */
    public interface PageListeners {
        void onPageInit(Page page);

        void onPageDestroy(Page page);
    }

    private int mType;
    private int mGroupId;
    private String mKey;
    private Class<? extends PagerPageFragment> mFragment;
    private String mTitle;
    private int mOrder;
    private Bitmap mIco;
    /**
     * Cache built from mIco by getIco or set directly by setIco; once it is non-null, getIco
     * returns it without looking at mIco or mIsRoundIco again.
     */
    private Drawable mDrawableIco;
    private boolean mIsRoundIco;
    private PageMenu[] mPageMenus;
    private NewsPageListener mNewsPageListener;
    private PageListeners mListeners;
    private int mPageCount;
    private PageSettings mSettings;
    private boolean mIsWebPage;

    public Page(Class<? extends PagerPageFragment> fragment, String key, @DrawableRes int ico, PageListeners listeners, PageSettings settings) {
        mFragment = fragment;
        mKey = key;
        // The resource id is decoded through the application's resources during construction, so
        // the icon bitmap is loaded eagerly on the calling thread.
        mIco = BitmapFactory.decodeResource(GMApplication.getInstance().getApplicationContext().getResources(), ico);
        mListeners = listeners;
        mSettings = settings;
    }

    public Page(Class<? extends PagerPageFragment> fragment, int type, String key, String title, Bitmap ico, PageMenu[] pageMenus) {
        mFragment = fragment;
        mType = type;
        mKey = key;
        mTitle = title;
        mIco = ico;
        mPageMenus = pageMenus;
    }

    public Page(Class<? extends PagerPageFragment> fragment, int type, int groupId, String key, String title, int order, Bitmap ico, boolean isRoundIco, PageMenu[] pageMenus) {
        mFragment = fragment;
        mType = type;
        mGroupId = groupId;
        mKey = key;
        mTitle = title;
        mOrder = order;
        mIco = ico;
        mIsRoundIco = isRoundIco;
        mPageMenus = pageMenus;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public boolean isRoundIco() {
        return mIsRoundIco;
    }

    public void setRoundIco(boolean roundIco) {
        mIsRoundIco = roundIco;
    }

    public PageMenu[] getPageMenus() {
        return mPageMenus;
    }

    public void setPageMenus(PageMenu[] pageMenus) {
        mPageMenus = pageMenus;
    }

    /**
     * Builds the drawable lazily and caches it, so changing the round flag after the first call
     * does not change the returned drawable. Returns null while there is neither a cached drawable
     * nor a bitmap.
     */
    public Drawable getIco() {
        if (mDrawableIco == null) {
            if (mIco == null) {
                return null;
            }
            if (mIsRoundIco) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(GMApplication.getInstance().getApplicationContext().getResources(), mIco);
                // The radius is half the larger side; for example, a 200x120 bitmap gets radius
                // 100.
                drawable.setCornerRadius(Math.max(mIco.getWidth(), mIco.getHeight()) / 2.0f);
                mDrawableIco = drawable;
            } else {
                mDrawableIco = new BitmapDrawable(GMApplication.getInstance().getApplicationContext().getResources(), mIco);
            }
        }
        return mDrawableIco;
    }

    /**
     * Replaces only the cached drawable, using the round flag as it is at call time; mIco keeps
     * its earlier bitmap.
     */
    public void setIco(Bitmap ico) {
        if (mIsRoundIco) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(GMApplication.getInstance().getApplicationContext().getResources(), ico);
            drawable.setCornerRadius(Math.max(ico.getWidth(), ico.getHeight()) / 2.0f);
            mDrawableIco = drawable;
        } else {
            mDrawableIco = new BitmapDrawable(GMApplication.getInstance().getApplicationContext().getResources(), ico);
        }
    }

    public void setNewsPageListener(NewsPageListener newsPageListener) {
        mNewsPageListener = newsPageListener;
    }

    public void onTaggedUserClick(String user) {
        // Copies the field to a local so that the null check and the call see the same listener.
        NewsPageListener l = mNewsPageListener;
        if (l != null) l.onTaggedUserClick(user);
    }

    public Class<? extends PagerPageFragment> getFragmentClass() {
        return mFragment;
    }

    public void onPageInit() {
        PageListeners l = mListeners;
        if (l != null) {
            l.onPageInit(this);
        }
    }

    public void onPageDestroy() {
        PageListeners l = mListeners;
        if (l != null) {
            l.onPageDestroy(this);
        }
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setIsWebPage(boolean isWebPage) {
        mIsWebPage = isWebPage;
    }

    public boolean isIsWebPage() {
        return mIsWebPage;
    }

    public PageSettings getSettings() {
        return mSettings;
    }
}
