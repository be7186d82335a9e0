/*
 * Collects an amount, a litre figure and a vehicle number for the month and year received from the
 * previous screen. The user then confirms a consent text built from those values, and the values
 * are submitted to the HR service. dialogCallUndertaking first checks that the form is filled and
 * that the device is online, and only then shows the consent dialog. The consent dialog's OK
 * button starts SubmitPetrolTask, which shows a blocking progress dialog and sends a GET request
 * on a worker thread. Back on the UI thread, the task reports the JSON outcome in a dialog. The
 * progressDialog and activity fields are shared between the activity and the inner task, and a
 * successful submission finishes the activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

public class Petrol_Add extends AppCompatActivity  {

    /**
     * Created in onPreExecute and dismissed at the end of showResult; it stays null until the
     * first submission starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to this in onCreate and used as the context for dialogs, preferences and the service
     * handler from inside the task.
     */
    private Activity activity;


    /**
     * Filled from the intent extras in onCreate; monthCode and year stay empty strings when the
     * intent carries no extras.
     */
    String monthCode = "", year = "", placeholder = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity =this;
        setContentView(R.layout.activity_petrol__add);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //The value set in the keyname needs to be passed here in order to retrieve the value.
            monthCode = PNBUtils.getMonthCodePetrol((String) extras.get("month"));
            year = (String) extras.get("year");
        }

    }

    public void dialogCallUndertaking(View view){  // takes the vehicle details from the form and passes them to the consent dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        Log.d("transferP","inside dialog");
        final View dialogView = inflater.inflate(R.layout.undertakeconsent, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Petrol_Add.this);
        alertDialogBuilder.setView(dialogView);
        TextView cnsntText = dialogView.findViewById(R.id.consent);

        // All three inputs are trimmed, so an entry made only of spaces counts as empty in the
        // check below.
        EditText amtIncurredAdd = findViewById(R.id.amtIncurAdd);
        final String amountIncurredAdd = amtIncurredAdd.getText().toString().trim();

        EditText ltrAdd = findViewById(R.id.ltrAdd);
        final String ltrAdd_str = ltrAdd.getText().toString().trim();

        EditText carNoVAdd = findViewById(R.id.carNoVAdd);
        final String carNoVAdd_str = carNoVAdd.getText().toString().trim();

        // The consent string takes four format arguments in this order: amount, litres, vehicle
        // number, then monthCode and year joined by a slash.
        cnsntText.setText(getString(R.string.consentPetrol,amountIncurredAdd, ltrAdd_str, carNoVAdd_str, monthCode+"/"+year));
        // True when at least one of the three fields is empty; in that case the mandatory-fields
        // dialog is shown instead of the consent dialog.
        final boolean isValid = amountIncurredAdd.isEmpty()
                | ltrAdd_str.isEmpty()
                | carNoVAdd_str.isEmpty();

        if (isValid){
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.allFields_Mand_title))
                    .setMessage(getString(R.string.allFields_Mand_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();

        }else{
            // Connectivity is checked before the consent dialog appears, not when OK is tapped, so
            // the request is still attempted if the connection drops in between.
            if (PNBUtils.isOnline(activity)) {
                alertDialogBuilder.setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int id) {
                            Log.d("show dialog", cnsntText.getText().toString());
                            // The parameter order is year, monthCode, amount, litres, vehicle;
                            // submitUndertaking reads index 0 as year and index 1 as month, so
                            // both sides must change together.
                            new SubmitPetrolTask().execute(new String[]{year, monthCode, amountIncurredAdd, ltrAdd_str,carNoVAdd_str});
                        }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog consentAudit = alertDialogBuilder.create();
                consentAudit.show();

            } else {

                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.no_connectivity_title))
                        .setMessage(getString(R.string.no_connectivity_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            }
        }

    }
    /**
     * Runs the submission off the UI thread. onPreExecute and onPostExecute run on the UI thread,
     * so the progress and result dialogs are shown there. An AsyncTask instance can run only once,
     * which is why each OK tap creates a new one.
     */
    class SubmitPetrolTask extends AsyncTask<String, Void, String []> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Petrol_Add.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        @Override
        protected String[] doInBackground(String... params) {
            return submitUndertaking(params);
        }

        @Override
        protected void onPostExecute(String [] bgResult) {

            showResult(bgResult);
        }
        /**
         * Builds the request URL and calls the service, returning a two-element array of error and
         * response. error is "Timeout" only for the three connection and timeout exceptions. Any
         * other caught failure leaves both elements null, which showResult turns into the failure
         * dialog.
         */
        protected String [] submitUndertaking(String... params) {
            String error = null, response = null;
            String month = params[1];
            String year = params[0];
            String amountInc = params[2];
            String ltr = params[3];
            String vehicleNo = params[4];

            String url = getString(R.string.base_url_uat)+"/HRServices?empId=";
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String transpfno = null;
            try {
                // If decryption throws, transpfno stays null. encodeParam passes null straight
                // through, so the concatenation writes the text null into the empId parameter.
                transpfno = EncryptionUtil.decrypt(sharedpreferences.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("pf", String.valueOf(transpfno));
            // Each user value is URL-encoded before concatenation; the litre entry travels as the
            // limit parameter and the vehicle number as vehno.
            url = url + encodeParam(transpfno)+"&sa=ApplyForPetrolUndertaking.v1&m="+encodeParam(month)+"&y="+encodeParam(year)+"&undertakingSchm=Y&amt="+ encodeParam(amountInc) +"&limit="+ encodeParam(ltr) +"&vehno="+ encodeParam(vehicleNo) +"";
            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112",url);

            try {
                // makeServiceCall is called synchronously, which is why this method runs inside
                // doInBackground.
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

        protected void showResult(String [] result){
            super.onPostExecute(result);
            String error = result[0];
            String response = result[1];

            // A timeout gets its own dialog. No response gets a failure dialog. Every other
            // outcome goes on to JSON parsing.
            if ("Timeout".equalsIgnoreCase(error)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();

            } else if (response == null) {
                showSubmitFailed();
            }else {

                try {

                    JSONObject jsonObj = new JSONObject(response);
                    // The response object is read before status, so a reply without a response
                    // object throws JSONException and ends in the failure dialog even when status
                    // is S.
                    JSONObject jo = jsonObj.getJSONObject("response");
                    String status = jsonObj.getString("status");
                    // Status is compared ignoring case, so both s and S count as success.
                    if (status.equalsIgnoreCase("S")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Petrol_Add.this);
                        builder.setMessage(R.string.successP);
                        builder.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                activity.finish();
                                // Runs on the outer activity right after finish so that its exit
                                // uses the right animation pair.
                                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {   // if status not S, dialog box with fault message is shown
                        // A failure reply is expected to carry FaultMessage inside response; if
                        // that key is absent, the JSONException handler shows the generic failure
                        // dialog instead.
                        String faultmsg = jsonObj.getJSONObject("response").getString("FaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Failed");
                        builder.setMessage(faultmsg);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    // A parse failure is logged and a failure dialog is shown. The progress
                    // dialog is still dismissed below.
                    Log.d("Msg1", e.getMessage());
                    showSubmitFailed();
                }

            } if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
    /**
     * Shared by the null-response and parse-failure paths of showResult. The dialog is not
     * cancelable, so only its OK button closes it.
     */
    private void showSubmitFailed() {
        new AlertDialog.Builder(activity)
                .setTitle("Failed")
                .setMessage("The undertaking could not be submitted. Please try again.")
                .setPositiveButton(R.string.ok_btn_title, null)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Returns null unchanged; otherwise it applies UTF-8 form encoding, so "AB 12" becomes
     * "AB+12". Every Java platform must support UTF-8, so the checked exception is only rewrapped
     * as an unchecked one.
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

}
