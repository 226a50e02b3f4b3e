/*
 * Value holder with the same schedule strings as StoreDates, plus a numeric primarykey, a KEY_ID
 * and accessors for the Context. It has no logic: each setter stores its argument and each getter
 * returns it. Many fields are public as well as wrapped by accessors, so a caller can change them
 * directly without going through a setter. Some pairs of names differ only in case or spelling but
 * still refer to separate fields.
 */
package com.galsalin.zoomx.Models;

import android.content.Context;

public class StoredateVo {
    Context context;
    String date;
    String dayofweek;
    String carpull;
    String dismisal;
    String Targetname;
    String Storeid;
    String coment;
    /**
     * The only numeric value in the class; setPrimarykey writes this field.
     */
    long primarykey;
    /**
     * A long field named like the setter; neither setPrimarykey nor any other accessor reads or
     * writes it.
     */
    long setPrimarykey;
    public long getPrimarykey() {
        return primarykey;
    }

    public void setPrimarykey(long primarykey) {
        this.primarykey = primarykey;
    }

    public String getSessionkey() {
        return Sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        Sessionkey = sessionkey;
    }

    /**
     * Public, so it can be set directly as well as through setSessionkey; both ways change the
     * same field.
     */
    public String Sessionkey;

    public String getDissmisal_intkey() {
        return Dissmisal_intkey;
    }

    public void setDissmisal_intkey(String dissmisal_intkey) {
        Dissmisal_intkey = dissmisal_intkey;
    }

    public String getDissmisal_idkey() {
        return Dissmisal_idkey;
    }

    public void setDissmisal_idkey(String dissmisal_idkey) {
        Dissmisal_idkey = dissmisal_idkey;
    }

    public String Dissmisal_intkey;
    /**
     * Public fields; the setters assign them without "this." because the parameter names differ in
     * case.
     */
    public String Dissmisal_idkey;

    public String getStore_int() {
        return Store_int;
    }

    public void setStore_int(String store_int) {
        Store_int = store_int;
    }

    public String getStore_id() {
        return Store_id;
    }

    public void setStore_id(String store_id) {
        Store_id = store_id;
    }

    public String getTarget_int() {
        return Target_int;
    }

    public void setTarget_int(String target_int) {
        Target_int = target_int;
    }

    public String Store_int;
    public String Store_id;

    public String Target_int;
    /**
     * Public field with no accessor; getTarget_id and setTarget_id work on the lowercase target_id
     * declared further down, not on this field.
     */
    public String Target_id;

    /**
     * Unlike StoreDates, this class exposes its Context through a getter and a setter.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getOrder_create_date() {
        return Order_create_date;
    }

    public void setOrder_create_date(String order_create_date) {
        Order_create_date = order_create_date;
    }

    public String getOrder_created_date() {
        return Order_created_date;
    }

    public void setOrder_created_date(String order_created_date) {
        Order_created_date = order_created_date;
    }

    public String Order_create_date;
    /**
     * Public; setting it directly has the same effect as calling setOrder_created_date.
     */
    public String Order_created_date;

    public String getId_key() {
        return id_key;
    }

    public void setId_key(String id_key) {
        this.id_key = id_key;
    }

    /**
     * Package-private, so it is set only through setId_key or by code in the same package.
     */
    String id_key;


    public String getRetriving_auth_gps_on() {
        return retriving_auth_gps_on;
    }

    public void setRetriving_auth_gps_on(String retriving_auth_gps_on) {
        this.retriving_auth_gps_on = retriving_auth_gps_on;
    }

    String retriving_auth_gps_on;

    public String getRetriving_auth_id() {
        return retriving_auth_id;
    }

    public void setRetriving_auth_id(String retriving_auth_id) {
        this.retriving_auth_id = retriving_auth_id;
    }

    String retriving_auth_id;

    public String getRetrived_auth_id() {
        return retrived_auth_id;
    }

    public void setRetrived_auth_id(String retrived_auth_id) {
        this.retrived_auth_id = retrived_auth_id;
    }

    String retrived_auth_id;

    public String getRetrieved_auth_time() {
        return retrieved_auth_time;
    }

    public void setRetrieved_auth_time(String retrieved_auth_time) {
        this.retrieved_auth_time = retrieved_auth_time;
    }

    public String getRetrieved_auth_name() {
        return retrieved_auth_name;
    }

    public void setRetrieved_auth_name(String retrieved_auth_name) {
        this.retrieved_auth_name = retrieved_auth_name;
    }

    /**
     * One declaration for both fields, which are plain strings and are neither parsed nor checked.
     */
    String   retrieved_auth_time, retrieved_auth_name;




    public String getPickedUp() {
        return pickedUp;
    }

    public void setPickedUp(String pickedUp) {
        this.pickedUp = pickedUp;
    }

    public String getAuth_time() {
        return auth_time;
    }

    public void setAuth_time(String auth_time) {
        this.auth_time = auth_time;
    }

    String pickedUp;
    String auth_time;


    public String getPickedUpby() {
        return pickedUpby;
    }

    public void setPickedUpby(String pickedUpby) {
        this.pickedUpby = pickedUpby;
    }

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    String pickedUpby;
    String auth_id;






    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    /**
     * The field that getTarget_id returns; it is separate from the public Target_id.
     */
    String target_id;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    String userId;

    public String getKEY_ID() {
        return KEY_ID;
    }

    public void setKEY_ID(String KEY_ID) {
        this.KEY_ID = KEY_ID;
    }

    /**
     * A string key of this class alone, with no counterpart in StoreDates.
     */
    String KEY_ID;



    public String getSESSION_ID() {
        return SESSION_ID;
    }

    public void setSESSION_ID(String SESSION_ID) {
        this.SESSION_ID = SESSION_ID;
    }

    String SESSION_ID;
    /**
     * Readiness flags are held as text, not as booleans.
     */
    String is_ready;
    String is_pickingup;

    public String getIs_ready() {
        return is_ready;
    }

    public void setIs_ready(String is_ready) {
        this.is_ready = is_ready;
    }

    public String getIs_pickingup() {
        return is_pickingup;
    }

    public void setIs_pickingup(String is_pickingup) {
        this.is_pickingup = is_pickingup;
    }

    /**
     * coment is this class's only comment field; unlike StoreDates, it has no second comment
     * field.
     */
    public String getComent() {
        return coment;
    }

    public void setComent(String coment) {
        this.coment = coment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayofweek() {
        return dayofweek;
    }

    public void setDayofweek(String dayofweek) {
        this.dayofweek = dayofweek;
    }

    public String getCarpull() {
        return carpull;
    }

    public void setCarpull(String carpull) {
        this.carpull = carpull;
    }

    public String getDismisal() {
        return dismisal;
    }

    public void setDismisal(String dismisal) {
        this.dismisal = dismisal;
    }

    public String getTargetname() {
        return Targetname;
    }

    public void setTargetname(String targetname) {
        Targetname = targetname;
    }

    public String getStoreid() {
        return Storeid;
    }

    public void setStoreid(String storeid) {
        Storeid = storeid;
    }
}
