/*
 * Shows the terms page in a WebView under a toolbar, with a progress dialog until a page finishes
 * loading. Links followed inside the page open in the same WebView. The Up button, or the screen
 * being destroyed, closes the dialog along with the screen.
 */
package com.zendevio.home;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendevio.R;

public class TermsAndCondition extends AppCompatActivity {

    private WebView termsWebView;
    private String termsUrl;
    private ProgressDialog pd;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_condn_layout);

        // A fixed address; nothing from the Intent changes which page is shown.
        termsUrl = "http://www.newsportal.example/termsandconditions.html";

        toolbar = findViewById(R.id.toolbar);
        termsWebView = findViewById(R.id.webView_terms);

        pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.show();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Terms And Conditions");
            // The toolbar title is drawn in white.
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // This anonymous subclass keeps in-page link handling from TermsWebViewClient and adds
        // dismissal of the dialog each time a page finishes.
        termsWebView.setWebViewClient(new TermsWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pd.dismiss();
            }
        });
        // JavaScript is turned on before the load starts, so it applies to the first page.
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.loadUrl(termsUrl);
    }

    private class TermsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true after loading the URL here keeps every link inside this WebView.
            webView.loadUrl(url);
            return true;

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;

        }
        // The superclass is still called after finish, including for the Up button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A page still loading leaves the dialog up; it goes with the screen.
        pd.dismiss();
        super.onDestroy();
    }
}
