package com.galsalin.zoomx;

import android.content.Context;

/**
 * Handler the schedule screens create for target data; none of its members is called.
 */
public class DatabseTaegetHandler {
    public DatabseTaegetHandler(Context context) {
    }
}
