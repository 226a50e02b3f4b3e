package com.galsalin.zoomx.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The pick-up screen of a site.
 */
public class ActPickUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("sitename"));
    }
}
