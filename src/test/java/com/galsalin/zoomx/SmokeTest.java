package com.galsalin.zoomx;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galsalin.zoomx.Activity.ActLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        ActLoginActivity a = Robolectric.buildActivity(ActLoginActivity.class).setup().get();
        assertEquals("1.0", ((TextView) a.findViewById(R.id.tv_versionName)).getText().toString());
    }
}
