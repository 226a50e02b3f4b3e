/*
 * Mutable holder of pickup-schedule strings for one date and target: dismissal, car line, pickup
 * state, authorizer details, order dates and session values. It has no logic. Each field is
 * reached only through its getter and setter, and each getter returns exactly what its setter
 * stored. Several names look alike but refer to separate fields, so a caller must use the exact
 * accessor that matches the value it wants.
 */
package com.galsalin.zoomx.Models;

import android.content.Context;

public class StoreDates {
    /**
     * Declared without a getter or setter, and this class never assigns it, so it stays null.
     */
    Context context;
    String date;
    String dayofweek;
    String carpull;
    String dismisal;
    String Targetname;
    String Storeid;
    /**
     * Kept apart from comment further down: getComent and getComment read and write different
     * fields.
     */
    String coment;
    public String getDissmisal_intkey() {
        return dissmisal_intkey;
    }

    public void setDissmisal_intkey(String dissmisal_intkey) {
        this.dissmisal_intkey = dissmisal_intkey;
    }

    public String getDissmisal_idkey() {
        return dissmisal_idkey;
    }

    public void setDissmisal_idkey(String dissmisal_idkey) {
        this.dissmisal_idkey = dissmisal_idkey;
    }

    /**
     * Declared after their accessors, which Java allows; these keys sit apart from the dismisal
     * text field.
     */
    String dissmisal_intkey,dissmisal_idkey;



    public String getStore_int() {
        return store_int;
    }

    public void setStore_int(String store_int) {
        this.store_int = store_int;
    }

    public String getTarget_int() {
        return target_int;
    }

    public void setTarget_int(String target_int) {
        this.target_int = target_int;
    }

    /**
     * Kept apart from store_id and target_id; the _int and _id pairs are separate values.
     */
    String store_int,target_int;


    public String getTargetid_driver() {
        return targetid_driver;
    }

    public void setTargetid_driver(String targetid_driver) {
        this.targetid_driver = targetid_driver;
    }

    /**
     * Has its own accessors and is not linked to target_id.
     */
    String targetid_driver;





    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getId_key() {
        return id_key;
    }

    public void setId_key(String id_key) {
        this.id_key = id_key;
    }



    /**
     * Reached through getStore_id, which is not the same as getStoreid, the accessor for Storeid.
     */
    String store_id;
    String id_key;


    public String getOrder_create_date() {
        return order_create_date;
    }

    public void setOrder_create_date(String order_create_date) {
        this.order_create_date = order_create_date;
    }

    public String getOrder_created_date() {
        return order_created_date;
    }

    public void setOrder_created_date(String order_created_date) {
        this.order_created_date = order_created_date;
    }

    /**
     * Two fields whose names differ only by the "d"; each one has its own getter and setter.
     */
    String order_create_date,order_created_date;

    public String getRetriving_auth_gps_on() {
        return retriving_auth_gps_on;
    }

    public void setRetriving_auth_gps_on(String retriving_auth_gps_on) {
        this.retriving_auth_gps_on = retriving_auth_gps_on;
    }

    String retriving_auth_gps_on;

    public String getSESSION_ID() {
        return SESSION_ID;
    }

    public void setSESSION_ID(String SESSION_ID) {
        this.SESSION_ID = SESSION_ID;
    }

    /**
     * Kept apart from sessionkey; each one changes only through its own accessor.
     */
    String SESSION_ID;


    public String getRetriving_auth_id() {
        return retriving_auth_id;
    }

    public void setRetriving_auth_id(String retriving_auth_id) {
        this.retriving_auth_id = retriving_auth_id;
    }

    /**
     * Kept apart from retrived_auth_id, which uses a different spelling and is a different field.
     */
    String retriving_auth_id;

    public String getRetrived_auth_id() {
        return retrived_auth_id;
    }

    public void setRetrived_auth_id(String retrived_auth_id) {
        this.retrived_auth_id = retrived_auth_id;
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    String retrived_auth_id;
    String sessionkey;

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
     * The time and name are plain strings; this class neither parses nor checks them.
     */
    String  retrieved_auth_time;
    String  retrieved_auth_name;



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

    /**
     * Pickup state is held as text, not as a boolean.
     */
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

    String target_id;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    String userId;
    String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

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
     * Readiness flags are strings, so callers must compare text values rather than test booleans.
     */
    String is_ready;
    String is_pickingup;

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

    /**
     * The parameter name differs from the field Targetname only in case, so no "this." is needed
     * to assign it.
     */
    public void setTargetname(String targetname) {
        Targetname = targetname;
    }

    public String getStoreid() {
        return Storeid;
    }

    /**
     * As with Targetname, the capitalised field Storeid is set directly from the lowercase
     * parameter.
     */
    public void setStoreid(String storeid) {
        Storeid = storeid;
    }
}
