package com.galsalin.zoomx.Models;

/**
 * One location fix of the location service.
 */
public class Locationvo {
    double mLatitude;
    double mLongitude;

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }
}
