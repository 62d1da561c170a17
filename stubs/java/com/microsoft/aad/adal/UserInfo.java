// Stand-in for Microsoft ADAL (com.microsoft.aad.adal): the signed-in user.
package com.microsoft.aad.adal;

public class UserInfo {

    private final String mDisplayableId;

    UserInfo(String displayableId) {
        mDisplayableId = displayableId;
    }

    public String getDisplayableId() {
        return mDisplayableId;
    }
}
