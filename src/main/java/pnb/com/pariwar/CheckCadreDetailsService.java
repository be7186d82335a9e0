/*
 * Looks up an employee by the "pf" extra of the start intent and copies profile fields from the
 * reply into the default shared preferences. onHandleIntent only queues a Volley GET; the
 * listeners run later on Volley's delivery thread, which is the main thread by default. The reply
 * is parsed with Gson into CadreResponse and walked entry by entry, and every entry writes the
 * same keys, so the last entry's values are what remain. A single static RequestQueue, created
 * lazily under the class lock, serves every call.
 */
package pnb.com.pariwar;

import DataObjects.CadreResponse;
import DataObjects.EmpResponse;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CheckCadreDetailsService extends IntentService {

    /**
     * Overwritten by each handled intent; the request itself uses the final parameter captured in
     * fetchCadreDetails.
     */
    private String pfNumber;
    /**
     * Static so the queue outlives this service instance, which IntentService stops once its
     * queued intents are handled.
     */
    private static RequestQueue requestQueue;
    String tag = CheckCadreDetailsService.class.getSimpleName();

    public CheckCadreDetailsService() {
        super("CheckCadreDetailsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getStringExtra returns null when the extra is absent, and the URL then carries the text
        // "null" as empId.
        pfNumber = intent.getStringExtra("pf");
        fetchCadreDetails(pfNumber);
    }

    private void fetchCadreDetails(final String pf) {


        try {

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Volley sends getParams only in a request body, so for this GET the URL carries the
            // query.
            String msgToSend = getString(R.string.base_url_uat) + "/HRServices?sa=LocateanEmployee.v1&empId=" + pf;
            // The raw Listener delivers an Object; a StringRequest hands over the body as a
            // String, which the cast relies on.
            StringRequest request = new StringRequest(Request.Method.GET, msgToSend, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    parseCadreResponse((String) response);

                }

                public void parseCadreResponse(String result) {
                //it work in UI thread

                    if (result != null) {
                        CadreResponse parsedResponse = new Gson().fromJson(result, CadreResponse.class);
                        if (parsedResponse.getResponse() != null) {
                            EmpResponse empResponse = parsedResponse.getResponse();

                            // Needs at least one employee entry; a null or empty list leaves the
                            // stored preferences untouched.
                            if (empResponse.getEmployeeArr() != null && empResponse.getEmployeeArr().size() >= 1) {

                                for (int i = 0; i < empResponse.getEmployeeArr().size(); i++) {

                                    //Storing value in shared preferences...
                                    String CADRE = empResponse.getEmployeeArr().get(i).getCadre();
                                    String GRADE = empResponse.getEmployeeArr().get(i).getGrade();
                                    // A new editor per entry; each commit writes synchronously
                                    // before the next entry overwrites the same keys.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("cadre", CADRE);
                                    editor.putString("grade", GRADE);

                                    // "name" and "EmpName" are both set to the same value.
                                    editor.putString("name", empResponse.getEmployeeArr().get(i).getName());
                                    editor.putString("mail", empResponse.getEmployeeArr().get(i).getCorporateEmailAddress());//mail
                                    editor.putString("EmpName", empResponse.getEmployeeArr().get(i).getName());//EmpName
                                    editor.putString("dob", empResponse.getEmployeeArr().get(i).getDateofBirth());//Emp birth day
                                    editor.putString("dOfRetirement", empResponse.getEmployeeArr().get(i).getRetirementDate());//Emp dOfRetirement
                                    editor.putString("address", empResponse.getEmployeeArr().get(i).getAddressDetails());//home address
                                    editor.commit();

                                }
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The error path only logs; stored preferences keep their earlier values.
                    Log.i(tag, "onResponse: "+error.getMessage());

                    error.printStackTrace();
                }

            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("sa", "LocateanEmployee.v1");
                    hashMap.put("empId", pf);

                    return hashMap;
                }

            };

            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Each attempt may wait up to 120000 ms before failing with a timeout.
                    return 120000 /* 2 min == 120 seconds*/;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 120000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing ends the request at the first failure, so it goes straight to the
                    // error listener with no retry.
                    throw error;
                }
            });

            // One request queue is shared by all calls.
            synchronized (CheckCadreDetailsService.class) {
                // Built from the application context so the shared queue does not hold on to this
                // service.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getApplicationContext());
                }
                requestQueue.add(request);
            }
        } catch (Exception e) {
            // Catches only failures while building or queuing the request; the listeners run
            // later, outside this try.
            e.printStackTrace();
        }
    }

}
