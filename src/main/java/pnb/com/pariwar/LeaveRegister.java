/*
 * Lets an employee apply for leave, view leave entitlements and balances, and open a leave history
 * screen. All of this goes through an HR web service keyed by an employee number that is stored
 * encrypted in default shared preferences. Picking a leave type shows either a half-pay selector
 * or a reason spinner whose list depends on the type. Picking "Y" as the official record fetches
 * the employee's address through a Volley queue into the address field. Click handlers switch
 * which panel is visible. Balance lookup and leave submission each run in an AsyncTask that shows
 * the shared progress dialog, calls the service on a worker thread, and reports the outcome in an
 * alert on the UI thread.
 */
package pnb.com.pariwar;

import DataObjects.CadreResponse;
import DataObjects.EmpResponse;
import DataObjects.EmployeeArr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public handlers taking a single View (setDatePicker, popAdd, leaveStock, leaveAdd, history,
 * addLeave) have the shape required for methods bound from a layout's onClick attribute. The
 * remaining state lives in the fields below and is shared between listeners, tasks and Volley
 * callbacks.
 */
public class LeaveRegister  extends AppCompatActivity {
    /**
     * Tag used when the address request's error callback logs the failure.
     */
    private String logTag = LeaveRegister.class.getSimpleName();
    /**
     * Holds this activity so anonymous listeners and the inner task classes can use it as a
     * Context, build dialogs with it, and finish it after a successful submission.
     */
    private Activity activity;
    /**
     * Written by addLeave just before each submission: the service code for the selected reason,
     * or "" when the reason spinner has no selection.
     */
    private String leaveReasonCode;
    /**
     * Shared by both AsyncTasks. Each onPreExecute replaces it with a new dialog, and the matching
     * result handler dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Created anew each time the official record becomes "Y". It is dismissed by whichever Volley
     * callback in loadAddress runs.
     */
    private ProgressDialog addressProgressDialog;
    private Spinner leaveReasonSpinner;
    /**
     * "N" unless Sick Leave is chosen with a half-pay entry other than "Select", in which case it
     * holds that entry's display text. Sent to the service as isHalfDay.
     */
    private String halfDayFlag ;
    /**
     * Assigned inside the official-record listener before loadAddress is called. The address
     * response writes into whatever view this field holds, so the assignment must happen before
     * any request completes.
     */
    TextView addressText;
    private LinearLayout halfDayLayout;
    Spinner leaveTypeSpinner;
    /**
     * Container of the leave reason spinner. It is made visible only for the leave types that have
     * a reason list.
     */
    private LinearLayout leaveSpinnerLayout;
    private Spinner halfPayTypeSpinner;
    /**
     * Created by the first address lookup and reused by later ones. Stopped in onDestroy.
     */
    private RequestQueue addressRequestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_register);
        // Slide-in animation for entry. onBackPressed and the success dialog apply the matching
        // right-side pair on the way out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activity = this;
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored value is encrypted. If decryption throws, the exception is printed and pfNo
        // keeps the raw stored value.
        String pfNo = sharedPref.getString("pf_No", null);
        try{
            pfNo = EncryptionUtil.decrypt(pfNo);
        }catch (Exception e){
            e.printStackTrace();
        }


        final Spinner leaveType = findViewById(R.id.leaveTypeDropdown);
        leaveTypeSpinner = leaveType;
        final Spinner offRec = findViewById(R.id.officialRecord);
        // Each adapter shows its string array with the platform's simple spinner item layout, plus
        // the dropdown layout set on the next line.
        ArrayAdapter<String> adapterLT = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.leaveTypeDropdown));
        adapterLT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leaveType.setAdapter(adapterLT);
        ArrayAdapter<String> adapterOR = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.officialRecord));
        adapterOR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        offRec.setAdapter(adapterOR);
        leaveReasonSpinner = findViewById(R.id.leaveResonSpinner);
        halfPayTypeSpinner = findViewById(R.id.halfPayTypeDropdown);
        halfDayLayout = findViewById(R.id.halfDayLayout);
        leaveSpinnerLayout = findViewById(R.id.leavespinnerLayout);


        ArrayAdapter<String> adapterHT = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.halfdaytype));
        adapterHT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        halfPayTypeSpinner.setAdapter(adapterHT);

        // A Spinner calls onItemSelected for its initial selection once it is laid out, as well as
        // for user changes. So the visibility of the two optional sections is settled before the
        // user touches this spinner.
        leaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Types are matched by display text, ignoring case, so these literals must equal
                // entries of the leaveTypeDropdown array. Sick Leave shows the half-pay selector
                // and hides the reason spinner because it uses no reason list.
                if(leaveTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Sick Leave")){
                    halfDayLayout.setVisibility(View.VISIBLE);
                    leaveSpinnerLayout.setVisibility(View.GONE);
                }else if(leaveTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Extra Ordinary Leave")){
                    halfDayLayout.setVisibility(View.GONE);
                    leaveSpinnerLayout.setVisibility(View.VISIBLE);

                    // Replacing the adapter moves the reason spinner to the first entry of the new
                    // list. A reason picked under a previous type therefore does not carry over.
                    ArrayAdapter<String> adapterELOP = new ArrayAdapter<>(LeaveRegister.this,
                            android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.ELOP));
                    adapterELOP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    leaveReasonSpinner.setAdapter(adapterELOP);

                }
                else if(leaveTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Special Leave")){
                    halfDayLayout.setVisibility(View.GONE);
                    leaveSpinnerLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapterELOP = new ArrayAdapter<>(LeaveRegister.this,
                            android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.special_leave));
                    adapterELOP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    leaveReasonSpinner.setAdapter(adapterELOP);
                }
                else if(leaveTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Privilege Leave")){
                    halfDayLayout.setVisibility(View.GONE);
                    leaveSpinnerLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapterELOP = new ArrayAdapter<>(LeaveRegister.this,
                            android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.privelage_leave));
                    adapterELOP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    leaveReasonSpinner.setAdapter(adapterELOP);
                }
                else if(leaveTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Maternity Leave")){
                    leaveSpinnerLayout.setVisibility(View.VISIBLE);
                    halfDayLayout.setVisibility(View.GONE);
                    ArrayAdapter<String> adapterELOP = new ArrayAdapter<>(LeaveRegister.this,
                            android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.materinity_leave));
                    adapterELOP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    leaveReasonSpinner.setAdapter(adapterELOP);
                }
                else if(leaveTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Absence(UNAU LV)")){
                    leaveSpinnerLayout.setVisibility(View.VISIBLE);
                    halfDayLayout.setVisibility(View.GONE);
                    ArrayAdapter<String> adapterELOP = new ArrayAdapter<>(LeaveRegister.this,
                            android.R.layout.simple_spinner_item,
                            getResources().getStringArray(R.array.absence));
                    adapterELOP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    leaveReasonSpinner.setAdapter(adapterELOP);
                }
                else {
                    leaveSpinnerLayout.setVisibility(View.GONE);
                    halfDayLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        final Spinner recordSpinner = findViewById(R.id.officialRecord);
        // Drives the address lookup. Only the exact text "Y" starts a fetch; any other entry
        // empties the address field.
        offRec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                String add = sharedPref.getString("address", null);
                addressText = findViewById(R.id.addressTxt);

                // Case-sensitive, unlike the leave type checks above. The non-cancelable dialog
                // shown below blocks the screen until a Volley callback dismisses it.
                if(recordSpinner.getSelectedItem().toString().equals("Y")){
                    Context context = getApplicationContext();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String pfNo = preferences.getString("pf_No", null);
                    // Here a decryption failure sets pfNo to null, and loadAddress then
                    // concatenates it into the request URL as the text "null".
                    try{
                        pfNo = EncryptionUtil.decrypt(pfNo);
                    }catch (Exception e){
                        e.printStackTrace();
                        pfNo = null;
                    }
                    addressProgressDialog = new ProgressDialog(LeaveRegister.this);
                    addressProgressDialog.setMax(100);
                    addressProgressDialog.setTitle("PNB-Parivar");
                    addressProgressDialog.setMessage("Fetching Details Please Wait....");
                    addressProgressDialog.setCancelable(false);
                    addressProgressDialog.show();
                    loadAddress(pfNo);


                }else{
                    // Switching away from "Y" discards any address that was fetched or typed.
                    addressText.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Right-side animation pair, mirroring the left-side pair used on entry.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not
        // processed after the activity is gone.
        if (addressRequestQueue != null) {
            addressRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Builds a date dialog that opens on today's date. Both its set action and its Clear action
     * find the target field through an id tag that setDatePicker places on the dialog's
     * DatePicker. The dialog therefore works only after that tag has been set.
     */
    private DatePickerDialog createDatePickerDialog() {

        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar expects. For example, month 2 and day 5
                // are formatted below as "05/03/" followed by the four-digit year.
                newDate.set(year, monthOfYear, dayOfMonth);
                // Locale.US keeps the output in ASCII digits whatever the device language is. This
                // dd/MM/yyyy text is later sent to the service unchanged as the begin and end
                // dates.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // The tag holds the id of the EditText that opened the picker. The cast unboxes
                // it, so a missing tag fails here with a NullPointerException.
                EditText editText = findViewById((Integer) view.getTag(R.string.datePickerId));
                editText.setText(sdf.format(newDate.getTime()));
                LinearLayout linearLayout = (LinearLayout)editText.getParent();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        final DatePicker datePicker = datePickerDialog.getDatePicker();
        // The neutral button lets the user empty a date field. Like any AlertDialog button, it
        // also closes the dialog after the click.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click callback receives only the dialog, so the field id is read
                        // from the DatePicker captured above.
                        EditText editText = findViewById((Integer) datePicker.getTag(R.string.datePickerId));
                        editText.setText("");
                        LinearLayout linearLayout = (LinearLayout)editText.getParent();
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(0,0,0);
                    }
                });

        return datePickerDialog;
    }

    /**
     * Shows a DatePicker when the user clicks a date EditText
     * and writes the picked date into it.
     * @param v the clicked date field
     */
    public void setDatePicker(View v) {
        // Select background for field
        v.setBackgroundResource(R.drawable.pnb_bg);
        // The id of the tapped field becomes the link between the picker and the field it fills.
        int editTxtDateId = v.getId();
        DatePickerDialog datePicker = createDatePickerDialog();
        // View.setTag(int, Object) requires the key to be an application resource id, which is why
        // a string resource id serves as the key here. The value is the field that onDateSet and
        // Clear write into.
        datePicker.getDatePicker().setTag(R.string.datePickerId, editTxtDateId);
        datePicker.show();
    }

    /**
     * Reveals the address section. When the official record is "Y", it fills the address field
     * from the "address" value cached in preferences rather than from the service. A missing
     * cached value yields null, which a TextView displays as empty text.
     */
    public  void popAdd (View v){
        final Spinner recordSpinner = findViewById(R.id.officialRecord);
        findViewById(R.id.address).setVisibility(View.VISIBLE);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String add = sharedPref.getString("address", null);
        if(recordSpinner.getSelectedItem().toString().equals("Y")){
            TextView addressText = findViewById(R.id.addressTxt);
            addressText.setText(add);
        }
    }

    /**
     * Loads leave balances for the stored employee, sending "0" as the empRec value, and switches
     * to the balance panel. The panel switch below runs even when offline; the panel then shows
     * whatever values it already holds.
     */
    public void leaveStock(View v) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String pfNo = sharedPref.getString("pf_No", null);
        try{
            pfNo = EncryptionUtil.decrypt(pfNo);
        }catch (Exception e){
            e.printStackTrace();
            pfNo = null;
        }
        if(PNBUtils.isOnline(this)) {
            // Parameters are positional: employee number first, then the record value read by
            // fetchLeaveBalance.
            new FetchLeaveBalanceTask().execute(pfNo,"0");
        }else{
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title),null)
                    .create()
                    .show();

        }

        // Only one of the add and balance panels is visible at a time; the history container is
        // hidden as well.
        findViewById(R.id.Addleave).setVisibility(View.GONE);
        findViewById(R.id.Viewleave).setVisibility(View.VISIBLE);
        findViewById(R.id.historyL).setVisibility(View.GONE);


    }

    public void leaveAdd(View v) {
        findViewById(R.id.Addleave).setVisibility(View.VISIBLE);
        findViewById(R.id.Viewleave).setVisibility(View.GONE);
        findViewById(R.id.historyL).setVisibility(View.GONE);
    }

    /**
     * Hides the add and balance panels and starts leaveHistoryList. FLAG_ACTIVITY_CLEAR_TOP brings
     * an existing instance of that activity in the task forward, closing the activities above it,
     * instead of stacking a new one.
     */
    public void history(View v) {

        findViewById(R.id.Addleave).setVisibility(View.GONE);
        findViewById(R.id.Viewleave).setVisibility(View.GONE);
        Intent history = new Intent(activity.getApplicationContext(),leaveHistoryList.class);
        history.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(history);
    }


    /**
     * Validates the form, derives the reason code and the half-day flag, then starts
     * SubmitLeaveTask with ten positional strings. Invalid input or no connectivity produces an
     * alert instead of a request.
     */
    public void addLeave(View v) {

        String format = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
//Input
        String fdate = ((EditText) findViewById(R.id.fromdate)).getText().toString().trim();
        String tdate = ((EditText) findViewById(R.id.todate)).getText().toString().trim();
        String remark = ((EditText) findViewById(R.id.remarkTxt)).getText().toString().trim();
        String address = ((EditText) findViewById(R.id.addressTxt)).getText().toString().trim();
        String pArrangement = ((EditText) findViewById(R.id.pArrangementTxt)).getText().toString().trim();
//drop down
        String leaveType = ((Spinner) findViewById(R.id.leaveTypeDropdown)).getSelectedItem().toString().trim();
        String officialRecord = ((Spinner) findViewById(R.id.officialRecord)).getSelectedItem().toString().trim();
        // The single | evaluates every operand but gives the same result as ||. Required: a leave
        // type and an official record other than the "Select" placeholder, both dates, and a
        // remark. Address and the arrangement field may be empty.
        if (leaveType.equalsIgnoreCase("Select") | fdate.isEmpty() | tdate.isEmpty() | officialRecord.equalsIgnoreCase("Select") | remark.isEmpty()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.allFields_Mand_title));
            alert.setMessage(getString(R.string.allFields_Mand_msg));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.ok_btn_title), null);
            alert.create().show();


        }else if (PNBUtils.isOnline(activity)) {

            // The reason spinner has no adapter until a type with a reason list is selected, so
            // getSelectedItem can return null. In that case the code falls back to "".
            if(leaveReasonSpinner.getSelectedItem() != null){
                String leaveReas = leaveReasonSpinner.getSelectedItem().toString();
                // PNBUtils turns the displayed reason text into the code the service expects.
                leaveReasonCode =  PNBUtils.getLeaveReasonCode(leaveReas);
            }else{
                leaveReasonCode = "";
            }

            // Example: Sick Leave with the half-pay entry "Select" sends "N", and any other
            // half-pay entry is sent as its display text. Every other leave type sends "N".
            if(leaveType.equalsIgnoreCase("Sick Leave")){
                if(halfPayTypeSpinner.getSelectedItem() != null){
                    if("Select".equals(halfPayTypeSpinner.getSelectedItem().toString())){
                        halfDayFlag = "N";
                    }
                    else {
                        halfDayFlag = halfPayTypeSpinner.getSelectedItem().toString();
                    }
                }
                else{
                    halfDayFlag = "N";
                }
            }else{
                halfDayFlag = "N";
            }


            // submitLeaveRequest reads by position: 0 and 1 dates, 2 remark, 3 leave type name, 4
            // reason code, 5 official record, 6 address, 7 arrangement, and 9 the half-day flag.
            // Position 8 repeats the reason code so that the flag lands at index 9.
            new SubmitLeaveTask().execute(fdate, tdate, remark, leaveType, leaveReasonCode, officialRecord, address, pArrangement, leaveReasonCode,halfDayFlag);
        }
        else {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.no_connectivity_title));
            alert.setMessage(getString(R.string.no_connectivity_msg));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.ok_btn_title), null);
            alert.create().show();
        }
    }
    /**
     * Fetches balances on a worker thread in doInBackground, then renders them or an error alert
     * on the UI thread in onPostExecute. The progress dialog shown in onPreExecute is dismissed at
     * the end of parseBalanceResponse.
     */
    class FetchLeaveBalanceTask extends AsyncTask<String,Void,String[]> {
        private FetchLeaveBalanceTask() {}

        @Override
        protected String[] doInBackground(String... params) {

            return fetchLeaveBalance(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            parseBalanceResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Overwrites the shared progressDialog field, so a submission task started meanwhile
            // would replace it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Returns {errorStatus, response}. Connection timeouts and refused connections give
         * "Timeout" with a null response. The other listed exceptions are printed and give both
         * elements null.
         */
        protected String[] fetchLeaveBalance(String... params) {
            String pfNo = params[0];
            String record = params[1];
            // The employee number and the record value are concatenated into the query without URL
            // encoding.
            String url = getString(R.string.base_url_uat) + "/HRServices?empId="+pfNo+"&sa=ViewLeaveRegister.v1&empRec="+record;
            ServiceHandler serviceHandler = new ServiceHandler(activity);
            String responseString = null;
            String errorStatus = null;
            Log.d("Msg in main112",url);
            try {
                responseString = serviceHandler.makeServiceCall(url, "GET");

            }catch (ConnectTimeoutException | SocketTimeoutException | ConnectException ce){
                errorStatus = "Timeout";
            }catch (CertificateException e) {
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
            return new String[]{errorStatus, responseString};
        }

        protected void parseBalanceResponse(String... result){
            super.onPostExecute(result);
            String errorStatus = result[0];
            String response = result[1];

            // A timeout shows its alert and then falls through to the dialog dismissal at the end
            // of the method.
            if("Timeout".equalsIgnoreCase(errorStatus)){

                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            }else{

                try{

                    // A null response is turned into "", which org.json rejects. That
                    // JSONException, like one from any non-JSON body, reaches the outer catch,
                    // which only logs, so no alert appears in that case.
                    JSONObject jsonObject = new JSONObject(response == null ? "" : response);
                    String status = null;
                    // Parses the same text again. Only a missing "status" key is absorbed here,
                    // leaving status null and leading to the no-response alert below.
                    try {
                        jsonObject = new JSONObject(response);
                        status = jsonObject.getString("status");

                    }catch(JSONException js){
                        js.printStackTrace();
                    }
                    if(status != null) {
                        if (status.equalsIgnoreCase("S")) {
                            // Status "S" marks success. Entitlements and balances are read from
                            // response.leaveBalanceArr.
                            JSONObject JOB = jsonObject.getJSONObject("response");
                            JSONArray jsonArr = JOB.getJSONArray("leaveBalanceArr");

                            int length = jsonArr.length();
                            // Rows are matched to views purely by position: index 0 fills the
                            // privilege views, 1 casual, 2 sick, and so on up to 9 for absence
                            // from headquarters. A shorter array leaves the later views unchanged,
                            // and entries past index 9 fall to the default case. A row missing
                            // either key throws to the outer catch, so later rows stay unfilled.
                            for(int i=0; i<length;i++){
                                JSONObject leaveData = jsonArr.getJSONObject(i);
                                switch(i){
                                    case 0:
                                        TextView textView0 = findViewById(R.id.PrivilegeEntitlement);
                                        textView0.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView1 = findViewById(R.id.PrivilegeBalance);
                                        textView1.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 1:
                                        TextView textView3 = findViewById(R.id.CasualLeaveEntitlement);
                                        textView3.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView4 = findViewById(R.id.CasualLeaveBalance);
                                        textView4.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 2:
                                        TextView textView5 = findViewById(R.id.SickLeaveEntitlement);
                                        textView5.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView6 = findViewById(R.id.SickLeaveBalance);
                                        textView6.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 3:
                                        TextView textView7 = findViewById(R.id.MaternityLeaveEntitlement);
                                        textView7.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView8 = findViewById(R.id.MaternityLeaveBalance);
                                        textView8.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 4:
                                        TextView textView9 = findViewById(R.id.ExtraOrdinaryEntitlement);
                                        textView9.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView10 = findViewById(R.id.ExtraOrdinaryBalance);
                                        textView10.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 5:
                                        TextView textView11 = findViewById(R.id.SpecialLeaveEntitlement);
                                        textView11.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView12 = findViewById(R.id.SpecialLeaveBalance);
                                        textView12.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 6:
                                        TextView textView13 = findViewById(R.id.UCL1PEntitlement);
                                        textView13.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView14 = findViewById(R.id.UCL1PBalance);
                                        textView14.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 7:
                                        TextView textView15 = findViewById(R.id.UCL2MEntitlement);
                                        textView15.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView16 = findViewById(R.id.UCL2MBalance);
                                        textView16.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 8:
                                        TextView textView17 = findViewById(R.id.UCL3MEntitlement);
                                        textView17.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView18 = findViewById(R.id.UCL3MBalance);
                                        textView18.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    case 9:
                                        TextView textView19 = findViewById(R.id.AbsenceFromHQEntitlement);
                                        textView19.setText(leaveData.getString("LeaveEntitlements"));
                                        TextView textView20 = findViewById(R.id.AbsenceFromHQBalance);
                                        textView20.setText(leaveData.getString("LeaveBalance"));
                                        break;
                                    default:
                                        break;
                                }
                            }

                        } else {
                            // Any status other than "S" is treated as failure. The alert shows
                            // response.FaultMessage, or a blank message when that cannot be read.
                            Log.d("transferP", "");
                            String queryString = "";
                            try {
                                JSONObject jsonObject1 = new JSONObject(response);
                                JSONObject object = jsonObject1.getJSONObject("response");
                                queryString = object.getString("FaultMessage");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                queryString = "";
                            }


                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Failed");
                            builder.setMessage(queryString);
                            builder.setPositiveButton(R.string.ok_btn_title, null);
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }else{
                        // The body parsed but carried no "status" key.
                        new AlertDialog.Builder(activity)
                                .setTitle(getString(R.string.no_response_title))
                                .setMessage(getString(R.string.no_response_msg))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok_btn_title),null)
                                .create()
                                .show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    Log.d("Msg1",e.getMessage());
                }

            }
            // Runs after every branch, including timeouts and the logged parse failures, so the
            // blocking dialog is cleared in each case.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Submits a leave application on a worker thread and shows the outcome on the UI thread. It
     * shares the progressDialog field with the balance task.
     */
    class SubmitLeaveTask extends AsyncTask<String,Void,String[]> {
        private SubmitLeaveTask() {}

        @Override
        protected String[] doInBackground(String... params) {

            return submitLeaveRequest(params);
        }

        @Override
        protected void onPostExecute(String[] result) {

            handleSubmitResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LeaveRegister.this);
            // Not cancelable, so the screen stays blocked until handleSubmitResult dismisses it.
            progressDialog.setMessage("Please have patience...It can take some time.!!");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }



        /**
         * Builds the ApplyForLeave GET URL from the positional parameters and calls the service.
         * It returns a ten-element array: status, response, then the echoed request values.
         */
        protected String[] submitLeaveRequest(String... params) {
            String fromdate = params[0];
            String todate = params[1];
            String remark = params[2];
            String leaveType1 = params[3];
            String leaveCode = params[4];
            String isAddSame = params[5];
            String workAddress = params[6];
            String pAddress = params[7];
            String isHalfDay = params[9];
            String encodedRemark = remark;
            try {
                // URLEncoder applies form encoding; for example "a b,c" becomes "a+b%2Cc". The raw
                // remark stays in remark for the result array while the encoded copy goes into the
                // URL. Every Java platform must support UTF-8, so the catch below is not reached
                // in practice.
                workAddress = URLEncoder.encode(workAddress, "UTF-8");
                pAddress = URLEncoder.encode(pAddress, "UTF-8");
                encodedRemark = URLEncoder.encode(remark, "UTF-8");
            }catch(UnsupportedEncodingException ex){
                ex.printStackTrace();
            }
            String errorStatus = null;
            Log.d("fromdate",fromdate);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat dateFormat1 = DateFormat.getDateTimeInstance();
            String strDate1 = dateFormat1.format(Calendar.getInstance().getTime());
            Date date1=Calendar.getInstance().getTime();
            DateFormat dateFormat2= new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSSSSS");
            String timeStamp = dateFormat2.format(new Date());
            System.out.println(timeStamp);

            // Maps each leave type's display text to the code sent as pin_num. A type without an
            // entry makes get return null, which string concatenation writes into the URL as
            // "null".
            HashMap<String, String> hsmap = new HashMap<>();
            hsmap.put("Privilege Leave", "10262");
            hsmap.put("Casual Leave", "10263");
            hsmap.put("Sick Leave", "10264");
            hsmap.put("Maternity Leave", "10265");
            hsmap.put("Extra Ordinary Leave", "11101");
            hsmap.put("Special Leave", "11103");
            hsmap.put("UCL1-Previous year", "11104");
            hsmap.put("UCL 2-More than 1 year", "11105");
            hsmap.put("UCL 3-More than 2 years", "11106");
            hsmap.put("Absence from Head Quarter", "11107");

            String leaveT = hsmap.get(leaveType1);

            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            // The employee number is read and decrypted again here on the worker thread. A failure
            // sets it to null, which appears in the URL as "null".
            String pfNo = sharedPref.getString("pf_No", null);
            try{
                pfNo = EncryptionUtil.decrypt(pfNo);
            }catch (Exception e){
                e.printStackTrace();
                pfNo = null;
            }

            String url = getString(R.string.base_url_uat) + "/HRServices?empId="+pfNo;
            // Dates, the leave code, the flags and the reason are appended without encoding.
            // isAdvncLeave is fixed at N, and reason takes the code from position 4.
            String queryString = "&sa=ApplyForLeave.v1&pin_num="+hsmap.get(leaveType1)+"&beg_dt="+fromdate+"&end_dt="+todate+"&rem="+encodedRemark+"&isHalfDay="+isHalfDay+"&isAddSameAsRec="+isAddSame+"&isAdvncLeave=N&addrs="+workAddress+"&pa="+pAddress+"&reason="+leaveCode;


            url = url + queryString;

            String responseString = null;
            ServiceHandler handler = new ServiceHandler(activity);
            Log.d("Msg in main112",url);


            try {
                responseString = handler.makeServiceCall(url, "GET");

            }catch (ConnectTimeoutException | SocketTimeoutException | ConnectException ce){
                errorStatus = "Timeout";
                return new String[]{errorStatus,responseString,fromdate,todate,remark,leaveType1,isAddSame,workAddress,pAddress,leaveCode};
            }catch (CertificateException e) {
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
            // Positions 2 to 9 echo request values, with both addresses in their encoded form.
            // handleSubmitResult copies them into locals.
            return new String[]{errorStatus,responseString,fromdate,todate,remark,leaveType1,isAddSame,workAddress,pAddress,leaveCode};
        }

        /**
         * Dismisses the progress dialog before any branch runs. On success the OK button finishes
         * the activity. On failure the dialog shows the server's FaultMessage, or an empty message
         * if it is absent.
         */
        protected void handleSubmitResult(String... result){
            super.onPostExecute(result);
            String errorStatus = result[0];
            String response = result[1];
            String fdate = result[2];
            String tdate = result[3];
            String remarks = result[4];
            String leaveT = result[5];
            String isAddRec = result[6];
            String addr = result[7];
            String pAddr = result[8];
            String leaveCode = result[9];



            // Dismissed before any branch so that the outcome alert is not hidden behind it.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if("Timeout".equalsIgnoreCase(errorStatus)){

                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            }else{

                String status = null;
                try {
                    // A null response is turned into "", which fails to parse. The exception is
                    // caught right here, leaving status null, so the no-response alert appears.
                    // This differs from the balance handler, where the same case shows no alert.
                    JSONObject jsonObject = new JSONObject(response == null ? "" : response);
                    status = jsonObject.getString("status");


                }catch(JSONException js){
                    js.printStackTrace();
                }
                if(status != null) {
                    if (status.equalsIgnoreCase("S")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(LeaveRegister.this);
                        builder.setMessage(R.string.successL);
                        builder.setTitle("Success");
                        builder.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing returns to the previous screen. Calling
                                // overridePendingTransition right after finish applies the
                                // right-side animation to that exit.
                                activity.finish();
                                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        Log.d("transferP", "");
                        String queryString = "";
                        try {
                            // Parses again to reach response.FaultMessage. If anything is missing,
                            // queryString stays "" and the Failed alert has an empty message.
                            JSONObject jsonObject1 = new JSONObject(response);
                            JSONObject object = jsonObject1.getJSONObject("response");
                            queryString = object.getString("FaultMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Failed");
                        builder.setMessage(queryString);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();

                    }
                }else{
                    // The body parsed but had no "status" key, or it was empty or absent.
                    Log.d("status","The status is null....");
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.no_response_title))
                            .setMessage(getString(R.string.no_response_msg))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok_btn_title),null)
                            .create()
                            .show();
                }


            }

        }
    }

    /**
     * Requests the employee's location record with a Volley GET. Volley delivers both callbacks on
     * the main thread, so they can touch views directly. Both callbacks dismiss the dialog created
     * by the official-record listener.
     */
    private void loadAddress(String pfNo){
        try {
            Context context = getApplicationContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            String uri = getString(R.string.base_url_uat) + "/HRServices?sa=LocateanEmployee.v1&empId=" + pfNo;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleAddressResponse(response);
                }

                // Gson maps the JSON into CadreResponse. The loop writes each entry's address in
                // turn, so the last entry's address is the one left displayed. An empty array
                // leaves the field unchanged and only dismisses the dialog.
                public void handleAddressResponse(String response) {
                    addressProgressDialog.dismiss();
                    Gson gson = new Gson();
                    CadreResponse cadreResponse = gson.fromJson(response, CadreResponse.class);

                    EmpResponse empResponse = cadreResponse.getResponse();
                    for (int i = 0; i < empResponse.getEmployeeArr().size(); i++) {
                        addressText.setText(((EmployeeArr) empResponse.getEmployeeArr().get(i)).getAddressDetails());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the dialog is dismissed and the error logged. The address field
                    // keeps its previous contents.
                    addressProgressDialog.dismiss();
                    Log.i(logTag, "onResponse: "+error.getMessage());
                    error.printStackTrace();
                }
            }) {
            };
            // Each attempt waits up to 120000 ms, which is two minutes. retry rethrows the error,
            // so the first timeout or failure goes straight to the error listener without a second
            // attempt.
            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 120000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 120000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            // Created once per activity instance, so repeated switches to "Y" add requests to the
            // same queue that onDestroy stops.
            if (addressRequestQueue == null) {
                addressRequestQueue = Volley.newRequestQueue(this);
            }
            addressRequestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
