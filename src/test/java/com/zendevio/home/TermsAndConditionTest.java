/*
 * Opens the terms screen with a plain intent, the way the credentials dialog opens it. It checks
 * that the WebView loads the terms page with JavaScript on, under a loading dialog that the
 * page-finished callback closes. The WebViewClient is then called directly: it claims other links
 * and loads them in the same view. The toolbar's home item finishes the activity.
 */
package com.zendevio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.zendevio.AppTest;
import com.zendevio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TermsAndConditionTest extends AppTest {

    @Test
    public void loadsTermsPageUnderLoadingDialogAndKeepsLinksInside() {
        Intent fromCredentials = new Intent(RuntimeEnvironment.getApplication(), TermsAndCondition.class);
        TermsAndCondition terms = Robolectric.buildActivity(TermsAndCondition.class, fromCredentials).setup().get();
        WebView web = terms.findViewById(R.id.webView_terms);
        String page = "http://www.newsportal.example/termsandconditions.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("Terms And Conditions", ((Toolbar) terms.findViewById(R.id.toolbar)).getTitle().toString());
        // The latest dialog is the loading dialog shown during setup, and it stays open until
        // onPageFinished is called.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, page);
        assertFalse(loading.isShowing());
        // A true return means the app handles the link itself instead of leaving it to the system,
        // and the next assertion shows the same WebView loaded it.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.newsportal.example/privacy-policy.html"));
        assertEquals("http://www.newsportal.example/privacy-policy.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());
    }
}
