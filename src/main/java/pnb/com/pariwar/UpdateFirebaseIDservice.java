/*
 * Registers this device's key with the HR portal from an IntentService worker thread. It reads the
 * key, decrypts the PF number and appends the extra params to build a GET URL. It queues the
 * request on the shared Volley queue, and on any successful response it stores the key that was
 * sent under "regId" in the "ah_firebase" preferences.
 */
package pnb.com.pariwar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import encryption.EncryptionUtil;
import encryption.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class UpdateFirebaseIDservice extends IntentService {

    /**
     * Overwritten by each handled intent; registerDevice reads deviceKey when it builds the
     * request.
     */
    private String deviceKey;
    private String extraParams;
    private String pfNumber;

    String logTag = UpdateFirebaseIDservice.class.getSimpleName();


    public UpdateFirebaseIDservice() {
        super("UpdateFirebaseIDservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        deviceKey = intent.getStringExtra("key");

        try {
            pfNumber = EncryptionUtil.decrypt(intent.getStringExtra("pf"));
        } catch (Exception e) {
            e.printStackTrace();
            // If the PF number cannot be decrypted, no request is sent.
            return;
        }
        // extraParams is appended right after the deviceKey value, so it needs its own leading "&"
        // to form separate parameters; a missing extra becomes the text "null".
        extraParams = intent.getStringExtra("params");

        // Values are inserted without URL encoding.
        String url = "https://hrportal.example/RegisterDeviceKey.ashx?deviceKey=" + deviceKey + extraParams + "&pfno=" + pfNumber;

     registerDevice(url);
    }


    private void registerDevice(String url) {
        // Captures the key for the listener, which runs later, after the field may have been
        // overwritten by another intent.
        final String sentKey = deviceKey;
        try {
            // Creating volley request obj
            StringRequest movieReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // saveRegId stores sentKey rather than the body, so any successful response
                    // records the key that was sent.
                    saveRegId(response);
                }

                public void saveRegId(String regId) {
                    // Remember the device key that was sent to the server
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("regId", sentKey);
                    // commit writes synchronously and returns once the value is saved.
                    editor.commit();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only printed, so no key is stored and nothing is retried.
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


            // 30,000 ms timeout, 0 retries and backoff multiplier 0 give a single attempt of up to
            // 30 seconds.
            movieReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    0));
            // Adding request to request queue
            VolleyRequestQueue.getInstance(this).addToRequestQueue(movieReq);

        } catch (Exception e) {
            // Covers request construction and queueing only; response failures go to the error
            // listener.
            e.printStackTrace();
        }
    }
}
