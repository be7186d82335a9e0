/*
 * Shows and edits seven pension undertaking amounts and a last-updated stamp for the employee
 * whose number is stored, encrypted, under "pf_No" in the default shared preferences. On creation,
 * FetchDetailsTask reads the stored values from the HR service and copies them into the form
 * fields. The updateData click handler reads the fields back and passes them to SubmitDetailsTask,
 * which sends them as query parameters. Both callers check connectivity first, each task shows the
 * shared progressDialog before its request and dismisses it after handling the reply on the main
 * thread, and tapping OK after a successful submit finishes the activity.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.json.JSONException;
import org.json.JSONObject;

public class investmentDetails extends AppCompatActivity {

    private Activity activity;
    /**
     * Holds the dialog of whichever task started last: each task's onPreExecute replaces it, and
     * its result handler dismisses it if it is still showing.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_details);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's default
        // status bar colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            final Window window = getWindow();//status bar
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activity = this;

        // Without connectivity nothing is fetched and the form keeps the layout's own contents;
        // the dialog's OK button only closes the dialog.
        if(PNBUtils.isOnline(activity))
            new FetchDetailsTask().execute();
        else
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Click handler taking a View, as a layout onClick attribute requires. It collects the trimmed
     * texts in a fixed order that submitDetails reads back by index, so the two orders must change
     * together. The last-updated text is sent back exactly as the fetch displayed it.
     */
    public void updateData(View v){
        String Pen80CCE = ((EditText)findViewById(R.id.Pen80CCE)).getText().toString().trim();
        String Pen80U = ((EditText)findViewById(R.id.Pen80U)).getText().toString().trim();
        String Pen80CCG = ((EditText)findViewById(R.id.Pen80CCG)).getText().toString().trim();
        String Pen80DD = ((EditText)findViewById(R.id.Pen80DD)).getText().toString().trim();
        String Pen80DDB = ((EditText)findViewById(R.id.Pen80DDB)).getText().toString().trim();
        String Pen80D = ((EditText)findViewById(R.id.Pen80D)).getText().toString().trim();
        String Pen80CCD = ((EditText)findViewById(R.id.Pen80CCD)).getText().toString().trim();
        TextView textView = findViewById(R.id.LASTUPDATED);
        String lastupdated = textView.getText().toString().trim();
        if(PNBUtils.isOnline(activity))
            new SubmitDetailsTask().execute(Pen80CCE,Pen80U,Pen80CCG,Pen80DD,Pen80DDB,Pen80D,Pen80CCD,lastupdated);
        else
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

    }

    /**
     * Loads the saved values; the String params go unused because execute is called with none.
     */
    class FetchDetailsTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(investmentDetails.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String[] doInBackground(String... params) {

            return fetchDetails(params);
        }

        /**
         * Builds the view URL from the decrypted employee number; if decryption throws, empID
         * stays null and the URL carries the text "null". Only an IOException becomes the
         * "Timeout" marker, while certificate and key-store failures leave both error and response
         * null, which showDetails reports as no response.
         */
        protected String [] fetchDetails(String ... params) {

            String response = null;
            String error = null;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            String empID = null;
            try {
                empID = EncryptionUtil.decrypt(sp.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = getString(R.string.base_url_uat)
                    +"/HRServices?sa=ViewPensionUndertaking.v1&empId="+empID;
            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("url1", url);
            try {
                response = sh.makeServiceCall(url, "GET");


            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                error = "Timeout";
            }


            // Slot 0 is a filler that showDetails never reads; error sits at index 1 and response
            // at 2, unlike the two-slot result of SubmitDetailsTask.
            return(new String[]{"fgh", error, response});
        }

        @Override
        protected void onPostExecute(String[] params) {
            showDetails(params);
        }

        protected void showDetails(String[] result){
            super.onPostExecute(result);
            String error = result[1];
            String response = result[2];

            // A timeout skips parsing entirely and shows only the timeout dialog.
            if("Timeout".equalsIgnoreCase(error)){

                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();

            }

            else{


                JSONObject jsonObj = null;
                String status = null;

                try {

                    // A null response parses as an empty object, so status comes back null and the
                    // no-response dialog appears instead of a parse error.
                    jsonObj = new JSONObject(response == null ? "{}" : response);
                    status = jsonObj.optString("status", null);
                    if (status != null) {

                        // This match is case-sensitive, whereas the submit result also accepts
                        // "s". All nine values are read before any field is set, so a missing key
                        // throws before the form is touched and the error is only logged.
                        if(status.equals("S")) {
                            String code = jsonObj.getJSONObject("response").getString("EmployeeID");
                            String Pen80CCE = jsonObj.getJSONObject("response").getString("Pen80CCE");
                            String Pen80U = jsonObj.getJSONObject("response").getString("Pen80U");
                            String Pen80CCG = jsonObj.getJSONObject("response").getString("Pen80CCG");
                            String Pen80DD = jsonObj.getJSONObject("response").getString("Pen80DD");
                            String Pen80DDB = jsonObj.getJSONObject("response").getString("Pen80DDB");
                            String Pen80D = jsonObj.getJSONObject("response").getString("Pen80D");
                            String Pen80CCD = jsonObj.getJSONObject("response").getString("Pen80CCD");
                            String lastupdated = jsonObj.getJSONObject("response").getString("LASTUPDATED");
                            Log.d("LASTUPDATED",lastupdated);
                            TextView v1 = findViewById(R.id.Pen80CCE);
                            TextView v2 = findViewById(R.id.Pen80U);
                            TextView v3 = findViewById(R.id.Pen80CCG);
                            TextView v4 = findViewById(R.id.Pen80DD);
                            TextView v5 = findViewById(R.id.Pen80DDB);
                            TextView v6 = findViewById(R.id.Pen80D);
                            TextView v7 = findViewById(R.id.Pen80CCD);
                            TextView v8 = findViewById(R.id.LASTUPDATED);
                            v1.setText(Pen80CCE);
                            v2.setText(Pen80U);
                            v3.setText(Pen80CCG);
                            v4.setText(Pen80DD);
                            v5.setText(Pen80DDB);
                            v6.setText(Pen80D);
                            v7.setText(Pen80CCD);
                            v8.setText(lastupdated);


                        }
                        else{
                            // The failure text comes from response.Details; if that key is absent,
                            // the exception skips the dialog and leaves only the log entry.
                            String code = jsonObj.getJSONObject("response").getString("Details");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Failed");
                            builder.setMessage( code );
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
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());

                }

            }
            // Reached after the timeout dialog, after every parse outcome and after a caught JSON
            // error, so the spinner closes in each of those cases.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }


    /**
     * Sends the edited values; it expects exactly eight strings in the order updateData passes
     * them.
     */
    class SubmitDetailsTask extends AsyncTask<String, Void, String []> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(investmentDetails.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String [] doInBackground(String... params) {
            return submitDetails(params);
        }

        protected String [] submitDetails(String ... params) {

            String Pen80CCE = params[0];
            String Pen80U = params[1];
            String Pen80CCG=params[2];
            String Pen80DD=params[3];
            String Pen80DDB=params[4];
            String Pen80D=params[5];
            String Pen80CCD = params[6];
            String lastupdated=params[7];


            // empId is left open at the end so the decrypted number can be appended next; unlike
            // the form values, that number is not URL-encoded.
            String url = getString(R.string.base_url_uat) +"/HRServices?empId=";

            String response = null;
            String error = null;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            String pf = null;
            try {

                pf = EncryptionUtil.decrypt(sp.getString("pf_No", null));

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("pf", String.valueOf(pf));
            // Each form value passes through Uri.encode so that spaces and reserved characters
            // survive in the query; for example, an entry of "1 500" goes out as "1%20500". A null
            // pf appears as the text "null".
            url = url+pf+"&sa=PensionUndertaking.v1&Pen80CCE="+Uri.encode(Pen80CCE)+"&Pen80U="+Uri.encode(Pen80U)+"&Pen80CCG="+Uri.encode(Pen80CCG)+"&Pen80DD="+Uri.encode(Pen80DD)+"&Pen80DDB="+Uri.encode(Pen80DDB)+"&Pen80D="+Uri.encode(Pen80D)+"&Pen80CCD="+Uri.encode(Pen80CCD)+"&LASTUPDATED="+Uri.encode(lastupdated);

            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112", url);
            try {
                response = sh.makeServiceCall(url, "GET");


            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                error = "Timeout";
            }


            // Two slots only: error at 0 and response at 1.
            return(new String[]{error, response});
        }

        @Override
        protected void onPostExecute(String[] params) {
            showSubmitResult(params);
        }

        protected void showSubmitResult(String[] result){
            super.onPostExecute(result);
            String error = result[0];
            String response = result[1];

            if("Timeout".equalsIgnoreCase(error)){

                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();

            }

            else{


                JSONObject jsonObj = null;
                String status = null;

                try {

                    jsonObj = new JSONObject(response == null ? "{}" : response);
                    // The result is discarded, but the call throws when "response" is missing or
                    // not an object. Such a reply, including a null response turned into "{}",
                    // ends in the catch with no dialog; only the spinner closes.
                    jsonObj.getJSONObject("response");
                    // getString throws on a missing status, unlike the fetch path's optString, so
                    // this path has no separate no-response dialog.
                    status = jsonObj.getString("status");
                    // Case-insensitive, so "s" also counts as success.
                    if(status.equalsIgnoreCase("S")) {
                        AlertDialog.Builder builder3 = new AlertDialog.Builder(investmentDetails.this);
                        builder3.setMessage(R.string.success);
                        builder3.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen closes only after the user acknowledges the success
                                // message, using the same reverse slide as onBackPressed.
                                activity.finish();
                                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

                            }
                        });
                        builder3.setCancelable(false);
                        builder3.show();
                    }

                    else{
                        // The failure text is read from response.FaultMessage, a different key
                        // from the Details used by the fetch path.
                        String fail = jsonObj.getJSONObject("response").getString("FaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Failed");
                        builder.setMessage( fail );
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());

                }

            }
            // Closes the spinner after the timeout dialog, after any result dialog and after a
            // caught JSON error.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }


    }






}
