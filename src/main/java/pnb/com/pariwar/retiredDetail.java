/*
 * Shows a pensioner's basic details as soon as the screen opens. onCreate colours the status bar,
 * sets the toolbar, then starts RetiredDetailTask if online or shows a no-connectivity dialog if
 * not. The task shows a progress dialog and fetches JSON in the background using the stored,
 * decrypted employee number. It hands a three-slot array to showRetiredDetails, which shows a
 * timeout dialog, fills the mobile, life certificate, account, restoration date and name views, or
 * shows the server's Details message. onDestroy cancels the task and dismisses the dialog.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.json.JSONException;
import org.json.JSONObject;

public class retiredDetail extends AppCompatActivity {
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Kept so that onDestroy can cancel it; stays null when the device was offline at creation.
     */
    private RetiredDetailTask retiredDetailTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retired_detail);
        // setStatusBarColor exists only from API level 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Must be set before the task starts, because the task uses it for preferences,
        // ServiceHandler and dialogs.
        activity = this;
        if (PNBUtils.isOnline(activity)) {
            retiredDetailTask = new RetiredDetailTask();
            retiredDetailTask.execute();
        } else {
            AlertDialog.Builder notConnectedDlgBuilder = new AlertDialog.Builder(
                    activity);
            notConnectedDlgBuilder
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onDestroy() {
        if (retiredDetailTask != null) {
            // With cancel(true), AsyncTask delivers onCancelled instead of onPostExecute, so
            // showRetiredDetails will not touch views of a destroyed activity.
            retiredDetailTask.cancel(true);
        }
        // The dialog exists only once onPreExecute has run, hence the null check.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    class RetiredDetailTask extends AsyncTask<String,Void,String[]>{

        private RetiredDetailTask() {}

        @Override
        protected String[] doInBackground(String... strings) {
            // execute() is called with no arguments, so strings is empty; requestRetiredDetails
            // ignores it.
            return requestRetiredDetails(strings);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            showRetiredDetails(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(retiredDetail.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Returns {msgString, "Timeout" when no body arrived, body}.
         */
        protected String[] requestRetiredDetails(String... params){

            SharedPreferences prfs = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            String pfNo = null;
            try {
                // A decryption failure leaves pfNo null, which becomes the text "null" in the
                // empId parameter.
                pfNo = EncryptionUtil.decrypt(prfs.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("pf", String.valueOf(pfNo));
            // Sends only the employee number and the service name; there are no date parameters,
            // unlike the PF status request.
            String url = getString(R.string.base_url_uat) + "/HRServices?empId=" + pfNo +"&sa=PensionerBasicDetails.v1";
            ServiceHandler sh = new ServiceHandler(
                    activity);
            Log.d("Msg in main112", "" + url);
            new JSONObject();
            String jsonStr=null;
            try {
                // Every caught exception here, not only timeouts, leaves jsonStr null, so every
                // one of them is later reported as a timeout.
                jsonStr = sh.makeServiceCall(url, "GET");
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
            }
            Log.d("Msg in jsonstr", "" + jsonStr);
            String msgString = "fgh";

            // Slot 1 is "Timeout" when no response was received, so showRetiredDetails shows the
            // timeout message instead of parsing slot 2.
            String[] msg = { msgString, jsonStr == null ? "Timeout" : null, jsonStr };
            return msg;
        }
        protected void showRetiredDetails(String[] strArray){
            super.onPostExecute(strArray);
            String exception=strArray[1];
            String jsonStr1=strArray[2];
            if("Timeout".equalsIgnoreCase(exception)){
                AlertDialog.Builder timeOutDialogBuilder = new AlertDialog.Builder(
                        activity);
                timeOutDialogBuilder
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            }else {
                try {
                    // A non-JSON body throws here and ends in the catch below, which only logs it.
                    JSONObject jsonObj = new JSONObject(jsonStr1);
                    String respCode = jsonObj.getString("status");
                    Log.d("status", respCode);
                    String strempname = PreferenceManager.getDefaultSharedPreferences(
                            activity).getString("EmpName", null);
                    String empName = strempname;

                    // "Last,First" is shown as "First Last"
                    if (strempname.toLowerCase().contains(",") && strempname.split(",").length > 1) {
                        String[] items = strempname.split(",");
                        StringBuilder sb = new StringBuilder();
                        sb.append(items[1]).append(" ").append(items[0]);
                        empName = sb.toString();
                    }

                    if (respCode != null) {
                        if (respCode.equals("S")) {
                            // The four fields are all read before any view is set, so a missing
                            // key throws before the screen is partly filled.
                            String mobNum = jsonObj.getJSONObject("response").getString("MobileNumber");
                            String lifeCer = jsonObj.getJSONObject("response").getString("LifeCertificate");
                            String accNum = jsonObj.getJSONObject("response").getString("AccountNumber");
                            String comrestDate = jsonObj.getJSONObject("response").getString("CommutationRestorationDate");
                            Log.d("MobileNumber", mobNum);
                            TextView tv = findViewById(R.id.mobileNo);
                            tv.setText(mobNum);
                            TextView tv1 = findViewById(R.id.lifeCer);
                            tv1.setText(lifeCer);

                            TextView tv2 = findViewById(R.id.accNo);
                            tv2.setText(accNum);

                            TextView tv3 = findViewById(R.id.retorationDate);
                            tv3.setText(comrestDate);
                            TextView textView = findViewById(R.id.nameTxt);
                            // The name comes from preferences, not from the service response.
                            textView.setText(empName);

                        } else {
                            // On a non-"S" status the message is read from response.Details, a
                            // different key from the FaultMessage used on the PF status screen.
                            String faultMsg = jsonObj.getJSONObject("response")
                                    .getString("Details");
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                    activity);
                            dialogBuilder.setTitle("Failed");
                            dialogBuilder.setMessage(faultMsg);
                            dialogBuilder.setPositiveButton(R.string.ok_btn_title,
                                    null);
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.show();
                        }
                    } else {
                        AlertDialog.Builder invpfDlgBlder = new AlertDialog.Builder(
                                activity);
                        invpfDlgBlder
                                .setTitle(
                                        getString(R.string.no_response_title))
                                .setMessage(
                                        getString(R.string.no_response_msg))
                                .setCancelable(false)
                                .setPositiveButton(
                                        getString(R.string.ok_btn_title),
                                        null).create().show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.d("Msg1", e1.getMessage());
                }

            }
            String msg = strArray[0];
            // Reached after the timeout, success, failure and parse-error paths, so the progress
            // dialog closes in every one of them.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


        }
    }

}
