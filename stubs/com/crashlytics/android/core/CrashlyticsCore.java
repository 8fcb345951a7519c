package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core kit (not served here); see com.crashlytics.android.Crashlytics.
 */
public class CrashlyticsCore {
    public static class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
