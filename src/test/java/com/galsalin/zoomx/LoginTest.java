/*
 * Robolectric tests of the login screen, built on helpers and a server inherited from
 * ZoomxTestBase. They check what a successful login stores and which screen follows for a user
 * with one site or two, that empty fields and a wrong password are refused, that each link starts
 * its own activity, and that a redirecting sign-up page leaves no loading dialog. Each test starts
 * from a fresh application.
 */
package com.galsalin.zoomx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsalin.zoomx.Activity.ActAboutUsActivity;
import com.galsalin.zoomx.Activity.ActFirstLoginActivity;
import com.galsalin.zoomx.Activity.ActLoginActivity;
import com.galsalin.zoomx.Activity.ActPickUpActivity;
import com.galsalin.zoomx.Activity.ActSitesActivity;
import com.galsalin.zoomx.Activity.SignUpActivity;
import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.Utilities.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class LoginTest extends ZoomxTestBase {
    @Test
    public void oneSiteUserLogsInToThePickUpScreen() throws Exception {
        // The intent the finished login starts; the assertions below first check what was saved on
        // the way there.
        Intent next = logInThrough("parent@school.example", "secret1");

        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("agreed", false));
        List<ContactVo> contacts = new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllContacts();
        // The contact row keeps the email as its name and the auth key the server gave, "501",
        // which pick-up transactions later send as auth_id.
        assertEquals("parent@school.example", contacts.get(0).getName());
        assertEquals("501", contacts.get(0).getAuthkey());
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        // The session the contact row holds and the one SessionManager reports must be the same
        // value.
        assertEquals(contacts.get(0).getSession(), session.session_key().get("session"));
        assertEquals("1001", session.key().get("key"));
        // Compares whole values: no entry in "mypref" may equal the typed password.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).getAll()
                .containsValue("secret1"));

        assertEquals(ActPickUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("id_key"));
        assertEquals("11", next.getStringExtra("int_key"));
        // The site goes on to the pick-up screen as string extras, which PickUpTest relies on when
        // it opens that screen.
        assertEquals("Maple Elementary", next.getStringExtra("sitename"));

        // started again, the launcher goes straight on to the pick-up screen
        ActLoginActivity again = Robolectric.buildActivity(ActLoginActivity.class).setup().get();
        assertEquals(ActPickUpActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoSiteUserGetsTheSitesScreenOnly() throws Exception {
        final ActLoginActivity login = logIn("driver@school.example", "secret2");
        click(waitForDialog("Success"), android.app.Dialog.BUTTON_POSITIVE);
        // Waits until the activity finishes, so every start it makes is already queued.
        waitFor(() -> login.isFinishing());
        assertEquals(ActSitesActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A second read is null: the sites screen is the only one started, with no pick-up screen
        // after it.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        ActLoginActivity login = logIn("", "secret1");
        assertEquals("Please Enter Email", ((EditText) login.findViewById(R.id.edt_email)).getError().toString());
        type(login, R.id.edt_email, "parent@school.example");
        type(login, R.id.edt_password, "");
        login.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Password", ((EditText) login.findViewById(R.id.edt_password)).getError().toString());
        // No progress dialog means the refused form never reached the loading step.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        logIn("parent@school.example", "wrong");
        android.support.v7.app.AlertDialog failure = waitForDialog("Failure");
        assertEquals("Invalid email or password",
                ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
        // A refused login leaves no session behind.
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void theLinksOpenTheirPagesAndTheTermsAreAskedOnce() throws Exception {
        // Used only to reach the screen; this test checks the links, not a login.
        ActLoginActivity login = logIn("", "");
        assertEquals("1.0", ((TextView) login.findViewById(R.id.tv_versionName)).getText().toString());
        login.findViewById(R.id.rl_aboutus).performClick();
        assertEquals(ActAboutUsActivity.class.getName(), next(login).getComponent().getClassName());
        login.findViewById(R.id.rl_signUp).performClick();
        assertEquals(SignUpActivity.class.getName(), next(login).getComponent().getClassName());
        // This text answers a raw down-up touch pair rather than performClick.
        login.findViewById(R.id.tv_firstLogin).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        login.findViewById(R.id.tv_firstLogin).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(ActFirstLoginActivity.class.getName(), next(login).getComponent().getClassName());
        // The touch pair started exactly one activity.
        assertEquals(null, next(login));
        login.findViewById(R.id.rl_sendpassword).performClick();
        Intent mail = next(login);
        // The forgot-password row opens a mail composer addressed to the support address.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@shuttle.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(((TextView) login.findViewById(R.id.tv_forgotePassword)).getText().toString()
                .contains("Forgot Password?"));

        // Clears the dialog record so the next assertion sees only what a new launch shows; none
        // means the terms agreed to during the first login are not asked again.
        ShadowDialog.reset();
        Robolectric.buildActivity(ActLoginActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnreachableServerShowsTheConnectionDialog() throws Exception {
        // With the server stopped the request cannot connect, which must bring up the connection
        // error dialog.
        server.stop();
        logIn("parent@school.example", "secret1");
        waitForDialog("Unable to connect");
    }

    @Test
    public void aRedirectingSignUpPageLeavesNoLoadingDialog() throws Exception {
        ActLoginActivity login = logIn("", "");
        login.findViewById(R.id.rl_signUp).performClick();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next(login)).setup().get();
        WebView page = signUp.findViewById(R.id.webViewsingup);
        // Robolectric's WebView loads nothing, so the test calls the page's client callbacks
        // itself.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // a redirect starts the load twice before it finishes once
        client.onPageStarted(page, "https://www.siteportal.example/portal/ui/signup.html", null);
        client.onPageStarted(page, "https://www.siteportal.example/portal/ui/signup2.html", null);
        client.onPageFinished(page, "https://www.siteportal.example/portal/ui/signup2.html");
        // Every progress dialog shown must be closed after two starts and one finish.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /**
     * Each call removes one started intent, so each is read once and the reads end in null.
     */
    private static Intent next(ActLoginActivity login) {
        return shadowOf(login).getNextStartedActivity();
    }
}
