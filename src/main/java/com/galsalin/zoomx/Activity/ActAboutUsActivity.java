/*
 * Opens a screen whose layout holds a WebView and loads the about page into it, with JavaScript
 * enabled for that page.
 */
package com.galsalin.zoomx.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.galsalin.zoomx.R;

/**
 * Shows the bundled "about us" page.
 */
public class ActAboutUsActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.we);
        webView = findViewById(R.id.webView2);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/zoomX_AboutUs_New.html");
    }
}
