package com.brinono.ssbs.swegamification.ui;

/**
 * Profile calls the report page makes through the WebView's Android object (JSAndroidListener).
 */
public interface JSProfileCallback {
    void onSaveProfileData(String data, boolean photoChanged);

    String getProfileData();

    void onShowProfilePicture(String photoPath);

    void onEditProfilePhoto();
}
