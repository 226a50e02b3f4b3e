/*
 * Starts the zoomX stub server, stores its URL in the "zoomx.server" system property, then finds
 * the app's own launcher activity through the package manager and builds it through Robolectric's
 * lifecycle. After the main looper has run, it dumps the visible text of the activity's window,
 * and of the latest dialog if one is showing, then stops the server. The property has to be set
 * before the activity is built, or setup would run without the stub's address.
 */
package com.galsalin.zoomx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.zoomx.ZoomxServer;

/**
 * The host's part of a start, not a test (surefire's default run leaves it out): starts the zoomX
 * stub server, points the app at it, starts the manifest's launcher activity under Robolectric and
 * prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started first and its URL published before any app code runs, so whatever the activity
        // reads during setup below already sees the stub.
        ZoomxServer server = new ZoomxServer(0).start();
        System.setProperty("zoomx.server", server.url());
        // setPackage limits the query to this app's manifest; get(0) throws if no launcher
        // activity is declared and takes the first one if several are.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws ClassCastException if the named class is not an Activity; setup()
        // drives it through create, start and resume before get() returns it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Runs the tasks the activity posted during setup, so a dialog shown from a posted task
        // exists before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " (zoomX server " + server.url() + ")");
        print(activity.getWindow().getDecorView());
        // Only the most recent dialog is checked, and one that was already dismissed is skipped by
        // isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            print(dialog.getWindow().getDecorView());
        }
        server.stop();
    }

    /**
     * Walks the tree depth first and drops a non-visible view together with all its children. A
     * TextView, buttons included, prints its text, or its hint in brackets when the text is empty,
     * so an empty field with hint "Email" prints "EditText: [Email]"; a view with neither prints
     * nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Checked after the TextView case, so a view that is both prints its own line before its
        // children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
