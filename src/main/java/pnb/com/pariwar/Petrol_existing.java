/*
 * Fetches and shows the petrol undertaking already on record for the month and year passed in the
 * intent. onCreate reads the extras and starts FetchPetrolTask straight away. The task shows a
 * blocking progress dialog and sends a GET request to the HR service on a worker thread. Back on
 * the UI thread, it either reports a timeout or failure in a dialog, or copies the fields of the
 * JSON reply into the instance fields and the layout's TextViews. The instance fields near the end
 * of the class hold the parsed values between parsing and display.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class Petrol_existing extends AppCompatActivity {

    /**
     * Shown by onPreExecute and dismissed after showDetails has handled each outcome.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Looked up only when a successful reply is displayed.
     */
    TextView amountView;
    /**
     * These stay empty strings when the intent has no extras; the request is still sent, with
     * empty m and y parameters.
     */
    String monthCode = "", year = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity =this;
        setContentView(R.layout.activity_petrol_existing);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //The value set in the keyname needs to be passed here in order to retrieve the value.
            monthCode = PNBUtils.getMonthCodePetrol((String) extras.get("month"));
            year = (String) extras.get("year");
        }

        // Loading starts as soon as the screen is created. The argument order is monthCode then
        // year, matching indices 0 and 1 in fetchDetails; this is the reverse of the order
        // Petrol_Add's submit task uses.
        new FetchPetrolTask().execute(new String[]{monthCode, year});

    }


    /**
     * An AsyncTask instance runs only once. Its pre- and post-execute steps run on the UI thread
     * and fetchDetails runs on a worker thread.
     */
    class FetchPetrolTask extends AsyncTask<String, Void, String []> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Petrol_existing.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String[] doInBackground(String... params) {
            return fetchDetails(params);
        }

        @Override
        protected void onPostExecute(String [] bgResult) {

            showDetails(bgResult);
        }
        /**
         * Uses the same request pattern as the submit task, but with sa=ViewPetrolUndertaking.v1
         * and only month and year added. It returns the error and the response, and error is
         * "Timeout" only for the three connection and timeout exceptions.
         */
        protected String [] fetchDetails(String... params) {
            String error = null, response = null;

            String month = params[0];
            String year = params[1];
            String url = getString(R.string.base_url_uat)+"/HRServices?empId=";
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String transpfno = null;
            try {
                // If decryption throws, transpfno stays null and the URL carries the text null as
                // its empId.
                transpfno = EncryptionUtil.decrypt(sharedpreferences.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("pf", String.valueOf(transpfno));
            url = url + encodeParam(transpfno)+"&sa=ViewPetrolUndertaking.v1&m="+encodeParam(month)+"&y="+encodeParam(year)+"";
            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112",url);

            try {
                response = sh.makeServiceCall(url, "GET");

            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                error = "Timeout";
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
            return new String[]{error, response};
        }

        protected void showDetails(String [] result){
            super.onPostExecute(result);
            String error = result[0];
            String response = result[1];

            // A timeout gets its own dialog. A missing response gets a failure dialog. Every other
            // outcome goes on to JSON parsing.
            if ("Timeout".equalsIgnoreCase(error)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();

            }else if (response == null) {
                new AlertDialog.Builder(activity)
                        .setTitle("Failed")
                        .setMessage("Unable to fetch details. Please try again.")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();

            }else {

                try {

                    JSONObject jsonObj = new JSONObject(response);
                    // The response object is read before status, so a reply lacking it throws;
                    // that exception is only logged by the catch below, and the screen keeps its
                    // laid-out values.
                    JSONObject jo = jsonObj.getJSONObject("response");
                    String responseStatus = jsonObj.getString("status");
                    // Status must be exactly uppercase S here, because plain equals is used; any
                    // other value goes to the fault dialog.
                    if (responseStatus.equals("S")) {

                        //For month underTaking
                        amountIncurred = jsonObj.getJSONObject("response").getString("IncurredAmout");
                        Log.d("Msg in try2", amountIncurred);
                        limit = jsonObj.getJSONObject("response").getString("Limit");
                        vehicleNumber = jsonObj.getJSONObject("response").getString("VehicleNumber");

                        monthYear = jsonObj.getJSONObject("response").getString("Month")+"/"+jsonObj.getJSONObject("response").getString("Year");
                        eligibilityAmount = jsonObj.getJSONObject("response").getString("EligibilityAmount");
                        // The eligibility sentence is built in code from EligibilityAmount; for
                        // example, 2000 yields "The above officer is eligible for Rs. 2000. The
                        // sanction ...".
                        approvalText = "The above officer is eligible for Rs. " + eligibilityAmount
                                + ". The sanction of the above Competent authority is available in the bank's record";

                        Log.d("f_full", approvalText);

                        employeeId = jsonObj.getJSONObject("response").getString("EmployeeID");
                        submittedDate = jsonObj.getJSONObject("response").getString("SubmittedOn");
                        // Only the text before the first T is kept, so a timestamp shows just its
                        // date part; a value with no T is kept whole.
                        String []stringArray = submittedDate.split("T");
                        submittedDate = stringArray[0];

                        status = jsonObj.getJSONObject("response").getString("Status");
                        updatedDate = jsonObj.getJSONObject("response").getString("UpdatedOn");
                        String []stringArray1 = updatedDate.split("T");
                        updatedDate = stringArray1[0];

                        approvedBy = jsonObj.getJSONObject("response").getString("ApprovedOrRejected");


                        amountView = findViewById(R.id.amtIncurView);
                        // The amount is parsed as a double and printed with two decimals, so 1500
                        // becomes 1500.00. Multiplying by 1.0 leaves the value unchanged, and the
                        // decimal separator follows the device's default locale.
                        double amt = Double.parseDouble(amountIncurred) * 1.0;
                        String formattedAmount = String.format("%.2f", amt);
                        amountView.setText(formattedAmount);


                        TextView ltrView = findViewById(R.id.ltrView);
                        ltrView.setText(limit);
                        TextView carnoView = findViewById(R.id.carNoView);
                        carnoView.setText(vehicleNumber);
                        TextView monthView = findViewById(R.id.monthUnderView);
                        monthView.setText(monthYear);

                        TextView approvedAmt = findViewById(R.id.approvedAmt);
                        approvedAmt.setText(approvalText);
                        TextView etEmpid = findViewById(R.id.empid);
                        etEmpid.setText(employeeId);
                        TextView etCurrDate = findViewById(R.id.submission_date);
                        etCurrDate.setText(submittedDate);

                        TextView updatedDateView = findViewById(R.id.updated_Date);
                        updatedDateView.setText(updatedDate);

                        TextView statusView = findViewById(R.id.status);
                        statusView.setText(status);
                        TextView approvedView = findViewById(R.id.approvedBy);
                        approvedView.setText(approvedBy);

                    }else {   // if status not S, dialog box with fault message is shown
                        // FaultMessage is read from inside response; if that key is missing, the
                        // JSONException is only logged and no dialog appears.
                        String faultmsg = jsonObj.getJSONObject("response").getString("FaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Failed");
                        builder.setMessage(faultmsg);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();

                    }
                } catch (final JSONException e) {
                    // A parse failure shows no dialog of its own; the progress dialog is still
                    // dismissed after the if chain.
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());
                }

            } if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    /**
     * Returns null unchanged; otherwise it applies UTF-8 form encoding, so a space becomes a plus
     * sign.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Filled by showDetails from the reply's response object. They start empty and stay empty
     * unless a reply with status S arrives.
     */
    String amountIncurred = "", limit = "", vehicleNumber = "", monthYear = "", eligibilityAmount = "", approvalText  = "";
    String employeeId = "", submittedDate = "", status = "", updatedDate = "", approvedBy = "";
    /**
     * Shows a non-cancelable dialog with no title or message set and a single OK button whose
     * listener does nothing; none of the fields above are used.
     */
    public void dialogCallUndertaking(View view){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });

        builder.setCancelable(false);
        builder.show();
    }
}
