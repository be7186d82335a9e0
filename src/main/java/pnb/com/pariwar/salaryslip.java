/*
 * Fetches an employee's salary slip from an HR web service and shows its earnings, deductions and
 * totals, either for the previous calendar month or for a month and year the user picks. Two
 * tab-like text views switch modes: the previous-month path runs on start and from SalaryViewLast,
 * and visibleBlock reveals the calendar block whose button calls SalaryView. Every path checks
 * connectivity first, then starts a SalaryFetchTask. The task shows a blocking progress dialog,
 * runs the GET off the main thread, and parses the JSON back on the main thread into the list
 * views and total fields. The progressDialog field is shared between the task's first and last
 * steps.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class salaryslip extends AppCompatActivity {
    /**
     * Rebuilt from scratch on each successful response, so it only ever holds the latest slip's
     * earnings; deductionsList below follows the same rule.
     */
    List<ITDed> earningsList;
    List<ITDed> deductionsList;
    ListView earningsView;
    ListView deductionsView;
    String emptyText = "";
    /**
     * Set in onCreate and used by the background task for preferences, service calls and dialogs,
     * so it must be assigned before any task starts.
     */
    private Activity activity;
    /**
     * Created in SalaryFetchTask.onPreExecute and dismissed at the end of displayResult.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = salaryslip.this;
        setContentView(R.layout.activity_salaryslip);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The first fetch starts here, before earningsView and deductionsView are looked up below.
        // This works because the task's result is delivered on the main thread only after onCreate
        // has returned, when both fields are set.
        visibleBlockInitial();
        Spinner monthSpinner = findViewById(R.id.month);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.monthAlpha));
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        earningsView = findViewById(R.id.listView_earnings);
        deductionsView = findViewById(R.id.listView_deductions);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Puts the screen in previous-month mode: it highlights existingSalary with the dark red
     * background and white text, hides the calendar block and fetches last month's slip.
     */
    public void visibleBlockInitial() {
        Log.d("SalaryView", "going to SalaryView");
        findViewById(R.id.existingSalary).setBackgroundColor(Color.parseColor("#91203e"));

        findViewById(R.id.salary_calendar).setVisibility(View.GONE);
        findViewById(R.id.lastMonth).setBackgroundColor(Color.parseColor("#ffffff"));
        ((MyTextView) findViewById(R.id.existingSalary)).setTextColor(Color.parseColor("#ffffff"));
        ((MyTextView) findViewById(R.id.lastMonth)).setTextColor(Color.parseColor("#000000"));
        // Previous month's slip is shown by default
        Calendar cal = Calendar.getInstance();
        // Subtracting a month also rolls the year back when needed. In January 2024 the calendar
        // moves to December 2023, so the request is built from "2023" and "DEC".
        cal.add(Calendar.MONTH, -1);
        // "MMM" uses English month names; the result is uppercased before it is sent.
        SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.ENGLISH);
        String month_name = month_date.format(cal.getTime());
        Log.d("cal.getTime()", cal.getTime().toString());
        int year = cal.get(Calendar.YEAR);
        String yr = Integer.toString(year);
        Log.d("Msg in main112", month_name + yr);
        // When offline, no task starts, and the user sees a non-cancelable alert with just an OK
        // button.
        if (PNBUtils.isOnline(activity)) {

            SalaryFetchTask fetchTask = new SalaryFetchTask();
            fetchTask.execute(yr, month_name.toUpperCase());

        } else {
            new AlertDialog.Builder(activity).setTitle(getString(R.string.no_connectivity_title)).setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }

    /**
     * Switches to custom-month mode. It highlights lastMonth, shows the year and month inputs, and
     * hides all three result sections until a new fetch succeeds.
     */
    public void visibleBlock(View view) {
        Log.d("SalaryView", "going to SalaryView");
        findViewById(R.id.lastMonth).setBackgroundColor(Color.parseColor("#91203e"));
        findViewById(R.id.existingSalary).setBackgroundColor(Color.parseColor("#ffffff"));
        findViewById(R.id.salary_calendar).setVisibility(View.VISIBLE);
        findViewById(R.id.ViewSalary).setVisibility(View.GONE);
        findViewById(R.id.ViewSalary01).setVisibility(View.GONE);
        findViewById(R.id.ViewSalary02).setVisibility(View.GONE);

        ((MyTextView) findViewById(R.id.existingSalary)).setTextColor(Color.parseColor("#000000"));
        ((MyTextView) findViewById(R.id.lastMonth)).setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Handles the view-salary button in custom-month mode. It hides the soft keyboard using the
     * tapped view's window token, then validates the typed year before fetching.
     */
    public void SalaryView(View view) {
        Log.d("SalaryView", "going to SalaryView");
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = view;
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        String year = ((EditText) findViewById(R.id.yearFor)).getText().toString().trim();
        String month = ((Spinner) findViewById(R.id.month)).getSelectedItem().toString();
        // The year must have exactly the configured length. Otherwise a non-cancelable
        // invalid-year alert is shown and nothing is fetched.
        if (year.length() == getResources().getInteger(R.integer.yr_length)) {
            if (PNBUtils.isOnline(activity)) {
                ((MyTextView) findViewById(R.id.existingSalary)).setTextColor(Color.parseColor("#000000"));
                ((MyTextView) findViewById(R.id.lastMonth)).setTextColor(Color.parseColor("#ffffff"));
                // Clears old child views from the earnings and deductions containers before the
                // new request, so rows from an earlier slip do not linger if the new one fails.
                LinearLayout lv2 = findViewById(R.id.errnList);
                lv2.removeAllViews();
                LinearLayout lv3 = findViewById(R.id.dedList);
                lv3.removeAllViews();


                SalaryFetchTask fetchTask = new SalaryFetchTask();
                // The month is passed exactly as the spinner shows it. Unlike the previous-month
                // paths, it is not uppercased here.
                fetchTask.execute(year,
                        ((Spinner) findViewById(R.id.month)).getSelectedItem().toString());

            } else {
                new AlertDialog.Builder(activity).setTitle(getString(R.string.no_connectivity_title)).setMessage(getString(R.string.no_connectivity_msg))
                        .setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            }
        } else {
            new AlertDialog.Builder(activity).setTitle(getString(R.string.invalidYear_title)).setMessage(getString(R.string.invalidYear_msg)).setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null).create().show();
        }
    }

    /**
     * Returns to previous-month mode from the custom tab. It does the same work as
     * visibleBlockInitial, and it also empties the earnings and deductions containers before
     * fetching.
     */
    public void SalaryViewLast(View view) {
        findViewById(R.id.existingSalary).setBackgroundColor(Color.parseColor("#91203e"));
        ((MyTextView) findViewById(R.id.existingSalary)).setTextColor(Color.parseColor("#ffffff"));
        findViewById(R.id.salary_calendar).setVisibility(View.GONE);
        findViewById(R.id.lastMonth).setBackgroundColor(Color.parseColor("#ffffff"));
        ((MyTextView) findViewById(R.id.lastMonth)).setTextColor(Color.parseColor("#000000"));
        Log.d("SalaryView", "going to SalaryView last");

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.ENGLISH);
        String month_name = month_date.format(cal.getTime());
        Log.d("previousMonthYear", month_name);
        int year = cal.get(Calendar.YEAR);
        String yr = Integer.toString(year);
        Log.d("Msg in main112", month_name + yr);
        if (PNBUtils.isOnline(activity)) {
            LinearLayout lv2 = findViewById(R.id.errnList);
            lv2.removeAllViews();
            LinearLayout lv3 = findViewById(R.id.dedList);
            lv3.removeAllViews();
            SalaryFetchTask fetchTask = new SalaryFetchTask();
            // Year goes first and month second; fetchSalarySlip reads the parameters in that
            // order.
            fetchTask.execute(yr, month_name.toUpperCase());
        } else {
            new AlertDialog.Builder(activity).setTitle(getString(R.string.no_connectivity_title)).setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }

    /**
     * Binds the list to earningsView through a new ITDadapter. The PNBUtils height helper is
     * called only after setAdapter, so it works on the new items.
     */
    private void showEarnings(List<ITDed> list) {
        Log.i("itdedList1", list.size() + "");
        ITDadapter listAdapter = new ITDadapter(salaryslip.this, list);
        earningsView.setAdapter(listAdapter);
        PNBUtils.setListViewHeightBasedOnItems(earningsView);
    }

    /**
     * Mirrors showEarnings for deductionsView, so both lists are sized the same way.
     */
    private void showDeductions(List<ITDed> list) {
        Log.i("itdedList2", list.size() + "");
        ITDadapter listAdapter = new ITDadapter(this, list);
        deductionsView.setAdapter(listAdapter);
        PNBUtils.setListViewHeightBasedOnItems(deductionsView);
    }

    /**
     * Single-use AsyncTask: each fetch creates a new instance, because an AsyncTask can be
     * executed only once. The String[] result passes from the background step to the UI step.
     */
    class SalaryFetchTask extends AsyncTask<String, Void, String[]> {
        private SalaryFetchTask() {
        }

        @Override
        protected String[] doInBackground(String... objects) {
            // Runs on a worker thread, so the network call and preference read stay off the main
            // thread.
            return fetchSalarySlip((String[]) objects);
        }

        @Override
        protected void onPostExecute(String[] o) {
            // Runs on the main thread, which is why displayResult can touch views and show
            // dialogs.
            displayResult((String[]) o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until displayResult
            // dismisses it.
            progressDialog = new ProgressDialog(salaryslip.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // Returns {marker, timeout flag, response body}
        protected String[] fetchSalarySlip(String... params) {
            String month = params[1];
            String year = params[0];
            // The stored employee number is encrypted in the default shared preferences. If
            // decrypt throws, the exception is printed and pf stays null.
            SharedPreferences prefList = PreferenceManager.getDefaultSharedPreferences(activity);
            String pf = null;
            try {
                pf = EncryptionUtil.decrypt(prefList.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("pf", String.valueOf(pf));
            String timeOutMsg = null;

            String jsonStr = null;
            String url = getString(R.string.base_url_uat) + "/HRServices?";
            String url2 = "empId=";
            String url3 = pf +
                    "&sa=ViewSalarySlip.v1&empRcd=0";

            // calId is the last two digits of the year, then the month text, then a fixed suffix.
            // For year "2024" and month "MAR", substring(2, 4) gives "24" and calId becomes
            // "24MARPNB". The year must have at least four characters for substring(2, 4) to work.
            String url4 = "&calId=" +
                    year.substring(2, 4) + month + "PNB";
            String URL = url + url2 + url3 + url4;

            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112", URL);
            try {
                jsonStr = sh.makeServiceCall(URL, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                timeOutMsg = "Timeout";

            } catch (NullPointerException e) {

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


            return new String[]{"fgh", timeOutMsg, jsonStr};
        }

        /**
         * Chooses one of three outcomes. A timeout flag shows the timeout alert. A non-null body
         * is parsed as the slip. A null body with no flag shows nothing. In every case the
         * progress dialog is dismissed at the end.
         */
        protected void displayResult(String[] result) {
            super.onPostExecute(result);
            String timeoutMsg = result[1];
            String jsonStr = result[2];
            if ("Timeout".equalsIgnoreCase(timeoutMsg)) {
                new AlertDialog.Builder(activity).setTitle(getString(R.string.connect_timedout_title)).setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            } else {
                if (jsonStr != null) {

                    try {
                        // Reading "response" before checking "status" means a body without that
                        // object throws a JSONException. That exception is logged below, and
                        // neither the lists nor the failure alert are shown.
                        JSONObject parent = new JSONObject(jsonStr);
                        JSONObject response = parent.getJSONObject("response");

                        // Only the status value "S" counts as success. Any other value goes to the
                        // FaultMessage alert.
                        if (parent.getString("status").equals("S"))
                        {
                            JSONArray itdedArr = parent.getJSONObject("response").getJSONArray("earnings");

                            int length = itdedArr.length();
                            List<String> statElEne = new ArrayList<>(length);
                            earningsList = new ArrayList<>();
                            // If any of the first length children of errnList is a TextView, the
                            // whole container is emptied.
                            for (int i = 0; i < length; i++) {
                                LinearLayout ll = findViewById(R.id.errnList);
                                if (ll.getChildAt(i) instanceof TextView) {
                                    ll.removeView(ll.getChildAt(i));
                                    ll.removeAllViews();
                                }
                            }
                            for (int i = 0; i < length; i++) {

                                JSONObject statEl = itdedArr.getJSONObject(i);
                                // Amounts are read with getString and then parsed. This accepts a
                                // JSON number or a numeric string, but a non-numeric value throws
                                // NumberFormatException, which the JSONException handler does not
                                // catch.
                                Double achamt1 = Double.parseDouble(statEl.getString("Amount"));

                                ITDed item = new ITDed();
                                item.setName(statEl.getString("ElementName"));
                                // The formatted amount goes into amount and the name into
                                // name. "%.2f" uses the default locale and pads to two
                                // decimals: "1234.5" shows as "1234.50".
                                item.setAmount(String.format("%.2f", achamt1 * 1));
                                earningsList.add(item);
                            }
                            // Earnings are shown before the deductions array is read. If the
                            // deductions part of the response is malformed, the new earnings list
                            // is still displayed.
                            showEarnings(earningsList);
                            JSONArray deductionsArr = parent.getJSONObject("response").getJSONArray("deductions");
                            int length1 = deductionsArr.length();

                            deductionsList = new ArrayList<>();

                            LinearLayout ll = findViewById(R.id.dedList);
                            // The deductions container is emptied outright, unlike the earnings
                            // container, which is cleared only when a TextView is found in it.
                            ll.removeAllViews();
                            for (int i = 0; i < length1; i++) {
                                JSONObject statDedu = deductionsArr.getJSONObject(i);
                                Double achamt1 = Double.parseDouble(statDedu.getString("Amount"));

                                ITDed item = new ITDed();
                                item.setName(statDedu.getString("ElementName"));
                                item.setAmount(String.format("%.2f", achamt1 * 1));
                                deductionsList.add(item);
                            }
                            showDeductions(deductionsList);
                            TextView grossPay = findViewById(R.id.gross_pay);
                            // Each total is a string field in "response", parsed and shown with
                            // two decimals in the same way as the list amounts. For example, a
                            // NetPay of "45210" is shown as "45210.00".
                            Double achamt1 = Double.parseDouble(parent.getJSONObject("response").getString("GrossPay"));
                            grossPay.setText(String.format("%.2f", achamt1 * 1));

                            TextView netPay = findViewById(R.id.net_pay);
                            Double achamt2 = Double.parseDouble(parent.getJSONObject("response").getString("NetPay"));
                            netPay.setText(String.format("%.2f", achamt2 * 1));

                            TextView deductions = findViewById(R.id.deductions);
                            Double achamt3 = Double.parseDouble(parent.getJSONObject("response").getString("TotalDeduction"));
                            deductions.setText(String.format("%.2f", achamt3 * 1));

                            TextView projectedAnnualSal = findViewById(R.id.projected_annual_sal);
                            Double achamt4 = Double.parseDouble(parent.getJSONObject("response").getString("ProjectAnnualSalary"));
                            projectedAnnualSal.setText(String.format("%.2f", achamt4 * 1));

                            TextView projectedTotalTax = findViewById(R.id.projected_total_tax);
                            Double achamt5 = Double.parseDouble(parent.getJSONObject("response").getString("ProjectedTotalTax"));
                            projectedTotalTax.setText(String.format("%.2f", achamt5 * 1));

                            TextView taxAlreadyDeducted = findViewById(R.id.tax_already);
                            Double achamt6 = Double.parseDouble(parent.getJSONObject("response").getString("TaxAlreadyDeducted"));
                            taxAlreadyDeducted.setText(String.format("%.2f", achamt6 * 1));

                            // The result sections are made visible only after every field has been
                            // filled. An exception partway through leaves them in their earlier
                            // state.
                            findViewById(R.id.ViewSalary).setVisibility(View.VISIBLE);
                            findViewById(R.id.ViewSalary01).setVisibility(View.VISIBLE);
                            findViewById(R.id.ViewSalary02).setVisibility(View.VISIBLE);

                            findViewById(R.id.ViewSalary).setVisibility(View.VISIBLE);
                            Log.d("TrxnList Activity", "going to TxnDetailActivity");

                        } else {
                            // On a failed status, the result sections are hidden and the server's
                            // FaultMessage is shown in a non-cancelable alert titled "Failed".
                            findViewById(R.id.ViewSalary).setVisibility(View.GONE);
                            findViewById(R.id.ViewSalary01).setVisibility(View.GONE);
                            findViewById(R.id.ViewSalary02).setVisibility(View.GONE);
                            String fm = parent.getJSONObject("response").getString("FaultMessage");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Failed");
                            builder.setMessage(fm);
                            builder.setPositiveButton(R.string.ok_btn_title, null);
                            builder.setCancelable(false);
                            builder.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("Msg1", e.getMessage());
                    }
                }
            }
            String result1 = result[0];
            // The dismissal runs after every branch above, including timeouts, failure alerts and
            // caught JSON errors, so the blocking dialog is always cleared.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
