/*
 * Reports a login date for a PF number to the HR portal. Each intent's "pf", "date" and "params"
 * extras are concatenated into a GET URL, which is queued on the shared Volley queue; the response
 * body is only logged.
 */
package pnb.com.pariwar;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import encryption.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class UpdateLastLoginService extends IntentService {

    /**
     * Overwritten from each handled intent's extras.
     */
    private String pfNumber;
    private String date;
    private String extraParams;


    String logTag = UpdateLastLoginService.class.getSimpleName();

    public UpdateLastLoginService() {
        super("UpdateLastLoginService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Used as received; unlike the device-key service, the PF number is not decrypted here.
        pfNumber = intent.getStringExtra("pf");
        date = intent.getStringExtra("date");
        extraParams = intent.getStringExtra("params");
        // Values go in without URL encoding, and extraParams comes last, so it needs its own
        // leading "&"; a missing extra becomes the text "null".
        String url = "https://hrportal.example/UpdateMobileAccess.ashx?pf=" + pfNumber + "&date=" + date + extraParams;

        sendLoginUpdate(url);
    }

    private void sendLoginUpdate(String url) {
        try {
            // Creating volley request obj
            StringRequest movieReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The body is only logged at info level under logTag.
                    logResponse(response);
                }

                public void logResponse(String response) {
                    Log.i(logTag, "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only printed and not retried.
                    error.printStackTrace();
                }
            }) {

                /**
                 * Passing some request parameters
                 * */
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("q", "y");

                    return params;
                }

            };


            // Single attempt: a 30,000 ms timeout with 0 retries and a 0 backoff multiplier.
            movieReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    0));
            // Adding request to request queue
            VolleyRequestQueue.getInstance(this).addToRequestQueue(movieReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
