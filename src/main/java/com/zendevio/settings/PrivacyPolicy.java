/*
 * Shows the privacy policy web page inside the app, under a toolbar with a title and an up arrow,
 * after logging a screen-view event. onCreate sets up the toolbar, sends the tracking event and
 * configures the WebView with JavaScript and a chrome client, then openURL loads the fixed page.
 * MyWebViewClient keeps later link taps inside the same WebView.
 */
package com.zendevio.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

import java.util.HashMap;
import java.util.Map;

public class PrivacyPolicy extends AppCompatActivity  {
    private WebView webview;
    private Sharedpreference myPreference;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        myPreference = new Sharedpreference(this);
        Toolbar mToolbar = findViewById(R.id.title_bar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar installed on the previous line, which is why it
        // can be used directly here.
        getSupportActionBar().setTitle("Privacy policy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put(CommonUtills.EVENT_DEVICE_ID,
                myPreference.getDeviceId());
        eventParams.put(CommonUtills.EVENT_APP_VERSION,
                NewsApp.tfn_Versionname);
        eventParams.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());

        CommonUtills.webEngageInAppScreenTracking(
                CommonUtills.SCREEN_PRIVACY_POLICY, eventParams);
        webview = findViewById(R.id.privacy_policy);
        webview.setWebViewClient(new MyWebViewClient());
        // The default WebChromeClient is installed so the page has a chrome client for its
        // JavaScript dialogs and window requests.
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);
        // The page is loaded only after both clients and the JavaScript settings are set, so the
        // first load already uses them.
        openURL("http://www.newsportal.example/privacy-policy.html");

    }


    private void openURL(String url) {
        webview.loadUrl(url);
        // Focus is requested so the WebView takes key input at once.
        webview.requestFocus();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true tells the WebView that the host has handled the URL by loading it in
            // this same view, so link taps stay in the app instead of opening another app.
            return true;
        }
    }


}
