/*
 * Shows a petrol claim screen. The user picks a month from a spinner, types a year, and chooses in
 * a radio group between viewing an existing claim and adding a new one. For the view choice,
 * PetrolFetchTask decrypts the PF number stored under "pf_No" and calls the HR service with the
 * month and year. It copies the amount, limit, vehicle number, month/year and approved amount from
 * the response into activity fields on the background thread. showPetrolDetails then writes those
 * fields to the text views on the main thread, closes the progress dialog, and shows an alert if
 * parsing failed.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class undertaking extends AppCompatActivity {
   /**
    * These five values are written by fetchPetrolDetails and read by showPetrolDetails. They start
    * empty and are only overwritten on a successful parse step, so a failed fetch leaves the
    * previous or empty values on screen.
    */
   String amount = "";
   String petrolLimit = "";
   String vehicleNumber = "";
   String monthYear = "";
   String approvedAmount = "";
   private ProgressDialog progressDialog;

   private Activity activity;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      activity = this;
      setContentView(R.layout.activity_undertaking);
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      initAmountView();
      Spinner spinner = findViewById(R.id.month);
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
      android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.months));
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(adapter);
   }

   /**
    * Shows a non-cancelable dialog with only an OK button, whose listener does nothing beyond
    * letting the dialog close; no title or message is set.
    */
   public void dialogCallUndertaking(View view){
      AlertDialog.Builder ad=new AlertDialog.Builder(this);
      ad.setPositiveButton(R.string.ok_btn_title,new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
         }
      });
      ad.setCancelable(false);
      ad.show();
   }

   /**
    * With viewPetrol checked, it hides AddNew, shows ViewNew and starts the fetch. Any other
    * choice, including no button checked (id -1), hides ViewNew and shows AddNew.
    */
   public void petrolView(View view) {
      Log.d("petrolView", "going to petrolView");
      EditText etYear = findViewById(R.id.yearFor);
      String strYear = etYear.getText().toString();
      Spinner spinner = findViewById(R.id.month);
      String strMonth = spinner.getSelectedItem().toString();
      RadioGroup btnDialog = findViewById(R.id.undertakingDialog);
      int btn = btnDialog.getCheckedRadioButtonId();
      if (btn == R.id.viewPetrol) {
         findViewById(R.id.AddNew).setVisibility(View.GONE);
         findViewById(R.id.ViewNew).setVisibility(View.VISIBLE);
         // The argument order matters: fetchPetrolDetails reads params[0] as the year and
         // params[1] as the month.
         new PetrolFetchTask().execute(etYear.getText().toString(),spinner.getSelectedItem().toString());
      } else {
         findViewById(R.id.ViewNew).setVisibility(View.GONE);
         findViewById(R.id.AddNew).setVisibility(View.VISIBLE);
      }
   }

   /**
    * Form-encodes one query value; for example, "Mar 1" becomes "Mar+1". Java requires every
    * platform to support UTF-8, so the checked exception is only rethrown unchecked.
    */
   private static String encodeQueryValue(String value) {
      try {
         return URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }

   TextView amountView;
   /**
    * Called from onCreate while amount is still empty, so the amount view starts blank; it must
    * run before detailPopulate, which uses amountView.
    */
   private void initAmountView() {
      amountView = findViewById(R.id.amtIncur);
      amountView.setText(amount);
   }

   /**
    * Shows the response's m84:AMOUNT11 value in the amount view. It shows an empty string instead
    * when the text is not JSON or when the response object or that key is missing.
    */
   public void detailPopulate(String response){
      Log.d("detailPopulate", "going to detailPopulate");
      String amountText;
      try{
         JSONObject obj = new JSONObject(response);
         JSONObject jObj = obj.getJSONObject("response");
         amountText = obj.getJSONObject("response").getString("m84:AMOUNT11");

      }catch (JSONException e){
         e.printStackTrace();
         amountText = "";
      }
      amountView.setText(amountText);

   }

   /**
    * Runs the petrol fetch: a progress dialog before, the network call and parsing in the
    * background, and the view updates on the main thread.
    */
   class PetrolFetchTask extends AsyncTask<String ,Void,String[]>{

      @Override
      protected String[] doInBackground(String... params) {
         return fetchPetrolDetails(params);
      }

      @Override
      protected void onPostExecute(String[] response) {
         showPetrolDetails(response);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         progressDialog = new ProgressDialog(undertaking.this);
         progressDialog.setMessage("Please wait...");
         progressDialog.setCancelable(false);
         progressDialog.show();
      }

      /**
       * The URL is base_url_uat + "/HRServices?empId=" + the PF number, then the service name and
       * the encoded month and year. It returns {status, message}, where status is "JSON error"
       * when the body could not be read.
       */
      protected String[] fetchPetrolDetails(String... params) {
         String month = params[1];
         String year = params[0];

         String URL = getString(R.string.base_url_uat) + "/HRServices?empId=";

         SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
         String pfNo = null;
         try {
            // If decryption throws, pfNo stays null, and the string concatenation below then puts
            // the text "null" after empId=.
            pfNo = EncryptionUtil.decrypt(pref.getString("pf_No", null));
         } catch (Exception e) {
            e.printStackTrace();
         }
        Log.d("pf",String.valueOf(pfNo));

         String urlParameters = pfNo+"&sa=CI_PNB_MOBUNDTK_PETROL_G.V1&m=" + encodeQueryValue(month) + "&y=" + encodeQueryValue(year);
         String getURL = URL + urlParameters;
         ServiceHandler sh = new ServiceHandler(activity);

         String strJson = null;
         // Making a request to url and getting response
         Log.d("Msg in main112", getURL);

         try {
            strJson = sh.makeServiceCall(getURL, "GET");
         } catch (ConnectTimeoutException e) {
            e.printStackTrace();
         } catch (SocketTimeoutException e) {
            e.printStackTrace();
         } catch (ConnectException e) {
            e.printStackTrace();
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

         Log.d("Msg in main111", String.valueOf(strJson));
         // These initial values are what a successful parse returns; showPetrolDetails acts only
         // on "JSON error".
         String resultStatus = "fgh";
         String resultMessage = "hjh";
         try {
            // A null body, left by any caught network exception, becomes an empty string. That
            // fails parsing and takes the JSON error path instead of a NullPointerException.
            JSONObject obj = new JSONObject(strJson == null ? "" : strJson);
            JSONObject jObj = obj.getJSONObject("response");
            // The fields are assigned one at a time, so if a later key is missing, the fields set
            // before it keep their new values and the rest keep their old ones.
            amount = obj.getJSONObject("response").getString("m84:AMOUNT11");
            Log.d("Msg in try2", amount);
            petrolLimit = obj.getJSONObject("response").getString("m84:PETROL_LIMIT");
            vehicleNumber = obj.getJSONObject("response").getString("m84:PNB_NUMBER_PLATE");
            monthYear = obj.getJSONObject("response").getString("m84:PNB_MONTH") + "/" + obj.getJSONObject("response").getString("m84:YEAR");
            approvedAmount = obj.getJSONObject("response").getString("m84:AMOUNT2");

            Log.d("TrxnList Activity", "going to TxnDetailActivity");
         } catch (JSONException e) {
            e.printStackTrace();
            Log.d("Msg1", e.getMessage());
            resultStatus = "JSON error";
            resultMessage = "Something went wrong and data was not transferred.";
         }
         return new String[]{resultStatus, resultMessage};
      }

      /**
       * Writes all five fields to their views whether or not parsing succeeded, then dismisses the
       * dialog. For a JSON error it shows the message in a dialog titled with the status.
       */
      protected void showPetrolDetails(String[] result){
         super.onPostExecute(result);
         amountView = findViewById(R.id.amtIncur);
         amountView.setText(amount);
         TextView limitView = findViewById(R.id.ltr);
         limitView.setText(petrolLimit);
         TextView vehicleView = findViewById(R.id.carNoV);
         vehicleView.setText(vehicleNumber);
         TextView monthYearView = findViewById(R.id.monthUnder);
         monthYearView.setText(monthYear);
         TextView approvedAmountView = findViewById(R.id.approvedAmt);
         approvedAmountView.setText(approvedAmount);
         String status = result[0];
         if (progressDialog.isShowing()) {
            progressDialog.dismiss();
         }
         if ("JSON error".equals(status)) {
            new AlertDialog.Builder(undertaking.this).setTitle(status).setMessage(result[1])
                  .setPositiveButton(R.string.ok_btn_title, null).show();
         }

      }
   }
}
