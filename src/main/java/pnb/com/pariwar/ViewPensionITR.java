/*
 * Fetches and shows the signed-in employee's pension and tax-deduction entries for the span from
 * the previous calendar year to the current one. onCreate checks connectivity and either starts a
 * PensionDataTask or shows a no-connectivity dialog. The task shows a blocking progress dialog on
 * the UI thread and builds a GET-style URL from the decrypted pf_No preference. It fetches JSON on
 * a worker thread and hands a two-element {error, json} array to showPensionResult. That method
 * shows a timeout, failure or no-response dialog, or fills the branch text and appends six
 * TextViews plus a separator to the penITR layout for each pensionDetails entry, then dismisses
 * the shared progressDialog.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import java.util.Calendar;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPensionITR extends AppCompatActivity {
    /**
     * Assigned in onCreate before the task is started; the task uses it as the Context for
     * dialogs, new views, preferences and the service handler, so it must be set before execute().
     */
    private Activity activity;
    /**
     * Created in onPreExecute and dismissed at the end of showPensionResult; the activity and its
     * inner task share it, and each execute replaces the reference.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pension_itr);
        // setStatusBarColor exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        activity = ViewPensionITR.this;
        // Slide-in animation that pairs with the right-in/right-out transition applied in
        // onBackPressed.
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        // The fetch runs only when PNBUtils reports connectivity; otherwise the layout keeps its
        // defaults behind a dialog whose OK button has a null listener and just closes it.
        if(   PNBUtils.isOnline(activity)) {
            new PensionDataTask().execute();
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
        // Called after super.onBackPressed() so the exit animation applies to the activity that is
        // finishing.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Non-static inner class so it can reach the activity's fields, getString and findViewById;
     * execute() is called with no arguments, so the varargs array is empty.
     */
    class PensionDataTask extends AsyncTask<String, Void, String[]> {

        private PensionDataTask() {}

        @Override
        protected String[] doInBackground(String... strings) {
            // Runs on a worker thread; the returned array is delivered to onPostExecute on the UI
            // thread.
            return loadPensionData(strings);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            showPensionResult(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the outer field so showPensionResult can dismiss it; it is not cancelable,
            // so the user waits until the result is handled.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Returns {error, json}. error is set to Timeout only for connect timeouts, socket
         * timeouts or refused connections, and json stays null on any caught failure, so the
         * caller must cope with either entry being null. params is not read.
         */
        protected String[] loadPensionData(String[] params) {
            String url;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

            String pf_No = null;
            try {
                // If the preference is missing or decryption throws, pf_No stays null and string
                // concatenation puts the text null into the URL.
                pf_No = EncryptionUtil.decrypt(sharedPreferences.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // calId covers the previous and current calendar year from the device clock: a current
            // year Y gives the string (Y-1)-Y.
            String calID = (year-1) + "-" + (year);
            // Query values are joined by plain concatenation without URL encoding, unlike the
            // Uri.Builder query built in basicInformation.
            url = getString(R.string.base_url_uat) + "/HRServices" + "?empId=" + pf_No+"&sa=ViewPensionITR.v1&calId="+calID;


            ServiceHandler jsonParser = new ServiceHandler(activity);
            String json = null;
            String error = null;
            Log.d("Msg in main112", url);
            String method = "GET";
            try {
               json = jsonParser.makeServiceCall(url, method);
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                // Only this group sets error; certificate, key-store, algorithm, key-management
                // and other I/O failures are just logged. Both entries stay null, so
                // showPensionResult falls through to the no-response dialog.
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

            return new String[]{error, json};
        }

        /**
         * Runs on the UI thread. Timeout gives the timeout dialog; null or unparseable json gives
         * the no-response dialog; status S renders the data; any other status shows a Failed
         * dialog. A JSONException while rendering is only logged.
         */
        protected void showPensionResult(String[] result) {
            super.onPostExecute(result);
            String error = result[0];
            String json = result[1];
            JSONObject js_Response = null;

            // Comparing from the literal tolerates a null error.
            if ("Timeout".equalsIgnoreCase(error)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            } else {
                try {
                    String status = null;
                    // Parse errors are caught here so that status stays null and the no-response
                    // dialog follows, instead of reaching the outer catch.
                    try {
                        if (json != null) {
                            js_Response = new JSONObject(json);
                            status = js_Response.getString("status");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (null != status) {
                        // Case-insensitive, so both S and s count as success.
                        if (status.equalsIgnoreCase("S")) {

                            // A missing response, PensionPayingBranch or pensionDetails key throws
                            // to the outer catch, which only logs. The branch text may already be
                            // set, and no dialog appears.
                            String pensionBranch = js_Response.getJSONObject("response").getString("PensionPayingBranch");
                            TextView branchTxt = findViewById(R.id.branch);
                            branchTxt.setText(pensionBranch);
                            JSONArray penArray = js_Response.getJSONObject("response").getJSONArray("pensionDetails");
                            ArrayList<String> moths = new ArrayList<>(penArray.length());

                            LinearLayout layout = findViewById(R.id.penITR);
                            // Removes TextView children at positions below the number of pension
                            // entries before the new rows are appended.
                            for (int i = 0; i < penArray.length(); i++) {

                                if (layout.getChildAt(i) instanceof TextView) {
                                    layout.removeView(layout.getChildAt(i));
                                }
                            }

                            // Each entry needs a PensionDetails object with Month, PensionerType,
                            // Remarks, PensionAmount, TDS and AccountNumber. The first missing key
                            // ends rendering at that entry, and rows already added stay on screen.
                            for (int i = 0; i < penArray.length(); i++) {
                                final JSONObject penObj = penArray.getJSONObject(i);

                                TextView[] monthTxt = new TextView[6];
                                monthTxt[0] = new TextView(activity);
                                monthTxt[1] = new TextView(activity);
                                monthTxt[2] = new TextView(activity);
                                monthTxt[3] = new TextView(activity);
                                monthTxt[4] = new TextView(activity);
                                monthTxt[5] = new TextView(activity);

                                monthTxt[0].setTextColor(Color.parseColor("#000000"));
                                monthTxt[1].setTextColor(Color.parseColor("#000000"));
                                monthTxt[2].setTextColor(Color.parseColor("#000000"));
                                monthTxt[3].setTextColor(Color.parseColor("#000000"));
                                monthTxt[4].setTextColor(Color.parseColor("#000000"));
                                monthTxt[5].setTextColor(Color.parseColor("#000000"));

                                monthTxt[0].setText("Month:  " + penObj.getJSONObject("PensionDetails").getString("Month"));
                                monthTxt[1].setText("Pensioner Type:  " + penObj.getJSONObject("PensionDetails").getString("PensionerType"));
                                monthTxt[2].setText("Remarks:  " + penObj.getJSONObject("PensionDetails").getString("Remarks"));
                                monthTxt[3].setText("Gross Pension Amount: " + penObj.getJSONObject("PensionDetails").getString("PensionAmount"));
                                monthTxt[4].setText("TDS:  " + penObj.getJSONObject("PensionDetails").getString("TDS"));
                                monthTxt[5].setText("Account Number: " + penObj.getJSONObject("PensionDetails").getString("AccountNumber"));

                                // All six rows share this one LayoutParams instance, which has
                                // 10px top and bottom margins.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, 10, 0, 10);
                                LinearLayout.LayoutParams noPadding = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, 10, 0, 10);
                                monthTxt[0].setLayoutParams(params);
                                monthTxt[1].setLayoutParams(params);
                                monthTxt[2].setLayoutParams(params);
                                monthTxt[3].setLayoutParams(params);
                                monthTxt[4].setLayoutParams(params);
                                monthTxt[5].setLayoutParams(params);

                                monthTxt[0].setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                monthTxt[1].setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                monthTxt[2].setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                monthTxt[3].setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                monthTxt[4].setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                monthTxt[5].setGravity(Gravity.LEFT | Gravity.BOTTOM);

                                TextView separator = new TextView(activity);

                                // Overrides the shared margined params for the Remarks row only,
                                // so that row has no vertical margins.
                                monthTxt[2].setLayoutParams(noPadding);

                                // The separator is an empty TextView whose background colour and
                                // minimum height (the R.dimen.width value) draw a rule between
                                // entries.
                                separator.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                                separator.setMinimumHeight((int) getResources().getDimension(R.dimen.width));

                                // The addView order fixes the on-screen order: six labelled rows,
                                // then the separator, for each entry.
                                layout.addView(monthTxt[0]);
                                layout.addView(monthTxt[1]);
                                layout.addView(monthTxt[2]);
                                layout.addView(monthTxt[3]);
                                layout.addView(monthTxt[4]);
                                layout.addView(monthTxt[5]);
                                layout.addView(separator);

                            }

                        } else {
                            Log.d("transferP", "");
                            String details = "";
                            try {
                                // Re-parses json to read response.FaultMessage; if that key is
                                // absent, the exception is logged and the dialog shows an empty
                                // message.
                                details = new JSONObject(json).getJSONObject("response").getString("FaultMessage");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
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
            // Reached on every path, including after a caught JSONException; it relies on
            // onPreExecute having created progressDialog.
            if (ViewPensionITR.this.progressDialog.isShowing())
                ViewPensionITR.this.progressDialog.dismiss();

        }

    }
}
