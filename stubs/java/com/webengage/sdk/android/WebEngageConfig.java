// Stand-in for the WebEngage SDK, which no registry serves: the settings the app passes are taken
// and dropped, since the stand-in sends nothing.
package com.webengage.sdk.android;

public final class WebEngageConfig {

    private WebEngageConfig() {
    }

    public static final class Builder {

        public Builder setWebEngageKey(String key) {
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            return this;
        }

        public Builder setPushSmallIcon(int resId) {
            return this;
        }

        public Builder setPushLargeIcon(int resId) {
            return this;
        }

        public Builder setPushAccentColor(int color) {
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig();
        }
    }
}
