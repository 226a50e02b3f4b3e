/*
 * Robolectric tests of the pick-up list that the one-site login opens: rows as the server lists
 * them, claiming and releasing a row by tap, the refusal for a row not ready, resetting a
 * completed pick-up, the swipe-revealed edit button, switching GPS on and off, and completing
 * claimed pick-ups by a location near the site. The helpers treat a closed latest dialog plus a
 * new adapter as the sign that an answer arrived and the list was rebuilt. Sent requests are read
 * back through server.requests() as path and body pairs.
 */
package com.galsalin.zoomx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.galsalin.zoomx.Activity.ActEditScheduleActivity;
import com.galsalin.zoomx.Activity.ActPickUpActivity;
import com.galsalin.zoomx.Adapter.AdpPickUpAdapter;
import com.galsalin.zoomx.Utilities.Locationservice;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PickUpTest extends ZoomxTestBase {
    /**
     * Transaction bodies wrap their record in a "transactions" array; sent() returns the first
     * element for this path.
     */
    private static final String TRANSACTION = "/app/retriever/transaction";
    /**
     * Today's date in the default time zone, formatted once in the form the edit screen's date
     * extra must have.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** Logs the parent (one site) in and opens the pick-up screen the login starts. */
    private ActPickUpActivity openPickUps() throws Exception {
        Intent intent = logInThrough("parent@school.example", "secret1");
        assertEquals(ActPickUpActivity.class.getName(), intent.getComponent().getClassName());
        ActPickUpActivity pickUps = Robolectric.buildActivity(ActPickUpActivity.class, intent).setup().get();
        // A null old adapter lets the first adapter count.
        waitForRows(pickUps, null);
        return pickUps;
    }

    /** Waits until a new adapter than the given one shows its two rows. */
    private static void waitForRows(ActPickUpActivity pickUps, final RecyclerView.Adapter old) throws Exception {
        final RecyclerView list = pickUps.findViewById(R.id.rv_pickup);
        // A different adapter shows the list was rebuilt from a new answer; two children and a
        // closed latest dialog show it is laid out and loading is over.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != old && list.getChildCount() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static View row(ActPickUpActivity pickUps, int position) {
        // Child index equals list position only while every row is laid out, as with these two
        // rows.
        return ((RecyclerView) pickUps.findViewById(R.id.rv_pickup)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a row and waits for the list the answer reloads. */
    private static void tapAndReload(ActPickUpActivity pickUps, int position) throws Exception {
        // Taken before the tap, so the wait passes only on the list rebuilt after it.
        RecyclerView.Adapter old = ((RecyclerView) pickUps.findViewById(R.id.rv_pickup)).getAdapter();
        tap(row(pickUps, position));
        waitForRows(pickUps, old);
    }

    /** Taps a row and waits for the answer to the request it sends. */
    private static void tap(View row) throws Exception {
        ((SwipeLayout) row.findViewById(R.id.swipe)).getSurfaceView().performClick();
        // A closed latest dialog is taken as the answer having arrived.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Drags a row's surface sideways by dx pixels, as a finger does. */
    private static void slide(View view, float dx) {
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Four moves of a quarter of dx each, e.g. dx = -200 puts them at x-50, x-100, x-150 and
        // x-200, then the release lands at x-200.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, step, MotionEvent.ACTION_MOVE, x + dx * step / 4, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    private List<JSONObject> sent(String path) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (String[] request : server.requests()) {
            if (request[0].equals(path)) {
                JSONObject body = new JSONObject(request[1]);
                // Only the first transaction of each request is kept; bodies stay in the order
                // server.requests() lists them.
                bodies.add(path.equals(TRANSACTION) ? body.getJSONArray("transactions").getJSONObject(0) : body);
            }
        }
        return bodies;
    }

    @Test
    public void listsTheSitesPickUpsAsSent() throws Exception {
        ActPickUpActivity pickUps = openPickUps();
        assertEquals("Maple Elementary", ((TextView) pickUps.findViewById(R.id.tv_schoolName)).getText().toString());

        View amy = row(pickUps, 0);
        assertEquals("Amy Adams", text(amy, R.id.tv_PickUpPoint));
        assertEquals("Room 4", text(amy, R.id.tv_className));
        assertEquals("Carpool: Miller carpool", text(amy, R.id.tv_studentName));
        assertEquals("Comments: Wait at the front gate", text(amy, R.id.tv_comment));
        // A ready row shows the ready image and an unchecked box.
        assertEquals(R.drawable.ready, image(amy, R.id.iv_pickUpBlue));
        assertEquals(R.mipmap.uncheckbox, image(amy, R.id.iv_pickUpCheck));

        View ben = row(pickUps, 1);
        assertEquals("Ben Brown", text(ben, R.id.tv_PickUpPoint));
        // Missing carpool and comment show as "n/a" after their labels.
        assertEquals("Carpool: n/a", text(ben, R.id.tv_studentName));
        assertEquals("Comments: n/a", text(ben, R.id.tv_comment));
        assertEquals(R.mipmap.not_ready, image(ben, R.id.iv_pickUpBlue));
    }

    @Test
    public void tappingAReadyRowClaimsItAndTappingItAgainReleasesIt() throws Exception {
        ActPickUpActivity pickUps = openPickUps();
        // Claiming sends picking_up "1" with the contact's auth key, the row's target and the site
        // id, and the rebuilt row shows the box checked and who is picking up.
        tapAndReload(pickUps, 0);
        JSONObject claim = sent(TRANSACTION).get(0);
        assertEquals("1", claim.getString("picking_up"));
        assertEquals("501", claim.getString("auth_id"));
        assertEquals("3001", claim.getString("target_id"));
        assertEquals("1001", claim.getString("site_id"));
        assertEquals(R.mipmap.checkbox, image(row(pickUps, 0), R.id.iv_pickUpCheck));
        assertEquals("Pickingup by:Pat Parent", text(row(pickUps, 0), R.id.tv_pickupBy));

        tapAndReload(pickUps, 0);
        // The second transaction releases the claim with picking_up "0".
        assertEquals("0", sent(TRANSACTION).get(1).getString("picking_up"));
        assertEquals(R.mipmap.uncheckbox, image(row(pickUps, 0), R.id.iv_pickUpCheck));
    }

    @Test
    public void tappingANotReadyRowExplainsAndSendsNothing() throws Exception {
        ActPickUpActivity pickUps = openPickUps();
        ((SwipeLayout) row(pickUps, 1).findViewById(R.id.swipe)).getSurfaceView().performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message doubles as the failure text when the phrase is missing.
        assertTrue(message, message.contains("must make your intended Pickup"));
        assertTrue(sent(TRANSACTION).isEmpty());
    }

    @Test
    public void resettingACompletedRowAsksThenFreesIt() throws Exception {
        ActPickUpActivity pickUps = openPickUps();
        tapAndReload(pickUps, 0);
        AdpPickUpAdapter adapter = (AdpPickUpAdapter) ((RecyclerView) pickUps.findViewById(R.id.rv_pickup)).getAdapter();
        // The field is set on the activity directly instead of through the GPS button.
        pickUps.checkgpsstatus = true;
        adapter.transactionzero(pickUps.getIntent().getStringExtra("session"), "501", "3001", "1001");
        waitForRows(pickUps, adapter);
        View amy = row(pickUps, 0);
        // A completed pick-up shows the round yellow image and the "Picked up By" text.
        assertEquals(R.drawable.roundyellow, image(amy, R.id.iv_pickUpCheck));
        assertEquals("Picked up By: Pat Parent", text(amy, R.id.tv_pickupBy));

        RecyclerView.Adapter old = ((RecyclerView) pickUps.findViewById(R.id.rv_pickup)).getAdapter();
        amy.findViewById(R.id.ll_reset).performClick();
        // Still two transactions: the reset button only opens a confirmation dialog, and nothing
        // is sent before that dialog's own reset button is pressed.
        assertEquals(2, sent(TRANSACTION).size());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_reset).performClick();
        waitForRows(pickUps, old);

        JSONObject reset = sent(TRANSACTION).get(2);
        // The reset clears both picked_up and picking_up for the row's target.
        assertEquals("0", reset.getString("picked_up"));
        assertEquals("0", reset.getString("picking_up"));
        assertEquals("3001", reset.getString("target_id"));
        assertEquals("501", reset.getString("auth_id"));
        assertEquals(R.mipmap.uncheckbox, image(row(pickUps, 0), R.id.iv_pickUpCheck));
    }

    @Test
    public void theEditButtonOpensTheEditScreenWithTheRowsExtras() throws Exception {
        ActPickUpActivity pickUps = openPickUps();
        SwipeLayout swipe = row(pickUps, 0).findViewById(R.id.swipe);
        View edit = swipe.findViewById(R.id.buttonedit);
        // Twice the edit button's width is more than the hidden buttons need, so the surface opens
        // as far as it goes.
        slide(swipe, -2 * edit.getWidth());
        // Open as far as it goes means shifted left by exactly the hidden wrapper's width,
        // compared with no tolerance.
        assertEquals(-swipe.findViewById(R.id.bottom_wrapper).getWidth(), swipe.getSurfaceView().getTranslationX(), 0);
        edit.performClick();
        Intent editing = shadowOf(pickUps).getNextStartedActivity();
        assertEquals(ActEditScheduleActivity.class.getName(), editing.getComponent().getClassName());
        // The flag travels as the string "false", not a boolean extra.
        assertEquals("false", editing.getStringExtra("isNewSchedule"));
        assertEquals(TODAY, editing.getStringExtra("date_key"));
        assertEquals("3001", editing.getStringExtra("target_id"));
        assertEquals("1001", editing.getStringExtra("store_id"));
        assertEquals("Miller carpool", editing.getStringExtra("fragment_carpool"));
        // The row's whole schedule record travels as JSON text in this extra.
        assertEquals("7001", new JSONObject(editing.getStringExtra("jasonobject")).getString("sched_ident"));
    }

    @Test
    public void gpsStartAndStopTellTheServerAndRunTheLocationService() throws Exception {
        ActPickUpActivity pickUps = openPickUps();
        pickUps.findViewById(R.id.button).performClick();
        // Waits for the activity's isgps flag and the answered request before reading what was
        // sent.
        waitFor(() -> pickUps.isgps && !ShadowDialog.getLatestDialog().isShowing());
        // Starting GPS posts gps 1 to this path; stopping it posts gps 0 below.
        assertEquals(1, sent("/service/app/retriever/gps").get(0).getInt("gps"));
        Intent service = shadowOf(pickUps).getNextStartedService();
        assertEquals(Locationservice.class.getName(), service.getComponent().getClassName());
        // No Play services app exists here: the location client's connection fails.
        Robolectric.buildService(Locationservice.class, service).create().startCommand(0, 1);
        // The failed connection shows only as a log line under this tag, which the test polls for.
        waitFor(() -> ShadowLog.getLogsForTag("LocationUpdateService").stream()
                .anyMatch(log -> log.msg.startsWith("Connection failed")));

        pickUps.findViewById(R.id.cancel).performClick();
        waitFor(() -> !pickUps.isgps && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, sent("/service/app/retriever/gps").get(1).getInt("gps"));
        assertEquals(Locationservice.class.getName(),
                shadowOf(pickUps).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withGpsOnALocationAtTheSiteCompletesTheUsersClaimedPickUps() throws Exception {
        ActPickUpActivity pickUps = openPickUps();
        tapAndReload(pickUps, 0);
        RecyclerView.Adapter old = ((RecyclerView) pickUps.findViewById(R.id.rv_pickup)).getAdapter();
        pickUps.findViewById(R.id.button).performClick();
        // Starting GPS also rebuilds the list, so the wait needs a new adapter.
        waitForRows(pickUps, old);
        // get() returns the running service, so the test can hand it locations directly.
        Locationservice service = Robolectric.buildService(Locationservice.class, shadowOf(pickUps).getNextStartedService())
                .create().startCommand(0, 1).get();

        service.onLocationChanged(location(40.7578, -74.0060)); // 5 km north of the site: nothing sent
        // Taken after the far location, so only a rebuild caused by the near one passes the wait.
        old = ((RecyclerView) pickUps.findViewById(R.id.rv_pickup)).getAdapter();
        service.onLocationChanged(location(40.71307, -74.0060)); // 30 m from it
        waitForRows(pickUps, old);
        // The first transaction is the claim; the second marks the row picked up.
        JSONObject done = sent(TRANSACTION).get(1);
        assertEquals("1", done.getString("picked_up"));
        assertEquals("3001", done.getString("target_id"));
        assertEquals("1001", done.getString("site_id"));
        // Exactly two: the far location sent nothing and the near one sent one completion.
        assertEquals(2, sent(TRANSACTION).size());
        assertEquals("Picked up By: Pat Parent", text(row(pickUps, 0), R.id.tv_pickupBy));
    }

    private static Location location(double latitude, double longitude) {
        // Only latitude and longitude are set; accuracy, time and the rest keep Location's
        // defaults.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
