/*
 * Hosts a navigation drawer whose menu is built from the report configuration, and swaps child
 * page fragments into the content container as items are chosen. onCreate reads the configuration
 * and restores the last selected index; onCreateView inflates the binding, registers the
 * navigation callback with webViewAssistant, sets up toolbar, drawer and optional header, then
 * builds the menu through NavigationPageProvider and selects the restored or first item. Taps and
 * programmatic selections all end in selectNavigationItem, which either replaces the child
 * fragment or retags the current WebPageFragment, then updates the title, checked item and toolbar
 * actions. Menu item ids equal provider indexes, and currentFragment, prevPageIsWebPage,
 * lastSelectedItem and pageMenus are shared by every selection path and by the callback methods.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.databinding.FrgNavigationDrawerBinding;
import com.brinono.ssbs.swegamification.javascript.JSNavigationController;
import com.brinono.ssbs.swegamification.news.utils.ImageUtils;
import com.brinono.ssbs.swegamification.news.utils.KeyboardUtils;
import com.brinono.ssbs.swegamification.news.utils.LimitCacheSizeGlideModule;
import com.brinono.ssbs.swegamification.report.Header;
import com.brinono.ssbs.swegamification.report.Logo;
import com.brinono.ssbs.swegamification.report.PageMenu;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.report.ReportPage;
import com.brinono.ssbs.swegamification.ui.JSNavigationCallback;
import com.brinono.ssbs.swegamification.ui.content.WebPageFragment;
import com.brinono.ssbs.swegamification.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import javax.inject.Inject;

/**
 * The fragment is itself the NavigationView listener, so user taps and selectMenuItem calls both
 * run through onNavigationItemSelected.
 */
