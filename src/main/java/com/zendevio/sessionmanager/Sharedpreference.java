/*
 * Wraps the private preferences file TFN with typed getters and setters. Each instance keeps one
 * Editor, and every setter commits synchronously, so a write is saved when the call returns.
 * Getters without a default return false, an empty string or 0.
 */
package com.zendevio.sessionmanager;

import android.content.Context;
import android.content.SharedPreferences;

public class Sharedpreference {

    int PRIVATE_MODE = 0;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    // Shared Preferences file name
    private static final String PREF_NAME = "TFN";

    /**
     * Static, so each new instance overwrites it with its own application context.
     */
    public static Context mcontext;

    public Sharedpreference(Context con) {
        // Only the application context is kept, so no activity is held; the editor is created once
        // and reused by all setters.
        mcontext = con.getApplicationContext();

        pref = mcontext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void resetAll() {

        editor.clear();
    }


    public void putBoolean(String key, boolean flagValue) {

        editor.putBoolean(key, flagValue);
        // commit writes on the calling thread, so calls from the main thread block until the write
        // finishes.
        editor.commit();
    }


    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }
    public boolean getBoolean(String key,boolean defaultvalue) {
        return pref.getBoolean(key,defaultvalue);
    }

    public void setPrefString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
    public String getPrefString(String key) {
        return pref.getString(key, "");
    }
    public String getPrefString(String key,String defaultvalue) {
        return pref.getString(key, defaultvalue);
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }
    public Integer getInt(String key) {
        return pref.getInt(key, 0);
    }
    public Integer getInt(String key,int defaultvalue) {
        return pref.getInt(key,defaultvalue );
    }


    public void setLong(String key, Long value) {
        editor.putLong(key, value);
        editor.commit();
    }
    public Long getLong(String key) {
        return pref.getLong(key, 0);
    }
    public Long getLong(String key,Long defaultvalue) {
        return pref.getLong(key,defaultvalue );
    }


    /**
     * Stored under the fixed key device_id; getDeviceId returns an empty string when it is unset.
     */
    public void setDeviceId(String deviceID) {
        editor.putString("device_id", deviceID);
        editor.commit();
    }
    public String getDeviceId() {
        return pref.getString("device_id", "");
    }


}
