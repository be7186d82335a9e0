/*
 * Fetches and shows the signed-in employee's basic profile: id, name, blood group, mobile number,
 * two email addresses, food habits and present address. onCreate checks connectivity and either
 * starts a BasicInfoTask or shows a no-connectivity dialog. The task shows a progress dialog and
 * decrypts pf_No from the default shared preferences. On a worker thread it sends that id with a
 * fixed sa value as an encoded query to the HRServices URL, and returns a three-element array
 * whose error and json entries drive showBasicInfo. That method shows a timeout, no-response or
 * Failed dialog, or copies the response fields into the layout's TextViews, then dismisses the
 * shared progressDialog.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class basicInformation extends AppCompatActivity{
    /**
     * Assigned in onCreate before the task starts; the task uses it for dialogs and the service
     * handler.
     */
    private Activity activity;
    /**
     * Created in onPreExecute and dismissed at the end of showBasicInfo.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basicinformation);
        // Pairs with the right-in/right-out transition in onBackPressed.
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        activity = basicInformation.this;
        // The fetch runs only when PNBUtils reports connectivity; otherwise the empty layout sits
        // behind a dialog whose OK button has a null listener and just closes it.
        if(  PNBUtils.isOnline(activity)) {
            new BasicInfoTask().execute();
        }
        else{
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
     * Non-static inner class so it can use the activity's fields, getString and findViewById;
     * execute() passes no arguments.
     */
    class BasicInfoTask extends AsyncTask<String, Void, String[]> {

        private BasicInfoTask() {}

        @Override
        protected String[] doInBackground(String... strings) {
            return loadBasicInfo(strings);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            showBasicInfo(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the outer field so showBasicInfo can dismiss it; it is not cancelable, so
            // the screen is blocked until the result is handled.
            progressDialog = new ProgressDialog(basicInformation.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Returns {result, error, json}, and showBasicInfo reads indexes 1 and 2. json is null on
         * any caught failure, and error is Timeout only for connect timeouts, socket timeouts or
         * refused connections.
         */
        protected String[] loadBasicInfo(String[] params) {
            String result = "fgh";
            String url;
            JSONObject jsonObject;
            // Preferences are read through the application context, while the service handler is
            // given the activity.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            String pf_No = null;

            try {
                // A missing preference or a decryption exception leaves pf_No null; the log call
                // wraps it in String.valueOf so the null can be logged.
                pf_No = EncryptionUtil.decrypt(sharedPreferences.getString("pf_No",null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("pf",String.valueOf(pf_No));

            url = getString(R.string.base_url_uat) + "/HRServices";

            ServiceHandler jsonParser = new ServiceHandler(activity);
            String json = null;
            String error = null;
            Log.d("Msg in main112", url);
            // The service call's second argument carries the encoded query here
            String method;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("empId", pf_No);
                jsonObject.put("sa","PNB_GET_EMPL_BASIC_INFO.v1");
                // With a pf_No of 12345, getEncodedQuery yields empId=12345&sa= followed by the
                // fixed action string, and Uri.Builder percent-encodes any character outside the
                // unreserved set.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("empId", pf_No)
                        .appendQueryParameter("sa", "PNB_GET_EMPL_BASIC_INFO.v1");
                method = builder.build().getEncodedQuery();
            } catch (JSONException e) {
                e.printStackTrace();
                // Only jsonObject.put can throw JSONException in this block; in that case the call
                // goes out with an empty query.
                method = "";
            }


            try {
                json = jsonParser.makeServiceCall(url, method);
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                // Only this group sets error; the other caught failures are logged and leave json
                // null, which leads to the no-response dialog.
                error = "Timeout";
            }catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            return new String[]{result, error, json};
        }



        /**
         * Runs on the UI thread. A missing status key or unparseable json goes to the outer catch,
         * which only logs, so no dialog appears in those cases.
         */
        protected void showBasicInfo(String[] result) {
            super.onPostExecute(result);
            String error = result[1];
            String json = result[2];
            if ("Timeout".equalsIgnoreCase(error)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            } else if (json == null) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.no_response_title))
                        .setMessage(getString(R.string.no_response_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            } else {
                try {
                    JSONObject js_Response = new JSONObject(json);
                    String status = js_Response.getString("status");
                    if (null != status) {
                        // Case-sensitive, unlike the pension screen, so only an upper-case S
                        // counts as success.
                        if (status.equals("S")) {
                            // Every field is read before any TextView is set, so one missing key
                            // throws before the screen changes and it stays untouched rather than
                            // partly filled.
                            String employeeId=js_Response.getJSONObject("response").getString("EmployeeID");
                            String bloodGroup=js_Response.getJSONObject("response").getString("BloodGroup");
                            String mobileNumber=js_Response.getJSONObject("response").getString("MobileNumber");
                            String corporateEmail=js_Response.getJSONObject("response").getString("CorporateEmailAddress");
                            String personalEmail=js_Response.getJSONObject("response").getString("PersonalEmailAddress");
                            String name=js_Response.getJSONObject("response").getString("Name");
                            String address1=js_Response.getJSONObject("response").getJSONObject("PresentResidentAddress").getString("Address1");
                            String address2=js_Response.getJSONObject("response").getJSONObject("PresentResidentAddress").getString("Address2");
                            String address3=js_Response.getJSONObject("response").getJSONObject("PresentResidentAddress").getString("Address3");
                            String address4=js_Response.getJSONObject("response").getJSONObject("PresentResidentAddress").getString("Address4");
                            String city=js_Response.getJSONObject("response").getJSONObject("PresentResidentAddress").getString("City");
                            String state=js_Response.getJSONObject("response").getJSONObject("PresentResidentAddress").getString("State");
                            String foodHabits=js_Response.getJSONObject("response").getString("FoodHabits");
                            String postalCode=js_Response.getJSONObject("response").getJSONObject("PresentResidentAddress").getString("PostalCode");
                            Log.d("POSTAL",postalCode);


                            TextView perId=findViewById(R.id.emplId);
                            perId.setText(employeeId);

                            TextView nameETxt=findViewById(R.id.nameETxt);
                            nameETxt.setText(name);


                            TextView bloodGrp=findViewById(R.id.bloodType);
                            bloodGrp.setText(bloodGroup);

                            TextView mobNo=findViewById(R.id.mobileNo);
                            mobNo.setText(mobileNumber);


                            // The personal address goes into the emailId view and the corporate
                            // address into perEmailidtxt.
                            TextView permailid=findViewById(R.id.emailId);
                            permailid.setText(personalEmail);

                            TextView perEmailidtxt=findViewById(R.id.perEmailidtxt);
                            perEmailidtxt.setText(corporateEmail);


                            TextView foodH=findViewById(R.id.foodH);
                            foodH.setText(foodHabits);
                            // Address1 to Address4 of A, B, C and D, with city X, state Y and
                            // postal code 110001, give "A, B, C, D", a newline, then "X, Y, Pin :
                            // 110001". Empty parts still keep their commas.
                            String addressTot= address1+", "+address2+", "+address3+", "+address4+"\n"+city+", "+state+", Pin : "+postalCode;
                            TextView tvToal=findViewById(R.id.addressLocal);
                            tvToal.setText(addressTot);


                        }
                        else {
                            // The failure text comes from response.Details on this screen; if that
                            // key is absent, the outer catch logs it and no dialog is shown.
                            String details = js_Response.getJSONObject("response").getString("Details");
                            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
                            myAlertDialog.setTitle("Failed");
                            myAlertDialog.setMessage(details);
                            myAlertDialog.setPositiveButton(R.string.ok_btn_title, null);
                            myAlertDialog.setCancelable(false);
                            myAlertDialog.show();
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
            String key = result[0];
            // Runs after every branch, including a caught JSONException; it relies on onPreExecute
            // having created progressDialog.
            if (basicInformation.this.progressDialog.isShowing())
                basicInformation.this.progressDialog.dismiss();

        }

    }

}
