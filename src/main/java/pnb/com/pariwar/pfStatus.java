/*
 * Shows a user's provident fund figures for a month and year they choose. onCreate fills the month
 * spinner. pfStatusView checks the year's length and connectivity, then starts PfStatusTask with
 * the month code and the year. The task shows a blocking progress dialog and fetches JSON in the
 * background using the stored, decrypted employee number. It then hands a three-slot array to
 * showPfStatus on the UI thread, which shows a timeout dialog, fills an opening and a closing
 * block of text views, or shows the server's fault message. The progressDialog field is shared
 * between the task's onPreExecute and showPfStatus.
 */
package pnb.com.pariwar;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.Spinner;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pfStatus extends AppCompatActivity {
/**
 * Set to this in onCreate; the task uses it as the context for preferences, ServiceHandler and
 * every dialog.
 */
private Activity activity;
    /**
     * Created anew in onPreExecute for each run and dismissed only at the end of showPfStatus.
     */
    private ProgressDialog progressDialog;

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfstatus);
        activity=this;
        // Enter animation; onBackPressed plays the reverse pair on the way out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // Populate Spinner with months
        Spinner sp=findViewById(R.id.month_pf);
        // Entries come from the months_pf array; the selected text is later turned into the code
        // sent to the server by PNBUtils.getMonthCodePetrol.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.months_pf));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the transition applies to the finishing activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    public void pfStatusView(View v) {
        EditText yearEdTxt = findViewById(R.id.year_pf);
        String yearStr = yearEdTxt.getText().toString().trim();
        // Only the length is checked, against the yr_length resource, not the digits; if that
        // resource is 4, "2019" passes and "19" gets the invalid-year dialog.
        if (yearStr.length() == getResources().getInteger(R.integer.yr_length)) {
            if (PNBUtils.isOnline(activity)) {
                String monthStr = PNBUtils.getMonthCodePetrol(((Spinner) findViewById(R.id.month_pf)).getSelectedItem().toString());
                // Order matters: requestPfStatus reads params[0] as the month code and params[1]
                // as the year.
                String[] params = new String[]{monthStr, yearStr};
                new PfStatusTask().execute(params);
            } else {
                AlertDialog.Builder notConnectedDlgBuilder = new AlertDialog.Builder(activity);
                notConnectedDlgBuilder.setTitle(getString(R.string.no_connectivity_title))
                        .setMessage(getString(R.string.no_connectivity_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            }
        } else {
            AlertDialog.Builder invalidYearBuilder = new AlertDialog.Builder(activity);
            invalidYearBuilder.setTitle(getString(R.string.invalidYear_title))
                    .setMessage(getString(R.string.invalidYear_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }

    /**
     * An inner class, so it can call findViewById and getString and reach the activity's fields;
     * an AsyncTask runs only once, so each tap creates a new instance.
     */
    class PfStatusTask extends AsyncTask<String, Void, String[]> {

        private PfStatusTask() {}

        @Override
        protected String[] doInBackground(String... strings) {
            // Runs off the UI thread, so no views are touched on this path.
            return requestPfStatus(strings);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            // Runs on the UI thread once doInBackground has returned.
            showPfStatus(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the back button cannot close it; only showPfStatus dismisses it.
            progressDialog = new ProgressDialog(pfStatus.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Returns {msgString, "Timeout" or null, response body or null}; showPfStatus depends on
         * this slot order.
         */
        protected String[] requestPfStatus(String... params) {
            String monthCode = params[0];
            String year = params[1];
            String msgString = "fgh";
            String jsonStr = null;
            String exception=null;
            SharedPreferences prfs = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            String pfNo = null;
            try {
                // If decryption throws, pfNo stays null and string concatenation puts the text
                // "null" into the empId parameter.
                pfNo = EncryptionUtil.decrypt(prfs.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("pf", String.valueOf(pfNo));
            // The query is built by plain concatenation; the month code and year go into the m and
            // y parameters.
            String url = getString(R.string.base_url_uat) + "/HRServices?empId=" + pfNo + "&sa=ViewPFStatus.v1&m=" + monthCode + "&y=" + year;
            ServiceHandler sh = new ServiceHandler(
                    activity);
            Log.d("Msg in main112", "" + url);
            try {
                jsonStr = sh.makeServiceCall(url, "GET");

            }catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e){
                // Only connect timeouts, socket timeouts and refused connections set the marker.
                // The other exceptions below leave both exception and jsonStr null, and
                // showPfStatus handles that through its null check.
                exception="Timeout";
            }
            catch (CertificateException e) {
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

            String[] msg = {msgString, exception, jsonStr};
            return msg;

        }

        protected void showPfStatus(String[] strArray) {
            super.onPostExecute(strArray);
            String exception=strArray[1];
            String jsonStr=strArray[2];
            // Calling equalsIgnoreCase on the literal means a null slot simply fails the test.
            if("Timeout".equalsIgnoreCase(exception)){
                AlertDialog.Builder timeOutDialogBuilder=new AlertDialog.Builder(activity);
                timeOutDialogBuilder.setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title),null).create().show();
            }else {
                try {
                    // A missing body is routed into the JSONException handler below, so it is
                    // logged rather than parsed.
                    if (jsonStr == null) {
                        throw new JSONException("No response body");
                    }
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String respCode = jsonObj.getString("status");
                    // Only status "S" fills the views; any other status shows
                    // response.FaultMessage in a dialog.
                    if (respCode.equals("S")) {
                        findViewById(R.id.PfstatusView).setVisibility(View.VISIBLE);
                        JSONArray jArray = jsonObj.getJSONObject("response")
                                .getJSONArray("monthWiseData");
                        int length = jArray.length();
                        // The first monthWiseData entry fills the opening block and the last entry
                        // fills the closing block. With one entry, both blocks show the same
                        // values. An empty array makes this call throw JSONException, which is
                        // caught below.
                        JSONObject jObj = jArray.getJSONObject(0);
                        TextView pf_monthYear = findViewById(R.id.pf_monthYear);
                        StringBuilder monthYearString = new StringBuilder()
                                .append(jObj.getString("ElementName").trim()).append("/")
                                .append(jObj.getString("Month").trim()).append("/")
                                .append(jObj.getString("Year").trim());
                        pf_monthYear.setText(monthYearString.toString());
                        TextView pf_emp_contr = findViewById(R.id.pf_emp_contr);
                        double emp_contr = Double.parseDouble(jObj.getString("EmployeeContribution").trim());
                        // Formatted to two decimals in the default locale, which the DefaultLocale
                        // suppression on onCreate refers to; for example "1234.5" is shown as
                        // "1234.50".
                        pf_emp_contr.setText(String.format("%.2f", emp_contr * 1d));
                        TextView pf_bank_contr = findViewById(R.id.pf_bank_contr);
                        double bank_contr = Double.parseDouble(jObj.getString("BankContribution").trim());
                        pf_bank_contr.setText(String.format("%.2f", bank_contr * 1d));
                        TextView pf_vpf_ac = findViewById(R.id.pf_vpf_ac);
                        double vpf_ac = Double.parseDouble(jObj.getString("VPFAccount").trim());
                        pf_vpf_ac.setText(String.format("%.2f", vpf_ac * 1d));
                        TextView pf_loan_ac = findViewById(R.id.pf_loan_ac);
                        double loan_ac = Double.parseDouble(jObj.getString("LoanAccount").trim());
                        pf_loan_ac.setText(String.format("%.2f", loan_ac * 1d));


                        // length - 1 picks the last entry; for example, 12 entries give index 11.
                        JSONObject jobj_closing = jArray.getJSONObject(length - 1);
                        TextView pf_monthYear_closing = findViewById(R.id.pf_monthYear_closing);
                        StringBuilder monthYearString_close = new StringBuilder()
                                .append(jobj_closing.getString("ElementName").trim())
                                .append("/")
                                .append(jobj_closing.getString("Month").trim()).append("/")
                                .append(jobj_closing.getString("Year").trim());
                        pf_monthYear_closing.setText(monthYearString_close.toString());
                        TextView pf_emp_contr_closing = findViewById(R.id.pf_emp_contr_closing);
                        double emp_contr_closing = Double.parseDouble(jobj_closing.getString("EmployeeContribution").trim());
                        pf_emp_contr_closing.setText(String.format("%.2f", emp_contr_closing * 1d));
                        TextView pf_bank_contr_closing = findViewById(R.id.pf_bank_contr_closing);
                        double bank_contr_closing = Double.parseDouble(jobj_closing.getString("BankContribution").trim());
                        pf_bank_contr_closing.setText(String.format("%.2f", bank_contr_closing * 1d));
                        TextView pf_vpf_ac_closing = findViewById(R.id.pf_vpf_ac_closing);
                        double vpf_ac_closing = Double.parseDouble(jobj_closing.getString("VPFAccount").trim());
                        pf_vpf_ac_closing.setText(String.format("%.2f", vpf_ac_closing * 1d));

                        TextView pf_loan_ac_closing = findViewById(R.id.pf_loan_ac_closing);
                        double loan_ac_closing = Double
                                .parseDouble(jobj_closing.getString("LoanAccount").trim());
                        pf_loan_ac_closing.setText(String.format("%.2f", loan_ac_closing * 1d));
                        TextView pf_intr_rate = findViewById(R.id.pf_intr_rate);
                        // The rate of interest is shown as the server sends it, only trimmed and
                        // not reformatted.
                        pf_intr_rate.setText(jsonObj.getJSONObject("response")
                                .getString("PFROI").trim());
                    } else {
                        // Read only on a non-"S" status; if FaultMessage is absent, getString
                        // throws and the catch below logs it.
                        String faultMsg = jsonObj.getJSONObject("response")
                                .getString("FaultMessage");
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                activity);
                        dialogBuilder.setTitle("Failed");
                        dialogBuilder.setMessage(faultMsg);
                        dialogBuilder.setPositiveButton(R.string.ok_btn_title,
                                null);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are only logged, so the result views keep whatever they
                    // showed before.
                    Log.d("Msg1", e.getMessage());
                }
            }
            String msg = strArray[0];
            // Reached after the timeout, success, failure and parse-error paths alike, so the
            // dialog is closed in each of them.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }
}
