/*
 * Lets the user choose an MPIN by typing it across two rows of four boxes, one row to enter it and
 * one to confirm it, and checks that the two rows match. If they match, it stores the encrypted
 * MPIN and the encrypted PF number from the launching intent in the default shared preferences.
 * Text watchers move focus from box to box in a fixed chain so the boxes fill in order. When the
 * stored "radioTextValue" is OBC or UNI, setmpin opens mpinLogin straight away. Otherwise
 * EmployeeLookupTask fetches the employee record by PF number on a background thread, saves the
 * matching record's details, and then opens mpinLogin. The progressDialog field is created in the
 * task's onPreExecute and dismissed at the end of handleResponse, so the two must stay paired.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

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

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the PF number taken from the intent and the progress dialog shared by the inner task's
 * onPreExecute and handleResponse.
 */
public class setPin extends AppCompatActivity {

   /**
    * Read from the "pf" intent extra in onCreate, and null if that extra is absent. It is stored
    * encrypted under "pf_No", appended to the lookup URL, and compared with each returned
    * EmployeeID.
    */
   private String pfNumber;
   private ProgressDialog progressDialog;
    /**
     * Set to this in onCreate so the inner task can use it as the context for dialogs, preferences
     * and the service handler.
     */
    private Activity activity;


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      activity = this;
      setContentView(R.layout.activity_set_pin);
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      Intent intent = getIntent();
      pfNumber = intent.getStringExtra("pf");

      final EditText edtMpin1 = findViewById(R.id.mpin1);
      final EditText edtMpin2 = findViewById(R.id.mpin2);
      final EditText edtMpin3 = findViewById(R.id.mpin3);
      final EditText edtMpin4 = findViewById(R.id.mpin4);

      final EditText edtRemPin1 = findViewById(R.id.reMpin1);
      final EditText edtRemPin2 = findViewById(R.id.reMpin2);
      final EditText edtRemPin3 = findViewById(R.id.reMpin3);
      final EditText edtRemPin4 = findViewById(R.id.reMpin4);


      // Masks the first row at start; the checkbox listener below then switches all eight boxes
      // between masked and plain text together.
      edtMpin1.setTransformationMethod(new PasswordTransformationMethod());
      edtMpin2.setTransformationMethod(new PasswordTransformationMethod());
      edtMpin3.setTransformationMethod(new PasswordTransformationMethod());
      edtMpin4.setTransformationMethod(new PasswordTransformationMethod());

