/*
 * Drives the schedule list screen and its schedule edit screen with Robolectric against the stub
 * server inherited from ZoomxTestBase, checking both what the screens show and the JSON bodies the
 * app posts. Each test logs in, reaches the schedule list through the pick-up screen, then taps
 * views, fills the picker overlays and either reads the listed rows back or finds the last request
 * body sent to a path in server.requests(). Screens are never started by the app here: the helpers
 * take the next started intent and build that activity themselves, so they must follow the order
 * in which the app starts screens. tap and rows run the main looper after acting, so posted work
 * has finished before views are read.
 */
package com.galsalin.zoomx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalin.zoomx.Activity.ActEditScheduleActivity;
import com.galsalin.zoomx.Activity.ActLoginActivity;
import com.galsalin.zoomx.Activity.ActPickUpActivity;
import com.galsalin.zoomx.Activity.ActSchedularActivity;
import com.galsalin.zoomx.Activity.ActSitesActivity;
import com.galsalin.zoomx.Adapter.AdpCarpoolAdapter;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.zoomx.ZoomxServer;

/**
 * The tall screen lets every row of a list be laid out at once; getChildCount and getChildAt only
 * see laid-out rows, so the row counts and indexes the tests rely on depend on this height.
 */
@Config(qualifiers = "h1000dp")
public class ScheduleTest extends ZoomxTestBase {
    /**
     * Expected row text in the form rows() builds; the second schedule has none of the optional
     * parts, and each missing part is expected to read n/a.
     */
    private static final String AMY = "Amy Adams|Room 4|Carpool: Miller carpool|Comments: Wait at the front gate";
    private static final String BEN = "Ben Brown|n/a|Carpool: n/a|Comments: n/a";

    /** Logs in to the one-site account and opens its schedule screen through the pick-up
     * screen's Schedule link. */
    private ActSchedularActivity openSchedule() throws Exception {
        // The intent returned by logging in opens the pick-up screen, whose Schedule link then
        // starts the schedule screen; other tests expect this account's site to have id_key 1001.
        ActPickUpActivity pickUps = Robolectric.buildActivity(ActPickUpActivity.class,
                logInThrough("parent@school.example", "secret1")).setup().get();
        pickUps.findViewById(R.id.tv_schedule).performClick();
        // The pick-up activity's shadow records the schedule intent instead of starting it, so the
        // screen is built from that intent by show().
        return show(shadowOf(pickUps).getNextStartedActivity());
    }

    private ActSchedularActivity show(Intent intent) throws Exception {
        final ActSchedularActivity screen = Robolectric.buildActivity(ActSchedularActivity.class, intent).setup().get();
        // Rows are only read once the list has an adapter, the point after which the listing is in
        // place.
        waitFor(() -> list(screen).getAdapter() != null);
        return screen;
    }

    private static RecyclerView list(ActSchedularActivity screen) {
        return screen.findViewById(R.id.rv_schedule);
    }

