/*
 * Turns a JSON string into five string settings once, in the constructor, and exposes them through
 * getters, four of them through DbConfig.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import com.brinono.ssbs.swegamification.news.config.DbConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDbConfig implements DbConfig {

    private static final String KEY_FB_API_TOKEN = "FB_APIToken";
    private static final String KEY_FB_WEB_APP_ID = "FB_WebApp_Id";
    private static final String KEY_FB_ANDROID_APP_ID = "FB_AndroidApp_Id";
    private static final String KEY_FB_DB = "FB_DB";
    private static final String KEY_FB_STORAGE = "FB_Storage";

    private String authAPILink;
    private String apiKey;
    private String applicationId;
    private String databaseUrl;
    private String storageUrl;

    public FirebaseDbConfig(String input) {
        parse(input);
    }

    /**
     * The keys are read in order. The first missing key throws, the exception is only printed, and
     * that field and every later one stay null while earlier ones keep their values. Malformed
     * JSON leaves all five null.
     */
    private void parse(String input) {
        try {
            JSONObject json = new JSONObject(input);
            authAPILink = json.getString(KEY_FB_API_TOKEN);
            // getApiKey returns the value stored under the FB_WebApp_Id key.
            apiKey = json.getString(KEY_FB_WEB_APP_ID);
            applicationId = json.getString(KEY_FB_ANDROID_APP_ID);
            databaseUrl = json.getString(KEY_FB_DB);
            storageUrl = json.getString(KEY_FB_STORAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAuthAPILink() {
        return authAPILink;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String getDatabaseUrl() {
        return databaseUrl;
    }

    @Override
    public String getStorageUrl() {
        return storageUrl;
    }
}
