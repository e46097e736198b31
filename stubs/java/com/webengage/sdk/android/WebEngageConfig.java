// Stand-in for the WebEngage SDK, which no registry serves: a plain value holder for the settings
// the app passes; nothing reads them but tests.
package com.webengage.sdk.android;

public final class WebEngageConfig {

    private final String webEngageKey;
    private final boolean debugMode;
    private final int pushSmallIcon;
    private final int pushLargeIcon;
    private final int pushAccentColor;

    private WebEngageConfig(Builder b) {
        webEngageKey = b.webEngageKey;
        debugMode = b.debugMode;
        pushSmallIcon = b.pushSmallIcon;
        pushLargeIcon = b.pushLargeIcon;
        pushAccentColor = b.pushAccentColor;
    }

    public String getWebEngageKey() {
        return webEngageKey;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getPushSmallIcon() {
        return pushSmallIcon;
    }

    public int getPushLargeIcon() {
        return pushLargeIcon;
    }

    public int getPushAccentColor() {
        return pushAccentColor;
    }

    public static final class Builder {
        private String webEngageKey;
        private boolean debugMode;
        private int pushSmallIcon;
        private int pushLargeIcon;
        private int pushAccentColor;

        public Builder setWebEngageKey(String key) {
            webEngageKey = key;
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            debugMode = debug;
            return this;
        }

        public Builder setPushSmallIcon(int resId) {
            pushSmallIcon = resId;
            return this;
        }

        public Builder setPushLargeIcon(int resId) {
            pushLargeIcon = resId;
            return this;
        }

        public Builder setPushAccentColor(int color) {
            pushAccentColor = color;
            return this;
        }

        public WebEngageConfig build() {
            return new WebEngageConfig(this);
        }
    }
}
