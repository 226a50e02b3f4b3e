/*
 * Shows an HTML page bundled in the app's assets in a WebView with JavaScript enabled, under a
 * custom action bar header; the back text closes this screen and opens the login screen.
 */
package com.galsalin.zoomx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsalin.zoomx.R;

public class ActFirstLoginActivity extends AppCompatActivity {
    WebView webView;
   TextView tvBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstlogin);
        getSupportActionBar().setCustomView(R.layout.firstlayout_header);
        // Passing only DISPLAY_SHOW_CUSTOM replaces the whole display mask, so the bar shows just
        // the custom header set above and no title.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        webView = findViewById(R.id.webView);
        tvBack = findViewById(R.id.tv_back);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/zoomX_First_Login.html");

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(ActFirstLoginActivity.this.getApplicationContext(),ActLoginActivity.class);
                // New-task plus clear-task drops every activity already in the task, leaving the
                // login screen as its only activity.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(homeIntent);
            }
        });

    }
}
