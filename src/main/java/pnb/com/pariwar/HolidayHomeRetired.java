/*
 * Lets the user pick a holiday home from a spinner and shows its availability as rows of text.
 * holidayAvailability checks connectivity and starts AvailabilityTask with the selected label. The
 * task shows a blocking progress dialog, maps the label to an hId and calls the HR service off the
 * main thread. It hands back a two-slot array of error status and response body. showResult then
 * either shows an alert or rebuilds the valueList layout from the JSON, and dismisses the progress
 * dialog at the end; the activity and progressDialog fields are shared between the activity and
 * the task.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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

public class HolidayHomeRetired extends AppCompatActivity {

    /**
     * Set to this in onCreate so the inner task can use it as the Context for dialogs, preferences
     * and views.
     */
    private Activity activity;
    /**
     * Created anew in onPreExecute on each task run and dismissed in showResult, so showResult
     * depends on onPreExecute having run first.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_holiday_retired);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }
        // Slide-in animation on entry; onBackPressed plays the mirrored pair on exit.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        activity = this;
        Spinner homeViewSpinner = findViewById(R.id.homeViewSelect);
        // Spinner entries come from the homeList string array, and their text must match the keys
        // of the homePin map in fetchAvailability exactly, including case.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.homeList));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        homeViewSpinner.setAdapter(adapter);
    }

    /**
     * Public with a single View parameter, the signature Android needs for a layout onClick
     * handler. When offline, no task starts and only an alert appears.
     */
    public void holidayAvailability (View view){
        Log.d("basicDetails","basicDetails");
        if(PNBUtils.isOnline(activity)) {
            Spinner spinner = findViewById(R.id.homeViewSelect);
            // The task receives the selected label's text, not its position.
            new AvailabilityTask().execute(spinner.getSelectedItem().toString());
        }
        else {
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
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Result slot 0 holds "Timeout" or null, and slot 1 holds the raw response body or null; both
     * null means the call failed for some reason other than a timeout.
     */
    class AvailabilityTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... objects) {
            return fetchAvailability((String[]) objects);
        }

        @Override
        protected void onPostExecute(String[] o) {
            showResult((String[]) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(HolidayHomeRetired.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the background thread through doInBackground, so it only builds the URL and
         * makes the blocking call; all UI work waits for showResult.
         */
        protected String[] fetchAvailability(String... itemSelected) {

            String selectedItem = itemSelected[0];

            // Maps each spinner label to the hId query value; a label not present in the map gives
            // null for pinSelected.
            HashMap<String, String> homePin=new HashMap<String, String>();
            homePin.put("Agra","1");
            homePin.put("Amritsar","2");
            homePin.put("Bangalore","3");
            homePin.put("Chennai","4");
            homePin.put("Dalhousie","5");
            homePin.put("Goa","7");
            homePin.put("Jaipur","8");
            homePin.put("Katra","10");
            homePin.put("Manali","11");
            homePin.put("Mumbai","12");
            homePin.put("Mussorie","13");
            homePin.put("Nainital","14");
            homePin.put("NewDelhi","15");
            homePin.put("Ooty","16");
            homePin.put("Puri","18");
            homePin.put("Udaipur","19");
            homePin.put("Varanasi","20");
            homePin.put("HARIDWAR","21");
            homePin.put("SHIMLA","22");
            homePin.put("Shirdi","23");

            String pinSelected = homePin.get(selectedItem);
            Log.d("leaveType",selectedItem);
            Log.d("pin selected",pinSelected);

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            String pfNo = null;
            try {
                pfNo = EncryptionUtil.decrypt(sharedPreferences.getString("pf_No",null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: choosing Goa gives hId 7, so the request is base_url_uat followed by
            // /HRServices?hId=7&sa=PNB_HLDHM_VW_SVP.v1.
            String url = getString(R.string.base_url_uat)+"/HRServices?hId=" + pinSelected +"&sa=PNB_HLDHM_VW_SVP.v1";
            ServiceHandler sh = new ServiceHandler(activity); // Making a request to url and getting response
            Log.d("Msg in main112", url);

            String errorStatus = null;
            String jsonString = null;
            // Only the timeout and connect exceptions set an error status. The other caught
            // exceptions are just logged, leaving both slots null, so showResult shows the
            // no-response dialog.
            try {
                jsonString = sh.makeServiceCall(url, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                errorStatus = "Timeout";
            } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            return new String[] {errorStatus,jsonString};
        }

        /**
         * Runs on the UI thread from onPostExecute. It branches in order: a timeout alert, then a
         * no-response alert when the body is null, otherwise JSON parsing. The progress dialog is
         * dismissed after every branch because parsing errors are caught inside.
         */
        protected void showResult(String[] arr) {
            super.onPostExecute(arr);

            String monthlyInfo;
            String errorStatus = arr[0];
            monthlyInfo = arr[1];

            if ("Timeout".equalsIgnoreCase(errorStatus)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            }
            else if (monthlyInfo == null) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.no_response_title))
                        .setMessage(getString(R.string.no_response_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            }
            else {
                try {
                    // Any JSONException from here on, such as a bad body or a missing status,
                    // response, resultArr or row field, is only logged, so the user sees no dialog
                    // and the list may stay empty.
                    JSONObject jsonOuterObj = new JSONObject(monthlyInfo);
                    String status = jsonOuterObj.getString("status");
                    LinearLayout ll = findViewById(R.id.valueList);
                    // Clearing first stops rows from an earlier query from piling up under the new
                    // result.
                    ll.removeAllViews();
                    if (status !=null){
                        // Status "S" is the success case; any other value is treated as a failure
                        // that carries a FaultMessage.
                        if (status.equals("S")){

                            JSONObject jsonObj = jsonOuterObj.getJSONObject("response");
                            JSONArray jsonArr = jsonObj.getJSONArray("resultArr");
                            int jsonArrSize = jsonArr.length();

                            List<TextView> textViewList = new ArrayList<>(jsonArrSize);
                            // One TextView per resultArr element, added in array order.
                            for (int i=0; i<jsonArrSize; i++) {

                                JSONObject outp = jsonArr.getJSONObject(i);
                                String dt = outp.getString("Date");
                                dt = dt.trim();
                                String oo  = outp.getString("AvailibilityDetails");
                                final TextView txt = new TextView(activity);
                                txt.setTextColor(Color.parseColor("#000000"));
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                // A 50 px top margin spaces the rows, and the gravity centres
                                // their text horizontally.
                                layoutParams.setMargins(0, 50, 0, 0);
                                txt.setLayoutParams(layoutParams);
                                // Row text is the trimmed Date, a fixed run of spaces, then
                                // AvailibilityDetails.
                                txt.setText(dt+"                "+oo);
                                txt.setGravity(Gravity.BOTTOM | Gravity.CENTER);

                                LinearLayout mLinear = findViewById(R.id.valueList);
                                mLinear.addView(txt);
                                textViewList.add(txt);

                            }
                        }
                        else {
                            JSONObject jsonObj = jsonOuterObj.getJSONObject("response");
                            // The failure text comes from the server and is shown unchanged.
                            final String failMessage = jsonObj.getString("FaultMessage");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Failed");
                            builder.setMessage(failMessage);
                            builder.setPositiveButton(R.string.ok_btn_title, null);
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                    else
                    {
                        new AlertDialog.Builder(activity)
                                .setTitle(getString(R.string.no_response_title))
                                .setMessage(getString(R.string.no_response_msg))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok_btn_title), null)
                                .create()
                                .show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Msg1",e.getMessage());
                }


            }
            // progressDialog was set in onPreExecute of this same task, so it is non-null here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
