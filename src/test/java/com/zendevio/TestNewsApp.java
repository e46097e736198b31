package com.zendevio;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric takes this class in place of NewsApp (its "Test" + application name rule). It only does what the
 * platform does on a phone before Application.onCreate and Robolectric does not: start the manifest's
 * FirebaseInitProvider, which initializes FirebaseApp from the google_app_id resources.
 */
public class TestNewsApp extends NewsApp {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
