/*
 * Shows availability for a holiday home picked from a spinner. holidayAvailability checks
 * connectivity and starts FetchHolidaysTask with the spinner's text. The task turns that name into
 * an id, requests the HRServices endpoint off the main thread, and hands back a two-item array
 * holding a timeout flag and the body. onPostExecute then shows a timeout or no-response dialog, a
 * fault message from the server, or one text row per returned date in the valueList layout. The
 * progressDialog field is created in onPreExecute and closed at the end of onPostExecute.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayHome extends AppCompatActivity {
    private ProgressDialog progressDialog;
    /**
     * The activity itself, kept so the inner task can use it as the Context for dialogs,
     * preferences and views.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_home);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        Spinner typeSpinner = findViewById(R.id.homeViewSelect);
        // Spinner entries come from R.array.homeList, and their text is the key FetchHolidaysTask
        // looks up in its name-to-id map.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.homeList));
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

    }

    /**
     * Its View parameter matches the signature of a layout click handler. It reads the spinner's
     * current text at the moment of the call.
     */
    public void holidayAvailability(View v) {
        Log.d("basicDetails", "basicDetails");
        if (PNBUtils.isOnline(activity)) {
            Spinner spp = findViewById(R.id.homeViewSelect);
            String id = spp.getSelectedItem().toString();
            new FetchHolidaysTask().execute(id);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
         /* Activity transition animation */
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * AsyncTask that takes the home name and returns {timeoutFlag, responseBody}. The background
     * step touches no views; all dialogs and view changes happen in onPreExecute and onPostExecute
     * on the main thread.
     */
    class FetchHolidaysTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for every run and cannot be cancelled, so the user waits for
            // the result.
            progressDialog = new ProgressDialog(HolidayHome.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... strings) {
            String homeView = strings[0];
            final HashMap<String, String> mHubHash = new HashMap<>();
            mHubHash.put("Agra", "1");
            mHubHash.put("Amritsar", "2");
            mHubHash.put("Bangalore", "3");
            mHubHash.put("Chennai", "4");
            mHubHash.put("Dalhousie", "5");
            mHubHash.put("Goa", "7");
            mHubHash.put("Jaipur", "8");
            mHubHash.put("Katra", "10");
            mHubHash.put("Manali", "11");
            mHubHash.put("Mumbai", "12");
            mHubHash.put("Mussorie", "13");
            mHubHash.put("Nainital", "14");
            mHubHash.put("NewDelhi", "15");
            mHubHash.put("Ooty", "16");
            mHubHash.put("Puri", "18");
            mHubHash.put("Udaipur", "19");
            mHubHash.put("Varanasi", "20");
            mHubHash.put("HARIDWAR","21");
            mHubHash.put("SHIMLA","22");
            mHubHash.put("Shirdi","23");
            // The lookup is exact and case-sensitive. A spinner name not spelled as a key here
            // gives a null id, which string concatenation then puts into the URL as "null".
            String pin = mHubHash.get(homeView);
            Log.d("leaveType", homeView);
            Log.d("pin selected", pin);
            String jsonCall = null;
            String timeoutCall = null;
            String serviceURL;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String empNo = preferences.getString("pf_No", null);
            try {
                empNo = EncryptionUtil.decrypt(empNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The id goes in hId, so for "Goa" the URL ends with
            // /HRServices?hId=7&sa=PNB_HLDHM_VW_SVP.v1 after the base URL.
            serviceURL = getString(R.string.base_url_uat) + "/HRServices?hId=" + pin + "&sa=PNB_HLDHM_VW_SVP.v1";
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler(activity);

            // Making a request to url and getting response
            Log.d("Msg in main112", serviceURL);
            // Connection and socket timeouts set the "Timeout" flag. The other listed failures
            // only print a trace and leave jsonCall null, which onPostExecute reports as no
            // response.
            try {
                jsonCall = sh.makeServiceCall(serviceURL, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                timeoutCall = "Timeout";
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }


            // Index 0 holds the timeout flag and index 1 the body, and onPostExecute reads them in
            // that order.
            return new String[]{timeoutCall, jsonCall};
        }

        @Override
        protected void onPostExecute(final String[] result) {
            super.onPostExecute(result);
            String timeout = result[0];
            String jsonCall = result[1];
            // The timeout check comes first because a timed-out call also leaves the body null,
            // which would otherwise be reported as no response.
            if ("Timeout".equalsIgnoreCase(timeout)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            } else if (jsonCall == null) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.no_response_title))
                        .setMessage(getString(R.string.no_response_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            } else {
                JSONObject jArray = null;
                try {
                    jArray = new JSONObject(jsonCall);
                    String status = jArray.getString("status");
                    LinearLayout lin = findViewById(R.id.valueList);
                    // The list is cleared as soon as the body parses and yields a status, so a
                    // failed query also removes the rows from the previous query.
                    lin.removeAllViews();
                    if (status != null) {
                        // Status "S" means the results are under response.resultArr. Any other
                        // status reads response.FaultMessage and shows it in a Failed dialog.
                        if (status.equals("S")) {

                            JSONArray response = jArray.getJSONObject("response").getJSONArray("resultArr");

                            int length = response.length();
                            List<TextView> textVs = new ArrayList<TextView>(length);
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = response.getJSONObject(i);
                                // Each entry needs Date and AvailibilityDetails. A missing key
                                // throws JSONException, which stops the loop with the earlier rows
                                // already added.
                                String date = obj.getString("Date");
                                date = date.trim();
                                String availDetails = obj.getString("AvailibilityDetails");
                                TextView t = new TextView(activity);
                                t.setTextColor(Color.parseColor("#000000"));
                                final LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Each row gets a 50-pixel top margin and shows the trimmed date
                                // and the details, separated by a run of spaces.
                                lprms.setMargins(0, 50, 0, 0);
                                t.setLayoutParams(lprms);
                                String set = date + "                " + availDetails;
                                t.setText(set);
                                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                                LinearLayout lin1 = findViewById(R.id.valueList);
                                lin1.addView(t);
                                textVs.add(t);

                            }
                        } else {
                            String faultMsg = jArray.getJSONObject("response").getString("FaultMessage");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Failed");
                            builder.setMessage(faultMsg);
                            builder.setPositiveButton(R.string.ok_btn_title, null);
                            builder.setCancelable(false);
                            builder.show();
                        }
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle(getString(R.string.no_response_title))
                                .setMessage(getString(R.string.no_response_msg))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok_btn_title), null)
                                .create()
                                .show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; no dialog is shown, and execution continues to
                    // the progress dialog check below.
                    e.printStackTrace();
                    String msg1 = e.getMessage();
                    Log.d("Msg1", msg1);
                }
            }
            // Reached from every branch above, including after a caught JSONException, so the
            // dialog from onPreExecute is closed in each of those cases.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
