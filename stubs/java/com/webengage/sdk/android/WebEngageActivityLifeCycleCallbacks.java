// Stand-in for the WebEngage SDK, which no registry serves: registers the config with the
// WebEngage stand-in and otherwise ignores the activity lifecycle; sends nothing.
package com.webengage.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class WebEngageActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Context context;
    private final WebEngageConfig config;

    public WebEngageActivityLifeCycleCallbacks(Context context, WebEngageConfig config) {
        this.context = context;
        this.config = config;
        WebEngage.get().setConfig(config);
    }

    public Context getContext() {
        return context;
    }

    public WebEngageConfig getConfig() {
        return config;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