    /** Each listed schedule as "student|dismissals|carpools|comments". */
    private static List<String> rows(ActSchedularActivity screen) {
        idle();
        List<String> rows = new ArrayList<>();
        // Only laid-out children are visited, in screen order, so row indexes match what a user
        // sees from the top.
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            View row = list(screen).getChildAt(i);
            rows.add(text(row, R.id.t1) + "|" + text(row, R.id.t3) + "|" + text(row, R.id.t4) + "|" + text(row, R.id.t5));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Waits for the next screen the app starts. */
    private static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        // The lambda cannot assign a local variable, hence the one-element array.
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen and a later call waits for the next.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static ActEditScheduleActivity edit(Intent intent) {
        // Fails early with the expected and actual class names when the app opened some other
        // screen.
        assertEquals(ActEditScheduleActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActEditScheduleActivity.class, intent).setup().get();
    }

    /** Opens the row's schedule in the edit screen. */
    private static ActEditScheduleActivity editRow(ActSchedularActivity screen, int row) throws Exception {
        tap(list(screen).getChildAt(row));
        return edit(started());
    }

    /** Taps a picker's Add. */
    private static void add(ActEditScheduleActivity edit) {
        // The lookup is scoped to the picker overlay so it finds that overlay's Add button.
        tap(edit.findViewById(R.id.otherlayout).findViewById(R.id.tv_add));
    }

    /** Taps a picker's Cancel. */
    private static void cancel(ActEditScheduleActivity edit) {
        tap(edit.findViewById(R.id.otherlayout).findViewById(R.id.tv_cancel));
    }

    /** Saves or deletes, then shows the schedule screen the edit screen goes back to. */
    private ActSchedularActivity back(View button) throws Exception {
        tap(button);
        Intent next = started();
        // The save and delete paths are expected to start a fresh schedule screen rather than
        // return to the earlier one, which is why a new activity is built from the intent.
        assertEquals(ActSchedularActivity.class.getName(), next.getComponent().getClassName());
        return show(next);
    }

    private JSONObject lastSchedule(String path) throws Exception {
        String body = null;
        // Each recorded request is a path and a body; walking all of them leaves the body of the
        // latest request sent to the path, or null if none matched.
        for (String[] request : server.requests()) {
            body = request[0].equals(path) ? request[1] : body;
        }
        // Only the first entry of the posted schedules array is checked, since each save in these
        // tests sends one schedule.
        return new JSONObject(body).getJSONArray("schedules").getJSONObject(0);
    }

    private static int date(Calendar day) {
        // The day as a number of the form year×10000 + month×100 + day, which is how start and end
        // are compared with the posted dates; dividing by 100 drops the day.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
    }

    private static int dowBit(Calendar day) {
        // Maps Calendar's DAY_OF_WEEK to a bit with Monday first: Monday (2) gives (2+5)%7 = 0, so
        // bit 1; Wednesday (4) gives 2, so bit 4; Sunday (1) gives 6, so bit 64.
        return 1 << ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    @Test
    public void listsTodaysSchedulesAndTurnsTheMonth() throws Exception {
        ActSchedularActivity screen = openSchedule();
        assertEquals(Arrays.asList(AMY, BEN), rows(screen));
        // The site name comes from the schedule screen's site, not from the row's own fields.
        assertEquals("Maple Elementary", text(list(screen).getChildAt(0), R.id.t2));

        SimpleDateFormat month = new SimpleDateFormat("MMM - yyyy");
        Calendar next = Calendar.getInstance();
        // Moving to the first of the month before adding one keeps the expected label on the next
        // month for any month length.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        TextView label = screen.findViewById(R.id.tv_month_year);
        tap(screen.findViewById(R.id.iv_next));
        assertEquals(month.format(next.getTime()), label.getText().toString());
        tap(screen.findViewById(R.id.iv_pre));
        // Going forward and back again must land on the current month's label.
        assertEquals(month.format(Calendar.getInstance().getTime()), label.getText().toString());
    }

    @Test
    public void linksOpenThePickUpsTheSitesAndTheLogin() throws Exception {
        ActSchedularActivity screen = openSchedule();
        tap(screen.findViewById(R.id.tv_sites));
        assertEquals(ActSitesActivity.class.getName(), started().getComponent().getClassName());
        tap(screen.findViewById(R.id.tv_pickup));
        Intent pickUps = started();
        assertEquals(ActPickUpActivity.class.getName(), pickUps.getComponent().getClassName());
        // The pick-up screen is reopened for the same site the schedule screen was opened for.
        assertEquals("1001", pickUps.getStringExtra("id_key"));
        tap(screen.findViewById(R.id.tv_more));
        Intent login = started();
        assertEquals(ActLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is started on a cleared task, so Back there does not return to this screen.
        int clear = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking with the two flags checks only that both are set; other flags may be present.
        assertEquals(clear, login.getFlags() & clear);
    }

    @Test
    public void aNewScheduleIsSavedAndListedOnItsDaysOnly() throws Exception {
        ActSchedularActivity screen = openSchedule();
        tap(screen.findViewById(R.id.newschedulebutton));
        final ActEditScheduleActivity edit = edit(started());

        // Each picker below opens as an overlay; its list fills after a server reply, so the tests
        // wait for the expected row count before ticking anything.
        tap(edit.findViewById(R.id.rl_pickUpPoint));
        final ListView students = edit.findViewById(R.id.lv_student);
        waitFor(() -> students.getChildCount() == 3);
        // The third student in the list, the one whose keys (33 and 3003) appear in the posted
        // targets below.
        tap(students.getChildAt(2).findViewById(R.id.rb_student_check));
        add(edit);

        tap(edit.findViewById(R.id.rl_className));
        final ListView dismissals = edit.findViewById(R.id.lv_dismisal);
        waitFor(() -> dismissals.getChildCount() == 2);
        tap(dismissals.getChildAt(0).findViewById(R.id.cb_dismiss_check));
        add(edit);

        tap(edit.findViewById(R.id.rl_carpoolisting));
        final RecyclerView carpools = edit.findViewById(R.id.rv_carpool);
        waitFor(() -> carpools.getChildCount() == 2);
        // Typing mill filters the carpools down to the one matching row. The filter is cleared
        // again before Add, and the posted carpools below show that the tick survives the cleared
        // filter.
        type(edit, R.id.edt_searchbar, "mill");
        idle();
        assertEquals(1, carpools.getChildCount());
        tap(carpools.getChildAt(0).findViewById(R.id.car_check));
        type(edit, R.id.edt_searchbar, "");
        idle();
        add(edit);

        tap(edit.findViewById(R.id.rl_comments));
        type(edit, R.id.edt_comments, "Call at the gate");
        add(edit);

        Calendar today = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tap(edit.findViewById(R.id.tv_endDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end date is set through the dialog's own picker and confirmed with its positive
        // button, as a user would.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(Dialog.BUTTON_POSITIVE));

        final ActSchedularActivity saved = back(edit.findViewById(R.id.add_data));
        JSONObject sent = lastSchedule("/app/schedules/add");
        assertEquals("[{\"int_key\":\"33\",\"id_key\":\"3003\"}]", sent.getJSONArray("targets").toString());
        assertEquals("[{\"int_key\":\"51\",\"id_key\":\"5001\"}]", sent.getJSONArray("carpools").toString());
        // Start is today and end is tomorrow, and dow holds the bits of both days ORed together,
        // for example a Friday and a Saturday give 16|32 = 48.
        assertEquals("{\"start\":" + date(today) + ",\"end\":" + date(tomorrow) + ",\"dow\":"
                + (dowBit(today) | dowBit(tomorrow)) + "}", sent.getJSONObject("dates").toString());
        assertEquals(Arrays.asList(AMY, BEN, "Cara Cole|Room 4|Carpool: Miller carpool|Comments: Call at the gate"),
                rows(saved));

        // A day in another week of the month (weeks are rows under the day names, from Monday).
        CompactCalendarView calendar = saved.findViewById(R.id.compactcalendar_view);
        float x = calendar.getWidth() * 6.5f / 7;
        float y = calendar.getHeightPerDay() * (today.get(Calendar.DAY_OF_MONTH) <= 14 ? 5.5f : 2.5f);
        long time = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A tapped day is expected to replace the list's adapter, so waiting for a different
        // adapter instance marks the new day's rows as loaded.
        final RecyclerView.Adapter<?> before = list(saved).getAdapter();
        waitFor(() -> list(saved).getAdapter() != before);
        // The new schedule runs only today and tomorrow, so only the two existing ones are listed
        // for the other day.
        assertEquals(Arrays.asList(AMY, BEN), rows(saved));

        final RecyclerView.Adapter<?> other = list(saved).getAdapter();
        tap(saved.findViewById(R.id.todaylist));
        waitFor(() -> list(saved).getAdapter() != other);
        // The today button goes back to today's list, where the new schedule is listed again.
        assertEquals(3, rows(saved).size());
    }

    @Test
    public void aTappedDayInTheNextYearAsksForThatYear() throws Exception {
        final ActSchedularActivity screen = openSchedule();
        // Twelve taps on next reach the same month one year ahead.
        for (int i = 0; i < 12; i++) {
            tap(screen.findViewById(R.id.iv_next));
        }
        CompactCalendarView calendar = screen.findViewById(R.id.compactcalendar_view);
        // Centre of the fourth column in the second week row, a day inside that month.
        float x = calendar.getWidth() * 3.5f / 7, y = calendar.getHeightPerDay() * 2.5f;
        long time = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        final RecyclerView.Adapter<?> before = list(screen).getAdapter();
        waitFor(() -> list(screen).getAdapter() != before);
        String body = null;
        for (String[] request : server.requests()) {
            body = request[0].equals("/service/app/retriever/schedules") ? request[1] : body;
        }
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        // Only year and month are compared: dividing both numbers by 100 drops the day, since the
        // exact tapped day depends on how that month falls in the grid.
        assertEquals(date(nextYear) / 100, new JSONObject(body).getInt("schedule_date") / 100);
    }

    @Test
    public void cancelInAPickerLeavesTheSelection() throws Exception {
        // Each picker gets a changed tick followed by Cancel, and the carpool picker is then
        // reopened and closed with Add and no change; the saved list must show the second schedule
        // unchanged.
        ActEditScheduleActivity edit = editRow(openSchedule(), 1);
        tap(edit.findViewById(R.id.rl_pickUpPoint));
        final ListView students = edit.findViewById(R.id.lv_student);
        waitFor(() -> students.getChildCount() == 3);
        tap(students.getChildAt(2).findViewById(R.id.rb_student_check));
        cancel(edit);
        tap(edit.findViewById(R.id.rl_className));
        final ListView dismissals = edit.findViewById(R.id.lv_dismisal);
        waitFor(() -> dismissals.getChildCount() == 2);
        tap(dismissals.getChildAt(0).findViewById(R.id.cb_dismiss_check));
        cancel(edit);
        tap(edit.findViewById(R.id.rl_carpoolisting));
        final RecyclerView carpools = edit.findViewById(R.id.rv_carpool);
        waitFor(() -> carpools.getChildCount() == 2);
        tap(carpools.getChildAt(0).findViewById(R.id.car_check));
        cancel(edit);
        tap(edit.findViewById(R.id.rl_carpoolisting));
        add(edit);
        assertEquals(Arrays.asList(AMY, BEN), rows(back(edit.findViewById(R.id.add_data))));
    }

    @Test
    public void aLetterInTheCarpoolBarBringsItsFirstCarpoolToTheTop() throws Exception {
        final JSONArray carpools = new JSONArray();
        // Names go from Z down to A with the oo name before the ee one, so the input is out of
        // order. Each carpool's keys are its name with a 6 or 7 in front, unique for all 52.
        for (char c = 'Z'; c >= 'A'; c--) {
            for (String name : new String[]{c + "oo carpool", c + "ee carpool"}) {
                carpools.put(new JSONObject().put("name", name).put("int_key", "6" + name).put("id_key", "7" + name)
                        .put("store_id", "1001"));
            }
        }
        server.route("/app/arrangements", body -> new JSONObject().put("result", "success").put("message", "")
                .put("data", new JSONObject().put("arrangements", carpools)));
        tap(openSchedule().findViewById(R.id.newschedulebutton));
        ActEditScheduleActivity edit = edit(started());
        tap(edit.findViewById(R.id.rl_carpoolisting));
        final RecyclerView list = edit.findViewById(R.id.rv_carpool);
        waitFor(() -> list.getChildCount() > 0);
        RecyclerView bar = edit.findViewById(com.viethoa.R.id.alphabet);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Taps the bar entry whose text is the lowercase letter m.
            if (((TextView) bar.getChildAt(i)).getText().toString().equals("m")) {
                tap(bar.getChildAt(i));
            }
        }
        // With Moo sent before Mee, Mee carpool at the top means the picker reordered the names
        // and the letter scrolled to the first M carpool.
        assertEquals("Mee carpool", text(list.getChildAt(0), R.id.carpool));
        int top = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("m", ((AdpCarpoolAdapter) list.getAdapter()).getTextToShowInBubble(top));
    }

    @Test
    public void aRepeatingScheduleIsSavedWithItsWeekDays() throws Exception {
        ActEditScheduleActivity edit = editRow(openSchedule(), 1);
        // The repeating schedule option has to be switched on before the day toggles are tapped.
        tap(edit.findViewById(R.id.repeating_schedule));
        tap(edit.findViewById(R.id.mo));
        tap(edit.findViewById(R.id.we));
        assertEquals("Mon,Wed", ((TextView) edit.findViewById(R.id.tv_dayofweeeks)).getText().toString());
        back(edit.findViewById(R.id.add_data));
        // end is an empty string when no end date was picked; dow 5 is 1|4 under dowBit's mapping,
        // matching the Mon,Wed text.
        assertEquals("{\"start\":" + date(Calendar.getInstance()) + ",\"end\":\"\",\"dow\":5}",
                lastSchedule("/app/schedules/update").getJSONObject("dates").toString());
    }

    @Test
    public void aNewScheduleWithoutAStudentIsRefused() throws Exception {
        tap(openSchedule().findViewById(R.id.newschedulebutton));
        // Save is tapped before any student is picked, and the screen is expected to answer with
        // the Oops!!! dialog.
        tap(edit(started()).findViewById(R.id.add_data));
        waitForDialog("Oops!!!");
    }

    @Test
    public void anEditedCommentIsUpdated() throws Exception {
        ActEditScheduleActivity edit = editRow(openSchedule(), 0);
        tap(edit.findViewById(R.id.rl_comments));
        type(edit, R.id.edt_comments, "Use the side door");
        add(edit);
        ActSchedularActivity screen = back(edit.findViewById(R.id.add_data));
        // Editing the first row sends an update that names that schedule's ident 7001.
        assertEquals("7001", lastSchedule("/app/schedules/update").getString("sched_ident"));
        assertEquals(Arrays.asList(AMY.replace("Wait at the front gate", "Use the side door"), BEN), rows(screen));
    }

    @Test
    public void deletingTheEntireScheduleTakesItOffTheList() throws Exception {
        ActEditScheduleActivity edit = editRow(openSchedule(), 1);
        tap(edit.findViewById(R.id.deletshcedularbutton));
        // Delete opens a dialog; its delete-entire button is what returns to the schedule screen.
        ActSchedularActivity screen = back(ShadowDialog.getLatestDialog().findViewById(R.id.deleteentire));
        assertEquals(Arrays.asList(AMY), rows(screen));
    }

    @Test
    public void deletingARepeatingInstanceWithoutAnEndDateAsksForOne() throws Exception {
        ActEditScheduleActivity edit = editRow(openSchedule(), 0);
        tap(edit.findViewById(R.id.repeating_schedule));
        tap(edit.findViewById(R.id.checkBox2));
        tap(edit.findViewById(R.id.deletshcedularbutton));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.deleteinstance));
        // The delete-instance choice on a repeating schedule with no end date is expected to stop
        // with this toast rather than start another screen.
        assertEquals("Please Select End Date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickerClosedWithBackLeavesSaveAndCancelWorking() throws Exception {
        ActEditScheduleActivity edit = editRow(openSchedule(), 0);
        tap(edit.findViewById(R.id.rl_comments));
        // While a picker overlay is open, Save is not clickable.
        assertFalse(edit.findViewById(R.id.add_data).isClickable());
        // Back has to close the overlay and make Save and the other button clickable again.
        edit.onBackPressed();
        idle();
        assertEquals(View.GONE, edit.findViewById(R.id.otherlayout).getVisibility());
        assertTrue(edit.findViewById(R.id.add_data).isClickable());
        assertTrue(edit.findViewById(R.id.tex).isClickable());
    }

    @Test
    public void aScheduleWithoutDismissalsOrCarpoolsShowsNA() throws Exception {
        final ActSchedularActivity screen = openSchedule();
        // The body of the app's latest request to this path is sent again to the stub server, so
        // the real answer for today can be fetched and altered.
        String path = "/service/app/retriever/schedules", body = null;
        for (String[] request : server.requests()) {
            body = request[0].equals(path) ? request[1] : body;
        }
        final JSONObject answer = new JSONObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(server.url() + path)).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString()).body());
        JSONObject amy = answer.getJSONObject("data").getJSONArray("schedules").getJSONObject(0);
        // The first schedule loses its dismissals and carpools, so its row must show n/a for both.
        amy.remove("dismissals");
        amy.remove("carpools");
        // Later requests to the path get the altered answer; the today button reloads the list
        // with it.
        server.route(path, request -> answer);
        final RecyclerView.Adapter<?> before = list(screen).getAdapter();
        tap(screen.findViewById(R.id.todaylist));
        waitFor(() -> list(screen).getAdapter() != before);
        assertEquals(Arrays.asList(AMY.replace("Room 4|Carpool: Miller carpool", "n/a|Carpool: n/a"), BEN),
                rows(screen));
    }

