/*
 * Keeps the retiree's status in local storage up to date by sending a login request for the stored
 * PF number. The intent itself is ignored. The service reads the encrypted "pf_No" preference and
 * decrypts it, then POSTs a LOGIN_NO_OTP request through the shared Volley HRMS queue. When the
 * reply arrives, parseLoginResponse maps it with Gson to RetiredEmployeeMain and writes the
 * encrypted status back under "status". Any failure is only printed or logged, and the previously
 * stored status is left as it was.
 */
package pnb.com.pariwar;

import DataObjects.RetiredEmployeeMain;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import encryption.EncryptionUtil;
import encryption.VolleyHrmsRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class RetireeLoginService extends IntentService {

    /**
     * Tag for both Log.i calls in parseLoginResponse.
     */
    String logTag = RetireeLoginService.class.getSimpleName();

    public RetireeLoginService() {
        // The name is passed to IntentService, which uses it to name the worker thread that runs
        // onHandleIntent.
        super("RetireeLoginService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String pfNo = null;
        // If reading or decrypting the stored PF number throws, pfNo stays null and no request is
        // sent.
        try {
            String encPfNo = prefs.getString("pf_No",null);
            pfNo = EncryptionUtil.decrypt(encPfNo);

        }catch (Exception e) {
            e.printStackTrace();
        }
        if (pfNo == null) {
            return;
        }

        // The URL ends with "?" but has no query parameters; the action and employee id travel in
        // the POST body through getParams.
        String url = getString(R.string.base_url_uat) + "/HRServices?";

        //make login request service call here
        sendLoginRequest(url,"LOGIN_NO_OTP",pfNo);
    }

    /**
     * Queues the request and returns at once. parseLoginResponse runs later from the Volley
     * listener, so onHandleIntent may finish before the reply comes back.
     */
    private void sendLoginRequest(String url,final String sa,final String empId) {

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                     parseLoginResponse(response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                           error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Volley form-encodes this map into the POST body. Here sa is the action code
                    // and empId is the decrypted PF number.
                    Map<String, String> params = new HashMap<>();
                    params.put("sa", sa);
                    params.put("empId", empId);
                    return params;
                }
            };

            // 30-second timeout, zero retries and a 0.0 backoff multiplier, so the request is
            // tried only once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0.0F));
            VolleyHrmsRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
        }catch (Exception e) {e.printStackTrace();}
    }

    private void parseLoginResponse(String response) {
        Log.i(logTag, "onResponse: " + response);
        Gson gson = new Gson();
        RetiredEmployeeMain data;
        try {
            data = gson.fromJson(response, RetiredEmployeeMain.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // An empty body can make Gson return null, and the reply may lack a response object; in
        // either case nothing is written.
        if (data == null || data.getResponse() == null) {
            return;
        }
        Log.i(logTag, "onResponse: " + data.getResponse().getStatus());
        String status_data = data.getResponse().getStatus();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // If encryption throws, no "status" entry is put, but commit still runs, so the
            // earlier stored value stays.
            editor.putString("status", EncryptionUtil.encrypt(status_data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes synchronously and returns success, unlike apply.
        editor.commit();
    }
}
