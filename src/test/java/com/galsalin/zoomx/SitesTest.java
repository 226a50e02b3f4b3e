/*
 * Drives the sites list screen with Robolectric against the stub server inherited from
 * ZoomxTestBase, covering the list and a tap into a site's pick-ups, offline handling, session
 * expiry and log-out. Network state is switched by setting the shadow ConnectivityManager's active
 * network to null and back to the value saved before. Request counts per path, read from
 * server.requests(), check how often the app logs in or fetches sites. The driver account used has
 * two sites, so a loaded list is one with two rows.
 */
package com.galsalin.zoomx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galsalin.zoomx.Activity.ActLoginActivity;
import com.galsalin.zoomx.Activity.ActPickUpActivity;
import com.galsalin.zoomx.Activity.ActSitesActivity;
import com.galsalin.zoomx.Utilities.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubs.zoomx.ZoomxServer;

public class SitesTest extends ZoomxTestBase {
    private RecyclerView showSites(Intent intent) throws Exception {
        final ActSitesActivity sites = Robolectric.buildActivity(ActSitesActivity.class, intent).setup().get();
        final RecyclerView list = sites.findViewById(R.id.rv_sites);
        // The list is ready once it has an adapter and both of the driver's sites are laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return list;
    }

    @Test
    public void listsTheSitesAndATapOpensThatSitesPickUps() throws Exception {
        RecyclerView list = showSites(logInThrough("driver@school.example", "secret2"));
        assertEquals("Oak Middle School",
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_schoolName)).getText().toString());

        list.getChildAt(1).performClick();
        Intent pickUps = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ActPickUpActivity.class.getName(), pickUps.getComponent().getClassName());
        // The second site's keys travel to the pick-up screen as the id_key and int_key extras.
        assertEquals("1002", pickUps.getStringExtra("id_key"));
        assertEquals("12", pickUps.getStringExtra("int_key"));

        ActPickUpActivity screen = Robolectric.buildActivity(ActPickUpActivity.class, pickUps).setup().get();
        final RecyclerView rows = screen.findViewById(R.id.rv_pickup);
        // The pick-up screen for the second site is expected to show exactly one pick-up.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        assertEquals("Dan Diaz", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_PickUpPoint)).getText().toString());
    }

    @Test
    public void aRowTappedOfflineOffersRetryThatReloadsTheListOnce() throws Exception {
        final RecyclerView list = showSites(logInThrough("driver@school.example", "secret2"));
        goOffline();
        list.getChildAt(0).performClick();
        AlertDialog offline = waitForDialog("Unable to connect");

        goOnline();
        // Requests are counted before Retry, so the wait below needs at least one new request and
        // the dialog closed.
        int requests = server.requests().size();
        click(offline, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.requests().size() > requests && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        // Retry only reloads the list: the tapped site's pick-ups must not be started.
        assertEquals(null, shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionLogsInAgainAndShowsTheList() throws Exception {
        Intent intent = logInThrough("driver@school.example", "secret2");
        // The stub server drops its sessions, so the sites request has to log in again before the
        // list can load.
        server.expireSessions();
        showSites(intent);
        int logins = 0;
        for (String[] request : server.requests()) {
            logins += request[0].equals("/portal/app/login/") ? 1 : 0;
        }
        assertEquals(1, logins);
    }

    @Test
    public void offlineShowsRetryAndPullToRefreshThenLogOut() throws Exception {
        ActSitesActivity sites = startOffline();
        AlertDialog offline = waitForDialog("Unable to connect");
        // The pull-to-refresh layout stays visible while offline, so the list can be refreshed
        // later.
        assertEquals(View.VISIBLE, sites.findViewById(R.id.refrshlister).getVisibility());

        goOnline();
        click(offline, AlertDialog.BUTTON_POSITIVE);
        final RecyclerView list = sites.findViewById(R.id.rv_sites);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        logOutReturnsToLogin(sites);
    }

    @Test
    public void logOutAfterAPullToRefresh() throws Exception {
        final ActSitesActivity sites = startOffline();
        // The negative button closes the offline dialog without a retry, leaving pull-to-refresh
        // as the only way to load.
        click(waitForDialog("Unable to connect"), AlertDialog.BUTTON_NEGATIVE);

        goOnline();
        // Robolectric runs the pull's spinner animation but never calls the view's onAnimationEnd,
        // through which the layout calls its listener; the listener is called here
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The field is private, so access has to be opened before it can be read.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(sites.findViewById(R.id.refrshlister))).onRefresh();
        waitFor(() -> sites.<RecyclerView>findViewById(R.id.rv_sites).getChildCount() == 2);
        logOutReturnsToLogin(sites);
    }

    @Test
    public void sitesFailingWhileLoginSucceedsLogsInOnce() throws Exception {
        Intent intent = logInThrough("driver@school.example", "secret2");
        server.route("/portal/app/sites/", body -> {
            throw new ZoomxServer.HttpError(500, "down");
        });
        Robolectric.buildActivity(ActSitesActivity.class, intent).setup();
        // At least two sites requests must fail before the wait ends.
        waitFor(() -> requests("/portal/app/sites/") >= 2);
        // Ten rounds of sleeping and running the main looper give any further login attempts time
        // to happen before the count is checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Repeated site failures must not lead to more than one login request.
        assertEquals(1, requests("/portal/app/login/"));
    }

    @Test
    public void aSiteWithoutCoordinatesIsListedAndOpensWithNone() throws Exception {
        ZoomxServer.Route sites = body -> new JSONObject(("{'result':'success','timestamp':'2026-01-05 08:00:00',"
                + "'data':{'sites':[{'name':'Maple Elementary','here':'100','latitude':'','longitude':'',"
                + "'description':'Front gate','approaching':'1000','id_key':'1001','int_key':'11'},"
                + "{'name':'Oak Middle School','here':'100','latitude':'40.7306','longitude':'-73.9866',"
                + "'description':'Bus loop','approaching':'1000','id_key':'1002','int_key':'12'}]}}").replace('\'', '"'));
        // Both site paths get the same answer, in which the first site has empty latitude and
        // longitude.
        server.route("/svc/app/sites/", sites);
        server.route("/portal/app/sites/", sites);
        RecyclerView list = showSites(logInThrough("driver@school.example", "secret2"));

        list.getChildAt(0).performClick();
        Intent pickUps = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals("1001", pickUps.getStringExtra("id_key"));
        // The default of 1 is only returned when the extra is missing, so 0 shows the latitude was
        // sent and was zero.
        assertEquals(0f, pickUps.getFloatExtra("latitude", 1f), 0f);
    }

    private int requests(String path) {
        int count = 0;
        for (String[] request : server.requests()) {
            count += request[0].equals(path) ? 1 : 0;
        }
        return count;
    }

    /**
     * The network in use before goOffline, put back by goOnline; it is null until goOffline has
     * run once.
     */
    private NetworkInfo online;

    /** Logs the two-site driver in and opens the sites screen with no network. */
    private ActSitesActivity startOffline() throws Exception {
        Intent intent = logInThrough("driver@school.example", "secret2");
        goOffline();
        return Robolectric.buildActivity(ActSitesActivity.class, intent).setup().get();
    }

    private void goOffline() {
        online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    private void goOnline() {
        shadowOf(connectivity()).setActiveNetworkInfo(online);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void logOutReturnsToLogin(ActSitesActivity sites) {
        sites.findViewById(R.id.tv_more).performClick();
        // Log-out must clear the stored session before the login screen is started.
        assertFalse(new SessionManager(sites).isLoggedIn());
        Intent login = shadowOf(sites).getNextStartedActivity();
        assertEquals(ActLoginActivity.class.getName(), login.getComponent().getClassName());
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both the new-task and clear-task flags must be set, so the login screen starts a fresh
        // task.
        assertEquals(clearTask, login.getFlags() & clearTask);
    }
}
