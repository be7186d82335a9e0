/*
 * Shows one employee's medical consent details fetched from an HR web service. onCreate checks
 * connectivity and either starts ConsentFetchTask or shows a no-connectivity dialog. The task
 * shows a blocking progress dialog, then reads the encrypted employee number from default shared
 * preferences, decrypts it, sends a GET request and packs the raw body into a three-slot string
 * array. Back on the UI thread, handleResponse parses that body and either fills the screen's text
 * views or shows a dialog, then dismisses the progress dialog. The activity and progressDialog
 * fields are shared between the activity and its inner task.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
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

/**
 * Screen that holds the consent text views; all of its data comes from one request made when it is
 * created.
 */
public class medicalConsent extends AppCompatActivity {
    /**
     * Set to this in onCreate before the task starts, because the task uses it as the context for
     * preferences, the service handler and every dialog.
     */
    private Activity activity;
    /**
     * Created in onPreExecute and dismissed at the end of handleResponse; it stays null when the
     * device is offline, since no task runs then.
     */
    private ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_consent);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // default status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Must come before the task is started, because loadConsentData reads shared preferences
        // through this field.
        activity = this;

        boolean connected = PNBUtils.isOnline(activity);
        if(connected){
            // Started with no arguments, so doInBackground receives an empty varargs array.
            ConsentFetchTask task = new ConsentFetchTask();
            task.execute();
        }

        else{
            // The OK button has a null listener, so it only closes the dialog and the activity
            // stays open with its views unfilled.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(getString(R.string.no_connectivity_title));
            alertDialogBuilder.setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the entry animation from onCreate when the screen is left with the
        // back button.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    /**
     * Takes String params and delivers a String array result; the request runs off the main
     * thread, and the pre/post hooks run on it.
     */
    class ConsentFetchTask extends AsyncTask<String,Void,String[]>{
        private ConsentFetchTask() {}

        @Override
        protected String[] doInBackground(String... strings) {
            // Runs on a background thread, so network and decryption work here does not block the
            // UI.
            return  loadConsentData(strings);
        }

        @Override
        protected void onPostExecute(String[] result2) {
            // Runs on the main thread, which is why handleResponse can touch views and show
            // dialogs.
            handleResponse(result2);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the outer field so handleResponse can dismiss it; setCancelable(false)
            // keeps the back button from closing it while the request runs.
            progressDialog = new ProgressDialog(medicalConsent.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        /**
         * Returns {marker, errorCode, responseStr}; errorCode stays null on every path here, so
         * handleResponse detects failure only through a null body. Each exception is printed and
         * swallowed, leaving responseStr null.
         */
        protected String[] loadConsentData(String... myVandas)  {
                String errorCode = null;
                JSONObject respJSON;

                String responseStr = null;
                SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

                String EMPCD = null;
                // If pf_No is absent or decryption throws, EMPCD stays null and string
                // concatenation puts the text null into the empId parameter.
                String encEMPCD = mySharedPreferences.getString("pf_No", null);
                try {
                    EMPCD = EncryptionUtil.decrypt(encEMPCD);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For a decrypted value of 12345, the base URL resource is followed by
                // /HRServices?sa=MedicalConsentForm.v1&empId=12345.
                String url = getString(R.string.base_url_uat) + "/HRServices?sa=MedicalConsentForm.v1&empId=" + EMPCD ;
                ServiceHandler serviceHandler = new ServiceHandler(activity);
                Log.d("url1",url);
                try {
                    // The inner catches cover the certificate and key-store errors makeServiceCall
                    // declares, and the outer one covers IOException; all of them leave
                    // responseStr null.
                    try {
                        responseStr = serviceHandler.makeServiceCall(url, "GET");
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                }

                respJSON = new JSONObject();

            // The slot order must match the indices read in handleResponse: slot 1 is the error
            // code and slot 2 is the body.
            String[] bundle = {"fgh",errorCode, responseStr};
            return bundle;

        }



        /**
         * Chooses one of four outcomes: a timeout dialog, filled views, a fault dialog that closes
         * the screen, or a no-response dialog. The progress dialog is dismissed afterwards.
         */
        protected void handleResponse(String[] myResponse) {

            super.onPostExecute(myResponse);


            String errorCode = myResponse[1];
            String responseStr = myResponse[2];
            // A null body covers both a failed call and every swallowed exception from
            // loadConsentData; this dialog leaves the activity open.
            if(("Timeout".equalsIgnoreCase(errorCode)) || (responseStr == null)){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getString(R.string.connect_timedout_title));
                alertDialogBuilder.setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            else{
                /*
                 * Parse JSON
                 */

                try {
                    // Throws JSONException when the body is not a JSON object, which sends control
                    // to the catch block below.
                    JSONObject respJSON = new JSONObject(responseStr);
                    String statusCode;
                    JSONObject responseJSON;

                    // getString throws when status is absent, so a response without it also ends
                    // in the catch block.
                    statusCode = respJSON.getString("status");
                    if (statusCode != null) {
                        // Only status "S" fills the screen. Any other status expects
                        // response.FaultMessage. If that key is missing, a JSONException is thrown
                        // and caught below, which shows the no-response dialog.
                        if (statusCode.equals("S")) {
                        // Each field defaults to an empty string when its key is missing, so a
                        // partial response still fills the screen; getString turns non-string
                        // values such as numbers into text.
                        responseJSON = respJSON.getJSONObject("response");
                        String Cadre = "";
                        if(responseJSON.has("Cadre")){
                            Cadre = responseJSON.getString("Cadre");
                        }

                        String SumAssured = "";
                        if(responseJSON.has("SumAssured")){
                            SumAssured = responseJSON.getString("SumAssured");
                        }

                        String SpouseName = "";
                        if(responseJSON.has("SpouseName")){
                            SpouseName = responseJSON.getString("SpouseName");
                        }

                        String Name = "";
                        if(responseJSON.has("Name")){
                            Name = responseJSON.getString("Name");
                        }

                        String AccountNumber = "";
                        if(responseJSON.has("AccountNumber")){
                            AccountNumber = responseJSON.getString("AccountNumber");
                        }

                        String NonMember = "";
                        if(responseJSON.has("NonMember")){
                            NonMember = responseJSON.getString("NonMember");
                        }

                        String StatusOfExEmployee = "";
                        if(responseJSON.has("StatusOfExEmployee")){
                            StatusOfExEmployee = responseJSON.getString("StatusOfExEmployee");
                        }

                        String WhetherExEmployeehavingSpouse = "";
                        if(responseJSON.has("WhetherExEmployeehavingSpouse")){
                            WhetherExEmployeehavingSpouse = responseJSON.getString("WhetherExEmployeehavingSpouse");
                        }

                        String WantDomicilary = "";
                        if(responseJSON.has("WantDomicilary")){
                            WantDomicilary = responseJSON.getString("WantDomicilary");
                        }

                        String EmployeeId = "";
                        if(responseJSON.has("EmployeeId")){
                            EmployeeId = responseJSON.getString("EmployeeId");
                        }
                        String SpouseDateofBirth = "";
                        if(responseJSON.has("SpouseDateofBirth")){
                            SpouseDateofBirth = responseJSON.getString("SpouseDateofBirth");
                        }
                        String BirthDate = "";
                        if(responseJSON.has("BirthDate")){
                            BirthDate = responseJSON.getString("BirthDate");
                        }

                        String EmployeeRequestedForTOPUP = "";
                        if(responseJSON.has("EmployeeRequestedForTOPUP")){
                            EmployeeRequestedForTOPUP = responseJSON.getString("EmployeeRequestedForTOPUP");
                        }
                        // The value logged here is never null, because it starts as the empty
                        // default.
                        Log.d("TOPUP",EmployeeRequestedForTOPUP);

                        // Each id must exist in the activity_medical_consent layout; otherwise
                        // findViewById returns null and the setText call throws.
                        TextView myemployeId = findViewById(R.id.EmployeeId);
                        myemployeId.setText(EmployeeId);
                        TextView mycadre = findViewById(R.id.Cadre);
                        mycadre.setText(Cadre);
                        TextView myumAssured = findViewById(R.id.SumAssured);
                        myumAssured. setText(SumAssured);
                        TextView mySpouseName = findViewById(R.id.SpouseName);
                        mySpouseName.setText(SpouseName);
                        TextView myName = findViewById(R.id.Name);
                        myName. setText(Name);
                        TextView myAccountNumber = findViewById(R.id.AccountNumber);
                        myAccountNumber.setText(AccountNumber);
                        TextView myNonMember = findViewById(R.id.NonMember);
                        myNonMember.setText(NonMember);
                        TextView myStatusOfExEmployee = findViewById(R.id.StatusOfExEmployee);
                        myStatusOfExEmployee. setText(StatusOfExEmployee);
                        TextView myWantDomicilary = findViewById(R.id.WantDomicilary);
                        myWantDomicilary. setText(WantDomicilary);
                        TextView mySpouseDateofBirth = findViewById(R.id.SpouseDateofBirth);
                        mySpouseDateofBirth. setText(SpouseDateofBirth);
                        TextView myBirthDate = findViewById(R.id.BirthDate);
                        myBirthDate. setText(BirthDate);
                        // The key EmployeeRequestedForTOPUP is shown in the view with id TOPUP;
                        // the id does not repeat the key name.
                        TextView myTOPUP = findViewById(R.id.TOPUP);
                        myTOPUP. setText(EmployeeRequestedForTOPUP);
                        // The key WhetherExEmployeehavingSpouse is shown in the view with id
                        // havingSpouse.
                        TextView myhavingSpouse = findViewById(R.id.havingSpouse);
                        myhavingSpouse. setText(WhetherExEmployeehavingSpouse);
                        
                        }
                        else{
                            // Uses the server's FaultMessage as the dialog text, for example when
                            // no consent record exists for the employee.
                            String message1 = respJSON.getJSONObject("response").getString("FaultMessage");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("No data !");
                            builder.setMessage(message1);
                            builder.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // This is the only dialog here that closes the activity; the
                                    // timeout, offline and no-response dialogs leave it open.
                                    activity.finish();
                                }
                            });
                            builder.setCancelable(false);

                            builder.show();
                        }
                    }
                    else{
                            // Same generic no-response dialog as the catch block, with a null OK
                            // listener.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle(getString(R.string.no_response_title));
                            alertDialogBuilder.setMessage(getString(R.string.no_response_msg))
                                    .setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null);

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                    }
                }
                catch(JSONException jsonex){
                    jsonex.printStackTrace();
                    String message1 = jsonex.getMessage();
                    Log.d("Msg1",message1);
                    // One dialog covers a malformed body, a missing status and a missing response
                    // or FaultMessage for non-S statuses.
                    new AlertDialog.Builder(activity).setTitle(getString(R.string.no_response_title))
                            .setMessage(getString(R.string.no_response_msg)).setCancelable(false)
                            .setPositiveButton(getString(R.string.ok_btn_title), null).show();

                }
           }
            String pass = myResponse[0];


            // Reached on every path that returns normally, after any result dialog has been shown;
            // the isShowing check skips dismiss when the dialog is not on screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