public class NavigationDrawerFragment extends Fragment
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled by the inject(this) call in onCreate; the callbacks still null-check it before
     * sending broadcasts.
     */
    @Inject
    GMBroadcast appBroadcast;

    @Inject
    WebViewAssistant webViewAssistant;

    /**
     * Assigned in onCreateView; onDestroy null-checks it because the view may never have been
     * created.
     */
    private FrgNavigationDrawerBinding binding;

    private JSNavigationController jsNavigationController;

    private ReportController reportController;

    public static final String TAG = "NavigationDrawerFragment";


    /**
     * Key passed to reportController.goToWeb when a tagged user is clicked on a news page.
     */
    public static final String GO_TO_USER_PROFILE = "user-profile";

    private ImageView headerPhoto;
    private TextView headerTitle;

    private NavigationPageProvider navigationPageProvider;

    private ReportConfig reportInfo;
    private Header header;

    private Logo logo;

    private Menu navigationMenu;

    /**
     * Read once in onCreate; when false the header views are never inflated, so every path to
     * showHeaderInfo is gated on it.
     */
    private boolean isHasHeader;

    /**
     * Toolbar actions of the current page or of the header; the toolbar click listener searches
     * this array, so it is replaced every time the option menu is rebuilt.
     */
    private PageMenu[] pageMenus;

    private BadgeDrawerToggle toggle;

    private final static String LAST_SELECTED_TAB = "last_selected_tab";

    /**
     * True when the shown content is a web page or the header; selectNavigationItem uses it to
     * decide between retagging the existing fragment and replacing it.
     */
    private boolean prevPageIsWebPage = false;

    /**
     * Provider index of the selected drawer item, or -1 when none is selected; it is saved across
     * recreation and reselected by initNavMenuItems.
     */
    private int lastSelectedItem = -1;

    /**
     * Fragment currently placed in the container; several callbacks act on it only when it is a
     * WebPageFragment.
     */
    private PagerPageFragment currentFragment;

    /**
     * Type values compared against Page.getType and Header.getType to choose between showing a
     * page and running an action.
     */
    private final static int ITEM_TYPE_NAVIGATION = 0;
    private final static int ITEM_TYPE_ACTION = 1;

    /**
     * Default handed to getGameAppCacheSize when the controller supplies the cache size limit.
     */
    private static final int DEFAULT_MAX_CACHE_SIZE = 50;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run here, before onCreateView uses webViewAssistant and the callbacks use
        // appBroadcast.
        GMApplication.getInstance().getAppComponent().inject(this);
        reportInfo = ReportConfig.getInstance();
        reportController = new ReportController(getContext());
        isHasHeader = reportInfo.isHasHeader();

        // Only a recreated fragment has a saved index; a fresh one keeps -1 and later selects item
        // 0.
        if (savedInstanceState != null) {
            lastSelectedItem = savedInstanceState.getInt(LAST_SELECTED_TAB);
        }
        // The cache size limit is set before any page view is created.
        LimitCacheSizeGlideModule.setSize(reportController.getGameAppCacheSize(DEFAULT_MAX_CACHE_SIZE));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when the header was showing, which makes a recreated fragment fall back to the
        // first item.
        outState.putInt(LAST_SELECTED_TAB, lastSelectedItem);
    }



    /**
     * Receives requests from the JavaScript navigation side; most methods skip the work when
     * isActive is false and post UI changes with runOnUiThread.
     */
    private JSNavigationCallback mJsNavigationCallback = new JSNavigationCallback() {
        @Override
        public void openExternalUrlInChromeTab(String url) {
            Log.d(TAG, "openExternalUrlInChromeTab " + url);
            // Empty or null URLs return before Uri.parse and the custom tab launch.
            if (TextUtils.isEmpty(url)){
                return;
            }
            if (isActive()) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .build();
                Uri ExternalResourceUri = Uri.parse(url);
                customTabsIntent.launchUrl(getActivity(), ExternalResourceUri);
            }
        }

        @Override
        public void refreshBubbleIcon() {
            Log.d(TAG,"refreshBubbleIcon" );
            // Only forwards a broadcast; no view is touched, so no UI-thread hop is needed.
            if (appBroadcast != null) {
                appBroadcast.sendRefreshBubbleBroadcast();
            }
        }

        @Override
        public void refreshBubbleCounter(String count) {
            Log.d(TAG,"refreshBubbleCounter = " + count);
            if (appBroadcast != null) {
                appBroadcast.sendRefreshBubbleCounterBroadcast(count);
            }
        }

        @Override
        public void refreshNavigationHeader() {
            Log.d(TAG,"refreshNavigationHeader");
            if (isActive()) {
                getActivity().runOnUiThread(() -> {
                    // Clearing header forces showHeaderInfo to re-read it from reportInfo after
                    // updateNavigationHeader has refreshed the configuration.
                    if (isHasHeader && reportController.getIndexJsFile().exists()) {
                        header = null;
                        reportInfo.updateNavigationHeader();
                        showHeaderInfo();
                    }
                });
            }
        }

        @Override
        public void showTabMarker(boolean isShow) {
            Log.d(TAG, "showTabMarker: " + isShow);
            if (isActive()) {
                getActivity().runOnUiThread(() -> {
                    if (isShow){
                        showNotificationMarker();
                    }else {
                        hideNotificationMarker();
                    }
                });
            }
        }

        @Override
        public void setNavigationItemCount(String tag, int count) {
            Log.d(TAG,"setNavigationItemCount " + tag + " " + count);
            if (isActive()) {
                getActivity().runOnUiThread(() -> {
                    // Stores the count on the page first, so later setPageCounter calls, such as
                    // during menu rebuilds, still show it, then redraws the badge of that item.
                    int position = navigationPageProvider.getPositionByTag(tag);
                    Page page = navigationPageProvider.getPage(position);
                    page.setPageCount(count);
                    setPageCounter(navigationMenu.getItem(position), page);
                });
            }
        }

        @Override
        public void switchNavigationItem(String pageTag) {
            Log.d(TAG,"switchNavigationItem = " + pageTag);
            if (isActive()) {
                getActivity().runOnUiThread(() -> {
                    // A tag is resolved against drawer pages first, then the header key, and
                    // otherwise it is given to the current WebPageFragment; this path may replace
                    // the child fragment.
                    int position = navigationPageProvider.getPositionByTag(pageTag);
                    if (position != -1) {
                        selectNavigationItem(position);
                    }else if (header != null && pageTag.equals(header.getKey())){
                        onHeaderClick();
                    }else if (currentFragment instanceof WebPageFragment){
                        ((WebPageFragment) currentFragment).changeWebPageTag(pageTag);
                    }
                });
            }
        }

        @Override
        public void setNavigationItem(String pageTag) {
            Log.d(TAG,"setNavigationItem = " + pageTag);
            if (isActive()) {
                getActivity().runOnUiThread(() -> {
                    // Unlike switchNavigationItem, a matching drawer page only relabels the
                    // current fragment through setNavigationItemPosition and never replaces it.
                    int position = navigationPageProvider.getPositionByTag(pageTag);
                    if (position != -1) {
                        setNavigationItemPosition(position);
                    }else if (header != null && pageTag.equals(header.getKey())){
                        onHeaderClick();
                    }else if (currentFragment instanceof WebPageFragment){
                        ((WebPageFragment) currentFragment).setPageTag(pageTag);
                    }
                });
            }

        }

        @Override
        public void showPost(String id) {
            Log.d(TAG, "showPost " + id);
            if (isActive()) {
                getActivity().runOnUiThread(() -> {
                    // Posts are routed to the page tagged "news"; without such a page the request
                    // is dropped, and the post_id argument only reaches a fragment when
                    // selectNavigationItem actually replaces it.
                    int newPagePosition = navigationPageProvider.getPositionByTag("news");
                    if (newPagePosition == -1) {
                        return;
                    }
                    Bundle args = new Bundle();
                    args.putString("post_id", id);
                    selectNavigationItem(newPagePosition, args);
                });
            }
        }

        @Override
        public String getCurrentPageTag() {
            // Reads currentFragment directly on the calling thread, with no isActive check or
            // UI-thread hop.
            return currentFragment.getPageTag();
        }

        @Override
        public void showNavigationToolbar() {
            Log.d(TAG, "showNavigationToolbar");
            if (isActive()) {
                getActivity().runOnUiThread(() -> {
                    if (binding.mainContent.toolbar != null) {
                        binding.mainContent.toolbar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void hideNavigationToolbar() {
            Log.d(TAG, "hideNavigationToolbar");
            if (isActive()) {
                getActivity().runOnUiThread(() -> {
                    if (binding.mainContent.toolbar != null) {
                        binding.mainContent.toolbar.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void setNavigationToolbarTitle(String title) {
            Log.d(TAG, "setNavigationToolbarTitle: " + title);
            if (isActive()) {
                getActivity().runOnUiThread(() -> binding.mainContent.toolbarTitle.setText(title));
            }
        }

        @Override
        public void refreshCurrentPage() {
            Log.d(TAG, "refreshCurrentPage");
            if (isActive()) {
                // Nothing is refreshed unless the controller's index JS file exists.
                if (reportController.getIndexJsFile().exists()) {
                    Page page = currentFragment.getPage();
                    // Only web pages re-read their icon and round-icon flag from the refreshed
                    // configuration; other pages keep their current icon.
                    if (page.isIsWebPage()) {
                        reportInfo.updateNavigationHeader();
                        ReportPage pageReportInfo = reportInfo.getReportPageByKey(page.getKey());
                        page.setIco(pageReportInfo.getIco());
                        page.setRoundIco(pageReportInfo.isRoundIco());
                    }
                    // Menu item ids are provider indexes.
                    MenuItem menuItem = navigationMenu.findItem(navigationPageProvider.getPositionByTag(page.getKey()));
                    if (menuItem != null) {
                        menuItem.setIcon(page.getIco());
                    }
                }
            }
        }
    };

    /**
     * Handed to NavigationPageProvider so news pages can send tagged-user clicks back to the web
     * profile page.
     */
    private NewsPageListener mNewsPageListener = new NewsPageListener() {
        @Override
        public void onTaggedUserClick(String profileUrl) {
            reportController.goToWeb(GO_TO_USER_PROFILE, profileUrl, jsNavigationController);
        }
    };
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The callback is registered right after inflation so JavaScript requests can reach this
        // fragment once its views exist.
        binding = DataBindingUtil.inflate(inflater, R.layout.frg_navigation_drawer, container, false);
        webViewAssistant.setNavigationListener(mJsNavigationCallback);

        // Header setup must come before intiNavigationMenu because the header object is passed to
        // the provider there, and the toolbar must exist before initNavDrawer attaches the toggle
        // to it.
        initToolbar();
        initNavigationView();
        initNavDrawer();
        if (isHasHeader) {
            initNavHeader();
        }
        // Created before the menu, so an action item selected during the initial selectMenuItem
        // gets the controller too.
        jsNavigationController = new JSNavigationController();
        jsNavigationController.setCallbackListener(mJsNavigationCallback);
        intiNavigationMenu();

        return binding.getRoot();
    }

    private void initToolbar() {
        // The logo file is looked up under the app files directory, below "/gamification/html",
        // with its configured URL appended through addLeadingSlash.
        logo = reportInfo.getReportLogo();

        Drawable logoDrawable = Drawable.createFromPath(getContext().getFilesDir().toString() +
                "/gamification/html" + StringUtils.addLeadingSlash(logo.logoUrl));

        Toolbar toolbar = binding.mainContent.toolbar;
        ImageView logoImgView = toolbar.findViewById(R.id.logo);

        // Drawable.createFromPath returns null when the file cannot be read or decoded; the logo
        // is then hidden and gets no click handler.
        if (logoDrawable != null) {
            logoImgView.setImageDrawable(logoDrawable);
            logoImgView.setOnClickListener(v -> onLogoClick());
        }
        else {
            logoImgView.setVisibility(View.GONE);
        }

        toolbar.setBackgroundColor(reportInfo.getToolbarBackgroundColor());
        // One listener serves every page's toolbar actions, matching clicks through pageMenus.
        toolbar.setOnMenuItemClickListener(mMenuItemClickListener);
    }

    private void initNavigationView() {
        binding.navView.setNavigationItemSelectedListener(this);
        binding.navView.setBackgroundColor(reportInfo.getNavigationDrawerBackgroundColor());

        setNavItemComponentsColor();
        setNavItemSelectedColor();
    }

    private void setNavItemSelectedColor(){
        // A StateListDrawable uses the first state set that matches, so the checked entry must
        // come before the empty set, which matches every state.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(reportInfo.getNavigationItemSelectedColor()));
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        binding.navView.setItemBackground(drawable);
    }

    /**
     * headerTitle and headerPhoto exist only after this runs, which happens only when isHasHeader
     * is true.
     */
    private void initNavHeader() {
        header = reportInfo.getHeader();
        View headerView = binding.navView.inflateHeaderView(R.layout.header);
        LinearLayout headerContainer = headerView.findViewById(R.id.header_container);
        headerContainer.setBackgroundColor(reportInfo.getHeaderBackgroundColor());
        headerTitle = headerView.findViewById(R.id.header_title);
        headerPhoto = (CircleImageView) headerView.findViewById(R.id.header_photo);
        headerView.setOnClickListener(v -> onHeaderClick());
    }

    private void initNavDrawer() {
         // The toggle subclass hides the soft keyboard and refreshes the header text and photo
         // each time the drawer opens.
         toggle =
                new BadgeDrawerToggle(getActivity(), binding.drawerLayout, binding.mainContent.toolbar,
                        R.string.drawer_open,
                        R.string.drawer_close) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        KeyboardUtils.hideSoftKeyboard(getActivity());
                        if (isHasHeader) {
                            showHeaderInfo();
                        }
                    }
                };

        // The colour is set before the badge state is checked, so an already enabled badge is
        // shown again in the configured colour.
        toggle.setBadgeColor(reportInfo.getNotificationMarkerColor());
        if (toggle.isBadgeEnabled()) {
            showNotificationMarker();
        }

        binding.drawerLayout.addDrawerListener(toggle);
        // Aligns the toolbar indicator with the drawer's current open or closed state.
        toggle.syncState();
    }

    private void setNavItemComponentsColor(){
        // The first row matches unchecked items through the negated attribute and the second
        // matches checked ones; both colour arrays must keep this order.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] textColors = new int[]{
                reportInfo.getNavigationItemTextColor(),
                reportInfo.getNavigationItemSelectedTextColor(),
        };
        int[] iconColors = new int[]{
                reportInfo.getNavigationItemIconColor(),
                reportInfo.getNavigationItemSelectedIconColor(),
        };
        ColorStateList textColorList = new ColorStateList(states, textColors);
        binding.navView.setItemTextColor(textColorList);
        ColorStateList iconColorList = new ColorStateList(states, iconColors);
        binding.navView.setItemIconTintList(iconColorList);
    }

    private void showHeaderInfo() {
        // Re-reads the header lazily after refreshNavigationHeader has cleared it.
        if (header == null) {
            header = reportInfo.getHeader();
        }
        headerTitle.setText(header.getNavigationItemTitle());
        // The header image path is built the same way as the logo path, under "/gamification/html"
        // in the files directory.
        Bitmap icoBitmap = ImageUtils.getBitmapFromPath(getContext().getFilesDir().toString() +
                "/gamification/html" + StringUtils.addLeadingSlash(header.getIcoPath()));
        headerPhoto.setImageBitmap(icoBitmap);
    }

    private void intiNavigationMenu() {

        // A new provider is created on every onCreateView and given the child fragment manager,
        // the configured pages, the header and the news listener.
        navigationPageProvider = new NavigationPageProvider(getContext(), getChildFragmentManager(),
                reportInfo.getReportPages(), header, mNewsPageListener);

        initNavMenuItems();
    }

    private void initNavMenuItems() {
        navigationMenu = binding.navView.getMenu();
        // Each item's id is its provider index i, while page.getOrder only decides where it is
        // displayed.
        for (int i = 0; i < navigationPageProvider.getCount(); i++) {

            Page page = navigationPageProvider.getPage(i);

            MenuItem menuItem = navigationMenu.add(page.getGroupId(), i, page.getOrder(), page.getTitle());
            menuItem.setIcon(page.getIco());
            setPageCounter(menuItem, page);
            // Only navigation items can stay checked; action items run an action and leave the
            // selection unchanged.
            if (page.getType() == ITEM_TYPE_NAVIGATION){
                menuItem.setCheckable(true);
            }

        }

        // Restores the saved index, or falls back to the first item on a fresh start or after the
        // header was showing.
        if (lastSelectedItem != -1) {
            selectMenuItem(lastSelectedItem);
        } else {
            selectMenuItem(0);
        }
    }

    private void setPageCounter(MenuItem menuItem, Page page){
        Log.d(TAG,"setPageCounter = " + page.getPageCount());
        // For a count of 7, visibleCount is "  7  " with length 5, so the background span runs
        // from 5-(1+4)=0 to 5 and the text colour span from 5-(1+2)=2 to 5; a count of zero or
        // less removes the badge.
        if (page.getPageCount() > 0){
            String pageCount = Integer.toString(page.getPageCount());
            String visibleCount = "  " + pageCount + "  ";
            SpannableString spanString = new SpannableString(visibleCount);
            spanString.setSpan(new BackgroundColorSpan(reportInfo.getIcoCounterBackgroundColor()), visibleCount.length() - (pageCount.length() + 4), visibleCount.length(), 0);
            spanString.setSpan(new ForegroundColorSpan(reportInfo.getIcoCounterTextColor()), visibleCount.length() - (pageCount.length() + 2), visibleCount.length(), 0);
            // A new TextView replaces any earlier action view on each call.
            menuItem.setActionView(new TextView(getContext()));
            TextView textView = (TextView) menuItem.getActionView();
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setText(spanString);
        } else {
            menuItem.setActionView(null);
        }
    }

    private void showNotificationMarker(){
        toggle.setBadgeEnabled(true);
    }

    private void hideNotificationMarker(){
        toggle.setBadgeEnabled(false);
    }

    /**
     * Checks the item, then runs the same handler as a user tap, so type dispatch and closing the
     * drawer happen as well.
     */
    private void selectMenuItem(int index) {
        binding.navView.getMenu().getItem(index).setChecked(true);
        onNavigationItemSelected(binding.navView.getMenu().getItem(index));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Log.d(TAG,"onNavigationItemSelected " + item.toString());
        // The item id is used directly as the provider index.
        Page page = navigationPageProvider.getPage(item.getItemId());
        switch (page.getType()) {
            case ITEM_TYPE_NAVIGATION:
                selectNavigationItem(item.getItemId());
                break;
            case ITEM_TYPE_ACTION:
                reportController.onActionItemClick(page.getKey(), jsNavigationController);
                break;
        }

        // The drawer closes for both item types, and returning true keeps the item shown as
        // selected.
        binding.drawerLayout.closeDrawers();
        return true;
    }

    private void selectNavigationItem(int itemId) {
        selectNavigationItem(itemId, null);
    }


    /**
     * Same bookkeeping as selectNavigationItem, but it never replaces the child fragment; a
     * WebPageFragment only gets the new tag, and any other fragment simply receives the new page.
     */
    private void setNavigationItemPosition(int itemId){
        Log.d(TAG,"setNavigationItem " + itemId);
        lastSelectedItem = itemId;
        Page page = navigationPageProvider.getPage(itemId);

        if (currentFragment instanceof WebPageFragment){
            ((WebPageFragment) currentFragment).setPageTag(page.getKey());
        }
        binding.mainContent.toolbarTitle.setText(page.getTitle());

        navigationMenu.findItem(itemId).setChecked(true);

        prevPageIsWebPage = page.isIsWebPage();

        currentFragment.setPage(page);

        createOptionMenuForPage(itemId);
    }

    /**
     * When both the new and the previous page are web pages, the current WebPageFragment is
     * retagged instead of replaced; otherwise showFragment builds a new fragment, and only in that
     * case are args used.
     */
    private void selectNavigationItem(int itemId, @Nullable Bundle args) {
        Log.d(TAG,"selectNavigationItem " + itemId);
        lastSelectedItem = itemId;
        Page page = navigationPageProvider.getPage(itemId);

        if (page.isIsWebPage() && prevPageIsWebPage){
            if (currentFragment instanceof WebPageFragment){
                ((WebPageFragment) currentFragment).changeWebPageTag(page.getKey());
            }
        }
        else
        {
            showFragment(itemId, args);
        }
        binding.mainContent.toolbarTitle.setText(page.getTitle());

        navigationMenu.findItem(itemId).setChecked(true);

        // Updated only after the reuse decision above, so that decision compares against the
        // previous page.
        prevPageIsWebPage = page.isIsWebPage();

        // Called after showFragment so the newly created fragment receives the page.
        currentFragment.setPage(page);

        createOptionMenuForPage(itemId);
    }

    /**
     * Only a WebPageFragment reloads; other fragments are left unchanged.
     */
    public void refreshContent(){
        if (currentFragment instanceof WebPageFragment){
            ((WebPageFragment) currentFragment).loadContent();
        }
    }

    private void showFragment(int pageId, @Nullable Bundle args) {
        // currentFragment is assigned at once, although commit only schedules the replacement, so
        // the setPage call that follows reaches the new instance before it is attached.
        currentFragment = navigationPageProvider.getItem(pageId, args);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, currentFragment).commit();
    }

    /**
     * Each action's order serves as both its item id and its position, and mMenuItemClickListener
     * matches clicks by that id.
     */
    private void createOptionMenuForPage(int pageId) {
        Page page = navigationPageProvider.getPage(pageId);
        Menu optionMenu = binding.mainContent.toolbar.getMenu();
        optionMenu.clear();
        pageMenus = page.getPageMenus();
        if (pageMenus != null) {
            for (int i = 0; i < pageMenus.length; i++) {
                PageMenu ctxMenu = pageMenus[i];
                MenuItem menuItem = optionMenu.add(Menu.NONE, ctxMenu.getOrder(), ctxMenu.getOrder(), ctxMenu.getTitle());
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // getIco returns whatever BitmapFactory.decodeFile gives, which is null when the
                // file cannot be decoded.
                BitmapDrawable ico = new BitmapDrawable(getResources(), getIco(ctxMenu.getIcoPath()));
                menuItem.setIcon(ico);
            }
        }
    }

    /**
     * Decodes with ARGB_8888 from a path built from the files directory with addTrailingSlash,
     * then "/gamification/html" and the icon path.
     */
    public Bitmap getIco(String path) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(StringUtils.addTrailingSlash(getContext().getFilesDir().toString()) +
                "/gamification/html" + StringUtils.addLeadingSlash(path), bmOptions);
    }

    /**
     * A navigation-type header is shown as a web page: a new WebPageFragment when the previous
     * content was not a web page, or a retag of the current one; an action-type header only runs
     * its action, and both cases close the drawer and uncheck all items.
     */
    private void onHeaderClick() {
        if (header.getType() == ITEM_TYPE_NAVIGATION) {
            Log.d(TAG,"onHeaderClick");
            if (!prevPageIsWebPage) {
                showHeaderFragment();
            }else if (currentFragment instanceof WebPageFragment){
                lastSelectedItem = -1;
                ((WebPageFragment) currentFragment).changeWebPageTag(header.getKey());
            }
            binding.mainContent.toolbarTitle.setText(header.getToolbarTitle());

            // Marked as a web page so the next web page selection retags this fragment instead of
            // replacing it.
            prevPageIsWebPage = true;
            currentFragment.setPage(navigationPageProvider.getHeaderPage());

            binding.drawerLayout.closeDrawers();
            unCheckDrawerItems();
            createOptionMenuForHeader();
        } else {
            reportController.onActionItemClick(header.getKey(), jsNavigationController);
            binding.drawerLayout.closeDrawers();
            unCheckDrawerItems();
        }
    }

    /**
     * The logo always runs an action through its configured key and never changes the shown page.
     */
    private void onLogoClick(){
        reportController.onActionItemClick(logo.key, jsNavigationController);
    }

    /**
     * The header page is built directly instead of through the provider, with the header key as
     * its tag.
     */
    private void showHeaderFragment(){
        currentFragment = new WebPageFragment();
        currentFragment.setPageTag(header.getKey());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, currentFragment).commit();
    }

    /**
     * The header is not a drawer menu item, so every item is unchecked to show that no drawer page
     * is selected.
     */
    private void unCheckDrawerItems() {
        Menu menu = binding.navView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(false);
        }
    }

    /**
     * Same as createOptionMenuForPage but with the header's actions, which replace pageMenus for
     * the click listener.
     */
    private void createOptionMenuForHeader() {
        Menu optionMenu = binding.mainContent.toolbar.getMenu();
        optionMenu.clear();
        pageMenus = header.getPageMenus();
        if (pageMenus != null) {
            for (int i = 0; i < pageMenus.length; i++) {
                PageMenu ctxMenu = pageMenus[i];
                MenuItem menuItem = optionMenu.add(Menu.NONE, ctxMenu.getOrder(), ctxMenu.getOrder(), ctxMenu.getTitle());
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                BitmapDrawable ico = new BitmapDrawable(getResources(), getIco(ctxMenu.getIcoPath()));
                menuItem.setIcon(ico);
            }
        }
    }

    /**
     * Returns true for the first action whose order equals the clicked id, and false when none
     * matches.
     */
    private Toolbar.OnMenuItemClickListener mMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            for (PageMenu menu : pageMenus) {
                if (menu.getOrder() == item.getItemId()) {
                    reportController.onActionItemClick(menu.getKey(), jsNavigationController);
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * Guards every callback that touches the activity or views, since JavaScript requests can
     * arrive after the fragment is detached.
     */
    private boolean isActive() {
        return getActivity() != null && isAdded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");


        // Every page is told its view is gone through onPageDestroy; the next onCreateView creates
        // a new provider with fresh pages.
        for (int i = 0; i < navigationPageProvider.getCount(); i++){
            Page page = navigationPageProvider.getPage(i);
            page.onPageDestroy();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");

        // Detaches the toggle so the drawer layout no longer calls back into this fragment.
        if (binding != null && binding.drawerLayout != null) {
            binding.drawerLayout.removeDrawerListener(toggle);
        }

        // The callbacks are dropped with the fragment, so the anonymous classes no longer hold this
        // fragment.
        mJsNavigationCallback = null;
        mNewsPageListener = null;

    }


}
