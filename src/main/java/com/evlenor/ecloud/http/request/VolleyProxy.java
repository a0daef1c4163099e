/*
 * Holds one Volley request queue for the process, behind a lazily created singleton. init must run
 * before enqueue, or mRequestQueue is still null when enqueue adds a request.
 */
package com.evlenor.ecloud.http.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyProxy {

    /**
     * Reading Holder.holder here creates the instance when VolleyProxy itself is first loaded.
     */
    public static final VolleyProxy inst = VolleyProxy.Holder.holder;

    private RequestQueue mRequestQueue;

    private VolleyProxy() {

    }

    public void init(Context context) {
        // The application context keeps the queue from holding on to a shorter-lived context.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static void enqueue(Request request) {
        // Applies a 10-second timeout with no retries and a backoff multiplier of 1.0 to every
        // request.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                1.0f
        ));
        inst.mRequestQueue.add(request);
    }

    /**
     * Singleton
     */
    private static final class Holder {
        private static final VolleyProxy holder = new VolleyProxy();
    }

}
