/*
 * Manages the app's local SQLite database through SQLiteOpenHelper, with two tables. zoomxdetail
 * holds login rows (name, password, session, authkey), and zoomxcontact holds wide schedule and
 * pickup records whose fields are TEXT. Callers use the ContactVo methods to add, read, update,
 * delete and count login rows, and setStoreDate to insert one StoredateVo record per call. The
 * read methods build ContactVo objects by column position, so they depend on the column order
 * fixed in onCreate. Raising DATABASE_VERSION makes onUpgrade drop and recreate both tables.
 */
package com.galsalin.zoomx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsalin.zoomx.Models.ContactVo;
import com.galsalin.zoomx.Models.StoredateVo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {



    // Database Name
    private static final String DATABASE_NAME = "zoomx_one";

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Contacts table name
    private static final String TABLE_CONTACTS = "zoomxdetail";
    /**
     * Table that setStoreDate fills with StoredateVo records.
     */
    private static final String TABLE_STOREDATE = "zoomxcontact";

    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SES = "session";
    private static final String KEY_AUTH = "authkey";

    private static final String DISSMISAL_INTKEY = "dissmisal_intkey";
    private static final String DISSMISAL_IDKEY = "dissmisal_idkey";
    private static final String TARGET_INT = "target_int";
    private static final String TARGETID_DRIVER = "targetid_driver";
    private static final String STORE_ID = "store_id";
    private static final String STORE_INT = "store_int";
    private static final String RETRIEVING_AUTH_GPS_ON = "retriving_auth_gps_on";
    private static final String SESSION_ID = "session_id";
    private static final String RETRIVING_AUTH_ID = "retriving_auth_id";
    private static final String RETRIVED_AUTH_ID = "retrived_auth_id";
    private static final String STOREID = "storeid";
    private static final String TARGETNAME = "targetname";
    private static final String DISMISAL = "dismisal";
    private static final String DATE = "date";
    private static final String DAYOFWEEK = "dayofweek";
    private static final String CARPULL = "carpull";
    private static final String INT_KEY = "int_key";
    /**
     * id_key is the autoincrement primary key of zoomxcontact, so setStoreDate never sets it.
     * setStoreDate also never writes int_key, targetid_driver or comment, so they are null in the
     * rows it inserts.
     */
    private static final String ID_KEY = "id_key";
    private static final String SESSIONKEY = "sessionid";
    private static final String RETRIEVED_AUTH_TIME = "retrieved_auth_time";
    private static final String RETRIEVED_AUTH_NAME = "retrieved_auth_name";
    private static final String PICKEDUP = "pickup";
    private static final String AUTH_TIME = "auth_time";
    private static final String PICKEDUPBY = "pickedUpby";
    private static final String AUTH_ID = "auth_id";
    private static final String TARGET_ID = "target_id";
    private static final String USERID = "userId";
    private static final String IS_PICKINGUP = "is_pickingup";
    private static final String IS_READY = "is_ready";
    private static final String COMMENT = "comment";
    private static final String ORDER_CREATE_DATE = "order_create_date";
    private static final String ORDER_CREATED_DATE = "order_created_date";


    /**
     * SQLiteOpenHelper compares DATABASE_VERSION with the stored version when the database is
     * first opened. A new file runs onCreate, and a lower stored version runs onUpgrade.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order id, name, password, session, authkey is what getContact and
        // getAllContacts read as indexes 0 to 4. name and password are NOT NULL.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_USERNAME + " TEXT NOT NULL, " + KEY_PASSWORD + " TEXT NOT NULL,"
                + KEY_SES + " TEXT" + "," + KEY_AUTH
                + " TEXT " +
                ");";
        db.execSQL(CREATE_CONTACTS_TABLE);

        // Only id_key is typed and keyed. Every other column is unconstrained TEXT, so repeated
        // records are accepted.
        String CREATE_STOREDATE_TABLE = "CREATE TABLE " + TABLE_STOREDATE + "(" + ID_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DISSMISAL_INTKEY + " TEXT, " + DISSMISAL_IDKEY + " TEXT, "
                + TARGET_INT + " TEXT, " + TARGETID_DRIVER + " TEXT, " + STORE_ID + " TEXT, " + STORE_INT + " TEXT, " + RETRIEVING_AUTH_GPS_ON + " TEXT, " + SESSION_ID + " TEXT, "
                + RETRIVING_AUTH_ID + " TEXT, " + RETRIVED_AUTH_ID + " TEXT, " + STOREID + " TEXT, " + TARGETNAME + " TEXT, " + DISMISAL + " TEXT, " +
                DATE + " TEXT, " + DAYOFWEEK + " TEXT, " + CARPULL + " TEXT, " + INT_KEY + " TEXT, " + SESSIONKEY + " TEXT, " +
                RETRIEVED_AUTH_TIME + " TEXT, " + RETRIEVED_AUTH_NAME + " TEXT, " + PICKEDUP + " TEXT, " + AUTH_TIME + " TEXT, " +
                PICKEDUPBY + " TEXT, " + AUTH_ID + " TEXT, " + TARGET_ID + " TEXT, " + USERID + " TEXT, " +
                IS_PICKINGUP + " TEXT, " + IS_READY + " TEXT, " + COMMENT + " TEXT, " + ORDER_CREATE_DATE + " TEXT, " + ORDER_CREATED_DATE + " TEXT " +
                ");";

        db.execSQL(CREATE_STOREDATE_TABLE);
    }


    /**
     * An upgrade discards every stored login and schedule row rather than migrating them, then
     * rebuilds both tables through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOREDATE);

        // Create tables again
        onCreate(db);
    }


    // Adding new contact
    public void addContact(ContactVo contact) {


        // A null name or password breaks the NOT NULL constraint. insert then returns -1 instead
        // of throwing, and that result is ignored, so no row is added.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, contact.getName());
        values.put(KEY_PASSWORD, contact.getPassword());
        values.put(KEY_SES, contact.getSession());
        values.put(KEY_AUTH, contact.getAuthkey());
        // Inserting Row
        db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection

    }


    /**
     * Inserts a new zoomxcontact row on every call; it never updates an earlier record.
     */
    public void setStoreDate(StoredateVo contact) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DISSMISAL_INTKEY, contact.getDissmisal_intkey());
        values.put(DISSMISAL_IDKEY, contact.getDissmisal_idkey());
        values.put(TARGET_INT, contact.getTarget_int());
        values.put(STORE_ID,contact.getStore_id());
        values.put(STORE_INT,contact.getStore_int());
        values.put(RETRIEVING_AUTH_GPS_ON, contact.getRetriving_auth_gps_on());
        values.put(SESSION_ID,contact.getSESSION_ID());
        values.put(RETRIVING_AUTH_ID,contact.getRetriving_auth_id());
        values.put(RETRIVED_AUTH_ID,contact.getRetrived_auth_id());
        values.put(STOREID, contact.getStoreid());
        values.put(TARGETNAME, contact.getTargetname());
        values.put(DISMISAL,contact.getDismisal());
        values.put(DATE,contact.getDate());
        values.put(DAYOFWEEK,contact.getDayofweek());
        values.put(CARPULL, contact.getCarpull());
        values.put(SESSIONKEY, contact.getSessionkey());
        values.put(RETRIEVED_AUTH_TIME,contact.getRetrieved_auth_time());
        values.put(RETRIEVED_AUTH_NAME, contact.getRetrieved_auth_name());
        values.put(PICKEDUP,contact.getPickedUp());
        values.put(AUTH_TIME,contact.getAuth_time());
        values.put(PICKEDUPBY, contact.getPickedUpby());
        values.put(AUTH_ID,contact.getAuth_id());
        values.put(TARGET_ID,contact.getTarget_id());
        values.put(USERID, contact.getUserId());
        values.put(IS_PICKINGUP,contact.getIs_pickingup());
        values.put(IS_READY, contact.getIs_ready());
        values.put(ORDER_CREATE_DATE,contact.getOrder_create_date());
        values.put(ORDER_CREATED_DATE,contact.getOrder_created_date());

        // Inserting Row
        db.insert(TABLE_STOREDATE, null, values);
        db.close(); // Closing database connection

    }


    // Getting single contact
    ContactVo getContact(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        // Looks up the row by id through a bound selection argument, passing the id in its string
        // form.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[]{KEY_ID,
                        KEY_USERNAME, KEY_PASSWORD, KEY_SES, KEY_AUTH}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        ContactVo contact = null;
        // The id column is read as a string and parsed to int for ContactVo.
        if (cursor.moveToFirst())
            contact = new ContactVo(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
        cursor.close();
        // return contact, or null when no row has that id
        return contact;
    }

    // Getting All Contacts
    public List<ContactVo> getAllContacts() {
        // Returns an empty list for an empty table, because moveToFirst fails. Otherwise rows come
        // in the order SQLite returns them, and Carpool_add keeps the session of the last one.
        List<ContactVo> contactList = new ArrayList<ContactVo>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        // Opens the writable database for a plain read. The cursor is closed at the end, but the
        // connection is left open.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactVo contact = new ContactVo();

                contact.setID(Integer.parseInt(cursor.getString(0)));
                contact.setName(cursor.getString(1));
                contact.setPassword(cursor.getString(2));
                contact.setSession(cursor.getString(3));
                contact.setAuthkey(cursor.getString(4));

                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactList;
    }

    // Updating single contact
    public int updateContact(ContactVo contact) {

        // authkey is not in the update, so the stored authkey stays as it was. The return value is
        // the number of rows changed, which is 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, contact.getName());
        values.put(KEY_PASSWORD, contact.getPassword());
        values.put(KEY_SES, contact.getSession());

        // updating row
        return db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getID())});
    }


    // Deleting single contact
    public void deleteContact(ContactVo contact) {

        // Deletes by id; an id with no row deletes nothing and raises no error.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getID())});
        db.close();
    }
    // Getting contacts Count
    public int getContactsCount() {

        // Counts by selecting every row and reading the cursor's row count, so the whole table is
        // queried.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
