/*
 * Lets the user pick an old or new tax regime and submit it, or shows a choice already fetched,
 * depending on the pensionType extra. onCreate shows either submitLayout or viewLayout; in view
 * mode it fills the labels from the viewresponse JSON passed in. In submit mode the button
 * requires a checked radio button, then runs submitSuggestion. That task builds a GET URL from the
 * stored employee number, the current budget year and the chosen flags, calls ServiceHandler on a
 * worker thread and reports the outcome in a dialog. The progressDialog field is created in
 * onPreExecute and dismissed at the end of onPostExecute.
 */
package pnb.com.pariwar;

import Adapters.FragmentDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxReginmeActivity extends Activity {

    private Button submitButton;
    private ProgressDialog progressDialog;
    private RadioGroup taxRadioGroup;
    private LinearLayout submitLayout, viewLayout;
    /**
     * Labels in viewLayout, filled only in view mode.
     */
    private TextView ptype, submittedtype, newRegime, budgetPeriod, lastUpdated, employeeId, oldRegime, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tax_regime);
        setupToolbar();
        submitButton = findViewById(R.id.submit_data);
        taxRadioGroup = findViewById(R.id.tax_radioGroup);
        submitLayout = findViewById(R.id.submitLayout);
        viewLayout = findViewById(R.id.viewLayout);

        ptype = findViewById(R.id.ptype);
        submittedtype = findViewById(R.id.submittedtype);
        newRegime = findViewById(R.id.newRegime);
        budgetPeriod = findViewById(R.id.BudgetPeriod);
        lastUpdated = findViewById(R.id.LastUpdated);
        employeeId = findViewById(R.id.EmployeeID);
        oldRegime = findViewById(R.id.OldTaxRegime);
        name = findViewById(R.id.Name);

        // The extra is required, since equalsIgnoreCase is called on it directly. Any value other
        // than submit, in any case, selects view mode.
        String pType = getIntent().getStringExtra("pensionType");

        if (pType.equalsIgnoreCase("submit")) {
            submitLayout.setVisibility(View.VISIBLE);
            viewLayout.setVisibility(View.GONE);

        } else {
            JSONObject jsonObject = null, rObj;
            try {
                // Expects viewresponse to be a JSON object holding a response object. On a missing
                // key the labels are filled up to that key and the rest keep their layout text,
                // and view mode is still shown.
                jsonObject = new JSONObject(getIntent().getStringExtra("viewresponse"));
                rObj = jsonObject.getJSONObject("response");
                rObj = jsonObject.getJSONObject("response");
                name.setText(rObj.getString("Name"));
                ptype.setText(rObj.getString("PensionerType"));
                submittedtype.setText(rObj.getString("OprID"));
                newRegime.setText(rObj.getString("NewTaxRegime"));
                budgetPeriod.setText(rObj.getString("BudgetPeriod"));
                lastUpdated.setText(rObj.getString("LastUpdated"));
                employeeId.setText(rObj.getString("EmployeeID"));
                oldRegime.setText(rObj.getString("OldTaxRegime"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            submitLayout.setVisibility(View.GONE);
            viewLayout.setVisibility(View.VISIBLE);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when nothing is checked. A toast then asks for a choice
                // and no request is sent.
                if (taxRadioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(TaxReginmeActivity.this, "Please Select Any One Option", Toast.LENGTH_SHORT).show();

                } else {
                    new submitSuggestion().execute();
                }
            }
        });
    }


    /**
     * Same custom bar setup as the dashboard, except that here the toolbar and title stay visible
     * with a fixed title text. The notification and info icons are hidden.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(customView);
        final ImageView notificationView = findViewById(R.id.notifyImage);
        TextView titleTextView = findViewById(R.id.actionBarTitle);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("Example Portal");
        notificationView.setVisibility(View.GONE);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoActivity = new Intent(TaxReginmeActivity.this, NotificationActivity.class);
                startActivity(gotoActivity);
            }
        });

        ImageView backImage = customView.findViewById(R.id.backImage);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView infoView = findViewById(R.id.infoImage);
        infoView.setVisibility(View.GONE);

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft =getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                args.putString("value","d");
                FragmentDialog newFragment = new FragmentDialog();
                newFragment.setArguments(args);
                newFragment.show(ft, "MyDialogFragment");
            }
        });
    }

    /**
     * Sends the chosen regime once. onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker thread.
     */
    public class submitSuggestion extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TaxReginmeActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... params) {
            String error = null;
            String baseUrl = getString(R.string.base_url_uat) + "/HRServices1?empId=";
            SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(TaxReginmeActivity.this);
            String encrEmpID = null;
            try {
                // If decryption fails, encrEmpID stays null and empId in the URL becomes the text
                // null.
                encrEmpID = EncryptionUtil.decrypt(sPrefs.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The budget period is the current calendar year and the next one: a year Y gives
            // bp=Y-(Y+1).
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int nextYear = year + 1;


            // The click handler starts this task only when a button is checked, so findViewById
            // finds one here.
            int checked = taxRadioGroup.getCheckedRadioButtonId();
            RadioButton optionButton = findViewById(checked);
            String ntrFlag, otrFlag;

            // Case-sensitive check on the button label. A label containing New sends ntrFlg=Y and
            // otrFlg=N, any other label the reverse, so exactly one flag is Y.
            if (optionButton.getText().toString().contains("New")) {
                ntrFlag = "Y";
                otrFlag = "N";
            } else {
                ntrFlag = "N";
                otrFlag = "Y";
            }

            // Gives a query like empId=<id>&bp=Y-(Y+1)&pt=&ntrFlg=Y&otrFlg=N&sa=NewTaxRegime.v1,
            // with pt sent empty.
            String suggestion = "&bp=" + year + "-" + nextYear + "&pt=&ntrFlg=" + ntrFlag + "&otrFlg=" + otrFlag + "&sa=NewTaxRegime.v1";
            String requestUrl = baseUrl + encrEmpID + suggestion;
            ServiceHandler sh = new ServiceHandler(TaxReginmeActivity.this);
            String response = null;
            Log.d("url", requestUrl);
            try {
                // Any exception below is only logged and leaves response null, which onPostExecute
                // turns into the generic failure dialog.
                response = sh.makeServiceCall(requestUrl, "GET");
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new String[]{error, response};
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            String error = strings[0];
            String serviceResponse = strings[1];
            if ("Timeout".equalsIgnoreCase(error)) {
                new AlertDialog.Builder(TaxReginmeActivity.this)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();

            } else {
                JSONObject jsonObject = null;
                try {
                    // A null body is turned into a JSONException, so it gets the same failure
                    // dialog as a malformed body.
                    if (serviceResponse == null) {
                        throw new JSONException("No response");
                    }
                    jsonObject = new JSONObject(serviceResponse);
                    // Read before the status check, so a body without "response" lands in the
                    // catch even if it has a status. In that case a failure dialog is shown.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                    // A missing status key also throws into the generic failure dialog.
                    if (jsonObject.getString("status").equalsIgnoreCase("S")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TaxReginmeActivity.this);
                        builder.setMessage(jsonObject.getJSONObject("response").getString("ResponseMessage"));
                        // The success dialog can be cancelled, which keeps this screen open. Only
                        // its Ok button calls finish to leave.
                        builder.setCancelable(true);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.create().show();
                    } else {
                        // Any other status shows the server's FaultMessage and keeps the screen,
                        // so the user can choose again and resubmit. A missing FaultMessage falls
                        // through to the catch.
                        String faultMessage = jsonObject.getJSONObject("response").getString("FaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(TaxReginmeActivity.this);
                        builder.setTitle("Failed");
                        builder.setMessage(faultMessage);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxReginmeActivity.this);
                    builder.setTitle("Failed");
                    builder.setMessage("Unable to submit. Please try again.");
                    builder.setPositiveButton(R.string.ok_btn_title, null);
                    builder.setCancelable(false);
                    builder.show();
                }

            }
            // Closes the spinner after whichever dialog was shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


}
