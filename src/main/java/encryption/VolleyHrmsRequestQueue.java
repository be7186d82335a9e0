/*
 * Lazily built, process-wide holder of one Volley RequestQueue whose HurlStack uses the socket
 * factory from ServiceHandler.pinnedSocketFactory.
 */
package encryption;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import pnb.com.pariwar.ServiceHandler;

/**
 * The Volley queue for the HR services: its HTTPS trusts only the certificate in
 * R.raw.hrms_new_uat, as ServiceHandler does.
 */
public class VolleyHrmsRequestQueue {

    private static VolleyHrmsRequestQueue instance;

    private final RequestQueue requestQueue;

    private VolleyHrmsRequestQueue(Context context) {
        // The application context is kept instead of the caller's, so the long-lived queue holds
        // no activity.
        Context appContext = context.getApplicationContext();
        try {
            // The null first argument means no URL rewriter is used.
            requestQueue = Volley.newRequestQueue(appContext, new HurlStack(null, ServiceHandler.pinnedSocketFactory(appContext)));
        } catch (Exception e) {
            // Wrapping the failure in an unchecked exception lets getInstance pass it on; instance
            // stays null, so a later call tries again.
            throw new IllegalStateException("pinned certificate R.raw.hrms_new_uat unreadable", e);
        }
    }

    public static synchronized VolleyHrmsRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHrmsRequestQueue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
