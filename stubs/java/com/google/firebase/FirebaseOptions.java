// Stand-in for Firebase (com.google.firebase.FirebaseOptions): the settings of one Firebase app;
// the other stand-ins read its database URL and storage bucket.
package com.google.firebase;

import android.text.TextUtils;

/**
 * Holds only the database URL and storage bucket: unlike Firebase's options, the application ID is
 * checked but not kept, and setApiKey drops its key.
 */
public final class FirebaseOptions {
    private final String mDatabaseUrl;
    private final String mStorageBucket;

    private FirebaseOptions(Builder builder) {
        if (TextUtils.isEmpty(builder.mApplicationId)) {
            throw new IllegalStateException("ApplicationId must be set.");
        }
        mDatabaseUrl = builder.mDatabaseUrl;
        mStorageBucket = builder.mStorageBucket;
    }

    public String getDatabaseUrl() {
        return mDatabaseUrl;
    }

    public String getStorageBucket() {
        return mStorageBucket;
    }

    public static final class Builder {
        private String mApplicationId;
        private String mDatabaseUrl;
        private String mStorageBucket;

        /**
         * The API key is not checked by these stand-ins.
         */
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            mDatabaseUrl = databaseUrl;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            mStorageBucket = storageBucket;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
