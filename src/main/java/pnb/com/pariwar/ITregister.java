/*
 * Shows an employee's income-tax register for one financial year. onCreate splits the "fromDate"
 * extra, for example "2023-2024", into firstDate and secondDate, then starts ItDataTask. The task
 * shows a blocking progress dialog, fetches the register with an HTTP GET on a background thread
 * and, back on the UI thread, either builds month tabs over a ViewPager or shows an alert.
 * firstDate, secondDate, progressDialog and activity are shared with the inner task, so onCreate
 * must set them before execute. The remaining public methods take a clicked View and switch which
 * of four sections (earnings, deductions, rebate, projected) is visible.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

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

public class ITregister extends AppCompatActivity {

    /**
     * firstDate and secondDate hold the two halves of the "fromDate" extra; handleResponse passes
     * them to setupTabs once the register has loaded.
     */
    public String firstDate, secondDate, serverString;
    /**
     * Created in onPreExecute and dismissed on every branch of handleResponse, so the
     * non-cancellable dialog does not stay up after a response.
     */
    private ProgressDialog progressDialog;
    /**
     * Context used from the inner task for the dialogs, the preferences lookup and ServiceHandler.
     */
    private Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itregister);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        activity = this;
        Intent intent = getIntent();
        String calendarId = intent.getStringExtra("fromDate");
        // The extra must contain a "-", or dateString[1] throws; "2023-2024" gives "2023" and
        // "2024". The whole string is also passed to the task, which splits it again to build the
        // year code.
        String[] dateString = intent.getStringExtra("fromDate").split("-");
        firstDate = dateString[0];
        secondDate = dateString[1];


        // execute runs onPreExecute on the UI thread first, so the progress dialog is up before
        // the request starts.
        new ITregister.ItDataTask().execute(calendarId);


    }


    /**
     * Adds one tab per label from PNBUtils.getMonthList, gives the ViewPager an adapter that gets
     * the whole response and both dates, and links the two both ways: a page swipe selects the
     * matching tab, and a tab tap moves the pager.
     */
    private void setupTabs(JSONObject responseObject, String firstDate, String secondDate) {
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        // getMonthList is called again on each loop test and each label lookup, so it must return
        // the same list every time for the labels to match the count.
        for (int i = 0; i < PNBUtils.getMonthList(firstDate, this.secondDate).size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(PNBUtils.getMonthList(firstDate, this.secondDate).get(i)));
        }
        final ViewPager viewPager = findViewById(R.id.pager);
        // The tab count becomes the page count, so the tabs must all be added before the adapter
        // is built.
        FragmentPageAdapter adapter = new FragmentPageAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), responseObject, firstDate, secondDate);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-hand animations, the reverse of the left-hand pair used in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * onPreExecute shows the dialog, doInBackground returns {status, body} from fetchItData, and
     * onPostExecute hands that pair to handleResponse on the UI thread.
     */
    class ItDataTask extends AsyncTask<String, Void, String[]> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String[] doInBackground(String... params) {

            return fetchItData(params);
        }

        @Override
        protected void onPostExecute(String[] response) {
            handleResponse(response);
        }

        /**
         * Builds the request URL from the stored employee id and a four-digit year code, then
         * makes one GET call. For "2023-2024", characters 2 and 3 of each half give "23" and "24",
         * so calId becomes PNBFYR2324; each half needs at least four characters.
         */
        protected String[] fetchItData(String... params) {
            String serverString = "";
            String strResponse = null;
            String[] dateParts = params[0].split("-");
            String startYearPart = dateParts[0].substring(2, 4);
            String endYearPart = dateParts[1].substring(2, 4);


            String key = null;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);


            try {
                // pf_No is kept encrypted in the default preferences; if decryption throws, the
                // error is only logged and key stays null.
                key = EncryptionUtil.decrypt(sharedPreferences.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            serverString = getString(R.string.base_url_uat) + "/HRServices?empId=" + key + "&sa=ViewITRegister.v1&calId=PNBFYR";
            serverString = serverString + startYearPart + endYearPart;
            ServiceHandler serviceHandler = new ServiceHandler(activity);
            Log.d("Msg in main112", serverString);
            // The status starts as "Timeout" and is cleared only after a call returns, so a
            // connect or socket timeout keeps it. A NullPointerException sets its own marker, and
            // every other caught exception sets null while the body stays null.
            String statusResponse = "Timeout";

            try {
                strResponse = serviceHandler.makeServiceCall(serverString, "GET");
                statusResponse = null;
            } catch (ConnectTimeoutException | SocketTimeoutException e) {
                // status stays "Timeout"
            } catch (ConnectException e) {
                e.printStackTrace();
                statusResponse = null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                statusResponse = "NullPointerException";
            } catch (CertificateException e) {
                e.printStackTrace();
                statusResponse = null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                statusResponse = null;
            } catch (KeyStoreException e) {
                e.printStackTrace();
                statusResponse = null;
            } catch (IOException e) {
                e.printStackTrace();
                statusResponse = null;
            } catch (KeyManagementException e) {
                e.printStackTrace();
                statusResponse = null;
            }


            // handleResponse reads index 0 as the status and index 1 as the body, so the order
            // matters.
            return new String[]{statusResponse, strResponse};
        }

        protected void handleResponse(String[] response) {
            // This calls AsyncTask's own onPostExecute, not this class's override, so it does not
            // recurse back into handleResponse.
            super.onPostExecute(response);
            String strResponse = response[1];
            String statusResponse = response[0];


            // These two statuses and a missing body show the timeout dialog; only a non-null body
            // reaches the JSON parsing below.
            if (!("Timeout".equalsIgnoreCase(statusResponse)) && !("NullPointerException".equalsIgnoreCase(statusResponse)) && strResponse != null) {


                try {
                    JSONObject responseObject = new JSONObject(strResponse);

                    // All three arrays are read before status is checked. A response lacking any
                    // of them throws here and shows the failure alert from the catch below.
                    JSONArray earnings = responseObject.getJSONObject("response").getJSONArray("earnings");
                    JSONArray deductions = responseObject.getJSONObject("response").getJSONArray("deductions");
                    JSONArray taxSavingInvestments = responseObject.getJSONObject("response").getJSONArray("ITInvestments");

                    // Only status "S" builds the tabs. Any other status shows
                    // response.DefaultMessage, and if that key is missing the JSONException alert
                    // is shown instead.
                    if (responseObject.getString("status").equals("S")) {
                        int len = earnings.length();
                        setupTabs(responseObject, firstDate, secondDate);

                    } else {
                        String defaultMessage = responseObject.getJSONObject("response").getString("DefaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Failed");
                        builder.setMessage(defaultMessage);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());
                    new AlertDialog.Builder(activity)
                            .setTitle("Failed")
                            .setMessage("Unable to load the IT register. Please try again later.")
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok_btn_title, null)
                            .create().show();
                }
                // Reached after both the tab and the alert outcomes of the parse, so the progress
                // dialog closes in either case.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } else {
                // Reached for the "Timeout" and "NullPointerException" markers and for any failure
                // that left the body null, such as ConnectException or IOException; all of these
                // show the same timed-out message.
                Log.d("TimeoutCheck", "Timeout here");
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            }
        }
    }

    /**
     * Shows the earnings section and hides the other three. deductionView, rebateView and
     * projectedView follow the same pattern, so after any of them exactly one of the four sections
     * is visible.
     */
    public void earningView(View view) {
        Log.d("earningView Activity", "going to earningView");
        findViewById(R.id.ViewEarning).setVisibility(View.VISIBLE);
        findViewById(R.id.deduction).setVisibility(View.GONE);
        findViewById(R.id.rebateView).setVisibility(View.GONE);
        findViewById(R.id.projectedView).setVisibility(View.GONE);

    }

    public void deductionView(View view) {
        Log.d("deductionView Activity", "going to deductionView");
        findViewById(R.id.deduction).setVisibility(View.VISIBLE);
        findViewById(R.id.rebateView).setVisibility(View.GONE);
        findViewById(R.id.projectedView).setVisibility(View.GONE);
        findViewById(R.id.ViewEarning).setVisibility(View.GONE);
    }

    public void rebateView(View view) {
        Log.d("rebateView Activity", "going to rebateView");
        findViewById(R.id.rebateView).setVisibility(View.VISIBLE);
        findViewById(R.id.projectedView).setVisibility(View.GONE);
        findViewById(R.id.deduction).setVisibility(View.GONE);
        findViewById(R.id.ViewEarning).setVisibility(View.GONE);

    }

    public void projectedView(View view) {
        Log.d("projectedView Activity", "going to projectedView");
        findViewById(R.id.projectedView).setVisibility(View.VISIBLE);
        findViewById(R.id.deduction).setVisibility(View.GONE);
        findViewById(R.id.rebateView).setVisibility(View.GONE);
        findViewById(R.id.ViewEarning).setVisibility(View.GONE);

    }


    /**
     * Toggles the section that belongs to the tapped header. If it is hidden, all four are hidden
     * and then it is shown, so at most one stays open; if it is already visible, it is just
     * hidden, leaving none open.
     */
    public void headerClickListener(View v) {
        View view = null;

        switch (v.getId()) {
            case R.id.headerEarnings:
                Log.d("Inside earnings", "!");
                view = findViewById(R.id.ViewEarning);
                break;
            case R.id.headerDeductions:
                Log.d("Inside deductions", "!");
                view = findViewById(R.id.deduction);
                break;
            case R.id.headerProjection:
                Log.d("Inside projection", "!");
                view = findViewById(R.id.projectedView);
                break;
            case R.id.headerRebate:
                Log.d("Inside rebate", "!");
                view = findViewById(R.id.rebateView);
                break;
        }
        // Holds the same four section ids the switch maps headers to, so the hide loop covers
        // every section a header can open.
        int[] viewArray = {R.id.ViewEarning, R.id.deduction, R.id.rebateView, R.id.projectedView};


        if (view.getVisibility() == View.GONE) {
            for (int id : viewArray) {
                findViewById(id).setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);

        } else {
            view.setVisibility(View.GONE);
        }

    }


}
