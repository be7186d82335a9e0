/*
 * Shows a retired employee's tax-deduction statement. On creation the screen starts a background
 * task that reads the stored employee number, decrypts it and calls the HR service with it, then
 * hands the raw JSON text back to the UI thread. There the reply is parsed: when its status is
 * "S", amounts from four nested groups are each written into their own TextView with two decimals;
 * any other status shows the server's message in a dialog. The progress dialog is the state the
 * activity and the task share. The task creates it, onDestroy dismisses and clears it, and
 * onPostExecute treats a null dialog as the signal to stop.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task is an inner class, so it reaches these fields and findViewById directly, and it only
 * works while this activity instance exists.
 */
public class retiredTdsDetail extends AppCompatActivity {
    /**
     * Set to this in onCreate before the task starts, because doInBackground uses it on the worker
     * thread as the Context for preferences and the service handler.
     */
    private Activity activity;
    /**
     * Created by the task on the UI thread and set to null in onDestroy; a null value after
     * destruction is what onPostExecute checks.
     */
    private ProgressDialog progressDialog;
    String emptyString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retired_tds_detail);
        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // the theme's bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // change the status bar color
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        // The toolbar lives in the layout inflated above, so this lookup has to come after
        // setContentView or it returns null.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be assigned before the task is started below, since the task reads it as soon as it
        // runs.
        activity = this;

        // Every creation of the activity, including a recreation, starts a fresh request; no
        // arguments are passed, so params in doInBackground is empty.
        new SalaryDetailsTask().execute();

    }

    @Override
    protected void onDestroy() {
        // Close the dialog together with this window; a null dialog tells the task to skip its result.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Runs one request. onPreExecute sets up the UI, doInBackground does the network call on a
     * worker thread, and onPostExecute updates the views back on the UI thread. The result array
     * holds a marker in slot 0, an error tag in slot 1 and the response body in slot 2.
     */
    class SalaryDetailsTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays up until onPostExecute or onDestroy dismisses it.
            progressDialog = new ProgressDialog(retiredTdsDetail.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... params) {

            String jsonStr = null;
            // Yields null when no employee number has been stored under this key; that null is
            // then passed to decrypt.
            String pf_no = PreferenceManager.getDefaultSharedPreferences(activity).getString("pf_No" , null);
            try {
                // Any exception from decryption is logged and leaves pf_no null. String
                // concatenation below then puts the text "null" into the query.
                pf_no=EncryptionUtil.decrypt(pf_no);
            }catch (Exception e)
            {
                e.printStackTrace();
                pf_no = null;
            }
            Log.d("pf",String.valueOf(pf_no));
            // The base URL comes from a string resource. For an id of 12345 the request becomes
            // base + "/HRServices?empId=12345&sa=ViewPensionerTDSDetails.v1".
            String url = getString(R.string.base_url_uat) + "/HRServices?empId=" + pf_no + "&sa=ViewPensionerTDSDetails.v1";

            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112",url);
            try {
                // Each of the listed exceptions is only logged, so jsonStr stays null and
                // onPostExecute skips parsing altogether.
                jsonStr = sh.makeServiceCall(url, "GET");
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


            // onPostExecute reads these slots by position, so their order must match what it
            // expects; slot 2 is null when the call failed.
            return new String[]{"fgh",null,jsonStr};
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // The activity has been destroyed, so its windows can no longer be used.
            if (progressDialog == null)
                return;
            String ww = result[0];
            String er = result[1];
            String jsonStr = result[2];
            // Calling equalsIgnoreCase on the literal means a null er simply fails the test
            // instead of throwing.
            if("Timeout".equalsIgnoreCase(er)){
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            }else if (jsonStr != null) {

                // Parsing runs only when a body arrived. With a null body nothing is shown, and
                // only the progress dialog is dismissed below.
                try {
                    JSONObject jo = new JSONObject(jsonStr);
                    // getJSONObject throws JSONException when "response" is missing, so such a
                    // reply goes straight to the catch block before status is even checked.
                    JSONObject jo1 = jo.getJSONObject("response");
                    // status is read from the top-level object, beside response rather than inside
                    // it.
                    String s = jo.getString("status");
                    // Only the exact, case-sensitive string "S" counts as success; getString never
                    // returns null, so equals cannot throw here.
                    if (s.equals("S")) {

                        // Every amount is read as a string and parsed as a double. One missing key
                        // or non-numeric value throws and ends the whole block, so fields filled
                        // before it keep their new text and the rest keep their layout text.
                        String GrossSalary = jo.getJSONObject("response").getJSONObject("SalaryDetailsInCurrentFY").getString("GrossSalary");
                        final TextView salary = findViewById(R.id.salary);
                        // Multiplying by 1.0 leaves the value unchanged, and "%.2f" rounds to two
                        // decimals, so "1234.5" shows as 1234.50; the default locale picks the
                        // decimal separator.
                        salary.setText(String.format("%.2f",(1.0)*Double.parseDouble(GrossSalary)));

                        String TaxExemptionAmount = jo.getJSONObject("response").getJSONObject("SalaryDetailsInCurrentFY").getString("TaxExemptionAmount");
                        final TextView TaxExemptionAmount1 = findViewById(R.id.TaxExemptionAmount);
                        TaxExemptionAmount1.setText(String.format("%.2f",(1.0)*Double.parseDouble(TaxExemptionAmount)));

                        String TaxableGratuity = jo.getJSONObject("response").getJSONObject("SalaryDetailsInCurrentFY").getString("TaxableGratuity");
                        final TextView TaxableGratuity1 = findViewById(R.id.TaxableGratuity);
                        TaxableGratuity1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TaxableGratuity)));

                        String PensionPaid = jo.getJSONObject("response").getJSONObject("PensionDetails").getString("PensionPaid");
                        final TextView PensionPaid1 = findViewById(R.id.PensionPaid);
                        PensionPaid1.setText(String.format("%.2f",(1.0)*Double.parseDouble(PensionPaid)));

                        String CurrentMonthPension = jo.getJSONObject("response").getJSONObject("PensionDetails").getString("CurrentMonthPension");
                        final TextView  CurrentMonthPension1 = findViewById(R.id.CurrentMonthPension);
                        CurrentMonthPension1.setText(String.format("%.2f",(1.0) *Double.parseDouble(CurrentMonthPension)));

                        String RemainingMonths =   jo.getJSONObject("response").getJSONObject("PensionDetails").getString("RemainingMonths");
                        final TextView    RemainingMonths1 = findViewById(R.id.RemainingMonths);
                        // RemainingMonths goes through the same two-decimal format, so a value of
                        // 7 is shown as 7.00.
                        RemainingMonths1.setText(String.format("%.2f",(1.0) *Double.parseDouble(RemainingMonths)));

                        String ProjectedPension =  jo.getJSONObject("response").getJSONObject("PensionDetails").getString("ProjectedPension");
                        final TextView ProjectedPension1 = findViewById(R.id.ProjectedPension);
                        ProjectedPension1.setText(String.format("%.2f",(1.0) *Double.parseDouble(ProjectedPension)));

                        String TaxableIncome =  jo.getJSONObject("response").getJSONObject("TDSDetails").getString("TaxableIncome");
                        final TextView    TaxableIncome1 = findViewById(R.id.TaxableIncome);
                        TaxableIncome1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TaxableIncome)));

                        String TDSDeductedBySystemforPension =   jo.getJSONObject("response").getJSONObject("TDSDetails").getString("TDSDeductedBySystemforPension");
                        final TextView   TDSDeductedBySystemforPension1 = findViewById(R.id.TDSDeductedBySystemforPension);
                        TDSDeductedBySystemforPension1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDSDeductedBySystemforPension)));

                        String AnnualTaxLiability =   jo.getJSONObject("response").getJSONObject("TDSDetails").getString("AnnualTaxLiability");
                        final TextView AnnualTaxLiability1 = findViewById(R.id.AnnualTaxLiability);
                        AnnualTaxLiability1.setText(String.format("%.2f",(1.0) *Double.parseDouble(AnnualTaxLiability)));

                        String NetTDS =    jo.getJSONObject("response").getJSONObject("TDSDetails").getString("NetTDS");
                        final TextView  NetTDS1 = findViewById(R.id.NetTDS);
                        NetTDS1.setText(String.format("%.2f",(1.0) *Double.parseDouble(NetTDS)));

                        String OtherIncome =     jo.getJSONObject("response").getJSONObject("TDSDetails").getString("OtherIncome");
                        final TextView   OtherIncome1 = findViewById(R.id.OtherIncome);
                        OtherIncome1.setText(String.format("%.2f",(1.0) *Double.parseDouble(OtherIncome)));

                        String AdvanceTaxPaidbyEmployee =    jo.getJSONObject("response").getJSONObject("TDSDetails").getString("AdvanceTaxPaidbyEmployee");
                        // This view id does not share the JSON key's spelling, so a change to
                        // either one has to be matched by hand.
                        final TextView   AdvanceTaxPaidbyEmployee1 = findViewById(R.id.advance_tax_paid_by_employee);
                        AdvanceTaxPaidbyEmployee1.setText(String.format("%.2f",(1.0) *Double.parseDouble(AdvanceTaxPaidbyEmployee)));

                        String TDSDeductedBySystemOtherthanPension =  jo.getJSONObject("response").getJSONObject("TDSDetails").getString("TDSDeductedBySystemOtherthanPension");
                        final TextView    TDSDeductedBySystemOtherthanPension1 = findViewById(R.id.TDSDeductedBySystemOtherthanPension);
                        TDSDeductedBySystemOtherthanPension1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDSDeductedBySystemOtherthanPension)));

                        String GrossTaxableIncome =   jo.getJSONObject("response").getJSONObject("TDSDetails").getString("GrossTaxableIncome");
                        final TextView     GrossTaxableIncome1 = findViewById(R.id.GrossTaxableIncome);
                        GrossTaxableIncome1.setText(String.format("%.2f",(1.0) *Double.parseDouble(GrossTaxableIncome)));

                        String OtherDeductions =   jo.getJSONObject("response").getJSONObject("TDSDetails").getString("OtherDeductions");
                        final TextView    OtherDeductions1 = findViewById(R.id.OtherDeductions);
                        OtherDeductions1.setText(String.format("%.2f",(1.0) *Double.parseDouble(OtherDeductions)));


                        String MonthlyTDS =  jo.getJSONObject("response").getJSONObject("TDSDetails").getString("MonthlyTDS");
                        final TextView     MonthlyTDS1 = findViewById(R.id.MonthlyTDS);
                        MonthlyTDS1.setText(String.format("%.2f",(1.0) *Double.parseDouble(MonthlyTDS)));

                        // The InvestmentDetails group is handled like the groups above, one key
                        // per view, all under the same rule that any failure stops the rest.
                        String TDS80CCD =   jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("TDS80CCD");
                        final TextView    TDS80CCD1 = findViewById(R.id.TDS80CCD);
                        TDS80CCD1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDS80CCD)));

                        String TDS80E =    jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("TDS80E");
                        final TextView  TDS80E1 = findViewById(R.id.TDS80E);
                        TDS80E1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDS80E)));

                        String TDS80U =   jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("TDS80U");
                        final TextView TDS80U1 =findViewById(R.id.TDS80U);
                        TDS80U1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDS80U)));

                        String TDS80D = jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("TDS80D");
                        final TextView TDS80D1 = findViewById(R.id.TDS80D);
                        TDS80D1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDS80D)));

                        String TDS80C =    jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("TDS80C");
                        final TextView    TDS80C1 = findViewById(R.id.TDS80C);
                        TDS80C1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDS80C)));

                        String TDS80CCG =   jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("TDS80CCG");
                        final TextView   TDS80CCG1 = findViewById(R.id.TDS80CCG);
                        TDS80CCG1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDS80CCG)));

                        String LossFromHouseProperty =  jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("LossFromHouseProperty");
                        final TextView   LossFromHouseProperty1 = findViewById(R.id.LossFromHouseProperty);
                        LossFromHouseProperty1.setText(String.format("%.2f",(1.0) *Double.parseDouble(LossFromHouseProperty)));

                        String TDS80TTA =    jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("TDS80TTA");
                        final TextView   TDS80TTA1 = findViewById(R.id.TDS80TTA);
                        TDS80TTA1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDS80TTA)));

                        String TDS80DDB =   jo.getJSONObject("response").getJSONObject("InvestmentDetails").getString("TDS80DDB");
                        final TextView      TDS80DDB1 = findViewById(R.id.TDS80DDB);
                        TDS80DDB1.setText(String.format("%.2f",(1.0) *Double.parseDouble(TDS80DDB)));
                        // Logs the gross salary string exactly as received, before any formatting.
                        Log.d("Msg in GrossSalary",""+GrossSalary);

                        // The three identity fields are shown as raw strings with no number
                        // formatting, and they are set last, so any earlier parse failure leaves
                        // them unset.
                        String EmployeeID= jo.getJSONObject("response").getString("EmployeeID");
                        final TextView emp = findViewById(R.id.emp);
                        emp.setText(EmployeeID);

                        String Pan= jo.getJSONObject("response").getString("Pan");
                        final TextView pan = findViewById(R.id.pan);
                        pan.setText(Pan);

                        String Deptid= jo.getJSONObject("response").getString("Deptid");
                        final TextView depID = findViewById(R.id.depID);
                        depID.setText(Deptid);
                    } else {
                        // Any status other than "S" ends up here; a reply without ResponseMessage
                        // goes to the catch block and no dialog appears.
                        String responseMessage = jo.getJSONObject("response").getString("ResponseMessage");
                        // Built with the activity as its context. Because it is not cancelable, it
                        // closes only through its OK button.
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle("Failed");
                        alertDialogBuilder
                                .setMessage(responseMessage)
                                .setPositiveButton(R.string.ok_btn_title, null)
                                .setCancelable(false)
                                .show();
                    }
                } catch (JSONException | NumberFormatException e) {
                    // NumberFormatException is caught together with JSONException because
                    // Double.parseDouble throws it for non-numeric amounts. Both are only logged,
                    // so the user sees a partly filled screen.
                    e.printStackTrace();
                    Log.d("Msg1",e.getMessage());
                }


            }

            // Reached on the success, failure-status, timeout and parse-error paths alike, so the
            // spinner closes whichever branch ran above.
            if(progressDialog.isShowing())
                progressDialog.dismiss();

        }


    }


}
