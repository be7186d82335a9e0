/*
 * Shows a form for a newspaper undertaking and submits it to an HR web service. onCreate fills two
 * month spinners and a spinner of quarterly periods for the current year. Two tappable texts
 * switch between two date layouts. newspaperView_act checks the two years and opens
 * Newspaper_existing with the chosen months and years. newspaperView_act1 shows a consent dialog;
 * its OK button starts UndertakingSubmitTask, which sends a GET request off the UI thread and then
 * shows a success or failure dialog on it. The task shares the activity's progressDialog field:
 * onPreExecute creates it and showResult dismisses it.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout's onClick handlers reach newspaperView_act and newspaperView_act1 through the View
 * parameter they accept.
 */
public class NewspaperUndertaking extends AppCompatActivity {
    /**
     * Set in onPreExecute and dismissed at the end of showResult, so it exists only while a submit
     * task is running.
     */
    private ProgressDialog progressDialog;
    private Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspaper_undertaking);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // These spinners are looked up again by id in newspaperView_act, which reads their
        // selected month text.
        Spinner newspaperSpinList1 = findViewById(R.id.month1_news1);
        Spinner newspaperSpinList2 = findViewById(R.id.month1_news2);
        final Spinner newspaperPeriod = findViewById(R.id.newspaperPeriod);
        activity = this;

        // One adapter backed by the monthAlpha array serves both month spinners, so they always
        // offer the same entries.
        ArrayAdapter<String> newspadapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.monthAlpha));
        newspadapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newspaperSpinList1.setAdapter(newspadapter1);
        newspaperSpinList2.setAdapter(newspadapter1);
        // The periods use only the device's current year, so a quarter of another year cannot be
        // picked.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        List<String> list = new LinkedList<String>();
        // Each entry is three-letter month plus year for the quarter's first and last month; for a
        // year Y the first is "JANY-MARY". The selected text is later sent unencoded as the span
        // parameter, which works because it holds only letters, digits and a hyphen.
        String period ="JAN"+ currentYear + "-" + "MAR"+ currentYear;
        list.add(period);
        period ="APR"+ currentYear + "-" + "JUN"+ currentYear;
        list.add(period);
        period ="JUL"+ currentYear + "-" + "SEP"+ currentYear;
        list.add(period);
        period ="OCT"+ currentYear + "-" + "DEC"+ currentYear;
        list.add(period);
        // Copies the list into an array for ArrayAdapter; the array always has four entries.
        String[] newspaperPeriodStringArray = new String[list.size()];
        int i;
        for (i = 0; i < list.size(); i++) {
            newspaperPeriodStringArray[i] = list.get(i);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, newspaperPeriodStringArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newspaperPeriod.setAdapter(spinnerArrayAdapter);

        final MyTextView srch_petrol = findViewById(R.id.srch_petrol);
        MyTextView add_petrol = findViewById(R.id.add_petrol);

        final LinearLayout pdate1 = findViewById(R.id.date1_ptrl);
        final LinearLayout pdate2 = findViewById(R.id.date2_ptrl);

        // The two listeners make the date layouts exclusive: tapping one text shows its layout and
        // hides the other, and it does nothing if its layout is already visible.
        srch_petrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(pdate1.getVisibility() == View.GONE){
                    Log.d("text 1 clicked", "clicked");
                    pdate1.setVisibility(View.VISIBLE);
                    pdate2.setVisibility(View.GONE);
                }
            }
        });

        add_petrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(pdate2.getVisibility() == View.GONE){
                    Log.d("text 2 clicked", "clicked");
                    pdate2.setVisibility(View.VISIBLE);
                    pdate1.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Reads both years and both selected months, checks the years, and passes all four as strings
     * to Newspaper_existing.
     */
    public void newspaperView_act(View view) {
        EditText etNewspaperFrmYear1 = findViewById(R.id.yearFor1_news1);
        EditText etNewspaperFrmYear2 = findViewById(R.id.yearFor1_news2);
        Spinner etNewspaperfrmMonth1 = findViewById(R.id.month1_news1);
        Spinner etNewspaperfrmMonth2 = findViewById(R.id.month1_news2);

        String year1 = etNewspaperFrmYear1.getText().toString();
        String year2 = etNewspaperFrmYear2.getText().toString();
        String month1 = etNewspaperfrmMonth1.getSelectedItem().toString();
        String month2 = etNewspaperfrmMonth2.getSelectedItem().toString();

        // An empty year field stops here with a dialog; no length check is done.
        if (year1.isEmpty() || year2.isEmpty()) {
            new AlertDialog.Builder(activity).setTitle(getString(R.string.isemptyTitle))
                    .setMessage(getString(R.string.isemptyMsg)).setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null).create().show();
        } else {
            // Only the character count is tested, so "202" (length 3) gives the invalid-year
            // dialog and any 4-character entry is accepted.
            int firstyear = year1.length();
            int secondyear = year2.length();
            Log.d("length+ firstN", String.valueOf(firstyear));
            if (firstyear == 4 && secondyear== 4) {
                Intent newspaper = new Intent(getApplicationContext(),
                        Newspaper_existing.class);
                newspaper.putExtra("year1", year1);
                newspaper.putExtra("year2", year2);
                newspaper.putExtra("month1", month1);
                newspaper.putExtra("month2", month2);
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing Newspaper_existing on the back stack
                // get reused, and the activities above it are cleared.
                newspaper.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newspaper);
                Log.d("newspaperView", "going to newspaperView");
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.invalid_year_title))
                        .setMessage(getString(R.string.invalid_year_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide animation used in onCreate.
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
    }
    /**
     * Builds the consent text from the entered amount and the selected period, then asks for
     * confirmation before submitting.
     */
    public void newspaperView_act1(View view) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        Log.d("transferP", "inside dialog");
        View mView = layoutInflaterAndroid.inflate(R.layout.undertakeconsent, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);
        final TextView consent = mView.findViewById(R.id.consent);

        final Spinner newspaperPeriod = findViewById(R.id.newspaperPeriod);
        // Both values are captured as final strings now, so edits made while the dialog is open do
        // not change what is sent.
        final String spareText2 = newspaperPeriod.getSelectedItem().toString();
        EditText newspaperAmt = findViewById(R.id.newspaperAmt);
        final String spareText3 = newspaperAmt.getText().toString().trim();
        // The consent text is formatted before the empty check, but it is only shown when the
        // amount is non-empty.
        String message = getString(R.string.consentNewsPaper, spareText3, spareText2);
        consent.setText(message);
        // The amount is trimmed first, so an amount of only spaces counts as empty.
        if (spareText3.isEmpty()) {
            new AlertDialog.Builder(activity).setTitle(getString(R.string.allFields_Mand_title)).setMessage(getString(R.string.allFields_Mand_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title),
                            null).create().show();
        } else {
            alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Log.d("show dialog", consent.getText().toString());
                    // Connectivity is checked when OK is pressed, not when the dialog opens.
                    if (PNBUtils.isOnline(activity)) {
                        // Argument order matters: requestUndertaking reads param[0] as the period
                        // and param[1] as the amount.
                        new UndertakingSubmitTask().execute(spareText2, spareText3);
                    } else {
                        new AlertDialog.Builder(activity).setTitle(getString(R.string.no_connectivity_title)).setMessage(getString(R.string.no_connectivity_msg))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok_btn_title),
                                        null).create().show();
                    }
                }
            }).setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
            alertDialogAndroid.show();
        }
    }


    /**
     * Inner, non-static task: it uses the activity's activity and progressDialog fields and its
     * getString. Each instance can run once, so every OK press creates a new one.
     */
    class UndertakingSubmitTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... param) {
            return requestUndertaking(param);
        }

        @Override
        protected void onPostExecute(String[] result) {
            showResult(result);
        }

        /**
         * Runs on the UI thread before doInBackground, so the non-cancelable progress dialog
         * covers the whole request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(NewspaperUndertaking.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the background thread and returns a two-element array: index 0 is "Timeout" only
         * when a timeout or connection exception was caught, otherwise null; index 1 is the raw
         * response, or null after any caught failure.
         */
        protected String[] requestUndertaking(String... param) {
            String responseStr = null;

            String period = param[0];
            String amt = param[1];
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            String message = null;
            //get pf no
            String pf = null;
            try {
                // The employee number is read encrypted under "pf_No" and decrypted here; if
                // decryption throws, pf stays null and the request is still built.
                pf = EncryptionUtil.decrypt(sp.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String base_url = getString(R.string.base_url_uat);
            // The amount is URL-encoded and sent twice, as amt and as entitlement. The period goes
            // in as span.
            String url = base_url
                    + "/HRServices?empId=" + pf + "&sa=ApplyForNewsPaperUndertaking.v1&span="
                    + period+ "&amt="
                    + Uri.encode(amt)+ "&entitlement="+Uri.encode(amt);

            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112", url);
            // ServiceHandler.makeServiceCall performs the GET. Its result, or null, goes back to
            // onPostExecute through the returned array.
            try {
                responseStr = sh.makeServiceCall(url, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException cte) {
                message = "Timeout";
            }  catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | KeyManagementException e) {
                e.printStackTrace();
                responseStr = null;
            }
            return new String[]{message, responseStr};
        }

        /**
         * Called from onPostExecute on the UI thread. It chooses one of three dialogs: timeout,
         * success or failure.
         */
        protected void showResult(String[] result) {
            super.onPostExecute(result);
            String message = result[0];
            String responseStr = result[1];
            // The timeout check comes first because the response is always null in that case.
            if ("Timeout".equalsIgnoreCase(message)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            } else {
                String statuscode = null;
                // A null response or text that is not JSON leaves statuscode null, which sends
                // control to the failure branch.
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    statuscode = jsonObject.getString("status");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Only a top-level status of "S", compared case-insensitively, counts as success;
                // any other value or a missing status shows the failure dialog.
                if ("S".equalsIgnoreCase(statuscode)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewspaperUndertaking.this);
                    builder.setMessage(R.string.success_newspaper_msg);
                    builder.setTitle("Success");
                    builder.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the success dialog also finishes this activity, with the
                            // same back animation as onBackPressed.
                            activity.finish();
                            overridePendingTransition(R.anim.trans_right_in,
                                    R.anim.trans_right_out);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();

                } else {
                    // Stays empty when the response has no response.FaultMessage or cannot be
                    // parsed, so the failure dialog then shows only its title.
                    String failedMsg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONObject innerObject = jsonObject.getJSONObject("response");
                        failedMsg = innerObject.getString("FaultMessage");
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Failed");
                    builder.setMessage(failedMsg);
                    builder.setPositiveButton(R.string.ok_btn_title, null);
                    builder.setCancelable(false);
                    builder.show();
                }
            }

            // Dismissed after whichever dialog was shown, so the spinner goes away on every path.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
