/*
 * Shows the user's sites in a RecyclerView, loaded by a POST that sends the stored session key,
 * and logs in again with the stored credentials when that request fails. onCreate, the
 * pull-to-refresh listener and the Retry button of the no-connection dialog each repeat the same
 * setup before calling sites(): a new list, the session and auth keys from SessionManager, the
 * username and password of the last contact row DatabaseHandler returns, and the RecyclerView.
 * When sites() errors, LoginCheck() posts the credentials, stores the new keys in SessionManager
 * and DatabaseHandler, sets issessionkey and calls sites() again. Without a connection the refresh
 * layout and a dialog are shown instead, and Back sends the task to the background rather than
 * closing the screen.
 */
package com.galsalin.zoomx.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galsalin.zoomx.Adapter.AdpSiteAdapter;
import com.galsalin.zoomx.DatabaseHandler;
import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.R;
import com.galsalin.zoomx.Utilities.Connection;
import com.galsalin.zoomx.Utilities.DividerItemDecoration;
import com.galsalin.zoomx.Utilities.SessionManager;
import com.galsalin.zoomx.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSitesActivity extends AppCompatActivity {
    TextView tvSites;
    TextView tvMore;
    RecyclerView rvSites;
    AdpSiteAdapter siteRecyclerView;
    SessionManager sessionManager;
    String sessionid;
    String authkey;
    /**
     * One map per site, appended by sites() and handed whole to AdpSiteAdapter; each map also
     * carries the session key, auth key and response timestamp, so every row holds them.
     */
    private ArrayList<HashMap<String, String>> siteshashMapArrayList;
    /**
     * Scratch fields that sites() overwrites for each site before copying them into a new map;
     * after a load they hold the last site's values.
     */
    HashMap<String, String> siteshashMap;
    String name;
    String here;
    String description;
    String appraching;
    float latitude;
    float longitude;
    /**
     * Set to the running SDK level as a side effect of getAndroidVersion().
     */
    int sdkVersions;
    DatabaseHandler db;
    /**
     * Username and password of the last contact row read from DatabaseHandler; LoginCheck() sends
     * them, so they must be loaded before any sites() error can occur.
     */
    String UserName;
    String password;
    Connection connection;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set true when onCreate starts without a connection, just before the refresh listener is
     * installed, and back to false once a pull finds a connection.
     */
    boolean refrshlayout = false;
    /**
     * Set true by LoginCheck() just before it calls sites(); both callbacks of sites() reset it to
     * false, and its error callback skips another login while it is true, so a failing reload does
     * not loop between login and sites().
     */
    boolean issessionkey = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sites);
        getSupportActionBar().setCustomView(R.layout.sites_actionbar);
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);

        connection = new Connection(getApplicationContext());
        tvSites = findViewById(R.id.tv_sites);

        tvMore = findViewById(R.id.tv_more);
        // The more button logs out: SessionManager.logoutUser(), then the login screen in a new
        // task with the old task cleared, so Back cannot return here.
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager = new SessionManager(getApplicationContext());
                sessionManager.logoutUser();
                Intent i = new Intent(getApplicationContext(), ActLoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        refreshLayout = findViewById(R.id.refrshlister);
        // Hidden while online; only the offline paths show it.
        refreshLayout.setVisibility(View.GONE);
        if (connection.isConnectingToInternet()) {


            siteshashMapArrayList = new ArrayList<>();
            sessionManager = new SessionManager(getApplicationContext());
            // Both keys come from session_key(); the session key is the body of the sites request
            // and the auth key is copied into each row's map.
            HashMap<String, String> map = sessionManager.session_key();
            sessionid = map.get("session");
            HashMap<String, String> authkeymap = sessionManager.session_key();
            authkey = authkeymap.get("authkey");

            db = new DatabaseHandler(getApplicationContext());
            // Each contact overwrites UserName and password, so the last row returned wins; with
            // no rows both stay null.
            List<ContactVo> contacts = db.getAllContacts();
            for (ContactVo cn : contacts) {
                if (contacts == null) {
                    continue;
                }
                UserName = cn.getName();
                password = cn.getPassword();
            }
            rvSites = findViewById(R.id.rv_sites);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rvSites.setLayoutManager(layoutManager);
            // Fixed size tells RecyclerView its own size does not depend on the adapter's
            // contents; the divider uses the platform's bright horizontal divider drawable.
            rvSites.setHasFixedSize(true);
            rvSites.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_bright)));


            sites();
        } else {
            // Offline start: the dialog offers Retry, and the refresh layout becomes visible so a
            // pull can retry as well.
            checkInternetConnetion();
            refreshLayout.setVisibility(View.VISIBLE);
            refrshlayout = true;
            if (refrshlayout == true) {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull repeats onCreate's online setup once a connection exists;
                        // otherwise it stops the spinner and shows the dialog again, leaving the
                        // layout visible for the next pull.
                        if (connection.isConnectingToInternet()) {
                            refreshLayout = findViewById(R.id.refrshlister);
                            refreshLayout.setVisibility(View.GONE);
                            // The spinner stops before loading because sites() shows its own
                            // progress dialog.
                            refreshLayout.setRefreshing(false);

                            sessionManager = new SessionManager(getApplicationContext());

                            siteshashMapArrayList = new ArrayList<>();
                            sessionManager = new SessionManager(getApplicationContext());
                            HashMap<String, String> map = sessionManager.session_key();
                            if (map != null) {
                                sessionid = map.get("session");
                            }
                            HashMap<String, String> authkeymap = sessionManager.session_key();
                            authkey = authkeymap.get("authkey");
                            if (authkeymap != null) {
                                authkey = authkeymap.get("authkey");
                            }

                            db = new DatabaseHandler(getApplicationContext());
                            List<ContactVo> contacts = db.getAllContacts();
                            for (ContactVo cn : contacts) {
                                if (contacts == null) {
                                    continue;
                                }
                                UserName = cn.getName();
                                password = cn.getPassword();
                            }
                            // get the site list
                            rvSites = findViewById(R.id.rv_sites);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                            rvSites.setLayoutManager(layoutManager);
                            rvSites.setHasFixedSize(true);
                            rvSites.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_bright)));
                            refrshlayout = false;
                            sites();
                        } else {
                            refreshLayout.setRefreshing(false);
                            checkInternetConnetion();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a dialog with Retry and Cancel. Retry repeats the online setup when a connection
     * exists; otherwise it shows the refresh layout and opens a new copy of this dialog. Cancel
     * only dismisses it, leaving the pull-to-refresh as the way to retry.
     */
    public void checkInternetConnetion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Unable to connect");
        builder.setView(R.layout.dialog_unable_internet_connection);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (connection.isConnectingToInternet()) {
                    refreshLayout.setVisibility(View.GONE);
                    siteshashMapArrayList = new ArrayList<>();
                    sessionManager = new SessionManager(getApplicationContext());
                    HashMap<String, String> map = sessionManager.session_key();
                    sessionid = map.get("session");
                    HashMap<String, String> authkeymap = sessionManager.session_key();
                    authkey = authkeymap.get("authkey");

                    db = new DatabaseHandler(getApplicationContext());
                    List<ContactVo> contacts = db.getAllContacts();
                    for (ContactVo cn : contacts) {
                        if (contacts == null) {
                            continue;
                        }
                        UserName = cn.getName();
                        password = cn.getPassword();
                    }
                    // get the site list
                    rvSites = findViewById(R.id.rv_sites);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    rvSites.setLayoutManager(layoutManager);
                    rvSites.setHasFixedSize(true);
                    rvSites.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_bright)));
                    sites();
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    checkInternetConnetion();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Back moves the whole task to the background instead of finishing, so this screen is still on
     * top when the app returns; other keys get default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Posts {session_key} to the sites endpoint through the client request queue and fills the
     * list from the reply; a non-cancelable progress dialog covers the screen until either
     * callback dismisses it.
     */
    public void sites() {
        final ProgressDialog loading = ProgressDialog.show(this, "Loading", "Please wait...", false, false);
        JSONObject sitesJsonObj = null;
        try {

            // A JSONException here is swallowed, and the request goes out with whatever the object
            // holds.
            sitesJsonObj = new JSONObject();
            sitesJsonObj.put("session_key", sessionid);

            Log.e("JsonBody", "" + sitesJsonObj);
        } catch (JSONException e) {
        }

        // The success response is read as {result, timestamp, data: {sites: [...]}}. Every site
        // needs name, here, latitude, longitude, description, approaching, id_key and int_key as
        // strings; an empty or missing latitude or longitude reads as 0. A missing key throws
        // JSONException, which abandons the rest of the list, skips setting the adapter and
        // shows the server dialog.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.siteportal.example/portal/app/sites/", sitesJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response", "" + response);
                loading.dismiss();
                // Any response clears the post-login flag, so the next error may log in again.
                issessionkey = false;
                try {
                    if (String.valueOf(response).isEmpty() && String.valueOf(response) == null) {
                        serverNotAccessible();
                    } else {
                        // Re-parses the response's own text into a new object; every field below
                        // is read from that copy.
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));

                        String result = jsonObject.getString("result");
                        String timestamp = jsonObject.getString("timestamp");
                        Log.e("timestamp", "" + timestamp);
                        Log.e("result", ">" + result);

                        // Any result other than "success" only shows a short toast; the list and
                        // adapter stay as they were.
                        if (result.equals("success")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = dataObject.getJSONArray("sites");

                            Log.e("jsonarray" , ">"+jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject site = jsonArray.getJSONObject(i);
                                Log.e("j1", "" + site);

                                name = site.getString("name");
                                Log.e("name ", "" + name);
                                here = site.getString("here");
                                Log.e("here", "" + here);
                                // optDouble accepts a number or a numeric string, e.g. "51.5"
                                // becomes 51.5f; the float cast keeps only about seven significant
                                // digits, and that rounded value is what String.valueOf puts in
                                // the map.
                                latitude = (float) site.optDouble("latitude", 0);
                                longitude = (float) site.optDouble("longitude", 0);
                                Log.e("latitude", "" + latitude);
                                Log.e("longitude", "" + longitude);
                                description = site.getString("description");
                                appraching = site.getString("approaching");
                                Log.e("description", "" + description);
                                String id_key = site.getString("id_key");
                                Log.e("id_key alex ", "" + id_key);
                                String int_key = site.getString("int_key");
                                Log.e("description", "" + int_key);

                                // A fresh map per site is needed because each one is stored in the
                                // list; reusing one map would make every entry the last site.
                                siteshashMap = new HashMap<String, String>();
                                siteshashMap.put("name", name);
                                // Map keys differ from the JSON names (siteintkey for int_key,
                                // siteidkey for id_key, appraching for approaching), so anything
                                // reading these maps must use the map keys.
                                siteshashMap.put("siteintkey", int_key);
                                siteshashMap.put("siteidkey", id_key);

                                siteshashMap.put("session", sessionid);
                                siteshashMap.put("authkey", authkey);
                                siteshashMap.put("here", here);
                                siteshashMap.put("appraching", appraching);
                                siteshashMap.put("latitude", String.valueOf(latitude));
                                siteshashMap.put("longitude", String.valueOf(longitude));
                                siteshashMap.put("timestamp", timestamp);
                                siteshashMap.put("description", description);

                                siteshashMapArrayList.add(siteshashMap);
                                Log.v("Site", "" + siteshashMap);
                            }
                            // sites() never clears siteshashMapArrayList; it only appends. The
                            // list is reset only where onCreate, the swipe refresh and Retry
                            // assign a new ArrayList, or the adapter's Retry clears it, before
                            // calling sites().
                            siteRecyclerView = new AdpSiteAdapter(ActSitesActivity.this, getApplicationContext(), siteshashMapArrayList);
                            // A new adapter is built on each successful load, so the list shows
                            // every map accumulated in siteshashMapArrayList so far.
                            rvSites.setAdapter(siteRecyclerView);
                        } else {
                            Toast.makeText(ActSitesActivity.this, "Failur...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                 catch (JSONException e) {
                    e.printStackTrace();
                    serverNotAccessible();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                // the session may have expired: log in again, which reloads the sites
                // Every sites() error starts a login, including server and timeout errors,
                // whichever one occurred, unless the request was the one a new login sent. A
                // successful login then calls sites() again through the chain at the end of
                // LoginCheck's success branch.
                if (!issessionkey) {
                    LoginCheck();
                }
                issessionkey = false;
                // LoginCheck() only queues its request, so the dialog closes at once and the login
                // runs with no progress shown.
                loading.dismiss();
                // Only server and timeout errors show a dialog; other errors just trigger the
                // login attempt above, if any.
                if ((error instanceof ServerError) || (error instanceof TimeoutError)) {
                    serverNotAccessible();
                }
            }
        }) {
        };

        // Volley delivers both callbacks on the main thread, which the dialog, toast and
        // RecyclerView calls inside them rely on.
        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shows an error dialog whose OK only dismisses it; server and parse failures of sites() and
     * server or timeout errors of LoginCheck() end here.
     */
    public void serverNotAccessible()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Oops!!!");
        builder.setView(R.layout.dialog_server_not_accessible);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Logs in again with the stored credentials plus the app version name and an Android version
     * string; on any result other than "failure" it saves the new session key to SessionManager,
     * keeps the auth key, adds a contact row and reloads the sites.
     */
    public void LoginCheck() {
        JSONObject loginJsonObj = null;
        try {
            loginJsonObj = new JSONObject();
            loginJsonObj.put("uid", UserName);
            loginJsonObj.put("pwd", password);
            loginJsonObj.put("app_version", PacakgeversionName());
            loginJsonObj.put("device_info", getAndroidVersion());
            // log the request without the password
            JSONObject loggedJsonObj = new JSONObject(loginJsonObj.toString());
            loggedJsonObj.remove("pwd");
            Log.e("JasonRequest", "" + loggedJsonObj);
        } catch (JSONException e) {
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.siteportal.example/portal/app/login/", loginJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if ((String.valueOf(response)).isEmpty() && String.valueOf(response) == null) {
                    serverNotAccessible();
                } else {
                    System.out.println(response.toString());
                    try {

                        Log.e("Response", ">" + response);
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        String result = jsonObject.getString("result");
                        Log.e("result", ">" + result);

                        String message = jsonObject.getString("message");
                        Log.e("result", ">" + message);

                        // Anything but the literal "failure" takes this branch, so a reply lacking
                        // data, session_key or auth_id throws and is only printed; a "failure"
                        // reply shows nothing.
                        if (!result.equals("failure")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            sessionid = dataObject.getString("session_key");
                            Log.e("session_key", ">" + sessionid);
                            sessionManager.Session_key(sessionid);
                            Log.e("result", ">" + sessionid);
                            authkey = dataObject.getString("auth_id");
                            Log.e("authkey", "" + authkey);
                            UpdateUserData();
                            // Must be set before sites() queues its request, since that request's
                            // callbacks read and reset it.
                            issessionkey = true;
                            sites();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                // Other error types show nothing, and the list stays as it was.
                if ((error instanceof ServerError) || (error instanceof TimeoutError)) {
                    serverNotAccessible();
                }
            }
        }) {
        };

        client.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Passes the current credentials and the fresh session and auth keys to
     * DatabaseHandler.addContact under a random int id, which may be any int, negative included.
     */
    public void UpdateUserData() {
        Random r = new Random();
        int contactId = r.nextInt();
        db.addContact(new ContactVo(contactId, UserName, password, sessionid, authkey));
    }

    /**
     * Builds "android : " plus the release name, then " : " plus each VERSION_CODES field name
     * equal to the running level; e.g. release "9" at SDK 28 gives "android : 9 : P".
     */
    public String getAndroidVersion() {
        String versionName = "android";
        versionName += " : " + android.os.Build.VERSION.RELEASE;
        // append the code name whose VERSION_CODES value matches the running SDK level
        for (Field fld : Build.VERSION_CODES.class.getFields()) {
            String codeName = fld.getName();
            int value = -1;
            try {
                // The fields are static, so the Object argument is ignored; a failed read leaves
                // -1, which matches no SDK level.
                value = fld.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (value == android.os.Build.VERSION.SDK_INT) {
                versionName += " : " + codeName;
            }
        }
        sdkVersions = android.os.Build.VERSION.SDK_INT;
        return versionName;
    }

    /**
     * Reads this app's versionName from the package manager; flags 0 asks for no extra package
     * details.
     */
    public String PacakgeversionName() {
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Only delegates to the superclass; returning to this screen does not reload the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
