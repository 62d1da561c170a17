// The report's script, run by the app under Rhino: each call evaluates this file and then calls one
// function. Logger, ConnectionProxy, SyncProxy, AppInfoProvider, BubbleNotifier and, during
// onMenuActionItemClick and goToWeb, NavigationController come from the app.

var GLOBAL_SETTINGS = {
    SyncTimerInSec: 1800,
    GameAppCacheSize: 50
};

var NEWS_SETTINGS = {
    icoPath: "/icons/news.png",
    icoLikeActivePath: "/icons/like_active.png",
    icoLikeNormalPath: "/icons/like_normal.png",
    icoDisLikeActivePath: "/icons/dislike_active.png",
    icoDisLikeNormalPath: "/icons/dislike_normal.png",
    icoCommentActivePath: "/icons/comment_active.png",
    icoCommentNormalPath: "/icons/comment_normal.png",
    icoModeratorIndicatorPath: "/icons/logo.png",
    icoPriorityImportantIndicatorPath: "/icons/rating.png",
    FB_PhotoSize_Limit: "4",
    FB_Photo_Count: "10",
    firebaseSettings: JSON.stringify({
        FB_APIToken: "http://127.0.0.1:8089/newsAuth",
        FB_WebApp_Id: "gamification-web",
        FB_AndroidApp_Id: "gamification-android",
        FB_DB: "https://gamification-news.firebaseio.example",
        FB_Storage: "gs://gamification-news.example"
    }),
    smilesList: [
        {unicode: "1F600", icoPath: "/icons/rating.png"}
    ]
};

function getReportInitInfo() {
    return {
        reportVersion: 1,
        toolbarColor: "#3F51B5",
        headerColor: "#303F9F",
        markerColor: "#FF4081",
        colorCounterIcoText: "#FFFFFF",
        colorCounterIcoBackground: "#F44336",
        navigationBackgroundColor: "#FFFFFF",
        navigationItemTextColor: "#212121",
        navigationItemSelectedTextColor: "#3F51B5",
        navigationItemIconColor: "#757575",
        navigationItemSelectedIconColor: "#3F51B5",
        navigationItemSelectedBackgroundColor: "#E8EAF6",
        logo: {key: "logo", companyLogoUrl: "/icons/logo.png"},
        hasHeader: true,
        header: {
            key: "profile",
            type: 0,
            navigationItemTitle: "My profile",
            toolbarTitle: "Profile",
            icoPath: "/icons/logo.png",
            menuItems: []
        },
        navigationItems: [
            {key: "home", type: 0, groupId: 1, title: "Home", order: 1, icoPath: "/icons/home.png", isRoundIco: false,
                menuItems: [{key: "refresh", title: "Refresh", order: 1, icoPath: "/icons/home.png"}]},
            {key: "rating", type: 0, groupId: 1, title: "Rating", order: 2, icoPath: "/icons/rating.png", isRoundIco: true},
            {key: "site", type: 1, groupId: 2, title: "Company site", order: 4, icoPath: "/icons/web.png", isRoundIco: false}
        ],
        staticNavigationItems: [
            {key: "news", type: 0, groupId: 1, title: "News", order: 3, settings: JSON.stringify(NEWS_SETTINGS)}
        ],
        blockStaticPages: []
    };
}

function getGlobalSetting(name) {
    return GLOBAL_SETTINGS[name];
}

function getBubbleIconPath(density) {
    return Number(density) >= 2 ? "/bubble/bubble@2x.png" : "/bubble/bubble.png";
}

function onInit() {
    console.log("report: onInit");
    return true;
}

function onBeforeDataRefresh() {
    console.log("report: onBeforeDataRefresh");
    return true;
}

function onAfterDataRefresh() {
    console.log("report: onAfterDataRefresh");
    return true;
}

function onBeforeDestroy() {
    console.log("report: onBeforeDestroy");
    return true;
}

function onMenuActionItemClick(action) {
    console.log("report: onMenuActionItemClick " + action);
    if (action == "site") {
        NavigationController.openExternalUrlInChromeTab("https://www.example.com/");
    } else if (action == "logo") {
        NavigationController.switchTab("home");
    } else if (action == "refresh") {
        NavigationController.refreshTab();
    } else {
        return false;
    }
    return true;
}

// The news page's tagged-user click: menuId "user-profile", url the user's id
function goToWeb(menuId, url) {
    console.log("report: goToWeb " + menuId + " " + url);
    NavigationController.switchTab("rating");
    return true;
}

function setCurrentPageKey(key) {
    console.log("report: setCurrentPageKey " + key);
    return true;
}

function handleSalesWorksActivityEnter(activity, outletId, routeId, visitId, visitState) {
    console.log("report: activity enter " + activity + " outlet " + outletId + " visit " + visitId + " " + visitState);
    return true;
}

function handleSalesWorksActivityExit(activity, outletId, routeId, visitId, visitState) {
    console.log("report: activity exit " + activity + " outlet " + outletId + " visit " + visitId + " " + visitState);
    return true;
}
