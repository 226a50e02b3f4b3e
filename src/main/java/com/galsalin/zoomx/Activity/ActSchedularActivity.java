/*
 * Shows one site's schedules for a single day and lets the user move between days with a month
 * calendar. onCreate builds the screen, reads the site key from SessionManager and the session key
 * and site details from the intent, then calls Site() to load today. Tapping a calendar day stores
 * its year, month and day in fields and calls Calendercheck(). Both methods post the session key,
 * the site key and a yyyyMMdd integer to the schedules endpoint. They then refill list and
 * schedulelist, which hold one StoreDates and its source JSON per row, and hand both to a new
 * AdpSchedularAdapter.
 */
package com.galsalin.zoomx.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.galsalin.zoomx.Adapter.AdpSchedularAdapter;
import com.galsalin.zoomx.Adapter.AdpdismisalAdapter;
import com.galsalin.zoomx.DatabaseHandler;
import com.galsalin.zoomx.DatabseTaegetHandler;
import com.galsalin.zoomx.Models.StoreDates;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.Connection;
import com.galsalin.zoomx.Utilities.DividerItemDecoration;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most String fields are scratch slots that are refilled for every schedule parsed, so after a
 * load they hold the last schedule's values. Some of these, together with keyid and sessionid, are
 * later forwarded to other screens.
 */
public class ActSchedularActivity extends AppCompatActivity {
    AdpSchedularAdapter swipeRecyclerViewAdapter;
    /**
     * store_int of the last schedule parsed by Site() or Calendercheck(). It stays null until a
     * load returns at least one schedule, and it is sent as store_int when a new schedule is
     * started.
     */
    String int_key;
    StoreDates storedate;
    DatabaseHandler databaseHandler;
    /**
     * Session key read from the "session" intent extra. It is sent as session_key in every request
     * and copied into each StoreDates.
     */
    String sessionid;
    String is_ready;
    SessionManager sessionManager;
    private ArrayList<HashMap<String, String>> contactList;
    TextView buttonnewschedule;
    String is_pickingup;
    String is_pickedup;
    String retriving_auth_gps_on;
    TextView tvSite;
    TextView tvSchedule;
    TextView tvMore;
    TextView tvPickUp;
    private static final int PERMISSION_REQUEST_CODE = 1;
    String comment;
    HashMap<String, String> hashMap;
    TextView tvSchoolName;
    DatabseTaegetHandler db;
    /**
     * Value under "key" in SessionManager.key(). It is sent as site_id in the requests and
     * forwarded as store_id or id_key to the edit and pick-up screens.
     */
    String keyid;
    /**
     * Rows shown by rvSchedule. It stays index-aligned with schedulelist: both are cleared and
     * appended together, so position i in one belongs to position i in the other.
     */
    ArrayList<StoreDates> list;
    ProgressDialog loading;
    String ispickedUpbyname;
    String retrieved_auth_time;
    String retrieved_auth_name;
    TextView tvSchoolName2;
    GoogleApiClient googleApiClient;
    String Retriving_auth_id;
    String Retrived_auth_id;
    String target_int;
    String target_store;
    /**
     * Raw JSON object of each schedule, in the same order as list, handed to the adapter alongside
     * the StoreDates rows.
     */
    ArrayList<JSONObject> schedulelist = new ArrayList<>();
    String retrieving_auth_time;
    private static final String DEBUG = "Onconncected";
    int height;
    String siteid;
    int width;
    RecyclerView rvSchedule;
    String id_key;
    String order_ident;
    String schd_ident;
    String dismisal;
    String target_name;
    String timingdate;
    String daynames;
    /**
     * store_id of the last schedule parsed. It is saved to SessionManager after each successful
     * load.
     */
    String lastStoreId;
    String auth_id;
    String dissmisalidkey;
    String dissmislintkey;
    private int offSet = 0;
    RelativeLayout relativeoff;
    Location mLastLocation;
    String storeid;
    String   target_id;
    /**
     * Cleared by gpscancel() once the gps endpoint answers.
     */
    boolean isgps = false;
    String sitename;
    /**
     * Store name of the last parsed schedule. It starts as null, so the new-schedule and pick-up
     * screens receive a null sitename until a load returns at least one schedule.
     */
    String store_name = null;
    TextView nopickup;
    Connection connection;
    RecyclerView r;
    Button buttonstart;
    int date;
    Button roundcancel;

