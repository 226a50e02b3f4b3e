/*
 * Runs a background service that gets periodic position fixes from the fused location provider
 * and, on each fix, checks whether the device is near a pick-up site so the user's claimed
 * pick-ups can be marked as picked up. onCreate builds and connects the client and prepares the
 * request. onConnected starts updates once a location permission is granted. onLocationChanged
 * records the fix and calls updateUI, and onDestroy removes updates and then disconnects. Static
 * fields share state with other classes: an update flag, an isEnded marker and the pick-up adapter
 * that supplies the site data.
 */
package com.galsalin.zoomx.Utilities;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galsalin.zoomx.Activity.ActPickUpActivity;
import com.galsalin.zoomx.Activity.ActSchedularActivity;
import com.galsalin.zoomx.Adapter.AdpPickUpAdapter;
import com.galsalin.zoomx.DatabaseHandler;
import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.Models.Locationvo;
import com.galsalin.zoomx.Models.StoredateVo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Locationservice extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{
    protected static final String TAG = "LocationUpdateService";

    /**
     * Null until the first onStartCommand sets it to false. It is true while updates are
     * registered, so startLocationUpdates and stopLocationUpdates each act only once per cycle.
     */
    public static Boolean mRequestingLocationUpdates;
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    protected String mLastUpdateTime;
    private ArrayList<Locationvo> mLocationData;
    /**
     * Fixes may arrive as often as every second, even though the normal interval set in
     * createLocationRequest is ten seconds.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    protected final static String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    protected final static String LOCATION_KEY = "location-key";
    protected final static String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";

    DatabaseHandler db;
    ArrayList<Locationvo> arrayList;
    Locationvo locationvo;
    ActPickUpActivity swipe;
    /**
     * Cleared on each start command and set to true only after requestLocationUpdates has been
     * called.
     */
    public static boolean isEnded;
    /** The pick-up screen's adapter; each row it binds hands it in. */
    public static AdpPickUpAdapter swipeRecyclerViewAdapter;
    StoredateVo storeDate;
    SessionManager sessionManager;
    ArrayList<StoredateVo> list;
    String auth_key,session,id_keys;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        buildGoogleApiClient();
        swipe = new ActPickUpActivity();
        storeDate = new StoredateVo();
        sessionManager = new SessionManager(getApplicationContext());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("LOC", "Service init...");
        isEnded = false;
        if (mRequestingLocationUpdates == null) {
            mRequestingLocationUpdates = false;
        }
        mLastUpdateTime = "";
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates )
        {
            startLocationUpdates();

        }
        // If the system kills the service, it is restarted and the last intent is delivered again.
        return Service.START_REDELIVER_INTENT;
    }


    @Override
    public void onConnected(Bundle connectionHint)
    {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        Log.i(TAG, "Connection suspended==");
        // Reconnecting leads back to onConnected. Its startLocationUpdates call does nothing while
        // the flag is still true.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        Toast.makeText(this,"locationUpdated",Toast.LENGTH_SHORT).show();
        updateUI();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode()) ;
    }
    protected synchronized void buildGoogleApiClient()
    {
        Log.i(TAG, "Building GoogleApiClient===");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        createLocationRequest();
    }


    /**
     * Replaces mLocationData with a one-element list holding the latest fix. mCurrentLocation must
     * already be set, so this is only usable after onLocationChanged.
     */
    public void setLocationData(){
        mLocationData = new ArrayList<>();
        Locationvo locationvo = new Locationvo();
        locationvo.setmLongitude(mCurrentLocation.getLongitude());
        locationvo.setmLatitude(mCurrentLocation.getLatitude());
        mLocationData.add(locationvo);
    }


    public void updateUI() {
        list = new ArrayList<>();
        // Read from preferences under the user key, and null if that key was never stored.
        id_keys = sessionManager.key().get(SessionManager.ID_KEY_USER);
        db = new DatabaseHandler(getApplicationContext());
        List<ContactVo> contacts = db.getAllContacts();
        // Each contact row overwrites auth_key and session, so the last row wins. With no rows,
        // the values from the previous call remain, which is null on the first call.
        for (ContactVo cn : contacts) {
            Log.d("Name: ", "" + cn.getAuthkey());
            Log.e("AuthID",""+cn.getAuthkey());
            if(contacts!=null){
                auth_key=cn.getAuthkey();
                session=cn.getSession();
                Log.e("auth_key",""+auth_key);
            }
            db.close();
        }
        // Within the site's "here" metres, the user's claimed pick-ups of the screen are marked
        // picked up, once per GPS start (checkgpsstatus is cleared as they are sent).
        AdpPickUpAdapter adapter = swipeRecyclerViewAdapter;
        // Any failed condition ends the call. For example, with here "50", a computed distance of
        // 42 goes on to the loop, while 63 returns. parseFloat throws NumberFormatException if
        // here is not numeric.
        if (adapter == null || !adapter.swipe.checkgpsstatus || adapter.swipe.here == null
                || ActSchedularActivity.distance((float) mCurrentLocation.getLatitude(), (float) mCurrentLocation.getLongitude(),
                adapter.swipe.destinationLatitide, adapter.swipe.destinationLongitude) > Float.parseFloat(adapter.swipe.here)) {
            return;
        }
        // The flag is cleared on the first match, but the loop continues, so every matching row in
        // this pass is sent. Later fixes then stop at the guard above.
        for (StoredateVo pickup : adapter.feedlist) {
            if (pickup.getIs_pickingup().equals("1") && pickup.getPickedUp().equals("0") && pickup.getRetriving_auth_id().equals(auth_key)) {
                adapter.swipe.checkgpsstatus = false;
                adapter.transactionzero(session, auth_key, pickup.getTarget_id(), id_keys);
            }
        }
    }
    /**
     * Joins the four-digit year with the two-digit month and day, giving an eight-digit number
     * such as year, "03", "15". Such a number stays below the int limit, so parseInt succeeds.
     */
    private static int getMonth() throws ParseException{
        Calendar calendar = Calendar.getInstance();
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int y = calendar.get(Calendar.YEAR);
        Date date = new Date();
        DateFormat mon = new SimpleDateFormat("MM");
        DateFormat day = new SimpleDateFormat("dd");
        String s = y + mon.format(date)+ day.format(date); // yyyyMMdd
        int i = Integer.parseInt(s);
        Log.e("time", "" + i);
        return i;

    }

    /**
     * connect returns at once, and its outcome arrives later through onConnected or
     * onConnectionFailed.
     */
    protected void createLocationRequest()
    {
        mGoogleApiClient.connect();
        mLocationRequest = new LocationRequest();
        // Asks for a fix every ten seconds at high accuracy.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        // The flag is set before the permission check and reset if the check fails, so a later
        // call can try again.
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            // Updates need at least one of fine or coarse location permission, and return early
            // only when both are denied.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mRequestingLocationUpdates = false;
                return;

            }

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            Log.i(TAG, " startLocationUpdates===");
            isEnded = true;
        }
    }

    protected void stopLocationUpdates() {
        // Removal is attempted only when updates were registered.
        if (mRequestingLocationUpdates) {
            mRequestingLocationUpdates = false;
            Log.d(TAG, "stopLocationUpdates();==");
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Updates are removed before disconnecting, because removal goes through the
        // still-connected client.
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
    }


}
