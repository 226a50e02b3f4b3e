/*
 * Plain holder for one stored login record: an int id plus four strings. It is filled either
 * through the five-argument constructor or field by field through the setters, with no checks on
 * any value.
 */
package com.galsalin.zoomx.Models;

/**
 * A stored login: the user's email and password with the session and auth keys the server gave.
 */
public class ContactVo {
    int id;
    String name;
    String password;
    String session;
    String authkey;

    public ContactVo() {
    }

    /**
     * Arguments go in field order; swapping session and authkey would still compile, since both
     * are strings.
     */
    public ContactVo(int id, String name, String password, String session, String authkey) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.session = session;
        this.authkey = authkey;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getAuthkey() {
        return authkey;
    }

    public void setAuthkey(String authkey) {
        this.authkey = authkey;
    }
}
