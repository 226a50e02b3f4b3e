/*
 * Shows the sign-up web page in a JavaScript-enabled WebView with a progress dialog while each
 * page loads, and lets Back step through the WebView's history before closing the screen.
 * WebClientClass is the client onCreate installs; initializeWebView() builds a different client
 * that keeps every link in this WebView and closes its own dialog.
 */
package com.galsalin.zoomx.Activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsalin.zoomx.R;

public class SignUpActivity extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        getSupportActionBar().setCustomView(R.layout.signuptext);
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView=findViewById(R.id.webViewsingup);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClientClass());
        webView.loadUrl("https://www.siteportal.example/portal/ui/signup.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    public class WebClientClass extends WebViewClient {
        /**
         * Created on the first page start and reused for later ones.
         */
        ProgressDialog progressDialog = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // One dialog serves every page start, so onPageFinished dismisses the one on screen.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(SignUpActivity.this);
                progressDialog.setTitle("Please wait");
                progressDialog.setMessage("Loading..");
            }
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows a dialog at once, then replaces the current client with one that loads every requested
     * link itself and dismisses that dialog when any page finishes.
     */
    private void initializeWebView() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("loading...");
        dialog.show();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // keep navigation inside this WebView
                view.loadUrl(url);
                // Returning true tells the WebView the load was handled here.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
            }
        });

    }
}
