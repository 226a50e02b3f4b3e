/*
 * Runs the login screen: on first launch it shows the terms of use in a dialog that must be
 * accepted, and an existing session skips straight to the pickup or sites screen. Otherwise the
 * entered email and password go as JSON, with app version and device details, to the login
 * endpoint through the shared Volley queue. A successful reply stores the session key and, once
 * the user confirms a success dialog, saves the credentials and requests the site list, whose size
 * picks the next screen. The fields user, pass, sessionid and authkey carry state between these
 * callbacks, so login() must finish before save() and sites() run.
 */
package com.galsalin.zoomx.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class ActLoginActivity extends AppCompatActivity {
    EditText edtEmail;
    EditText edtPassword;
    String user;
    String pass;
    TextView tvFirstLogin;
    Button bntSave;
    TextView tvForgotPassword;
    RelativeLayout rlAboutus;
    RelativeLayout rlSignUp;
    RelativeLayout rlSendpassword;
    DatabaseHandler db;
    TextView tvMore;
    TextView tvSites;

    ContactVo contact;
    SessionManager sessionManager;
    SharedPreferences mPrefs;
    /**
     * Name of the private preferences file that LoadPreferences writes its status flag into; it is
     * separate from the default preferences that hold the terms-of-use flag.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String key = "nameKey";

    Connection connection;
    Connection checkInternateconnection;
    String dataSize;
    String session;
    AdpSiteAdapter siteRecyclerView;
    String sessionid;
    String authkey;
    int flag = 0;
    TextView tvVersionName;
    String name;
    String here;
    float latitude;
    float longitude;
    String description;
    String appraching;
    int sdkVersions;

    /**
     * Gets one map per site parsed in sites(), and its size after parsing picks the next screen;
     * this class only ever adds to it, so a second sites() call in the same activity instance
     * would append to the earlier entries.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Reassigned to a fresh map for every site in sites(), so each entry added to data is a
     * separate object even though the field is shared.
     */
    HashMap<String, String> hashMap;

    /**
     * Built with the application context and loaded with the terms-of-use asset in onCreate; it is
     * the content view of the acceptance dialog.
     */
    WebView wv;

    final String welcomeScreenShownPref = "welcomeScreenShown";
    /**
     * login() and sites() each declare a local url of their own, and login()'s local holds this
     * same value, so this field is not what the login request reads.
     */
    String url = "https://www.shuttle.example/svc/app/login/";
    public String LOG_TAG = "log";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Replaces the default action bar with a custom layout; this depends on the activity theme
        // providing a support action bar, since getSupportActionBar() returns null otherwise.
        getSupportActionBar().setCustomView(R.layout.actionbar_login);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        data = new ArrayList<HashMap<String, String>>();

        checkInternateconnection = new Connection(getApplicationContext());
        tvVersionName = findViewById(R.id.tv_versionName);
        // The version label and the app_version field sent on login both come from
        // PacakgeversionName().
        tvVersionName.setText(PacakgeversionName());

        sessionManager = new SessionManager(getApplicationContext());

        tvSites = findViewById(R.id.tv_sites);
        tvMore = findViewById(R.id.tv_more);

        wv = new WebView(getApplicationContext());

        wv.loadUrl("file:///android_asset/zoomX Terms of Use121814A.html");

        // The "agreed" flag lives in the default shared preferences, so the terms dialog keeps
        // appearing on each launch until Accept has been pressed once.
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        final boolean agreed = sharedPreferences.getBoolean("agreed", false);
        if (!agreed) {
            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // only Accept or Cancel closes it; Cancel finishes the activity without writing the
            // flag.
            new AlertDialog.Builder(this)
                    .setTitle("Acceptance of Terms of Use")
                    .setCancelable(false)
                    .setView(wv)
                    .setPositiveButton("Accept",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    SharedPreferences.Editor editor = sharedPreferences
                                            .edit();
                                    editor.putBoolean("agreed", true);
                                    // commit() writes the flag synchronously, so it is already
                                    // stored before the dialog closes.
                                    editor.commit();

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();

                                }
                            }).show();
        }

        // Stored sessions skip the login form: a stored data size of "1" opens the pickup screen
        // with the session key as an extra, and any other value opens the sites screen. finish()
        // does not return, so the rest of onCreate still runs and wires up the listeners.
        if (sessionManager.isLoggedIn()) {
            dataSize = sessionManager.getData_size().get("data_size");
            session = sessionManager.session_key().get("session");
            try {

                if (dataSize.equalsIgnoreCase("1")) {
                    Intent i = new Intent(getApplicationContext(),
                            ActPickUpActivity.class);
                    i.putExtra("session", session);
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of
                    // the target screen instead of stacking a second copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(getApplicationContext(),
                            ActSitesActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            } catch (NullPointerException e) {
                Intent i = new Intent(getApplicationContext(),
                        ActSitesActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                Toast.makeText(ActLoginActivity.this, "Login Error! Login Again.", Toast.LENGTH_SHORT).show();
            }

        }
        // The listener reads edtEmail, edtPassword and db, which are only assigned further down in
        // onCreate; this works because clicks can only arrive after onCreate has returned.
        tvSites.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvMore.setTypeface(null, Typeface.BOLD);

                // Either field being non-empty is enough to search the stored contacts, and every
                // contact whose name and password both equal the entered text starts the sites
                // screen once.
                if (!edtEmail.getText().toString().equals("")
                        || !edtPassword.getText().toString().equals("")) {

                    List<ContactVo> contacts = db.getAllContacts();

                    for (ContactVo cn : contacts) {

                        if (contacts != null) {
                            String username = cn.getName();
                            String password = cn.getPassword();
                            Log.e("databaseusername", "" + username);
                            if (edtEmail.getText().toString().equals(username)
                                    && edtPassword.getText().toString()
                                    .equals(password)) {
                                Intent i = new Intent(
                                        getApplicationContext(),
                                        ActSitesActivity.class);
                                startActivity(i);
                            }
                        } else {
                            edtEmail.setText("");
                            edtPassword.setText("");
                        }
                    }

                }
            }
        });

        // Opens a new instance of this same login activity on top of the current one.
        tvMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvSites.setTypeface(null, Typeface.BOLD);
                Intent i = new Intent(getApplicationContext(), ActLoginActivity.class);
                startActivity(i);

            }
        });

        edtEmail = findViewById(R.id.edt_email);

        edtPassword = findViewById(R.id.edt_password);
        tvFirstLogin = findViewById(R.id.tv_firstLogin);

        // Returning true consumes every touch event, and the first-login screen is started only on
        // ACTION_UP, so one tap launches it once and not on both down and up.
        tvFirstLogin.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Intent intent = new Intent(getApplicationContext(),
                        ActFirstLoginActivity.class);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startActivity(intent);
                }

                return true;
            }
        });
        tvForgotPassword = findViewById(R.id.tv_forgotePassword);
        bntSave = findViewById(R.id.btn_save);
        rlAboutus = findViewById(R.id.rl_aboutus);
        rlSignUp = findViewById(R.id.rl_signUp);
        rlAboutus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        ActAboutUsActivity.class);
                startActivity(i);

            }
        });

        rlSendpassword = findViewById(R.id.rl_sendpassword);
        rlSendpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToGMail();
            }
        });

        // LinkMovementMethod makes the anchor built by Html.fromHtml clickable, and a tap opens
        // the link target through the system instead of being handled here.
        tvForgotPassword.setText(Html
                .fromHtml("<a href=\"https://www.shuttle.example/svc/ui/forgot.html\n"
                        + "\">Forgot Password?</a> "));
        tvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

        rlSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        getApplicationContext(),
                        SignUpActivity.class);
                startActivity(i);

            }
        });
        // check() stops the request when either field is empty, so login() only ever runs with
        // both values filled in.
        bntSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (check()) {
                    login();
                }
            }
        });

        db = new DatabaseHandler(getApplicationContext());
        // Each stored contact overwrites the fields in turn, so with several rows the form shows
        // the last one returned, and with none the fields stay as the layout left them.
        List<ContactVo> contacts = db.getAllContacts();

        // Prefill the login fields from the stored contacts
        for (ContactVo cn : contacts) {
            if (contacts == null) {
                edtEmail.setText("");
                edtPassword.setText("");

            } else {
                edtEmail.setText(cn.getName());
                edtPassword.setText(cn.getPassword());

            }

        }

    }

    /**
     * Reads the versionName of the app's own package with no extra flags; pInfo is only null at
     * the return if the lookup threw.
     */
    public String PacakgeversionName() {

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * Builds "android:<SDK_INT> <MODEL>" and then appends " : NAME" for each VERSION_CODES
     * constant equal to the running SDK level. For example, SDK 28 on model "X1" gives "android:28
     * X1 : P". It also stores the SDK level in sdkVersions as a side effect.
     */
    public String getAndroidVersion() {
        StringBuilder strBuild = new StringBuilder();
        String os = android.os.Build.MODEL;
        strBuild.append("android:").append(android.os.Build.VERSION.SDK_INT).append(" ").append(os);
        Field[] fields = Build.VERSION_CODES.class.getFields();

        for (Field field : fields) {
            int fieldValue = -1;
            String fieldName = field.getName();

            try {
                // The fields are static, so reflection ignores the Object passed in; if reading a
                // field throws, fieldValue stays -1, which never equals a real SDK level, so that
                // field adds nothing.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (fieldValue == android.os.Build.VERSION.SDK_INT) {
                strBuild.append(" : ").append(fieldName);
            }

        }
        Log.d(LOG_TAG, "OS: " + strBuild.toString());

        sdkVersions = android.os.Build.VERSION.SDK_INT;
        return strBuild.toString();
    }

    /**
     * The entered text is copied into user and pass here because save() later persists these
     * fields, not the live contents of the inputs.
     */
    public void login() {
        user = edtEmail.getText().toString();
        pass = edtPassword.getText().toString();
        Log.e("username", ">" + user);
        // The progress dialog cannot be cancelled by the user; both the response and the error
        // callbacks dismiss it before doing anything else.
        final ProgressDialog loading = ProgressDialog.show(ActLoginActivity.this, "Logging In", "Please wait...", false, false);
        String url = "https://www.shuttle.example/svc/app/login/";

        JSONObject jsLogin = null;
        try {
            jsLogin = new JSONObject();

            // The request body carries uid, pwd, app_version and device_info; a JSONException
            // while building it is ignored.
            jsLogin.put("uid", user);
            jsLogin.put("pwd", pass);
            jsLogin.put("app_version", PacakgeversionName());
            jsLogin.put("device_info", getAndroidVersion());

        } catch (JSONException e) {
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsLogin,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loading.dismiss();

                        if (!String.valueOf(response).isEmpty() && String.valueOf(response) != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                                String results = jsonObject.getString("result");
                                Log.e("result", ">" + results);
                                String message = jsonObject.getString("message");
                                Log.e("result", ">" + message);

                                // Only a result of exactly "failure" shows the server message; any
                                // other result is treated as success and must then contain
                                // data.session_key and data.auth_id.
                                if (results.equals("failure")) {
                                    dialogview(message);
                                } else {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    sessionid = dataObject.getString("session_key");
                                    // The session key is stored in the session manager straight
                                    // away, but the credentials are only saved later, when the
                                    // user confirms the success dialog in save().
                                    sessionManager.Session_key(sessionid);

                                    authkey = dataObject.getString("auth_id");
                                    save();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                serverNotAccessible();
                            }

                        } else {
                            serverNotAccessible();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println(error.getMessage());
                loading.dismiss();
                // Server and timeout errors mean the endpoint was reached or tried, so they show
                // the plain error dialog; every other Volley error shows the retry dialog, which
                // checks connectivity first.
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                } else {
                    unableToConnect();
                }

            }
        }) {
        };

        // Adding request to request queue
        client.getInstance().getRequestQueue().add(jsObjRequest);

    }
    /**
     * Only the first empty field gets an error marker: email is checked before password.
     * Whitespace-only input counts as filled in.
     */
    public boolean check() {
        if (edtEmail.getText().toString().equals("")) {

            edtEmail.setError("Please Enter Email");
            return false;
        } else if (edtPassword.getText().toString().equals("")) {
            edtPassword.setError("Enter Password");
            return false;
        }
        return true;
    }

    /**
     * Shows msg in a custom layout with no title bar; because it is not cancelable, only the OK
     * button closes it.
     */
    public void Alert(String msg) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView txtDialog = dialog.findViewById(R.id.textView10);
        txtDialog.setText(msg);

        Button btnOk = dialog.findViewById(R.id.btn_dialog);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Shows the server's failure message from login() under a fixed "Failure" title, and OK just
     * closes it.
     */
    public void dialogview(String msg) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Failure");
        builder.setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        //Creating dialog box
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The dialog cannot be cancelled, so the credentials are stored and sites() starts only when
     * OK is pressed. By then sessionid and authkey must already hold the values from the login
     * response.
     */
    public void save() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Success");
        builder.setCancelable(false);
        builder.setMessage("Data Saved Successfully").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sessionManager.createLoginSession(pass, user);
                sessionManager.auth_key(authkey);

                Random r = new Random();
                // The contact id is any random int, negative values included, so it does not
                // depend on the user or the session.
                int contactId = r.nextInt();

                // The contact row holds the username, password, session key and auth key together,
                // and onCreate reads these rows back to prefill the form.
                db.addContact(new ContactVo(contactId, user, pass, sessionid, authkey));
                Log.e("addtale", ">" + db);
                sites();

            }
        });
        //Creating dialog box
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Retry re-checks connectivity: when online it calls login() again with whatever the fields
     * now hold, and when offline it reopens this same dialog, so the loop lasts until a connection
     * exists or Cancel is pressed. A failed sites() request also comes back through login() by
     * this path.
     */
    public void unableToConnect() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setTitle("Unable to connect");
        builder.setView(R.layout.dialog_unable_internet_connection);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (checkInternateconnection.isConnectingToInternet()) {
                    login();
                } else {
                    unableToConnect();
                }

            }
        });

        // handle Cancel click here
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Creating dialog box
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Any exception while building or showing the dialog is discarded, so in that case the user
     * simply sees nothing.
     */
    public void serverNotAccessible() {

        try {


            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);


            builder.setTitle("Oops!!!");
            builder.setView(R.layout.dialog_unable_internet_connection);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                        }

                    });
            // Creating dialog box
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (final Exception ex) {

        }

    }

    /**
     * Sends a plain-text ACTION_SEND with the support recipient and a fixed subject.
     */
    public void shareToGMail() {
        String[] TO = {"support@shuttle.example"};
        String[] CC = {"cc@mailbox.example"};
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setData(Uri.parse("mailto:"));
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, TO);
        email.putExtra(Intent.EXTRA_SUBJECT, "zoomX app");

        // Prefer the Gmail app when one is installed
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                email, 0);
        // Of the activities that can handle the intent, the last one whose package ends in ".gm"
        // or whose class name contains "gmail" is chosen; when none matches, the intent stays
        // implicit and the system picks the handler.
        ResolveInfo best = null;
        for (final ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        }
        if (best != null) {

            email.setClassName(best.activityInfo.packageName,
                    best.activityInfo.name);

        }
        startActivity(email);

    }

    /**
     * Back moves the whole task to the background instead of finishing this activity, so the login
     * screen never pops back to an earlier screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes status=true into the MyPrefs file with a synchronous commit and always returns true.
     */
    private boolean LoadPreferences() {
        SharedPreferences preferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("status", true);
        editor.commit();

        return true;
    }

    /**
     * Inflates the we layout, enables JavaScript on the WebView inside it, loads the about-us
     * asset and then adds the inflated view into that WebView; nothing here attaches the result to
     * the activity's window.
     */
    public void webview() {
        View inflatedView = getLayoutInflater().inflate(R.layout.we, null,
                false);
        WebView myWebView = inflatedView.findViewById(R.id.webView2);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        myWebView.loadUrl("file:///android_asset/zoomX_AboutUs_New.html");
        myWebView.addView(inflatedView);

    }

    /**
     * Runs after save(), using the session key that login() stored in sessionid, and, like
     * login(), shows a non-cancelable progress dialog until either callback fires.
     */
    public void sites() {
        final ProgressDialog loading = ProgressDialog.show(ActLoginActivity.this, "Loading", "Please wait...", false, false);
        String url = "https://www.shuttle.example/svc/app/sites/";
        JSONObject jsLogin = null;
        try {
            jsLogin = new JSONObject();
            jsLogin.put("session_key", sessionid);

        } catch (JSONException e) {
        }
        JsonObjectRequest strRequest = new JsonObjectRequest(Request.Method.POST, url, jsLogin,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("Response", "" + response);
                        loading.dismiss();
                        if (!String.valueOf(response).isEmpty() && String.valueOf(response) != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                                String intakey = "";
                                String idkey = "";

                                String results = jsonObject.getString("result");
                                String timestamp = jsonObject.getString("timestamp");
                                Log.e("timestamp", "" + timestamp);
                                Log.e("result", ">" + results);
                                // Only a result of "success" is parsed; any other value shows a
                                // short toast and leaves the user on this screen.
                                if (results.equals("success")) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    JSONArray jArray = dataObject.getJSONArray("sites");
                                    Log.e("jsonarray", ">" + jArray);
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject site = jArray.getJSONObject(i);
                                        Log.e("j1", "" + site);

                                        name = site.getString("name");
                                        Log.e("name ", "" + name);
                                        here = site.getString("here");
                                        Log.e("here", "" + here);
                                        // Latitude and longitude fall back to 0 when they are
                                        // absent, while name, here, description, approaching,
                                        // id_key and int_key are required and throw JSONException
                                        // when missing.
                                        latitude = (float) site.optDouble("latitude", 0);
                                        longitude = (float) site.optDouble("longitude", 0);
                                        Log.e("latitude", "" + latitude);
                                        Log.e("longitude", "" + longitude);
                                        description = site.getString("description");
                                        appraching = site.getString("approaching");
                                        Log.e("description", "" + description);
                                        idkey = site.getString("id_key");
                                        Log.e("id_key ", "" + idkey);

                                        intakey = site.getString("int_key");
                                        Log.e("description", "" + intakey);

                                        hashMap = new HashMap<String, String>();
                                        hashMap.put("name", name);
                                        hashMap.put("siteintkey", intakey);
                                        hashMap.put("siteidkey", idkey);
                                        hashMap.put("session", sessionid);
                                        hashMap.put("authkey", authkey);
                                        hashMap.put("here", here);
                                        hashMap.put("appraching", appraching);
                                        // Coordinates are kept as strings in the map and parsed
                                        // back when the intent is built, for example 12.5f becomes
                                        // "12.5" and then 12.5f again.
                                        hashMap.put("latitude", String.valueOf(latitude));
                                        hashMap.put("longitude", String.valueOf(longitude));
                                        hashMap.put("timestamp", timestamp);
                                        hashMap.put("description", description);
                                        data.add(hashMap);

                                    }
                                    // Exactly one site skips the site list: its keys, name and
                                    // flags go both into the intent extras and into the session
                                    // manager.
                                    if (data.size() == 1) {
                                        HashMap<String, String> map = data.get(0);

                                        Intent locations = new Intent(
                                                ActLoginActivity.this,
                                                ActPickUpActivity.class);

                                        locations.putExtra("id_key", map.get("siteidkey"));
                                        locations.putExtra("session", map.get("session"));
                                        locations.putExtra("sitename", map.get("name"));
                                        locations.putExtra("timestamp", map.get("timestamp"));
                                        locations.putExtra("int_key", map.get("siteintkey"));
                                        locations.putExtra("here", map.get("here"));
                                        locations.putExtra("appraching", map.get("appraching"));
                                        // The extra is the int 1, while DATA_SIZE below stores the
                                        // string "1"; that string is what onCreate compares on the
                                        // next launch to go straight to the pickup screen.
                                        locations.putExtra("dataSize", data.size());
                                        locations.putExtra("latitude", Float.parseFloat(map.get("latitude")));
                                        locations.putExtra("longitude", Float.parseFloat(map.get("longitude")));

                                        sessionManager.HERE(map.get("here"));
                                        sessionManager.APPROCH(map.get("appraching"));
                                        sessionManager.ID_KEY_USER(map.get("siteidkey"));
                                        sessionManager.INT_KEY(map.get("siteintkey"));
                                        sessionManager.STORE_NAME(map.get("name"));
                                        sessionManager.DATA_SIZE(String.valueOf(data.size()));
                                        sessionManager.Session_key(map.get("session"));
                                        // FLAG_ACTIVITY_NEW_TASK together with finish() leaves the
                                        // pickup screen without this login screen under it in the
                                        // back stack.
                                        locations.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(locations);
                                        finish();
                                    } else {

                                        // Zero sites or more than one both open the sites screen,
                                        // and the parsed list is not passed along with it.
                                        Intent locations = new Intent(
                                                ActLoginActivity.this,
                                                ActSitesActivity.class);
                                        startActivity(locations);
                                        finish();
                                    }

                                } else {

                                    Toast.makeText(ActLoginActivity.this, "Failur...", Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                serverNotAccessible();
                            }
                        } else {
                            serverNotAccessible();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println(error.getMessage());
                loading.dismiss();
                // Errors are routed as in login(), but Retry in the resulting dialog calls
                // login(), so a failed site request repeats the whole login instead of only this
                // request.
                if (error instanceof ServerError || error instanceof TimeoutError) {
                    serverNotAccessible();
                } else {
                    unableToConnect();
                }
            }
        }) {
        };
        client.getInstance().getRequestQueue().add(strRequest);
    }

}
