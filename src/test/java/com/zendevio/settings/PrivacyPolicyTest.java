/*
 * One Robolectric test that starts PrivacyPolicy and checks its action bar title and the policy
 * page loaded in its WebView with JavaScript on. It also checks that the WebView's client keeps
 * links inside the app: the client handles the link itself and loads it in the same WebView.
 */
package com.zendevio.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendevio.AppTest;
import com.zendevio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PrivacyPolicyTest extends AppTest {

    @Test
    public void loadsPolicyPageAndKeepsLinksInside() {
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicy.class);
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, fromSettings).setup().get();
        assertEquals("Privacy policy", policy.getSupportActionBar().getTitle().toString());
        WebView web = policy.findViewById(R.id.privacy_policy);
        assertEquals("http://www.newsportal.example/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true return means the WebView does not hand the link to another app; the shadow's last
        // loaded URL shows that the client loaded it in place.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.newsportal.example/termsandconditions.html"));
        assertEquals("http://www.newsportal.example/termsandconditions.html", shadowOf(web).getLastLoadedUrl());
    }
}
