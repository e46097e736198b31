package com.zendevio.model;

import android.os.Build;

public class NewsAppConstants {

    /**
     * The API entry point (requests append their own parameters).
     */
    public static final String BASE_URL = "http://www.portal.example/api/index.php?platform=android";

    /**
     * The OS version by its name, e.g. "11".
     */
    public static final String ANDROID_VERSION = Build.VERSION.RELEASE;
}
