package com.brinono.ssbs.swegamification.ui;

/**
 * Navigation calls the report's JavaScript makes on the drawer screen, through the WebView's
 * Android object (JSAndroidListener) and the Rhino NavigationController (JSNavigationController).
 */
public interface JSNavigationCallback {
    void openExternalUrlInChromeTab(String url);

    void refreshBubbleIcon();

    void refreshBubbleCounter(String count);

    void refreshNavigationHeader();

    void showTabMarker(boolean isShow);

    void setNavigationItemCount(String tag, int count);

    /**
     * Selects the page and loads its content.
     */
    void switchNavigationItem(String pageTag);

    /**
     * Selects the page without loading its content.
     */
    void setNavigationItem(String pageTag);

    void showPost(String id);

    String getCurrentPageTag();

    void showNavigationToolbar();

    void hideNavigationToolbar();

    void setNavigationToolbarTitle(String title);

    void refreshCurrentPage();
}
