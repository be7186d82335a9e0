/*
 * Shows an IT register for one financial year as tabs backed by a FragmentPageAdapter. onCreate
 * reads the fromDate extra, keeps its two halves in firstDate and secondDate, and starts
 * RegisterDetailsTask. The task shows a progress dialog and calls the HR service with the
 * decrypted employee number and a calendar id built from the years. It returns an error status and
 * the response body. On a successful response, showResult passes the JSON to setupPager, which
 * builds the tabs and the pager; the remaining handlers taking a View show or toggle the earnings,
 * deduction, rebate and projection sections.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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

public class ITRegisterRetd extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Set in onCreate from the part of fromDate before the hyphen; setupPager depends on both
     * firstDate and secondDate having been set.
     */
    public String firstDate;
    public String secondDate;
    public String serverString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.it_register_retd);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        activity = this;
        Intent intent = getIntent();
        // fYear and fromDate are read from the same fromDate extra, so the task receives the same
        // string that is split here.
        String fYear = intent.getStringExtra("fromDate");
        String fromDate = intent.getStringExtra("fromDate");

        // The extra must contain a hyphen or arrSplit[1] throws; for "1234-5678", firstDate is
        // "1234" and secondDate is "5678".
        String[] arrSplit = fromDate.split("-");
        firstDate = arrSplit[0];
        secondDate = arrSplit[1];
        new RegisterDetailsTask().execute(fYear);
    }

    /**
     * Result slot 0 holds "Timeout", "NullPointerException" or null, and slot 1 holds the response
     * body or null.
     */
    class RegisterDetailsTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... objects) {
            return fetchDetails((String[]) objects);
        }

        @Override
        protected void onPostExecute(String[] o) {
            showResult((String[]) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Splits the year string again on the background thread; each half needs at least four
         * characters for substring(2, 4).
         */
        protected String[] fetchDetails(String... arg0) {

            String fromDate = arg0[0];
            String[] arrSplit = fromDate.split("-");
            String firstDate = arrSplit[0];
            String secondDate = arrSplit[1];
            String full1 = firstDate.substring(2, 4);
            String full2 = secondDate.substring(2, 4);

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            String pfNo = null;
            try {
                // If the stored value is missing or decryption throws, pfNo stays null and the URL
                // carries the text null as empId.
                pfNo = EncryptionUtil.decrypt(sharedPreferences.getString("pf_No",null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String URL = getString(R.string.base_url_uat)+"/HRServices?empId="+pfNo+"&sa=ViewITRegister.v1&calId=PNBFYR";
            // The two-character year parts are appended to calId: for "1234-5678", full1 is "34",
            // full2 is "78" and the calId becomes PNBFYR3478.
            String url = URL + full1 + full2;

            ServiceHandler serviceHandler = new ServiceHandler(activity); // Making a request to url and getting response
            Log.d("Msg in main112", url);

            String errorStatus = null;
            String jsonString = null;
            try {
                // ConnectException and the certificate, key and IO exceptions are only logged,
                // leaving both slots null; showResult then shows the timeout alert because the
                // body is null.
                jsonString = serviceHandler.makeServiceCall(url, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException e) {
                errorStatus = "Timeout";
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                errorStatus = "NullPointerException";
            } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            return new String[] {errorStatus,jsonString};
        }

        /**
         * Runs on the UI thread from onPostExecute. Every path dismisses the progress dialog:
         * before the alert on error, and after parsing otherwise.
         */
        protected void showResult(String[] arr) {
            super.onPostExecute(arr);

            String registerInfo = arr[1];
            String errorStatus = arr[0];

            // A timeout, a null pointer during the call and a missing body all get the same
            // connection-timeout alert.
            if (("Timeout".equalsIgnoreCase(errorStatus)) || "NullPointerException".equalsIgnoreCase(errorStatus) || registerInfo == null)
            {
                Log.d("Ashish","Timeout here");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            } else {

                try {
                    // The status is checked first. The three arrays are read only on success; a
                    // successful response missing any of them throws JSONException and shows no dialog.
                    JSONObject jsonOuterObject = new JSONObject(registerInfo);
                    JSONObject jsonInnerObject = jsonOuterObject.getJSONObject("response");
                    String requestStatus = jsonOuterObject.getString("status");

                    // Status "S" means success; any other value shows the DefaultMessage from
                    // response.
                    if (requestStatus.equals("S")) {
                        JSONArray jsonArrayEarnings = jsonInnerObject.getJSONArray("earnings");
                        JSONArray jsonArrayDeductions = jsonOuterObject.getJSONObject("response").getJSONArray("deductions");
                        JSONArray jsonArrayIncome = jsonOuterObject.getJSONObject("response").getJSONArray("ITInvestments");
                        final int numberOfItemsInEarnings = jsonArrayEarnings.length();
                        // firstDate and secondDate here are the activity fields set in onCreate,
                        // not the locals of fetchDetails.
                        setupPager(jsonOuterObject, firstDate, secondDate);
                    }else {
                        JSONObject jsonObjectFail = jsonOuterObject.getJSONObject("response");
                        final String failMessage = jsonObjectFail.getString("DefaultMessage");

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Failed");
                        builder.setMessage(failMessage);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();
                    }

                } catch (JSONException e) {
                    // A parse failure is only logged, so no dialog appears and no tabs are built.
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        }
    }

    /**
     * Adds one tab per entry of PNBUtils.getMonthList, casting each entry to CharSequence as the
     * tab label. It then gives the adapter the tab count, the whole response object and both
     * dates.
     */
    private void setupPager(JSONObject jsonObject, String firstDate, String secondDate) {
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        //Add tabs dynamically
        for (int i=0;i< PNBUtils.getMonthList(firstDate, this.secondDate).size();i++){
            // The list is built from the firstDate parameter and the secondDate field, and it is
            // computed again for the loop bound and for each label. The caller passes the fields,
            // so both values come from the same fromDate.
            tabLayout.addTab(tabLayout.newTab().setText((CharSequence) PNBUtils.getMonthList(firstDate, this.secondDate).get(i)));
        }
        final ViewPager pager = findViewById(R.id.pager);
        // Tabs are appended, not replaced, so this must run once per activity, or a second call
        // would add the labels again.
        FragmentPageAdapter pagerAdapterFragment = new FragmentPageAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), jsonObject, firstDate, secondDate);
        pager.setAdapter(pagerAdapterFragment);

        //Adding onTabSelectedListener to swipe views
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Page swipes update the selected tab through the listener above, and tab taps move the
        // pager here, which keeps the two in step; unselect and reselect need no action.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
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
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Each of these four handlers shows one section and hides the other three, so exactly one
     * section is visible afterwards; VISIBLE and GONE are the View constants read through the
     * parameter.
     */
    public void earningView(View view) {
       Log.d("earningView Activity", "going to earningView");
       findViewById(R.id.ViewEarning).setVisibility(view.VISIBLE);
       findViewById(R.id.deduction).setVisibility(view.GONE);
        findViewById(R.id.rebateView).setVisibility(view.GONE);
        findViewById(R.id.projectedView).setVisibility(view.GONE);
    }
    public void deductionView(View view) {
        Log.d("deductionView Activity", "going to deductionView");
        findViewById(R.id.deduction).setVisibility(view.VISIBLE);
        findViewById(R.id.rebateView).setVisibility(view.GONE);
        findViewById(R.id.projectedView).setVisibility(view.GONE);
        findViewById(R.id.ViewEarning).setVisibility(view.GONE);
    }
    public void rebateView(View view) {
        Log.d("rebateView Activity", "going to rebateView");
        findViewById(R.id.rebateView).setVisibility(view.VISIBLE);
        findViewById(R.id.projectedView).setVisibility(view.GONE);
        findViewById(R.id.deduction).setVisibility(view.GONE);
        findViewById(R.id.ViewEarning).setVisibility(view.GONE);
    }
    public void projectedView(View view) {
        Log.d("projectedView Activity", "going to projectedView");
        findViewById(R.id.projectedView).setVisibility(view.VISIBLE);
        findViewById(R.id.deduction).setVisibility(view.GONE);
        findViewById(R.id.rebateView).setVisibility(view.GONE);
        findViewById(R.id.ViewEarning).setVisibility(view.GONE);
    }

    /**
     * Works as an accordion toggle. Tapping the header of a hidden section collapses all four and
     * opens that one, while tapping the header of an open section just closes it, so at most one
     * section is open. Only the four header ids are handled, and any other id leaves viewById
     * null.
     */
    public void headerClickListener(View view) {
        View viewById = null;
        switch(view.getId()) {
            case R.id.headerEarnings:
                Log.d("Inside earnings", "!");
                 viewById = findViewById(R.id.ViewEarning);
                break;
            case R.id.headerDeductions:
                Log.d("Inside deductions", "!");
                 viewById = findViewById(R.id.deduction);
                break;
            case R.id.headerRebate:
                Log.d("Inside rebate", "!");
                 viewById = findViewById(R.id.rebateView);
                break;
            case R.id.headerProjection:
                Log.d("Inside projection", "!");
                 viewById = findViewById(R.id.projectedView);
                break;
        }

        // collapse other sections
        int [] arr = {R.id.ViewEarning, R.id.deduction, R.id.rebateView, R.id.projectedView};
        // Example: with deduction open, tapping headerEarnings hides deduction and the rest, then
        // shows ViewEarning.
        if(viewById.getVisibility() == view.GONE) {
            for (int i:arr) {
                findViewById(i).setVisibility(view.GONE);
            }
            viewById.setVisibility(view.VISIBLE);
        } else {
            viewById.setVisibility(view.GONE);
        }
    }
}
