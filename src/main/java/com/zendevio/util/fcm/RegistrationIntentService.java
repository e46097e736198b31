/*
 * Registers this device for push notifications on a background worker thread and reports back with
 * a local broadcast. onHandleIntent reads the notification-active flag. If it is set, it fetches
 * the FCM token and passes it to sendRegistrationToServer, which calls the news server through
 * VolleyRequester and stores the token under "push_news_key" on a "success" reply. If the flag is
 * off, it deletes the instance ID. Both branches then subscribe to every topic in TOPICS, and a
 * "registrationComplete" broadcast follows even when an Exception was caught.
 */
package com.zendevio.util.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.VolleyJsonObjectResponder;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.network.VolleyRequester;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

  /**
   * Also serves as the lock object, so overlapping runs of the registration block are serialized.
   */
  private static final String TAG = "RegIntentService";
  /**
   * Holds the "Register" extra because the Volley success callback reads it later, outside
   * onHandleIntent.
   */
  private String registerGCM;
  private static final String[] TOPICS = {"global"};
  private Sharedpreference myPreference;

  public RegistrationIntentService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    myPreference = new Sharedpreference(this);
    NewsAppUtil.logMessage(TAG, "FCM Registration... ");
    registerGCM = intent.getStringExtra("Register");
    try {
      // In the (unlikely) event that multiple refresh operations occur simultaneously,
      // ensure that they are processed sequentially.
      synchronized (TAG) {
          // Stays null when notifications are inactive, so subscribeTopics then receives null.
          String token = null;
        //subscribing notification
        boolean notification = myPreference.getBoolean(CommonUtills.IS_ACTIVE);

        SharedPreferences shared = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs();
        String readValue = shared.getString("pushEnabled", "notSet");

          if (notification) {

              // getToken can return null, and only a non-null token is sent to the server.
              token = FirebaseInstanceId.getInstance().getToken();
              NewsAppUtil.logMessage(TAG, "FCM Registration Token received");

              if (token != null) {
                  sendRegistrationToServer(token);
              }
          } else {
              NewsAppUtil.logMessage(TAG, "FCM delete Registration Token ");
              FirebaseInstanceId.getInstance().deleteInstanceId();
          }

          // Subscribe to topic channels
          subscribeTopics(token);

      }
    } catch (Exception e) {
      // On any Exception the stored key is overwritten with an empty string, whereas a JSON parse
      // failure below removes the key entirely.
      NewsAppUtil.logMessage(TAG, "Failed to complete token refresh "+e);
      SharedPreferences shared = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs();
      SharedPreferences.Editor editor = shared.edit();
      editor.putString("push_news_key", "").commit();

    }
    // Notify that registration has completed.
    Intent registrationComplete = new Intent("registrationComplete");
    // Sent after the try/catch, so listeners hear back on both the success and the caught-failure
    // paths.
    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
  }


  /**
   * Sends the registration token to the news server and stores it on success.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(final String token) {
    // The device's ANDROID_ID is sent to the server as the udid parameter.
    String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    NewsAppUtil.logMessage("SENDRegToServer245", "Sending registration token to server");

    // All parameters travel in the query string of a GET request, and the token is the last one.
    String url = "https://www.news.example/api?module=addtoken&version="+BaseRequest.APP_VERSION+"&platform=android&udid="+androidId+"&device_token="+token;
    VolleyRequester.getInstance(getApplicationContext()).sendVolleyJsonObjectRequest("registerIntent", url, new VolleyJsonObjectResponder() {
        @Override
        public void onJsonObjectResponseSuccess(JSONObject response) {
            try {
                // The status is compared case-insensitively, so "SUCCESS" also matches; a missing
                // "rstatus" key throws JSONException, which the catch below handles.
                if (response.getString("rstatus").toLowerCase().equals("success")){
                    SharedPreferences shared = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs();
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("push_news_key", token).commit();

                    // Runs only when the intent extra is exactly "Register GCM", and only after
                    // the token has been stored.
                    if (registerGCM !=null && registerGCM.equals("Register GCM")) {
                        OnUpdateReceiver.registerGCM();
                    }
                }

            } catch (JSONException e) {

                // A reply that cannot be parsed clears any stored token, so no stale value
                // survives.
                SharedPreferences shared = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs();
                SharedPreferences.Editor editor = shared.edit();
                editor.remove("push_news_key").commit();
                e.printStackTrace();
            }
        }

        @Override
        public void onJsonObjectResponseFailure(VolleyError volleyError) {

        }
    });
  }

  /**
   * Subscribe to any FCM topics of interest, as defined by the TOPICS constant.
   *
   * @param token FCM token
   */
  private void subscribeTopics(String token) throws IOException {
    // Subscribes once per topic; with the single entry "global", that is one call.
    for (String topic : TOPICS) {
      FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
  }

}
