// Stand-in for Google Play services GCM network manager: a repeating task. Only its first run is
// emulated (GcmNetworkManager runs it when scheduled); period, flex and the other constraints are
// accepted but not emulated.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    private PeriodicTask(Builder builder) {
        super(builder.mService, builder.mTag);
    }

    public static class Builder {

        private Class<? extends GcmTaskService> mService;
        private String mTag;

        public Builder setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setPeriod(long periodInSeconds) {
            return this;
        }

        public Builder setFlex(long flexInSeconds) {
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
