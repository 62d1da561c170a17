/*
 * Builds the navigation pages once, at construction. It creates one web page per ReportPage, adds
 * the static native pages that ReportConfig neither blocks nor lacks settings for, and sorts the
 * list by order. It also builds an optional header page. After that the list never changes.
 * getItem resolves a position to its fragment, reusing the one the FragmentManager holds under the
 * page key or creating and adding a new one. getPage, getCount and getPositionByTag expose the
 * same list.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.report.Header;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.report.ReportPage;
import com.brinono.ssbs.swegamification.report.StaticPageSetting;
import com.brinono.ssbs.swegamification.ui.NewsPageImpl;
import com.brinono.ssbs.swegamification.ui.ProxyNewsFragment;
import com.brinono.ssbs.swegamification.ui.content.WebPageFragment;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NavigationPageProvider {

    private Context mContext;
    private FragmentManager mFragmentManager;
    private ArrayList<Page> mFragmentList;

    private NewsPageListener mNewsPageListener;
    private Header mHeader;
    private Page mHeaderPage;

    /**
     * Sorts ascending by order. Collections.sort is stable, so pages with equal order keep their
     * insertion order, with report pages ahead of static pages.
     */
    private static class PageOrderComparator implements Comparator<Page>
    {
        @Override
        public int compare(Page left, Page right) {
            return left.getOrder() > right.getOrder() ? 1 : (left.getOrder() < right.getOrder() ? -1 : 0);
        }
    }

    /**
     * The array and its Page objects are static and are mutated by initPages, so every provider
     * instance rewrites and shares the same static Page objects.
     */
    private static Page[] STATIC_PAGES = new Page[]{
            new Page(
                    ProxyNewsFragment.class,
                    "news",
                    R.drawable.ic_newspaper_white,
                    new NewsPageImpl(),
                    new NewsPageSettings()
            )
    };


    public NavigationPageProvider(Context context, FragmentManager fm, ReportPage[] reportPages, Header header, NewsPageListener newsPageListener) {
        mContext = context;
        mNewsPageListener = newsPageListener;
        mFragmentManager = fm;
        mHeader = header;
        mFragmentList = initPages(reportPages);
        initHeaderPage();
    }

    public PagerPageFragment getItem(int position) {
        return getItem(position, null);
    }

    /**
     * The page key serves as the fragment tag. If no fragment exists, one is created through its
     * no-arg constructor, given args from getArgs(key) merged with the caller's bundle (caller
     * values win on equal keys), and added without a container. When the fragment already exists,
     * arguments is ignored. A reflection failure returns null.
     */
    public PagerPageFragment getItem(int position, @Nullable Bundle arguments) {
        Page page = mFragmentList.get(position);
        PagerPageFragment pager = null;
        try {
            // A fragment added by an earlier call is only findable once its scheduled transaction
            // has run.
            mFragmentManager.executePendingTransactions();
            pager = (PagerPageFragment)mFragmentManager.findFragmentByTag(page.getKey());
            if (pager == null) {
                pager = page.getFragmentClass().newInstance();
                Bundle bundle = PagerPageFragment.getArgs(page.getKey());
                if (arguments != null) {
                    bundle.putAll(arguments);
                }
                pager.setArguments(bundle);
                // commit only schedules the transaction, so the fragment is added to the manager
                // later, not during this call.
                mFragmentManager.beginTransaction().add(pager, page.getKey()).commit();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return pager;
    }

    public int getCount() {
        return mFragmentList.size();
    }

    public Page getPage(int position) {
        return mFragmentList.get(position);
    }

    public Page getHeaderPage() {
        return mHeaderPage;
    }

    /**
     * Scans in list order and returns the first page whose key matches, or -1 if none does.
     */
    public int getPositionByTag(String tag) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            Page page = getPage(i);
            if (page.getKey().equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    private ArrayList<Page> initPages(ReportPage[] pages) {
        ArrayList<Page> resultList = new ArrayList<>();

        for (ReportPage p : pages) {
            Page page = new Page(
                    WebPageFragment.class,
                    p.getType(),
                    p.getGroupId(),
                    p.getKey(),
                    p.getTitle(),
                    p.getOrder(),
                    p.getIco(),
                    p.isRoundIco(),
                    p.getPageMenus()
            );
            // onPageInit runs before the web-page flag is set, for report pages and static pages
            // alike.
            page.onPageInit();
            page.setIsWebPage(true);
            resultList.add(page);
        }

        for (Page p : STATIC_PAGES) {
            // A blocked key, or one with no static setting, leaves the static page out of the list
            // completely.
            if (!ReportConfig.getInstance().isBlockedPage(p.getKey())) {
                StaticPageSetting staticSetting = ReportConfig.getInstance().getStaticPageSettings(p.getKey());
                if (staticSetting != null) {
                    // The page parses the setting's own string. If that defines an icon path, the
                    // decoded bitmap replaces the icon; a null bitmap keeps the existing one.
                    p.getSettings().parse(staticSetting.getSettings());
                    if (! TextUtils.isEmpty(p.getSettings().getIco())) {
                        Bitmap bitmap = getBitmapFromPath(p.getSettings().getIco());
                        if (bitmap != null) {
                            p.setIco(bitmap);
                        }
                    }
                    p.setType(staticSetting.getType());
                    p.setGroupId(staticSetting.getGroupId());
                    // The key comes from the configured setting, so getItem tags and
                    // getPositionByTag use that key rather than the one the page was declared
                    // with.
                    p.setKey(staticSetting.getKey());
                    p.setTitle(staticSetting.getTitle());
                    p.setOrder(staticSetting.getOrder());
                    p.onPageInit();
                    p.setNewsPageListener(mNewsPageListener);
                    p.setIsWebPage(false);
                    resultList.add(p);
                }
            }
        }

        Collections.sort(resultList, new PageOrderComparator());

        return resultList;
    }

    /**
     * Without a header, getHeaderPage returns null.
     */
    private void initHeaderPage() {
        if (mHeader != null) {
            mHeaderPage = new Page(
                WebPageFragment.class,
                mHeader.getType(),
                mHeader.getKey(),
                mHeader.getNavigationItemTitle(),
                mHeader.getIco(),
                mHeader.getPageMenus()
            );
        }
    }

    private Bitmap getBitmapFromPath(String reletivePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Icon paths are relative to gamification/html under the app files dir. decodeFile returns
        // null for a missing or unreadable file.
        String reportFilesFullPath = StringUtils.addTrailingSlash(mContext.getFilesDir().toString()) + "/gamification/html";
        String icoPath = reportFilesFullPath + StringUtils.addLeadingSlash(reletivePath);
        return BitmapFactory.decodeFile(icoPath, options);
    }
}
