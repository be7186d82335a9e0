/*
 * Fetches the employee's newspaper undertakings for a month range from the HR service and lists
 * them two lines per row. onCreate builds the span and starts FetchNewspaperTask. The task's
 * onPreExecute shows a non-cancellable progress dialog, and doInBackground decrypts the stored PF
 * number, calls the service and returns an {error, response} pair. onPostExecute turns that pair
 * into a list or an alert, then closes the dialog.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the newspaper undertakings filed from month1/year1 to month2/year2. The range goes out as
 * the span, in the form the apply request uses (e.g. "JAN2024-DEC2024"). The fetch starts as soon
 * as the screen opens.
 */
public class Newspaper_existing extends AppCompatActivity {

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it covers the whole request.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds this activity as the Context the task uses for preferences, the service handler,
     * dialogs and the adapter.
     */
    private Activity activity;
    private ListView undertakingList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_newspaper_existing);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        undertakingList = findViewById(R.id.newspaper_list);
        undertakingList.setEmptyView(findViewById(R.id.newspaper_empty));

        Bundle extras = getIntent().getExtras();
        // A missing month or year extra is concatenated as the text "null", since getString
        // returns null for an absent key.
        String span = extras.getString("month1") + extras.getString("year1") + "-"
                + extras.getString("month2") + extras.getString("year2");
        new FetchNewspaperTask().execute(span);
    }

    /**
     * Loads the undertakings off the main thread and lists them on the UI thread.
     */
    class FetchNewspaperTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Newspaper_existing.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... params) {
            String error = null, response = null;
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String transpfno = null;
            try {
                // If the stored value is missing or cannot be decrypted, transpfno stays null and
                // the request still goes out, with empId becoming the text null because
                // encodeParam passes null through.
                transpfno = EncryptionUtil.decrypt(sharedpreferences.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = getString(R.string.base_url_uat) + "/HRServices?empId=" + encodeParam(transpfno)
                    + "&sa=ViewNewsPaperUndertaking.v1&span=" + encodeParam(params[0]);
            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112", url);
            try {
                // The timeout and connect exceptions are caught before IOException because they
                // are its subclasses; in the reverse order those catches would be unreachable and
                // the code would not compile.
                response = sh.makeServiceCall(url, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                error = "Timeout";
            } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                e.printStackTrace();
                error = "Error";
            } catch (IOException e) {
                e.printStackTrace();
                error = "Error";
            }
            // Normally only one of the pair is set, error on failure or response on success; both
            // are null only if makeServiceCall returned null.
            return new String[]{error, response};
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Matches the marker set in doInBackground without regard to case. A timeout gets the
            // connect-timed-out alert, and any other non-null error gets the generic failure
            // alert.
            if ("Timeout".equalsIgnoreCase(result[0])) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            } else if (result[0] != null) {
                showFetchFailed();
            } else if (result[1] != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result[1]);
                    // Any status other than "S" is a failure, and then "response" is read as an
                    // object holding FaultMessage instead of an array.
                    if (jsonObj.getString("status").equals("S")) {
                        // One row per undertaking: span and amount, then status and the date part
                        // of the submission time.
                        JSONArray undertakings = jsonObj.getJSONArray("response");
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (int i = 0; i < undertakings.length(); i++) {
                            JSONObject undertaking = undertakings.getJSONObject(i);
                            Map<String, String> row = new HashMap<>();
                            row.put("line1", undertaking.getString("Span") + "  Rs. " + undertaking.getString("Amount"));
                            // split("T")[0] keeps the text before the first T of SubmittedOn and
                            // drops the time part; a value without a T is kept whole.
                            row.put("line2", "Entitlement Rs. " + undertaking.getString("Entitlement") + ", "
                                    + undertaking.getString("Status") + " on " + undertaking.getString("SubmittedOn").split("T")[0]);
                            rows.add(row);
                        }
                        undertakingList.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                                new String[]{"line1", "line2"}, new int[]{android.R.id.text1, android.R.id.text2}));
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle("Failed")
                                .setMessage(jsonObj.getJSONObject("response").getString("FaultMessage"))
                                .setPositiveButton(R.string.ok_btn_title, null)
                                .setCancelable(false)
                                .show();
                    }
                } catch (JSONException e) {
                    // A missing field or malformed body lands here, and the user gets the same
                    // generic alert as for a network error.
                    Log.d("Msg1", String.valueOf(e.getMessage()));
                    showFetchFailed();
                }
            }
            // Runs after whichever branch above ran, including the one where neither error nor
            // response is set, so the dialog is removed.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void showFetchFailed() {
        new AlertDialog.Builder(activity)
                .setTitle("Failed")
                .setMessage("Could not load the undertakings. Please try again.")
                .setPositiveButton(R.string.ok_btn_title, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Percent-encodes a query value in UTF-8, so "a b&c" becomes "a+b%26c", and returns null for
     * null. Every Java platform supports UTF-8, so the checked exception is only rethrown as
     * IllegalStateException to satisfy the compiler.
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