    private Handler handler;
    Handler customHandler;
    Handler h1;
    String name;
    private boolean started = false;
    boolean flas = false;
    boolean fr = false;
    private CompactCalendarView compactCalendarView;
    ArrayList<HashMap<String, String>> data;
    Context context;
    /**
     * Header label format: abbreviated month name, a dash and the four-digit year, in the device
     * locale.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    /**
     * Becomes true on the first month scroll and stays true, because the only other assignment
     * writes false where it is already false. The today button uses it to decide whether to
     * rewrite the header.
     */
    boolean monthScrolled = false;
    ImageView ivNextCalender;
    ImageView ivPreCalender;
    TextView tvMonthYear;
    TextView todaylist;
    CalendarView calendarView;
    /**
     * Destination coordinates come from the latitude and longitude extras and default to 0 when
     * absent. calculateDistance() measures from latitide/longitude to this point.
     */
    float destinationLatitide;
    float destinationLongitude;
    float latitide;
    float longitude;
    String provider;
    /**
     * Zero-based month (from Date.getMonth), day of month and year of the last tapped calendar
     * day. Calendercheck() turns them into schedule_date.
     */
    int months, days, years;
    float approching, here;
    Location location;
    AdpdismisalAdapter mybasedismisal;
    RelativeLayout relat;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };


    /**
     * The order of steps matters. The action bar view is inflated and its listeners set before
     * setCustomView. The SessionManager must exist before siteKey is read. Site() runs last, after
     * rvSchedule has its layout manager, so the first load can attach its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from Lollipop on; older versions keep the theme's
        // status bar colour.
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.GRAY);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        setContentView(R.layout.activity_schedule);
        ivPreCalender = findViewById(R.id.iv_pre);
        ivNextCalender = findViewById(R.id.iv_next);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);

        LayoutInflater inflator = getLayoutInflater();
        // This view is inflated here but attached to the action bar only at setCustomView below.
        // Until then its children, such as todaylist and newschedulebutton, can only be found
        // through actionBarView, not through the activity's findViewById.
        View actionBarView = inflator.inflate(R.layout.add_schedule, null);

        tvMonthYear = findViewById(R.id.tv_month_year);

        todaylist = actionBarView.findViewById(R.id.todaylist);

        // The today button jumps the calendar to the current month and reloads today's schedules.
        todaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                String date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH) + month + year);
                // Only the calendar's month changes here. The list is reloaded by Site() below,
                // which always asks for today whatever day was tapped last.
                compactCalendarView.setCurrentDate(new Date(System.currentTimeMillis()));
                // The header is rewritten only after some month scroll has happened; before the
                // first scroll it keeps the label set when the screen was built.
                if (monthScrolled) {
                    tvMonthYear.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));
                } else {
                    monthScrolled = false;
                }
                Site();
            }
        });


        TextView newschedulebutton = actionBarView.findViewById(R.id.newschedulebutton);
        newschedulebutton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     fr = true;
                                                     // The extras come from the last parsed schedule
                                                     // (int_key and store_name), the session extra and
                                                     // the SessionManager key. isNewSchedule is passed as
                                                     // the string "true", not as a boolean.
                                                     Intent intend = new Intent(getApplicationContext(), ActEditScheduleActivity.class);
                                                     intend.putExtra("store_int", int_key);
                                                     intend.putExtra("sessionkey", sessionid);
                                                     intend.putExtra("sitename", store_name);
                                                     intend.putExtra("store_id", keyid);
                                                     intend.putExtra("isNewSchedule", "true");
                                                     intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                     intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                     startActivity(intend);
                                                 }
                                             }
        );

        compactCalendarView = findViewById(R.id.compactcalendar_view);
        ivNextCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalendarView.showNextMonth();

            }
        });

        ivPreCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalendarView.showPreviousMonth();
            }
        });

        // The header starts on the month the calendar first shows; onMonthScroll rewrites it
        // afterwards.
        tvMonthYear.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // These are the deprecated Date accessors: the month is zero-based and the year
                // counts from 1900, hence the +1900. All three fields must be set before
                // Calendercheck(), which reads them.
                days = dateClicked.getDate();
                months = dateClicked.getMonth();
                years = dateClicked.getYear() + 1900;
                Calendercheck();

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                monthScrolled = true;
                // The label is read back from the calendar's current month rather than from
                // firstDayOfNewMonth.
                tvMonthYear.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

            }
        });

        getSupportActionBar().setCustomView(actionBarView);
        // setDisplayOptions(int) replaces the whole option mask. After this call only
        // DISPLAY_SHOW_CUSTOM is set, and the custom view with the today and new-schedule buttons
        // is what the action bar shows.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        nopickup = findViewById(R.id.textView16);
        buttonstart = findViewById(R.id.button);
        roundcancel = findViewById(R.id.cancel);
        relativeoff = findViewById(R.id.relativeoff);

        relat = findViewById(R.id.relat);
        databaseHandler = new DatabaseHandler(getApplicationContext());

        tvSite = findViewById(R.id.tv_sites);
        tvPickUp = findViewById(R.id.tv_pickup);
        tvSchedule = findViewById(R.id.tv_schedule);
        tvMore = findViewById(R.id.tv_more);
        tvSchoolName2 = findViewById(R.id.tv_schoolName);
        // Bold marks Schedule as the current tab; its own click listener does nothing.
        tvSchedule.setTypeface(Typeface.DEFAULT_BOLD);

        tvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the sites screen. Unlike the pick-up tab, this activity is not finished.
                Intent intend = new Intent(getApplicationContext(), ActSitesActivity.class);
                intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intend);

            }
        });
        tvPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pick-up screen gets the SessionManager key as id_key, the session key and
                // the last parsed store name. This activity is then finished, so going back does
                // not return here.
                Intent intend = new Intent(getApplicationContext(), ActPickUpActivity.class);
                intend.putExtra("id_key", keyid);
                intend.putExtra("session", sessionid);
                intend.putExtra("sitename", store_name);
                intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intend);
                finish();
            }
        });
        tvSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }

        });
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Session data is cleared through SessionManager before the login screen opens.
                // CLEAR_TASK acts only together with NEW_TASK, which addFlags adds here, so the
                // existing task is cleared and login becomes its root.
                sessionManager.logoutUser();
                Intent intend = new Intent(getApplicationContext(), ActLoginActivity.class);
                intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intend);

            }
        });
        // This is created after the tab listeners are set, which is enough because clicks are only
        // delivered after onCreate returns. It must exist before the key() read below.
        sessionManager = new SessionManager(getApplicationContext());
        storedate = new StoreDates();
        hashMap = new HashMap<>();
        list = new ArrayList<>();
        contactList = new ArrayList<>();
        db = new DatabseTaegetHandler(getApplicationContext());


        data = new ArrayList<HashMap<String, String>>();
        tvSchoolName = findViewById(R.id.tv_schoolName);
        buttonnewschedule = findViewById(R.id.newschedulebutton);

        // With no stored map, keyid stays null. Android's JSONObject.put then removes the key for
        // a null value, so the requests go out without site_id.
        HashMap<String, String> siteKey = sessionManager.key();

        if (siteKey != null) {
            keyid = siteKey.get("key");
            Log.e("keyid", "" + keyid);
        }
        // getStringExtra returns null for an absent extra, while the float extras fall back to 0.
        siteid = getIntent().getStringExtra("int_key");
        sitename = getIntent().getStringExtra("sitename");
        sessionid = getIntent().getStringExtra("session");
        destinationLatitide = getIntent().getFloatExtra("latitude", 0);
        destinationLongitude = getIntent().getFloatExtra("longitude", 0);
        Log.e("destinationLatitide", " " + destinationLatitide);
        Log.e("destinationLongitude", "" + destinationLongitude);

        // The extra's site name is shown first. After a successful load, tvSchoolName2, which
        // holds the same view id, is overwritten with the last schedule's store name.
        tvSchoolName.setText(sitename);

        try {
            // Here the value is only logged; Site() computes it again for the request body.
            getTodayDate();
            Log.e("getMonth", "" + getTodayDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        rvSchedule = findViewById(R.id.rv_schedule);
        rvSchedule.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Tells RecyclerView that changes in adapter content do not change the size of the list
        // view itself.
        rvSchedule.setHasFixedSize(true);
        rvSchedule.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_bright)));

        HashMap<String, String> session_key = sessionManager.session_key();
        HashMap<String, String> authkey = sessionManager.getauth_key();
        // Only whether an auth key is stored gets logged, not its value.
        String authKeyValue = authkey.get("authkey");
        Log.e("ijdsffffffffffffffff", authKeyValue != null ? "authkey set" : "authkey missing");
        // list was created empty a few steps above and nothing has loaded yet, so this returns an
        // empty list.
        List<Integer> selected_position_from_Adapter = getSelectedItems();
        Log.e("datasizeee","" +selected_position_from_Adapter);

        // First load, for today's date.
        Site();

    }

    /**
     * Loads today's schedules (getTodayDate()) from the schedules endpoint and replaces the list shown
     * in rvSchedule. Calendercheck() sends the same request for a tapped day. The two response
     * handlers are duplicated and must be changed together.
     */
    public void Site() {
        // The dialog cannot be cancelled by the user, so every response path must dismiss it; both
        // listeners do so first. This local variable shadows the loading field.
        final ProgressDialog loading = ProgressDialog.show(ActSchedularActivity.this, "Loading", "Please wait...", false, false);
        // The rows are cleared before the request is sent, and the success handler clears them
        // again before refilling.
        list.clear();
        String apiUrl = "https://www.pickup-service.example/service/app/retriever/schedules";

        // Every whitespace character becomes %20. This address contains none, so it passes
        // unchanged.
        String url = apiUrl.replaceAll("\\s", "%20");
        Log.e("url", "" + url);
        JSONObject jsonBody = new JSONObject();
        try {

            // A null session extra or site key makes put drop that field from the body.
            // schedule_date is sent as a number, not as a string.
            jsonBody.put("session_key", sessionid);
            jsonBody.put("site_id", keyid);
            jsonBody.put("schedule_date", getTodayDate());
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading.dismiss();

                // String.valueOf turns a null response into the text "null", which the JSONObject
                // constructor below rejects with a JSONException.
                String responseText = String.valueOf(response);
                Log.e("response", ">" + response);
                if (responseText.isEmpty() && responseText == null) {
                    serverNotAccessible();
                } else {


                    // Any JSONException from here on, such as one schedule missing a key, is
                    // swallowed. The rows parsed so far stay in list, and no new adapter is set.
                    try {
                        JSONObject jsonObj = new JSONObject(responseText);

                        // Only the exact text success leads to parsing. Any other result shows no
                        // message and leaves the adapter as it was.
                        String result = jsonObj.getString("result");
                        Log.e("result", ">" + result);
                        if (result.equals("success")) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("schedules");
                            list.clear();
                            schedulelist.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject j1 = jsonArray.getJSONObject(i);
                                Log.e("j1", "" + j1);
                                // A fresh StoreDates per schedule is required. list keeps
                                // references, so reusing one object would make every row show the
                                // last schedule.
                                storedate = new StoreDates();
                                // Each getString throws JSONException for a missing key, which
                                // ends the whole parse. A JSON null value comes back as the text
                                // "null" instead.
                                store_name = j1.getString("store_name");
                                int_key = j1.getString("store_int");
                                storeid = j1.getString("store_id");
                                order_ident = j1.getString("order_ident");
                                schd_ident = j1.getString("sched_ident");
                                target_int = j1.getString("target_int");
                                // target_store and target_id both read target_id, so the two
                                // setTarget_id calls below store the same value.
                                target_store = j1.getString("target_id");
                                Log.e("name ", "" + store_name);
                                target_name = j1.getString("target_name");
                                Log.e("target_name", "" + target_name);
                                timingdate = String.valueOf(j1.getString("date_key"));
                                Log.e("date", "" + date);
                                daynames = j1.getString("day_name");
                                Log.e("daynames", "" + daynames);
                                is_ready = j1.getString("is_ready");
                                Log.e("is_Ready", "" + is_ready);
                                is_pickedup = j1.getString("is_pickedup");
                                Retriving_auth_id = j1.getString("retrieving_auth_id");
                                Retrived_auth_id = j1.getString("retrieved_auth_id");
                                ispickedUpbyname = j1.getString("retrieving_auth_name");
                                retrieving_auth_time = j1.getString("retrieving_auth_time");
                                retrieved_auth_name = j1.getString("retrieved_auth_name");
                                retrieved_auth_time = j1.getString("retrieved_auth_time");
                                is_pickingup = j1.getString("is_pickingup");
                                retriving_auth_gps_on = j1.getString("retrieving_auth_gps_on");
                                Log.e("retriving_auth_gps_on", retriving_auth_gps_on);
                                Log.e("cc", retrieved_auth_time);

                                target_id = j1.getString("target_id");
                                auth_id = j1.getString("auth_id");
                                Log.e("authid", "" + auth_id);
                                // Same value as storeid. It is kept in its own field so the last
                                // row's store_id is still available for SessionManager after the
                                // loop.
                                lastStoreId = j1.getString("store_id");

                                // isNull(0) is also true for an empty array, because an index out
                                // of range counts as null. A missing array, an empty one and a
                                // null first entry therefore all store "n/a".
                                if (j1.optJSONArray("dismissals") == null || j1.optJSONArray("dismissals").isNull(0)) {
                                    storedate.setDismisal("n/a");
                                } else {
                                    JSONArray jsonArray1 = j1.optJSONArray("dismissals");
                                    // Each entry overwrites the dismissal name, int_key and
                                    // id_key. A schedule with two dismissals therefore keeps only
                                    // the second one's three values.
                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        Log.e("js", "" + dismisal);
                                        Log.e("js", "" + jsonArray1);
                                        JSONObject jsonObject1 = (JSONObject) jsonArray1.opt(k);
                                        Log.e("jsonArray1", "" + jsonObject1);
                                        String dismisal = jsonObject1.getString("name");
                                        storedate.setDismisal(dismisal);

                                        String dissmislintkey = jsonObject1.getString("int_key");
                                        storedate.setDissmisal_intkey(dissmislintkey);
                                        String dissmisalidkey = jsonObject1.getString("id_key");
                                        storedate.setDissmisal_idkey(dissmisalidkey);
                                    }
                                }

                                // Same rule as for dismissals: a missing or empty array or a null
                                // first entry gives "n/a".
                                if (j1.optJSONArray("carpools") == null || j1.optJSONArray("carpools").isNull(0)) {
                                    storedate.setCarpull("n/a");
                                } else {
                                    JSONArray jsonArray1 = j1.optJSONArray("carpools");
                                    // As with dismissals, each entry overwrites the carpool name,
                                    // so only the last carpool's name remains.
                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        JSONObject jsonObject1 = (JSONObject) jsonArray1.opt(k);
                                        String carpull = jsonObject1.getString("name");
                                        storedate.setCarpull(carpull);
                                    }

                                }
                                comment = j1.getString("comments");
                                Log.e("comments", ">" + comment);
                                storedate.setPickedUpby(ispickedUpbyname);
                                storedate.setAuth_time(retrieving_auth_time);
                                // setStoreid receives the store name, not store_id; tvSchoolName2
                                // reads it back after the loop.
                                storedate.setStoreid(store_name);
                                storedate.setIs_ready(is_ready);
                                storedate.setStore_int(int_key);

                                storedate.setStore_id(storeid);
                                storedate.setTarget_int(target_int);
                                storedate.setTarget_id(target_store);
                                // order_ident and sched_ident are stored through these two setters
                                // respectively.
                                storedate.setOrder_create_date(order_ident);
                                storedate.setOrder_created_date(schd_ident);
                                storedate.setIs_pickingup(is_pickingup);
                                storedate.setComent(comment);
                                storedate.setTargetname(target_name);
                                storedate.setDate(timingdate);
                                storedate.setDayofweek(daynames);
                                storedate.setRetrived_auth_id(Retrived_auth_id);

                                storedate.setTarget_id(target_id);
                                storedate.setAuth_id(auth_id);
                                storedate.setRetriving_auth_gps_on(retriving_auth_gps_on);
                                storedate.setRetriving_auth_id(Retriving_auth_id);
                                storedate.setRetrieved_auth_name(retrieved_auth_name);
                                storedate.setRetrieved_auth_time(retrieved_auth_time);
                                storedate.setPickedUp(is_pickedup);


                                storedate.setSessionkey(sessionid);
                                Log.e("target_id", target_id);
                                storedate.setSESSION_ID(sessionid);
                                // Both lists are appended in the same step so they stay
                                // index-aligned for the adapter.
                                list.add(storedate);
                                schedulelist.add(j1);
                                Log.e("list", "" + list);
                            }

                            // Stores the store_id of the last schedule in the response. If there
                            // are no schedules, lastStoreId keeps the value from an earlier
                            // load, or stays null if nothing has loaded yet.
                            sessionManager.STORE_ID(lastStoreId);

                            // storedate is the last schedule's object here. With zero schedules it
                            // is still the object from the previous load, or the one created in
                            // onCreate.
                            tvSchoolName2.setText(storedate.getStoreid());

                            // A new adapter over the same two list objects replaces any earlier
                            // one; the old adapter is not notified.
                            swipeRecyclerViewAdapter = new AdpSchedularAdapter(getApplicationContext(), list, schedulelist);
                            rvSchedule.setAdapter(swipeRecyclerViewAdapter);
                        }


                    } catch (JSONException e) {

                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only server errors and timeouts show the dialog. Other Volley errors, such as a
                // missing connection, just dismiss the progress dialog and print their message.
                System.out.println(error.getMessage());
                loading.dismiss();
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };
        // Queued on the shared queue from client.getInstance(). The listeners run when the answer
        // arrives, after Site() has already returned.
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shows the dialog_server_not_accessible layout with an OK button that only dismisses it; the
     * failed request is not retried.
     */
    public void serverNotAccessible() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Oops!!!");
        builder.setView(R.layout.dialog_server_not_accessible);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same request and parsing as Site(), except that schedule_date comes from the day last tapped
     * in the calendar (years, months, days) through getTappedDate().
     */
    public void Calendercheck() {
        // Same non-cancellable progress dialog as in Site(), and both listeners below dismiss it.
        final ProgressDialog loading = ProgressDialog.show(ActSchedularActivity.this, "Loading", "Please wait...", false, false);
        list.clear();
        String apiUrl = "https://www.pickup-service.example/service/app/retriever/schedules";

        String url = apiUrl.replaceAll("\\s", "%20");
        Log.e("url", "" + url);
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("session_key", sessionid);
            jsonBody.put("site_id", keyid);
            // months and days are passed in, but getTappedDate reads years from the field.
            // onDayClick sets all three just before this call.
            jsonBody.put("schedule_date", getTappedDate(months, days));
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading.dismiss();

                String responseText = String.valueOf(response);
                Log.e("response", ">" + response);
                if (responseText.isEmpty() && responseText == null) {
                    serverNotAccessible();
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(responseText);

                        String result = jsonObj.getString("result");
                        Log.e("result", ">" + result);
                        if (result.equals("success")) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            JSONArray jsonArray = data.getJSONArray("schedules");
                            list.clear();
                            schedulelist.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject j1 = jsonArray.getJSONObject(i);
                                Log.e("j1", "" + j1);

                                // New object per row, for the same reason as in Site(): list holds
                                // references.
                                storedate = new StoreDates();
                                store_name = j1.getString("store_name");
                                int_key = j1.getString("store_int");
                                storeid = j1.getString("store_id");
                                order_ident = j1.getString("order_ident");
                                schd_ident = j1.getString("sched_ident");
                                target_int = j1.getString("target_int");
                                target_store = j1.getString("target_id");
                                Log.e("name ", "" + store_name);
                                target_name = j1.getString("target_name");
                                Log.e("target_name", "" + target_name);
                                timingdate = String.valueOf(j1.getString("date_key"));
                                Log.e("date", "" + date);
                                daynames = j1.getString("day_name");
                                Log.e("daynames", "" + daynames);
                                is_ready = j1.getString("is_ready");
                                Log.e("is_Ready", "" + is_ready);
                                is_pickedup = j1.getString("is_pickedup");
                                Retriving_auth_id = j1.getString("retrieving_auth_id");
                                Retrived_auth_id = j1.getString("retrieved_auth_id");
                                ispickedUpbyname = j1.getString("retrieving_auth_name");
                                retrieving_auth_time = j1.getString("retrieving_auth_time");
                                retrieved_auth_name = j1.getString("retrieved_auth_name");
                                retrieved_auth_time = j1.getString("retrieved_auth_time");
                                is_pickingup = j1.getString("is_pickingup");
                                retriving_auth_gps_on = j1.getString("retrieving_auth_gps_on");
                                Log.e("retriving_auth_gps_on", retriving_auth_gps_on);
                                Log.e("cc", retrieved_auth_time);

                                target_id = j1.getString("target_id");
                                auth_id = j1.getString("auth_id");
                                Log.e("authid", "" + auth_id);
                                lastStoreId = j1.getString("store_id");
                                // A missing array, an empty one or a null first entry all give
                                // n/a, because isNull(0) is also true past the end.
                                if (j1.optJSONArray("dismissals") == null || j1.optJSONArray("dismissals").isNull(0)) {
                                    storedate.setDismisal("n/a");
                                } else {
                                    JSONArray jsonArray1 = j1.optJSONArray("dismissals");
                                    // Later dismissals overwrite earlier ones, so only the last
                                    // one's name and keys are kept.
                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        Log.e("js", "" + dismisal);
                                        Log.e("js", "" + jsonArray1);
                                        JSONObject jsonObject1 = (JSONObject) jsonArray1.opt(k);
                                        Log.e("jsonArray1", "" + jsonObject1);
                                        String dismisal = jsonObject1.getString("name");
                                        storedate.setDismisal(dismisal);

                                        String dissmislintkey = jsonObject1.getString("int_key");
                                        storedate.setDissmisal_intkey(dissmislintkey);
                                        String dissmisalidkey = jsonObject1.getString("id_key");
                                        storedate.setDissmisal_idkey(dissmisalidkey);
                                    }
                                }

                                if (j1.optJSONArray("carpools") == null || j1.optJSONArray("carpools").isNull(0)) {
                                    storedate.setCarpull("n/a");
                                } else {
                                    JSONArray jsonArray1 = j1.optJSONArray("carpools");
                                    // Later carpools overwrite earlier ones, so only the last name
                                    // is kept.
                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        JSONObject jsonObject1 = (JSONObject) jsonArray1.opt(k);
                                        String carpull = jsonObject1.getString("name");
                                        storedate.setCarpull(carpull);
                                    }

                                }


                                comment = j1.getString("comments");
                                Log.e("comments", ">" + comment);
                                storedate.setPickedUpby(ispickedUpbyname);
                                storedate.setAuth_time(retrieving_auth_time);
                                storedate.setStoreid(store_name);
                                storedate.setIs_ready(is_ready);
                                storedate.setStore_int(int_key);
                                storedate.setStore_id(storeid);
                                storedate.setTarget_int(target_int);
                                storedate.setTarget_id(target_store);
                                storedate.setOrder_create_date(order_ident);
                                storedate.setOrder_created_date(schd_ident);
                                storedate.setIs_pickingup(is_pickingup);
                                storedate.setComent(comment);
                                storedate.setTargetname(target_name);
                                storedate.setDate(timingdate);
                                storedate.setDayofweek(daynames);
                                storedate.setRetrived_auth_id(Retrived_auth_id);
                                storedate.setTarget_id(target_id);
                                storedate.setAuth_id(auth_id);
                                storedate.setRetriving_auth_gps_on(retriving_auth_gps_on);
                                storedate.setRetriving_auth_id(Retriving_auth_id);
                                storedate.setRetrieved_auth_name(retrieved_auth_name);
                                storedate.setRetrieved_auth_time(retrieved_auth_time);
                                storedate.setPickedUp(is_pickedup);

                                storedate.setSessionkey(sessionid);
                                Log.e("target_id", target_id);
                                storedate.setSESSION_ID(sessionid);
                                list.add(storedate);
                                schedulelist.add(j1);
                                Log.e("list", "" + list);
                            }
                            // Saves the last row's store_id. With no rows, the value from the
                            // previous load is saved again.
                            sessionManager.STORE_ID(lastStoreId);
                            tvSchoolName2.setText(storedate.getStoreid());
                            // As in Site(), a fresh adapter over list and schedulelist replaces
                            // the current one.
                            swipeRecyclerViewAdapter = new AdpSchedularAdapter(getApplicationContext(), list, schedulelist);
                            rvSchedule.setAdapter(swipeRecyclerViewAdapter);
                        }


                    } catch (JSONException e) {

                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                // Only ServerError and TimeoutError show the dialog; other failures end silently
                // after the progress dialog is dismissed.
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        }) {
        };
        // Queued on the same shared queue as Site(); the tapped day's rows appear once the answer
        // arrives.
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Posts gps 0 with the session and site keys to the gps endpoint without a progress dialog.
     * Any successful response, whatever its result field, clears isgps. Errors are only printed
     * and leave isgps unchanged.
     */
    public void gpscancel() {
        String apiUrl = "https://www.pickup-service.example/service/app/retriever/gps";
        String url = apiUrl.replaceAll("\\s", "%20");
        Log.e("url", "" + url);
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("session_key", sessionid);
            jsonBody.put("site_id", keyid);
            // gps is sent as the number 0.
            jsonBody.put("gps", 0);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String responseText = String.valueOf(response);
                if (responseText.isEmpty() && responseText == null) {
                    serverNotAccessible();
                } else {
                    Log.e("response", ">" + response);
                    isgps = false;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());

            }
        }) {
        };
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Swaps in the custom_actionbar layout and turns off home, up and custom display. Because
     * custom display is off, v is installed but stays hidden until DISPLAY_SHOW_CUSTOM is enabled
     * again.
     */
    private void showActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_actionbar, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setCustomView(v);

    }

    /**
     * Returns null both for a missing key and for an explicit JSON null, since isNull is true for
     * either. Otherwise it returns the value as text: {"n":5} with key n gives "5".
     */
    public static String optString(final JSONObject json, final String key) {
        if (json.isNull(key)) {
            return null;
        } else {
            return json.optString(key, null);
        }
    }

    /**
     * Builds today's date as one integer: the year from Calendar, then the month and day from
     * SimpleDateFormat with two digits each, in the default time zone. Month 3 and day 7 append
     * 0307 to the year. A four-digit year gives eight digits, well below Integer.MAX_VALUE, so
     * parseInt does not overflow.
     */
    private static int getTodayDate() throws ParseException {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        int date;
        Date now = new Date();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        date = Integer.parseInt(year + monthFormat.format(now) + dayFormat.format(now));
        Log.e("time", "" + date);
        return date;
    }


    /**
     * Shows msg in a dialog with an empty title. OK dismisses it and opens the sites screen,
     * leaving this activity on the back stack.
     */
    public void dialogview(String msg) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(getApplicationContext(), ActSitesActivity.class);
                startActivity(intent);

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * onStart, onResume and onDestroy add nothing to the default lifecycle. Nothing is reloaded on
     * resume, so the list changes only through Site() and Calendercheck().
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Distance in metres from latitide/longitude to the destination taken from the intent extras,
     * using Location.distanceTo. provider only labels the two Location objects.
     */
    public float calculateDistance() {
        Location current = new Location(provider);
        current.setLatitude(latitide);
        current.setLongitude(longitude);
        Location destination = new Location(provider);
        destination.setLatitude(destinationLatitide);
        destination.setLongitude(destinationLongitude);
        return current.distanceTo(destination);
    }

    /**
     * Great-circle distance in metres by the haversine formula, on a sphere of radius 6,371,000 m.
     * Example: two points one degree of latitude apart on the same meridian give latDiff of about
     * 0.017453 rad, a of about 0.0000762, c of about 0.017453, and about 111,195 m.
     */
    public static float distance(float lat_a, float lng_a, float lat_b, float lng_b) {
        double earthRadius = 6371000;
        double latDiff = Math.toRadians(lat_b - lat_a);
        double lngDiff = Math.toRadians(lng_b - lng_a);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b)) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        // c is the central angle between the two points in radians; multiplying it by the radius
        // gives the arc length.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // The result is narrowed to float, which keeps about seven significant digits of the metre
        // value.
        return (float) (earthRadius * c);
    }

    /**
     * The default back handling runs first, then finish() ends this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intend = new Intent(ActSchedularActivity.this, ActSitesActivity.class);
        intend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();

    }

    /**
     * Returns every position of list in order, not a user selection: three rows give [0, 1, 2],
     * and an empty list gives [].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> selectedItemPositions = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            selectedItemPositions.add(i);
        }
        return selectedItemPositions;
    }

    /**
     * Builds the same year-month-day integer for the day last tapped in the calendar. months is
     * zero-based, as delivered by Date.getMonth() in onDayClick, and the Date constructor also
     * takes a zero-based month. Formatting with "MM" therefore turns it back into the one-based
     * month: months 0 and days 5 give "01" and "05", which are appended to the tapped day's year.
     */
    private int getTappedDate(int months,int days) throws ParseException{
        // The deprecated Date constructor adds 1900 to its year argument. Only the month and day
        // of tappedDate are read below; the year in the result is taken from years directly.
        Date tappedDate=new Date(years, months,days);
        Log.e("date",""+tappedDate);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
         String month =monthFormat.format(tappedDate);
        Log.e("month1",""+month);
        int date;
        // years supplies the leading four digits as text, and the two-digit month and day follow.
        // Months 11 and days 31 give "12" and "31", so the result is the year followed by 1231.
        date=Integer.parseInt(years +""+ monthFormat.format(tappedDate) + dayFormat.format(tappedDate));
        Log.e("time",""+date);
        return date;
    }
}