    @Test
    public void theEditScreensSaveCheckStopsWhenTheScreenIsGone() throws Exception {
        tap(list(openSchedule()).getChildAt(0));
        ActivityController<ActEditScheduleActivity> controller =
                Robolectric.buildActivity(ActEditScheduleActivity.class, started()).setup();
        View save = controller.get().findViewById(R.id.add_data);
        // Three seconds of looper time pass with the edit screen open; Save is expected to be
        // hidden by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, save.getVisibility());
        tap(controller.get().findViewById(R.id.tex));
        // After the screen is destroyed, Save is shown by hand and one more second of looper time
        // must leave it visible, so nothing left posted by the screen hides it again.
        controller.pause().stop().destroy();
        save.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, save.getVisibility());
    }

    @Test
    public void afterAFailedPickerLoadSearchAddAndCancelLeaveTheSelection() throws Exception {
        // The carpool path answers with HTTP 500, while the dismissal path answers normally but
        // reports failure, and each is expected to give a different dialog.
        server.route("/app/arrangements", body -> {
            throw new ZoomxServer.HttpError(500, "down");
        });
        server.route("/app/dismissals", body -> new JSONObject().put("result", "failure").put("message", "down"));
        ActEditScheduleActivity edit = editRow(openSchedule(), 0);
        tap(edit.findViewById(R.id.rl_carpoolisting));
        click(waitForDialog("Oops!!!"), Dialog.BUTTON_POSITIVE);
        // Searching, cancelling and adding on the pickers whose lists failed to load must leave
        // the first schedule unchanged on save.
        type(edit, R.id.edt_searchbar, "mill");
        cancel(edit);
        tap(edit.findViewById(R.id.rl_carpoolisting));
        click(waitForDialog("Oops!!!"), Dialog.BUTTON_POSITIVE);
        add(edit);
        tap(edit.findViewById(R.id.rl_className));
        click(waitForDialog("Failure"), Dialog.BUTTON_POSITIVE);
        add(edit);
        assertEquals(Arrays.asList(AMY, BEN), rows(back(edit.findViewById(R.id.add_data))));
    }

    @Test
    public void scrolledRowsOfALongPickerShowTheirOwnStudentOrDismissal() throws Exception {
        final JSONArray students = new JSONArray(), dismissals = new JSONArray();
        // The first student and dismissal are the ones the first schedule already has; sixty more
        // of each make the lists too long for the screen.
        students.put(new JSONObject().put("name", "Amy Adams").put("int_key", "31").put("id_key", "3001"));
        dismissals.put(new JSONObject().put("name", "Room 4").put("int_key", "41").put("id_key", "4001").put("store_id", "1001"));
        for (int i = 10; i < 70; i++) {
            students.put(new JSONObject().put("name", "Student " + i).put("int_key", "8" + i).put("id_key", "9" + i));
            dismissals.put(new JSONObject().put("name", "Room " + i).put("int_key", "6" + i).put("id_key", "7" + i)
                    .put("store_id", "1001"));
        }
        server.route("/service/app/targets", body -> new JSONObject().put("result", "success").put("message", "")
                .put("data", new JSONObject().put("targets", students)));
        server.route("/app/dismissals", body -> new JSONObject().put("result", "success").put("message", "")
                .put("data", new JSONObject().put("dismissals", dismissals)));
        ActEditScheduleActivity edit = editRow(openSchedule(), 0);
        tap(edit.findViewById(R.id.rl_pickUpPoint));
        ListView list = tickLast(edit, R.id.lv_student, students, R.id.tv_studentName, R.id.rb_student_check);
        // Scrolling back to the top re-uses row views, so the first student must not show the tick
        // set on the last one.
        scrollTo(list, 0);
        assertFalse(((CompoundButton) list.getChildAt(0).findViewById(R.id.rb_student_check)).isChecked());
        add(edit);
        // The student picker keeps one student, so the ticked last student replaces the one
        // before.
        assertEquals("Student 69", text(edit.findViewById(R.id.rl_pickUpPoint), R.id.tv_pickUpPoint));
        tap(edit.findViewById(R.id.rl_className));
        tickLast(edit, R.id.lv_dismisal, dismissals, R.id.tv_className, R.id.cb_dismiss_check);
        add(edit);
        // The dismissal picker adds to the existing choice, so Room 4 stays and Room 69 follows
        // it.
        assertEquals("Room 4,Room 69", text(edit.findViewById(R.id.rl_className), R.id.tv_className));
    }

    /** Scrolls a picker's list to its end, checks that each shown row has its own name and no
     * tick, and ticks the last row. */
    private static ListView tickLast(ActEditScheduleActivity edit, int id, JSONArray items, int name, int check)
            throws Exception {
        final ListView list = edit.findViewById(id);
        waitFor(() -> list.getChildCount() > 0);
        // Scrolls to the last item, so the last laid-out row is that item.
        scrollTo(list, items.length() - 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // getFirstVisiblePosition plus the child index gives each row's place in the data, so
            // a re-used view showing a stale name fails here.
            assertEquals(items.getJSONObject(list.getFirstVisiblePosition() + i).getString("name"), text(row, name));
            assertFalse(((CompoundButton) row.findViewById(check)).isChecked());
        }
        tap(list.getChildAt(list.getChildCount() - 1).findViewById(check));
        return list;
    }

    /** Scrolls a list half a screen at a time, as a finger does, until the position shows. */
    private static void scrollTo(final ListView list, final int position) throws Exception {
        waitFor(() -> {
            // The check runs again after each half-screen scroll, moving up when the position lies
            // above the first visible row and down otherwise.
            boolean up = position < list.getFirstVisiblePosition();
            if (!up && position <= list.getLastVisiblePosition()) {
                return true;
            }
            list.scrollListBy(up ? -list.getHeight() / 2 : list.getHeight() / 2);
            return false;
        });
    }
}
