package com.galsalin.zoomx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.galsalin.zoomx.Activity.ActLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.zoomx.ZoomxServer;

/** Starts the zoomX stub server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ZoomxTestBase {
    protected ZoomxServer server;

    @Before
    public void startServer() throws Exception {
        server = new ZoomxServer(0).start();
        System.setProperty("zoomx.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("zoomx.server");
    }

    /** Idles the main looper until the condition holds (Volley answers arrive there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a showing dialog titled so and returns it. */
    protected static AlertDialog waitForDialog(final String title) throws Exception {
        waitFor(() -> title.equals(title(ShadowDialog.getLatestDialog())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title(Dialog dialog) {
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        View view = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher, accepts the terms and logs in; returns the login screen. */
    protected ActLoginActivity logIn(String uid, String pwd) throws Exception {
        ActLoginActivity login = Robolectric.buildActivity(ActLoginActivity.class).setup().get();
        click(waitForDialog("Acceptance of Terms of Use"), Dialog.BUTTON_POSITIVE);
        type(login, R.id.edt_email, uid);
        type(login, R.id.edt_password, pwd);
        login.findViewById(R.id.btn_save).performClick();
        return login;
    }

    /** Logs in and confirms the success dialog; returns the screen the app starts next. */
    protected Intent logInThrough(String uid, String pwd) throws Exception {
        final ActLoginActivity login = logIn(uid, pwd);
        click(waitForDialog("Success"), Dialog.BUTTON_POSITIVE);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
