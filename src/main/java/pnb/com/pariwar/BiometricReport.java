/*
 * Shows an employee's biometric attendance for one of the three most recent months. onCreate fills
 * the spinner with month and year labels for the current month and the two before it. The button
 * splits the chosen label into a month code and a year and calls fetchReport, which starts
 * FetchTask only when the device is online. FetchTask shows the shared progress dialog, sends a
 * GET built from the decrypted stored employee code, and hands an {error, body} pair to
 * handleResult on the main thread. handleResult fills the list or shows a dialog, then dismisses
 * the progress dialog.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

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
import java.util.Calendar;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiometricReport extends AppCompatActivity {

    /**
     * Holds labels of the form "<month> - <year>"; the click handler depends on that " - "
     * separator when it splits the selection back apart.
     */
    private Spinner yearSpinner;
    /**
     * Set to this in onCreate and used as the Context by the inner task, its dialogs and the
     * preference lookup.
     */
    private Activity activity;
    /**
     * Created anew by each FetchTask.onPreExecute and dismissed at the end of handleResult.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_report);
        activity = this;
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        yearSpinner = findViewById(R.id.biometric_year_spinner);
        Button fetchButton = findViewById(R.id.biometric_submit);

        ArrayList<String> yearList = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based (January is 0), so getMonth receives a value from "0" to
        // "11"; its result is joined to the four-digit year with " - ".
        String date = PNBUtils.getMonth(String.valueOf(cal.get(Calendar.MONTH))) + " - " + cal.get(Calendar.YEAR);
        yearList.add(date);

        // add on MONTH also moves the year when needed, so in January (month 0 of year Y) this
        // label is built from month 11 of year Y-1.
        cal.add(Calendar.MONTH, -1);
        date = PNBUtils.getMonth(String.valueOf(cal.get(Calendar.MONTH))) + " - " + cal.get(Calendar.YEAR);
        yearList.add(date);

        cal.add(Calendar.MONTH, -1);
        date = PNBUtils.getMonth(String.valueOf(cal.get(Calendar.MONTH))) + " - " + cal.get(Calendar.YEAR);
        yearList.add(date);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, yearList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(arrayAdapter);

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 of the split is the month part and index 1 the year, each trimmed of the
                // spaces around the hyphen; for a label "M - 2024" getMonthCode receives "M" and
                // the year is "2024".
                String monthCode = PNBUtils.getMonthCode(yearSpinner.getSelectedItem().toString().split("-")[0].trim());
                String year = yearSpinner.getSelectedItem().toString().split("-")[1].trim();
                fetchReport(monthCode, year);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void fetchReport(String month, String year) {
        // When offline, no task starts; a non-cancelable dialog with a single OK button is shown
        // instead.
        if (PNBUtils.isOnline(activity)) {
            new FetchTask().execute(month, year);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.no_connectivity_title));
            builder.setMessage(activity.getString(R.string.no_connectivity_msg));
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.ok_btn_title),null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Takes the month code and the year as params[0] and params[1], and returns a two-element
     * array of an error marker and the raw response body.
     */
    class FetchTask extends AsyncTask<String , Void,String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            // The network call runs here on the background thread, off the main thread.
            return fetchData( params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, so handleResult may touch views and show
            // dialogs.
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the back key cannot close it; only handleResult dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        protected String[] fetchData(String... params) {
            String result = null;
            String errorVal = null;
            String employeeCode = null;
            // This is the month code from the spinner, sent as the m= query value.
            String reportType = params[0];
            String year = params[1];

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            try {
                // If decrypt throws, employeeCode stays null and string concatenation puts the
                // text "null" into empId.
                employeeCode = EncryptionUtil.decrypt(prefs.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("pf", String.valueOf(employeeCode));

            // The query carries the employee code as empId, the service name as sa, the month code
            // as m and the year as y.
            String msgToSend = activity.getString(R.string.base_url_uat) + "/HRServices?empId="+ employeeCode + "&sa=ViewBiometricAttendance.v1&m="+reportType+"&y="+year;
            ServiceHandler sh = new ServiceHandler(activity);

            Log.d("Msg in main112",msgToSend);
            try{
            // Only the three timeout/connect exceptions set the "Timeout" marker; the others are
            // printed and leave both elements null.
            result = sh.makeServiceCall(msgToSend, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException ce) {
                errorVal = "Timeout";
            } catch (CertificateException ce) {
                ce.printStackTrace();
            } catch (NoSuchAlgorithmException ce) {
                ce.printStackTrace();
            } catch (KeyStoreException ce) {
                ce.printStackTrace();
            } catch (IOException ce) {
                ce.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // Element 0 is "Timeout" or null; element 1 is the response body or null.
            return new String[]{errorVal, result};

        }

        protected void handleResult(String[] result) {
            super.onPostExecute(result);

            String errorVal = result[0];
            String serviceResult = result[1];

            // Calling equalsIgnoreCase on the constant tolerates a null errorVal.
            if ("Timeout".equalsIgnoreCase(errorVal)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.connect_timedout_title));
                builder.setMessage(activity.getString(R.string.connect_timedout_msg));
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getString(R.string.ok_btn_title), null);
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                try {
                    // A null body becomes "", which the JSONObject constructor rejects with a
                    // JSONException; the catch below only logs it, so no dialog appears.
                    JSONObject jsonObj = new JSONObject(serviceResult == null ? "" : serviceResult);

                    // Only status "S" takes the list path; a missing "status" key throws
                    // JSONException, and any other value reads response.DefaultMessage instead.
                    if (jsonObj.getString("status").equals("S")) {
                        jsonObj = jsonObj.getJSONObject("response");
                        // The success shape expected is
                        // {"status":"S","response":{"resultArr":[...]}}; each array element feeds
                        // the adapter.
                        JSONArray reportArray = jsonObj.getJSONArray("resultArr");

                        //Yaha se ListView me set karna hai
                        //custom adapter ==> Inflation of layout
                        BiometricAdapter sha = new BiometricAdapter(getApplicationContext(), reportArray);
                        ListView listView = findViewById(R.id.biometricList);
                        listView.setAdapter(sha);

                        //Making visible the header on successful record fetch
                        findViewById(R.id.header_Layout).setVisibility(View.VISIBLE);
                    } else {
                        jsonObj = jsonObj.getJSONObject("response");
                        String displayMessage;
                        String defaultMessage = jsonObj.getString("DefaultMessage");
                        // An empty server message is replaced by fixed fallback text, so the
                        // dialog never has an empty body.
                        if (defaultMessage.isEmpty()) {
                            displayMessage = "No Default Message";
                        } else {
                            displayMessage = defaultMessage;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Failed");
                        builder.setMessage(displayMessage);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());
                }
            }

            // Reached after every branch, including a caught JSONException, so the progress dialog
            // closes once a result has arrived.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

}
