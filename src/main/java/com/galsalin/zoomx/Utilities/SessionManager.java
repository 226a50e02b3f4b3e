package com.galsalin.zoomx.Utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galsalin.zoomx.Activity.ActLoginActivity;
import com.galsalin.zoomx.Activity.ActSitesActivity;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "mypref";

    // All Shared Preferences Keys
    //check loged in
    private static final String IS_LOGIN = "IsLoggedIn";
    //store Approch
    public static final String APPROCH = "approach";
    //store site id
    public static final String SITE_ID= "siteid";
    //store here
    public static final String HERE= "here";

    // User name (make variable public to access from outside)
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";

    public static final String STORE_ID = "storeid";
    public static final String AUTH_KEY = "authkey";
    public static final String DATA_SIZE = "data_size";
    public static final String STORE_NAME = "storename";
    public static final String ID_KEY = "idkey";
    public static final String MOBILE = "mobile";
    public static final String KEY_PHONE = "phone";
    private static final String IS_LOED = "isloged";
    public static final String ID_KEY_USER = "key";
    public static final String ID_INTKEY = "intkey";
    private static final String ISCHECKED = "ischecked";
    public static final String USERNAME= "uname";
    public static final String KEY_EMAIL= "email";
    public static final String DISMISAL = "fragment_dismisal";
    public  static final String SESSION_KEY = "session";
    public static final String COMMENT = "comment";

    public static final float DESTINATION_LATITUDE= (float) 0.1;

    public static final float DESTINATION_LONGITUDE= (float) 0.2;

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }



    public void  createLoginSession(String password,String email) {

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // The password is not kept in preferences
        editor.remove(KEY_PASSWORD);

        // Storing email in preferences
        editor.putString(KEY_EMAIL, email);

        // commit changes
        editor.commit();
    }

    public void  HERE(String here) {
        editor.putString(HERE, here);
        editor.commit();
    }


    //Destination latitude & LONGITUDE
    public void  setLatitude(float latitude) {
        editor.putFloat(String.valueOf(DESTINATION_LATITUDE), latitude);
        editor.commit();
    }

    //Destination latitude & LONGITUDE
    public void  setDestinationLongitude(float longitude) {
        editor.putFloat(String.valueOf(DESTINATION_LONGITUDE), longitude);
        editor.commit();
    }
    //Destination latitude & LONGITUDE
    public HashMap<String, String> getLatitude() {
        HashMap<String, String> user = new HashMap<>();
        user.put(String.valueOf(DESTINATION_LATITUDE), pref.contains(String.valueOf(DESTINATION_LATITUDE))
                ? String.valueOf(pref.getFloat(String.valueOf(DESTINATION_LATITUDE), 0)) : null);
        return user;
    }

    //Destination latitude & LONGITUDE
    public HashMap<String, String> getLongitude() {
        HashMap<String, String> user = new HashMap<>();
        user.put(String.valueOf(DESTINATION_LONGITUDE), pref.contains(String.valueOf(DESTINATION_LONGITUDE))
                ? String.valueOf(pref.getFloat(String.valueOf(DESTINATION_LONGITUDE), 0)) : null);
        return user;
    }


    //Site ID
    public void  SITE_ID(String site_id) {
        editor.putString(SITE_ID, site_id);
        editor.commit();
    }

    //Approach
    public void  APPROCH(String approch) {
        editor.putString(APPROCH, approch);
        editor.commit();
    }

    //Site ID
    public HashMap<String, String> getSiteIdKey() {
        HashMap<String, String> user = new HashMap<>();
        user.put(SITE_ID, pref.getString(SITE_ID, null));
        return user;
    }

    //Approach
    public HashMap<String, String> getAPPROACH() {
        HashMap<String, String> user = new HashMap<>();
        user.put(APPROCH, pref.getString(APPROCH, null));
        return user;
    }

    //Here
    public HashMap<String, String> getHere() {
        HashMap<String, String> user = new HashMap<>();
        user.put(HERE, pref.getString(HERE, null));
        return user;
    }


    //Comment
    public void  setcomment(String comment) {
        editor.putString(COMMENT, comment);

        // commit changes
        editor.commit();
    }
    //Comment
    public HashMap<String, String> getComment() {
        HashMap<String, String> user = new HashMap<>();
        user.put(COMMENT, pref.getString(COMMENT, null));
        return user;
    }

    //Session key
    public void  Session_key(String session) {
        editor.putString(SESSION_KEY, session);

        // commit changes
        editor.commit();
    }

    //Id key
    public void  Id_key(String id_key) {
        editor.putString(ID_KEY, id_key);

        // commit changes
        editor.commit();
    }

    public void  auth_key(String authkey) {
        editor.putString(AUTH_KEY, authkey);

        // commit changes
        editor.commit();
    }


    //Store id
    public void  STORE_ID(String storeid) {
        editor.putString(STORE_ID, storeid);

        // commit changes
        editor.commit();
    }

    //User key
    public void  ID_KEY_USER(String key) {
        editor.putString(ID_KEY_USER, key);

        // commit changes
        editor.commit();
    }

    //INT KEY
    public void  INT_KEY(String intkey) {
        editor.putString(ID_INTKEY, intkey);

        // commit changes
        editor.commit();
    }

    //Store name
    public void  STORE_NAME(String storename) {
        editor.putString(STORE_NAME, storename);

        // commit changes
        editor.commit();
    }

    //Data Size
    public void  DATA_SIZE(String data_size) {
        editor.putString(DATA_SIZE, data_size);

        // commit changes
        editor.commit();
    }

    //Data_Size
    public HashMap<String, String> getData_size() {
        HashMap<String, String> user = new HashMap<>();
        user.put(DATA_SIZE, pref.getString(DATA_SIZE, null));
        return user;
    }


    //Store_Name
    public HashMap<String, String> getStore_name() {
        HashMap<String, String> user = new HashMap<>();
        user.put(STORE_NAME, pref.getString(STORE_NAME, null));
        return user;
    }


    //Dismissal
    public void  Dismisal(String dismisal) {
        editor.putString(DISMISAL, dismisal);

        // commit changes
        editor.commit();
    }


    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Sites Activity
            Intent i = new Intent(_context, ActSitesActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Starting Sites Activity
            _context.startActivity(i);
        }

    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getDetail() {
        HashMap<String, String> user = new HashMap<>();
        // user password (not kept, so null)
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        // user name
        user.put(USERNAME, pref.getString(USERNAME, null));
        return user;
    }

    //Int key
    public HashMap<String, String> getIntKey() {
        HashMap<String, String> user = new HashMap<>();
        user.put(ID_INTKEY, pref.getString(ID_INTKEY, null));
        return user;
    }


    //Dismissal
    public HashMap<String, String> getdismisals() {
        HashMap<String, String> user = new HashMap<>();
        user.put(DISMISAL, pref.getString(DISMISAL, null));
        return user;
    }



    //Id key
    public HashMap<String, String> getIdkey() {
        HashMap<String, String> user = new HashMap<>();
        user.put(ID_KEY, pref.getString(ID_KEY, null));
        return user;
    }


    //Session key
    public HashMap<String, String> session_key() {
        HashMap<String, String> user = new HashMap<>();
        user.put(SESSION_KEY, pref.getString(SESSION_KEY, null));
        return user;
    }


    //User key
    public HashMap<String, String> key() {
        HashMap<String, String> user = new HashMap<>();
        user.put(ID_KEY_USER, pref.getString(ID_KEY_USER, null));
        return user;
    }

    public HashMap<String, String> getauth_key() {
        HashMap<String, String> user = new HashMap<>();
        user.put(AUTH_KEY, pref.getString(AUTH_KEY, null));
        return user;
    }

    public HashMap<String, String>  Store_Id() {
        HashMap<String, String> user = new HashMap<>();
        user.put(STORE_ID, pref.getString(STORE_ID, null));
        return user;
    }
    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
       editor.clear();
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, ActLoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        // Starting Login Activity
        _context.startActivity(i);
    }



    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
    public boolean ischeck(){
        return pref.getBoolean(ISCHECKED, false);
    }
    public boolean isLoged(){
        return pref.getBoolean(IS_LOED, false);
    }
}
