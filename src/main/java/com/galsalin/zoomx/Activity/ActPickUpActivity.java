/*
 * Loads one site's pick-ups for the current day from the retriever/schedules endpoint. Each load
 * turns every schedule into a StoredateVo and hands both lists to a fresh AdpPickUpAdapter. The
 * start and cancel buttons post the user's GPS state to retriever/gps. Once the server answers,
 * they start or stop Locationservice, swap the two buttons and reload the list. Session, site and
 * location values arrive as intent extras in onCreate and are passed on to the schedule screen.
 * Every request goes through the shared Volley queue of client, and server or timeout errors open
 * the same dialog.
 */
package com.galsalin.zoomx.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galsalin.zoomx.Adapter.AdpPickUpAdapter;
import com.galsalin.zoomx.Models.StoredateVo;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.DividerItemDecoration;
import com.galsalin.zoomx.Utilities.Locationservice;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pick-up screen for one site. It loads the day's pick-ups into rvPickUp (claim, release, reset
 * and edit happen in AdpPickUpAdapter), turns GPS on and off with the location service, and links
 * to the schedule, sites and login screens.
 */
public class ActPickUpActivity extends AppCompatActivity {
    /**
     * Replaced, not updated, on each successful load, and null until the first one.
     */
    AdpPickUpAdapter swipeRecyclerViewAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    /** True while this user's GPS is on; the adapter then blocks claims and blinks the user's row. */
    public boolean isgps = false;
    /**
     * Set to true by a successful GPS-on answer; nothing in this class sets it back to false.
     */
    public boolean checkgpsstatus = false;
    SessionManager sessionManager;
    RecyclerView rvPickUp;
    TextView tvSchoolName;
    TextView tvSchedule;
    TextView tvSites;
    TextView tvMore;
    Button buttonstart;
    Button roundcancel;
    /**
     * keyid is the stored site key sent as site_id in both requests, while siteid is the intent's
     * int_key and is only forwarded to the schedule screen.
     */
    String keyid;
    String id_key;
    String sessionid;
    String sitename;
    String siteid;
    public String here;
    String appraching;
    String timestamp;
    int dataSize;
    /**
     * Both are 0 when the caller passed no coordinates, and they are forwarded unchanged to the
     * schedule screen.
     */
    public float destinationLatitide;
    public float destinationLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);

        sessionManager = new SessionManager(getApplicationContext());
        // site_id of every request is the site key stored when the site was chosen.
        keyid = sessionManager.key().get("key");
        id_key = getIntent().getStringExtra("id_key");
        sessionid = getIntent().getStringExtra("session");
        sitename = getIntent().getStringExtra("sitename");
        siteid = getIntent().getStringExtra("int_key");
        here = getIntent().getStringExtra("here");
        appraching = getIntent().getStringExtra("appraching");
        timestamp = getIntent().getStringExtra("timestamp");
        dataSize = getIntent().getIntExtra("dataSize", 0);
        destinationLatitide = getIntent().getFloatExtra("latitude", 0);
        destinationLongitude = getIntent().getFloatExtra("longitude", 0);

        tvSchoolName = findViewById(R.id.tv_schoolName);
        // Shows the name from the intent until a load replaces it with the first row's store name.
        tvSchoolName.setText(sitename);

        rvPickUp = findViewById(R.id.rv_pickup);
        rvPickUp.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The platform's bright horizontal divider is drawn under each visible row except the
        // last.
        rvPickUp.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_bright)));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // A pull on the list runs the same load as onCreate, and both callbacks of that load stop
        // the spinner again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Siterefresh();
            }
        });

        buttonstart = findViewById(R.id.button);
        roundcancel = findViewById(R.id.cancel);
        // GPS state changes only through the server round trip in gps; the buttons do nothing
        // else.
        buttonstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gps(true);
            }
        });
        roundcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gps(false);
            }
        });

        tvSchedule = findViewById(R.id.tv_schedule);
        tvSites = findViewById(R.id.tv_sites);
        tvMore = findViewById(R.id.tv_more);
        tvSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The schedule screen gets the same session, site and location extras this screen
                // received, except timestamp and dataSize.
                Intent intent = new Intent(getApplicationContext(), ActSchedularActivity.class);
                intent.putExtra("id_key", id_key);
                intent.putExtra("session", sessionid);
                intent.putExtra("sitename", sitename);
                intent.putExtra("int_key", siteid);
                intent.putExtra("here", here);
                intent.putExtra("appraching", appraching);
                intent.putExtra("latitude", destinationLatitide);
                intent.putExtra("longitude", destinationLongitude);
                // CLEAR_TOP brings back an existing instance of the target in this task and
                // finishes the screens above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        tvSites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActSitesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // logoutUser clears the preferences and opens the login screen itself.
                sessionManager.logoutUser();
                finish();
            }
        });

        // First load; later loads come from a pull to refresh or from a GPS change.
        Siterefresh();
    }

    /**
     * Loads today's pick-ups of the site and shows them in a new adapter. Each schedule becomes a
     * StoredateVo and keeps its JSONObject at the same index, as the adapter expects.
     */
    public void Siterefresh() {
        // The dialog is not cancelable, so the screen stays blocked until one of the two callbacks
        // dismisses it.
        final ProgressDialog loading = ProgressDialog.show(ActPickUpActivity.this, "Loading", "Please wait...", false, false);
        String url = "https://www.pickup-service.example/service/app/retriever/schedules";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("session_key", sessionid);
            jsonBody.put("site_id", keyid);
            // The device's current local date in yyyyMMdd form, read as an integer. Because the
            // year comes first, every date gives eight digits, and the leading zeros of month and
            // day stay inside the number.
            jsonBody.put("schedule_date", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                Log.e("response", ">" + response);
                // A missing field anywhere in the answer, even in a single schedule, throws
                // JSONException here and drops the whole load, leaving the previous adapter in
                // place.
                try {
                    // Any result other than "success" keeps the list shown before.
                    if (response.getString("result").equals("success")) {
                        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("schedules");
                        ArrayList<StoredateVo> list = new ArrayList<>();
                        ArrayList<JSONObject> schedulelist = new ArrayList<>();
                        // Both lists grow together, so index i of list and index i of schedulelist
                        // describe the same schedule.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject schedule = jsonArray.getJSONObject(i);
                            list.add(storedate(schedule, i));
                            schedulelist.add(schedule);
                        }
                        if (!list.isEmpty()) {
                            // The header follows the first schedule's store_name; an empty day
                            // keeps the previous text.
                            tvSchoolName.setText(list.get(0).getStoreid());
                        }
                        swipeRecyclerViewAdapter = new AdpPickUpAdapter(ActPickUpActivity.this, list, schedulelist);
                        swipeRecyclerViewAdapter.swipe = ActPickUpActivity.this;
                        rvPickUp.setAdapter(swipeRecyclerViewAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                loading.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                // Only server and timeout errors open the dialog; other failures, such as no
                // connection, just stop the spinners.
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        });
        // Volley delivers both callbacks on the main thread, which lets them touch views directly.
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * One pick-up read from a schedule of the retriever/schedules answer. An empty dismissals or
     * carpools array gives "n/a"; otherwise the last entry is kept, as on the schedule screen.
     */
    private StoredateVo storedate(JSONObject schedule, int position) throws JSONException {
        StoredateVo storedate = new StoredateVo();
        // The adapter's stable ids; a new adapter is made for every load.
        storedate.setPrimarykey(position);
        // Each getString here throws JSONException when its key is absent, and that exception ends
        // the caller's whole onResponse parse.
        storedate.setStoreid(schedule.getString("store_name"));
        storedate.setStore_int(schedule.getString("store_int"));
        storedate.setStore_id(schedule.getString("store_id"));
        storedate.setOrder_create_date(schedule.getString("order_ident"));
        storedate.setOrder_created_date(schedule.getString("sched_ident"));
        storedate.setTarget_int(schedule.getString("target_int"));
        storedate.setTarget_id(schedule.getString("target_id"));
        storedate.setTargetname(schedule.getString("target_name"));
        storedate.setDate(schedule.getString("date_key"));
        storedate.setDayofweek(schedule.getString("day_name"));
        storedate.setIs_ready(schedule.getString("is_ready"));
        storedate.setPickedUp(schedule.getString("is_pickedup"));
        storedate.setIs_pickingup(schedule.getString("is_pickingup"));
        storedate.setRetriving_auth_id(schedule.getString("retrieving_auth_id"));
        storedate.setPickedUpby(schedule.getString("retrieving_auth_name"));
        storedate.setAuth_time(schedule.getString("retrieving_auth_time"));
        storedate.setRetriving_auth_gps_on(schedule.getString("retrieving_auth_gps_on"));
        storedate.setRetrived_auth_id(schedule.getString("retrieved_auth_id"));
        storedate.setRetrieved_auth_name(schedule.getString("retrieved_auth_name"));
        storedate.setRetrieved_auth_time(schedule.getString("retrieved_auth_time"));
        storedate.setAuth_id(schedule.getString("auth_id"));
        storedate.setComent(schedule.getString("comments"));
        storedate.setDismisal("n/a");
        JSONArray dismissals = schedule.getJSONArray("dismissals");
        // With an empty array the two key setters never run, so only the name is set to n/a.
        for (int k = 0; k < dismissals.length(); k++) {
            storedate.setDismisal(dismissals.getJSONObject(k).getString("name"));
            storedate.setDissmisal_intkey(dismissals.getJSONObject(k).getString("int_key"));
            storedate.setDissmisal_idkey(dismissals.getJSONObject(k).getString("id_key"));
        }
        storedate.setCarpull("n/a");
        JSONArray carpools = schedule.getJSONArray("carpools");
        for (int k = 0; k < carpools.length(); k++) {
            storedate.setCarpull(carpools.getJSONObject(k).getString("name"));
        }
        // Both session fields get the same session key from the intent.
        storedate.setSessionkey(sessionid);
        storedate.setSESSION_ID(sessionid);
        return storedate;
    }

    /**
     * Tells the server that this user's GPS is on (gps 1) or off (gps 0) for the site. isgps, the
     * location service and the buttons change only when the answer arrives; the list is then
     * reloaded so that the rows show the new state.
     */
    public void gps(final boolean on) {
        String url = "https://www.pickup-service.example/service/app/retriever/gps";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("session_key", sessionid);
            jsonBody.put("site_id", keyid);
            jsonBody.put("gps", on ? 1 : 0);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", ">" + response);
                // Any answer that parses as JSON counts as accepted here; its result field is not
                // read, only logged.
                isgps = on;
                Intent service = new Intent(getApplicationContext(), Locationservice.class);
                if (on) {
                    checkgpsstatus = true;
                    // startService and stopService take an intent for the same service class, so
                    // the stop ends the service started here; stopping when none runs has no
                    // effect.
                    startService(service);
                } else {
                    stopService(service);
                }
                buttonstart.setVisibility(on ? View.GONE : View.VISIBLE);
                roundcancel.setVisibility(on ? View.VISIBLE : View.GONE);
                // Reloading opens the blocking progress dialog again until the fresh list arrives.
                Siterefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                // On failure nothing changes: isgps, the service and the buttons keep their
                // previous state.
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                }
            }
        });
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shows the server-unreachable dialog. OK only closes it.
     */
    public void serverNotAccessible() {
        // Built on this activity rather than the application context, since a dialog needs an
        // activity window.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Oops!!!");
        builder.setView(R.layout.dialog_server_not_accessible);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
