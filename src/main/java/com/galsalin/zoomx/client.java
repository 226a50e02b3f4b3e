package com.galsalin.zoomx;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application: holds the one Volley queue every screen sends its requests through.
 * When the system property "zoomx.server" is set (e.g. http://127.0.0.1:8080), the scheme and host
 * of every request are replaced by it; otherwise URLs go out unchanged.
 */
public class client extends Application {
    private static client mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized client getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String server = System.getProperty("zoomx.server");
                    if (server == null || server.isEmpty()) {
                        return originalUrl;
                    }
                    int slash = originalUrl.indexOf('/', originalUrl.indexOf("://") + 3);
                    return server + (slash < 0 ? "" : originalUrl.substring(slash));
                }
            });
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(stack));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }
}
