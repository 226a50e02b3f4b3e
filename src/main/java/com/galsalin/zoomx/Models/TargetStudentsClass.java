/*
 * Pairs an int id with a user name; the two-argument constructor sets both, while the empty one
 * leaves _id at 0 and Username null.
 */
package com.galsalin.zoomx.Models;

public class TargetStudentsClass {

    int _id ;
    public TargetStudentsClass(){}
    public TargetStudentsClass(int keyid, String name) {
        this._id = keyid;
        this.Username = name;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    String Username;
}
