/*
 * Login screen that takes a pf number, checks connectivity and runs LoginTask, which calls a login
 * service off the UI thread and handles the JSON reply on it. requestLogin builds the request URL
 * from the base_url_uat resource, the entered number and the fixed bankCode. It returns a
 * three-element array {status, body, pf}, which handleLoginResult uses to choose between the
 * timeout, no-response, failure and success paths. On success the code writes an encrypted
 * "status", the bank code and, for some bank codes, "grade" into default shared preferences, then
 * starts otpValidation with the pf number and closes this screen. onResume checks for a rooted
 * device on every resume and, if one is found, shows a non-cancellable dialog that closes the
 * screen and goes to the home screen.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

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

public class LoginActivity extends Activity {

    EditText pfNumberInput;
    private ProgressDialog progressDialog;
    /**
     * Keeps a reference to this activity so the click listener and LoginTask can build dialogs and
     * the ServiceHandler against it.
     */
    private Activity activity;
    /**
     * Sent to the service as bankId and saved as "radioTextValue" on success; it also decides
     * whether a "grade" value is stored.
     */
    private String bankCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.login);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        pfNumberInput = findViewById(R.id.pfNo);
        Button getOTPButton = findViewById(R.id.activateBtn);
        //Bank Code values are - PNB, OBC, UNI,
        //Please Set which Bank user belongs to
        bankCode = "PNB";    //bankCode value is required for API
        getOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as blank and gets the blank-pf
                // dialog.
                String pf = pfNumberInput.getText().toString().trim();
                if (pf.isEmpty()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.blankPF))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                            .create()
                            .show();
                } else if (PNBUtils.isOnline(activity)) {
                    // A new task is created for each click, because an AsyncTask instance can be
                    // executed only once.
                    LoginTask task = new LoginTask();
                    task.execute(pf);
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
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check in onResume rather than onCreate repeats it each time the screen
        // returns to the foreground.
        checkRootedDevice();
    }

    private void checkRootedDevice() {
        //It is use for checking rooted device. If rooted device then shows message and finish the application.
        if(CircularUtils.isDeviceRooted(getApplicationContext())) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Error.");

            alertDialogBuilder
                    .setMessage("This device is rooted. You can't use this app.")
                    .setCancelable(false)

                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, close
                            // current activity
                            finish();
                            // After finishing this activity, it launches the home screen in a new
                            // task so the user leaves the app.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });

            androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        super.onBackPressed();
        // Plays the right-hand animations on exit, the reverse of the left-hand ones played on
        // entry in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Takes the pf number as its single String parameter and produces the {status, body, pf} array
     * that requestLogin returns.
     */
    class LoginTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            // Runs on a worker thread; the only UI work happens in onPreExecute and in
            // onPostExecute, where handleLoginResult is called.
            return requestLogin(params);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            handleLoginResult(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created for each task on the UI thread before the network call;
            // handleLoginResult dismisses it at its end.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Takes an Array containing PF number as parameter and performs network query
         * @param params
         * @return String array of size 3 containing response status, json response as text and pf number
         */
        protected String[] requestLogin(String... params) {
            /*
            In this implementation params[0] is the pf Number entered for activation by user
             */
            String pf = params[0];
            String baseUrl = getResources().getString(R.string.base_url_uat)+
                    "/HRServices1?sa=RetireeLogin.v1&empId=";
            // For example, pf "12345" adds "empId=12345&bankId=" followed by the bank code to the
            // base URL.
            String url1 = baseUrl+pf+"&bankId="+bankCode;
            Log.i("url1", "doInBackground: "+url1);
            String text = null;
            String responseStatus = null;
            ServiceHandler handler = new ServiceHandler(activity);
            try {
               // If any exception is thrown, text stays null; only the three timeout types also
               // set responseStatus.
               text = handler.makeServiceCall(url1,
                        "GET");
            }
            catch(ConnectTimeoutException| SocketTimeoutException | ConnectException ignore){
                // Connect and socket timeouts are the only failures marked "Timeout"; certificate,
                // key and other IO errors leave both status and text null, which ends in the
                // no-response dialog.
                responseStatus = "Timeout";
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
            Log.d("JSON formedxcscfsd", text + " 345");

            // The order of the elements is what handleLoginResult reads: [0] status, [1] response
            // body, [2] the entered pf number.
            String[] returnData = {responseStatus, text, pf};
            return returnData;
        }

        protected void handleLoginResult(String[] data) {
            super.onPostExecute(data);
            String status = data[0];
            String json = data[1];
            String pf = data[2]; //PF Number as entered by User
            // The timeout check comes first, so a timeout shows its own message rather than the
            // no-response one.
            if ("Timeout".equalsIgnoreCase(status)) {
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
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing "status" key throws a JSONException, which the catch below turns
                    // into the no-response dialog.
                    String status1 = jsonObject.getString("status");
                    if (status1 != null) {
                        // "S", in either case, marks success; any other status reads
                        // response.FaultMessage and shows it in a "Failed" dialog.
                        if (status1.equalsIgnoreCase("S")) {
                            JSONObject jsonObject1 = new JSONObject(json);
                            JSONObject response = jsonObject1.getJSONObject("response");
                            String status2 = response.getString("Status");
                            SharedPreferences prefs =
                                    PreferenceManager
                                            .getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = prefs.edit();

                            //-----For Grade Scale of User Starts Here-------//
                            //For Other banks other than PNB
                            if(bankCode.equalsIgnoreCase("OBC") || bankCode.equalsIgnoreCase("UNI")) {
                                JSONObject jsonObject2 = new JSONObject(json);
                                JSONObject response2 = jsonObject2.getJSONObject("response");
                                String grade = response2.getString("Grade");
                                editor.putString("grade", grade);
                            }
                            //-----For Grade Scale of User Ends Here-------//
                            try {
                                // The status is stored only in encrypted form; if
                                // EncryptionUtil.encrypt throws, no status is written and login
                                // still continues.
                                editor.putString("status", EncryptionUtil.encrypt(status2));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            editor.commit();

                            /*
                            Save values entered by the user
                             */
                            Intent intent1 = new Intent(getApplicationContext(), otpValidation.class).putExtra("pf", pf);
                            intent1.putExtra("pf", pf);
                            // CLEAR_TOP together with finish means the login screen is not left in
                            // the back stack behind the OTP screen.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // This value is written after the first commit, so a second commit is
                            // needed to save it.
                            editor.putString("radioTextValue", bankCode);
                            editor.commit();
                            startActivity(intent1);
                            finish();
                        } else {
                            JSONObject jsonObject2 = new JSONObject(json);
                            JSONObject response2 = jsonObject2.getJSONObject("response");
                            String fault = response2.getString("FaultMessage");
                            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                            adb.setTitle("Failed");
                            adb.setMessage(fault);
                            adb.setPositiveButton(R.string.ok_btn_title, null);
                            adb.setCancelable(false);
                            adb.show();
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
                    // A malformed response is logged and reported to the user.
                    e.printStackTrace();
                    Log.d("Msg1", String.valueOf(e.getMessage()));
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.no_response_title))
                            .setMessage(getString(R.string.no_response_msg))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                            .create()
                            .show();

                }

            }
            // This runs after the whole if/else chain, so the dialog is dismissed on every path,
            // including the JSON error path.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
