/*
 * Shows the privacy policy page in a WebView, with its address taken from the
 * politica_de_privacidad string resource, and then loads the banner ad. A failure in either step
 * is printed and does not stop the other.
 */
package com.belrodex.blocks.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.belrodex.blocks.R;

public class PrivacyPolicyActivity extends BaseActivity {

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentLayout(savedInstanceState, R.layout.activity_privacy, 2);

        try {
            WebView myWebView = findViewById(R.id.webview);
            myWebView.loadUrl(getString(R.string.politica_de_privacidad));
            // clearCache(true) also removes the WebView's disk cache files, not only the in-memory
            // cache.
            myWebView.clearCache(true);
            myWebView.clearHistory();

            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            loadBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