      final CheckBox passwordCheckBox = findViewById(R.id.checkBoxShowPwd);
      passwordCheckBox.setText(getString(R.string.label_show_password));
      // Checking the box clears the transformation on all eight boxes so the digits show, and
      // relabels the box as "hide". Unchecking puts a new PasswordTransformationMethod on each box
      // and relabels it as "show".
      passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
               edtMpin1.setTransformationMethod(null);
               edtMpin2.setTransformationMethod(null);
               edtMpin3.setTransformationMethod(null);
               edtMpin4.setTransformationMethod(null);
               edtRemPin1.setTransformationMethod(null);
               edtRemPin2.setTransformationMethod(null);
               edtRemPin3.setTransformationMethod(null);
               edtRemPin4.setTransformationMethod(null);
               passwordCheckBox.setText(getString(R.string.label_hide_password));
            } else {
               edtMpin1.setTransformationMethod(new PasswordTransformationMethod());
               edtMpin2.setTransformationMethod(new PasswordTransformationMethod());
               edtMpin3.setTransformationMethod(new PasswordTransformationMethod());
               edtMpin4.setTransformationMethod(new PasswordTransformationMethod());
               edtRemPin1.setTransformationMethod(new PasswordTransformationMethod());
               edtRemPin2.setTransformationMethod(new PasswordTransformationMethod());
               edtRemPin3.setTransformationMethod(new PasswordTransformationMethod());
               edtRemPin4.setTransformationMethod(new PasswordTransformationMethod());
               passwordCheckBox.setText(getString(R.string.label_show_password));
            }
         }
      });


      // Focus chain: once a box holds at least one character, focus moves to the next box; if the
      // box is emptied, it keeps focus. The order runs mpin1 to mpin4 and then reMpin1 to reMpin3.
      edtMpin1.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("before", "before: ");
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            Integer len=edtMpin1.getText().length();
            // The test is >=1 rather than ==1, so text pasted into a box, or a box holding more
            // than one character, still advances focus.
            if(len>=1){
               edtMpin1.clearFocus();
               edtMpin2.requestFocus();
            }
            else {
               edtMpin1.requestFocus();
            }

         }
      });

      edtMpin2.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            Integer len=edtMpin2.getText().length();
            if(len>=1){
               edtMpin2.clearFocus();
               edtMpin3.requestFocus();
            }
            else {
               edtMpin2.requestFocus();
            }
         }
      });
      edtMpin3.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            Integer len=edtMpin3.getText().length();
            if(len>=1){
               edtMpin3.clearFocus();
               edtMpin4.requestFocus();
            }
            else {
               edtMpin3.requestFocus();
            }
         }
      });
      edtMpin4.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("before", "before: ");
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            Integer len=edtMpin4.getText().length();
            if(len>=1){
               edtMpin4.clearFocus();
               // The last box of the first row hands focus to the first confirmation box, which
               // joins the two rows into one chain.
               edtRemPin1.requestFocus();
            }
            else {
               edtMpin4.requestFocus();
            }

         }
      });
      edtRemPin1.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("before", "before: ");
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            Integer len=edtRemPin1.getText().length();
            if(len>=1){
               edtRemPin1.clearFocus();
               edtRemPin2.requestFocus();
            }
            else {
               edtRemPin1.requestFocus();
            }
         }
      });
      edtRemPin2.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("before", "before: ");
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            Integer len=edtRemPin2.getText().length();
            if(len>=1){
               edtRemPin2.clearFocus();
               edtRemPin3.requestFocus();
            }
            else {
               edtRemPin2.requestFocus();
            }
         }
      });
      // reMpin3 is the last box with a watcher; reMpin4 has none, so typing there leaves focus
      // where it is.
      edtRemPin3.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("before", "before: ");
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            Integer len=edtRemPin3.getText().length();
            if(len>=1){
               edtRemPin3.clearFocus();
               edtRemPin4.requestFocus();
            }
            else {
               edtRemPin3.requestFocus();
            }
         }
      });


   }

   /**
    * Joins the four boxes of each row into one string in box order; for example, boxes holding 1,
    * 2, 3 and 4 give "1234". Both strings must be non-empty and equal before anything is stored.
    * Otherwise one of two non-cancelable alerts is shown and no preference is written.
    */
   public void setmpin(View view) {

      Log.d("setmpin", "going to setmpin");
      EditText edtMpin1 = findViewById(R.id.mpin1);
      EditText edtMpin2 = findViewById(R.id.mpin2);
      EditText edtMpin3 = findViewById(R.id.mpin3);
      EditText edtMpin4 = findViewById(R.id.mpin4);

      String mPin = edtMpin1.getText().toString()+edtMpin2.getText().toString()+edtMpin3.getText().toString()+edtMpin4.getText().toString();

      EditText edtRemPin1 = findViewById(R.id.reMpin1);
      EditText edtRemPin2 = findViewById(R.id.reMpin2);
      EditText edtRemPin3 = findViewById(R.id.reMpin3);
      EditText edtRemPin4 = findViewById(R.id.reMpin4);
      String reMPin = edtRemPin1.getText().toString()+edtRemPin2.getText().toString()+edtRemPin3.getText().toString()+edtRemPin4.getText().toString();

      // Only the joined strings are checked for emptiness. A partly filled row such as "12"
      // confirmed by "12" therefore passes on to the equality check and is accepted.
      if (!(mPin.isEmpty() || reMPin.isEmpty())) {

         if (mPin.equals(reMPin)) {
            // Every edit below goes through this one editor, and each branch writes them with
            // commit(), so the encrypted MPIN is saved in the same write as pf_No.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); //in activity
            SharedPreferences.Editor edit = pref.edit();

            // If encryption throws, no MPIN value is put, and the flow still goes on to store the
            // PF number and navigate.
            try {
               edit.putString("mpin", EncryptionUtil.encrypt(mPin));
            } catch (Exception e) {
               e.printStackTrace();
            }


            String radioTextValue = pref.getString("radioTextValue", null);
            // radioTextValue is read from a preference written outside this screen. The values OBC
            // and UNI, matched ignoring case, skip the employee lookup.
            if (radioTextValue.equalsIgnoreCase("OBC") || radioTextValue.equalsIgnoreCase("UNI")) {

               try {
                  edit.putString("pf_No", EncryptionUtil.encrypt(pfNumber));
               } catch (Exception e) {
                  e.printStackTrace();
               }
               // commit() writes synchronously, so mpinLogin, started next, already sees the new
               // mpin and pf_No values.
               edit.commit();
               Intent intent = new Intent(this.getApplicationContext(), mpinLogin.class);
               // CLEAR_TOP clears any activities above an existing mpinLogin instance, and
               // finish() removes this screen so Back does not return to it.
               intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
               finish();


            } else {
               try {
                  edit.putString("pf_No", EncryptionUtil.encrypt(pfNumber));
               } catch (Exception e) {
                  e.printStackTrace();
               }
               edit.commit();
               // The task is started with no arguments; it reads pfNumber from the enclosing
               // activity instead.
               new EmployeeLookupTask().execute();

            }
         } else {
            // Shown when both rows are filled but differ; the boxes keep their contents so the
            // user can correct them.
            AlertDialog.Builder builder = new AlertDialog.Builder(setPin.this.activity);
            builder.setTitle(getString(R.string.mpinWrong_title));
            builder.setMessage(getString(R.string.mpinWrong_msg));
            builder.setPositiveButton(getString(R.string.ok_btn_title), null);
            builder.setCancelable(false);
            builder.create().show();
         }
      } else {
         // Shown when either joined row is empty.
         AlertDialog.Builder builder = new AlertDialog.Builder(setPin.this.activity);
         builder.setTitle(getString(R.string.setmpinEmpty_title));
         builder.setMessage(getString(R.string.setmpinEmpty_msg));
         builder.setPositiveButton(getString(R.string.ok_btn_title), null);
         builder.setCancelable(false);
         builder.create().show();
      }

   }

   /**
    * Runs the employee lookup in three steps. onPreExecute shows a non-cancelable progress dialog.
    * doInBackground calls fetchEmployee off the main thread. onPostExecute passes the resulting
    * {status, json} pair to handleResponse, which updates preferences, shows alerts and dismisses
    * the dialog.
    */
   class EmployeeLookupTask extends AsyncTask<String, Void, String[]> {

      @Override
      protected String[] doInBackground(String... params) {
         return fetchEmployee(params);
      }

      @Override
      protected void onPostExecute(String[] result) {
         handleResponse(result);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         progressDialog = new ProgressDialog(setPin.this.activity);
         progressDialog.setMessage("Please wait...");
         progressDialog.setCancelable(false);
         progressDialog.show();


      }

      /**
       * Builds a GET URL from base_url_uat and the LocateanEmployee service, with pfNumber as
       * empId, and returns {status, body}. status becomes "Timeout" only for a connect timeout, a
       * socket timeout or a refused connection. The other caught exceptions leave both entries
       * null, which handleResponse reports as no response.
       */
      protected String[] fetchEmployee(String... params) {

         String status = null;
         SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(setPin.this.activity);

         String strJson = null;
         String URL = setPin.this.activity.getString(R.string.base_url_uat) + "/HRServices?sa=LocateanEmployee.v1&empId=";
         String getURL = URL + pfNumber;
         ServiceHandler sh = new ServiceHandler(setPin.this.activity);

         // Making a request to url and getting response
         Log.d("Msg in main112", getURL);

         try {
            strJson = sh.makeServiceCall(getURL, "GET");
         } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException cte) {
            strJson = null;
            status = "Timeout";
         } catch (CertificateException e) {
            e.printStackTrace();
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
         } catch (KeyStoreException e) {
            e.printStackTrace();
         } catch (IOException e1) {
            e1.printStackTrace();
         } catch (KeyManagementException e) {
            e.printStackTrace();
         }

         return new String[]{status, strJson};

      }

      /**
       * Picks exactly one outcome, in this order: a timeout alert, a no-response alert when the
       * body is null, or JSON handling. In JSON handling, status "S" stores the matching
       * employee's details and opens mpinLogin; any other non-null status shows the server's
       * FaultMessage.
       */
      protected void handleResponse(String[] response) {

         super.onPostExecute(response);

         String strJson = response[1];
         String status = response[0];

         if ("Timeout".equalsIgnoreCase(status)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(setPin.this.activity);
            builder.setTitle(getString(R.string.connect_timedout_title));
            builder.setMessage(getString(R.string.connect_timedout_msg));
            builder.setPositiveButton(getString(R.string.ok_btn_title), null);
            builder.setCancelable(false);
            builder.create().show();
         } else if (strJson == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(setPin.this.activity);
            builder.setTitle(getString(R.string.no_response_title));
            builder.setMessage(getString(R.string.no_response_msg));
            builder.setPositiveButton(getString(R.string.ok_btn_title), null);
            builder.setCancelable(false);
            builder.create().show();
         } else {
            try {
               SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); //in activity
               SharedPreferences.Editor edit = pref.edit();
               // A missing "status" key leaves strResponseStatus null, which the branch below
               // reports. Other JSON errors go to the JSONException handler, which shows a dialog.
               JSONObject obj = new JSONObject(strJson);

               JSONObject jObj = obj.optJSONObject("response");

               String strResponseStatus = obj.optString("status", null);

               // Only the exact, case-sensitive value "S" counts as success.
               if (strResponseStatus != null && strResponseStatus.equals("S")) {

                  JSONObject jResponseObj = obj.getJSONObject("response");
                  JSONArray pfArry = jResponseObj.getJSONArray("employeeArr");
                  // Every array entry is checked, and only entries whose EmployeeID equals
                  // pfNumber exactly write to preferences. If no entry matches, nothing is written
                  // here, but the code still goes on to clear the photo and open mpinLogin.
                  for (int i = 0, n = pfArry.length(); i < n; i++) {
                     JSONObject employeeLoookupObj = pfArry.getJSONObject(i);
                     String empId = employeeLoookupObj.getString("EmployeeID");
                     Log.d("L an Emp", empId);
                     if (pfNumber.equals(empId)) {
                        Log.d("L an Emp1", empId);
                        String empName = employeeLoookupObj.getString("Name");
                        // PayrollStatus defaults to empty, so a record without that key takes the
                        // active branch and must carry DateofBirth and RetirementDate.
                        String payRollStaus = "";
                        if (employeeLoookupObj.has("PayrollStatus")) {
                           payRollStaus = employeeLoookupObj.getString("PayrollStatus");
                        }
                        // An inactive record stores only the name and the PF number; any dob,
                        // retirement date or address saved before stays as it was.
                        if ("Inactive".equalsIgnoreCase(payRollStaus)) {
                           edit.putString("EmpName", empName);
                           try {
                              edit.putString("pf_No", EncryptionUtil.encrypt(pfNumber));
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                           edit.commit();

                        } else {
                           // getString throws if DateofBirth or RetirementDate is missing. Control
                           // then jumps to the JSONException alert, and the photo removal and
                           // navigation below are skipped.
                           String dob = employeeLoookupObj.getString("DateofBirth");
                           String retirementDate = employeeLoookupObj.getString("RetirementDate");
                           Log.d("L an Emp3", empName);
                           String address = "";
                           // The address is optional and is saved as an empty string when the key
                           // is absent.
                           if (employeeLoookupObj.has("AddressDetails")) {
                              address = employeeLoookupObj.getString("AddressDetails");
                           }

                           edit.putString("EmpName", empName);
                           edit.putString("dob", dob);
                           edit.putString("dOfRetirement", retirementDate);
                           edit.putString("address", address);

                           try {
                              edit.putString("pf_No", EncryptionUtil.encrypt(pfNumber));
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                           edit.commit();
                        }

                     }
                  }
                  //clear previous pic details
                  SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                  // Runs whenever status is "S", whether or not an entry matched, so a photo
                  // stored earlier never carries over into the next login.
                  SharedPreferences.Editor editor = pref1.edit();
                  editor.remove("photo");
                  editor.commit();

                  // Same navigation as the OBC/UNI path in setmpin: clear the activities above
                  // mpinLogin and finish this screen.
                  Intent intent = new Intent(getApplicationContext(), mpinLogin.class);
                  intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                  finish();

               } else if (strResponseStatus == null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(setPin.this.activity);
                  builder.setTitle(getString(R.string.no_response_title));
                  builder.setMessage(getString(R.string.no_response_msg));
                  builder.setPositiveButton(getString(R.string.ok_btn_title), null);
                  builder.setCancelable(false);
                  builder.create().show();
               } else {
                  // Reached only for a non-null status other than "S".
                  JSONObject jResponseObj = obj.getJSONObject("response");
                  // The server's FaultMessage is shown as it is. If that key is missing, the
                  // JSONException handler runs and shows the no-response alert.
                  String errorMessage = jResponseObj.getString("FaultMessage");

                  AlertDialog.Builder builder = new AlertDialog.Builder(setPin.this.activity);
                  builder.setTitle("Failed");
                  builder.setMessage(errorMessage);
                  builder.setPositiveButton(R.string.ok_btn_title, null);
                  builder.setCancelable(false);
                  builder.show();
               }

            } catch (JSONException e) {
               e.printStackTrace();
               Log.d("Msg1", e.getMessage());
               AlertDialog.Builder builder = new AlertDialog.Builder(setPin.this.activity);
               builder.setTitle(getString(R.string.no_response_title));
               builder.setMessage(getString(R.string.no_response_msg));
               builder.setPositiveButton(getString(R.string.ok_btn_title), null);
               builder.setCancelable(false);
               builder.create().show();

            }

         }

         // Reached after every branch above that completes without an uncaught exception,
         // including the JSONException alert, so the dialog opened in onPreExecute is closed on
         // those paths.
         if (progressDialog.isShowing()) {
            progressDialog.dismiss();
         }
      }

   }
}
