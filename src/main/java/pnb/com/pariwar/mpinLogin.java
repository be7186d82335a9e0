/*
 * Unlocks the app with a four-digit MPIN typed into four one-character boxes. login joins the
 * digits and compares them with the decrypted "mpin" preference, then routes by the stored
 * "radioTextValue", the stored "status" and a last-login date kept in the "ah_firebase"
 * preferences. Same-day logins go straight to navigateToHome, while a first or new-day login calls
 * showEcirculars, whose fetchEmployeeDetails posts the employee id to the HR service and, on a
 * non-"F" reply, navigates home and stores cadre, grade, name and mail. Text watchers and key
 * listeners move focus forward after a digit and back on delete, and onResume and onStop toggle
 * the shared CircularUtils.RESUME_MPIN flag.
 */
package pnb.com.pariwar;

import DataObjects.CadreResponse;
import DataObjects.EmpResponse;
import DataObjects.EmployeeArr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the progress dialog and request queue that login, fetchEmployeeDetails and its Volley
 * callbacks all share.
 */
public class mpinLogin extends AppCompatActivity {
    /**
     * Set to this in onCreate and used as the dialog context for the wrong-MPIN alert.
     */
    Activity activity;
    /**
     * Read from the "radioTextValue" preference on each successful login; "OBC" or "UNI", in any
     * case, skips the status checks entirely.
     */
    private String radioValue;
    private String className = mpinLogin.class.getSimpleName();
    /**
     * Built once in onCreate as non-cancelable, shown by fetchEmployeeDetails and dismissed by
     * either Volley callback or by that method's catch block.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until the first employee fetch; onDestroy stops it only if it was built.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mpin_login);
        // Plays the slide-in animation pair as this screen appears.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activity = this;

        // RetireeLoginService is started every time this screen is created, before any MPIN is
        // entered.
        Intent it = new Intent(this, RetireeLoginService.class);
        startService(it);

        // The dialog is created here, before any fetch, so fetchEmployeeDetails can show it
        // without a null check.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("Fetching Details Please Wait....");
        progressDialog.setCancelable(false);

        //variable for;firsttime launch/auto mpin has been set
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit writes synchronously, so "FLaunch" is stored before the rest of onCreate runs.
        SharedPreferences.Editor toEdit = sh_Pref.edit();
        toEdit.putString("FLaunch", "firstlaunch");
        toEdit.commit();

        //mpin entrydetails
        final EditText editText_mpin_1 = findViewById(R.id.loginMpin1);
        final EditText editText_mpin_2 = findViewById(R.id.loginMpin2);
        final EditText editText_mpin_3 = findViewById(R.id.loginMpin3);
        final EditText editText_mpin_4 = findViewById(R.id.loginMpin4);

        // Each digit box starts masked; the checkbox below swaps all four between masked and plain
        // together.
        editText_mpin_1.setTransformationMethod(new PasswordTransformationMethod());
        editText_mpin_2.setTransformationMethod(new PasswordTransformationMethod());
        editText_mpin_3.setTransformationMethod(new PasswordTransformationMethod());
        editText_mpin_4.setTransformationMethod(new PasswordTransformationMethod());

        //show password when checked
        final CheckBox checkBoxShowPwd = findViewById(R.id.checkBoxShowPwd);
        checkBoxShowPwd.setText(getString(R.string.label_show_password));
        checkBoxShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // A null transformation method shows the raw digits; the label flips to the hide
                // text so it always names the next action.
                if (isChecked) {
                    editText_mpin_1.setTransformationMethod(null);
                    editText_mpin_2.setTransformationMethod(null);
                    editText_mpin_3.setTransformationMethod(null);
                    editText_mpin_4.setTransformationMethod(null);
                    checkBoxShowPwd.setText(getString(R.string.label_hide_password));
                } else {
                    editText_mpin_1.setTransformationMethod(new PasswordTransformationMethod());
                    editText_mpin_2.setTransformationMethod(new PasswordTransformationMethod());
                    editText_mpin_3.setTransformationMethod(new PasswordTransformationMethod());
                    editText_mpin_4.setTransformationMethod(new PasswordTransformationMethod());
                    checkBoxShowPwd.setText(getString(R.string.label_show_password));
                }

            }
        });

        //displaying app version number
        TextView version = findViewById(R.id.version);
        version.setText("Ver. " + "3.6.3");

        // Auto-advance: once box 1 holds any character, focus jumps to box 2, and if it is emptied
        // focus stays on box 1.
        editText_mpin_1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                Log.i("before", "before: ");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                Integer l = editText_mpin_1.getText().length();
                if (Integer.valueOf(l) >= 1) {
                    editText_mpin_1.clearFocus();
                    editText_mpin_2.requestFocus();
                }else{
                    editText_mpin_1.requestFocus();
                }
            }

        });

        // Same advance rule from box 2 to box 3.
        editText_mpin_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Integer l = editText_mpin_2.getText().length();
                if (Integer.valueOf(l) >= 1) {
                    editText_mpin_2.clearFocus();
                    editText_mpin_3.requestFocus();
                }else{
                    editText_mpin_2.requestFocus();
                }
            }
        });
        // Same advance rule from box 3 to box 4; box 4 has no watcher, so focus stays there after
        // the last digit.
        editText_mpin_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Integer l = editText_mpin_3.getText().length();
                if (Integer.valueOf(l) >= 1) {
                    editText_mpin_3.clearFocus();
                    editText_mpin_4.requestFocus();
                }else{
                    editText_mpin_3.requestFocus();
                }
            }
        });


        //onKeyListener for delete button
        editText_mpin_1.setOnKeyListener(new View.OnKeyListener() {
            // Delete in box 1 only clears it, since no earlier box exists; returning true consumes
            // the key so the default delete does not also run, and checking ACTION_DOWN makes one
            // press act once.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    editText_mpin_1.setText("");
                    return true;
                }
                return false;
            }
        });

        editText_mpin_2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete clears box 2 if it holds a digit, otherwise moves focus back to box 1.
                // For example, with digits in boxes 1 and 2 and focus on empty box 3, the first
                // delete moves to box 2, the second clears it (its watcher keeps focus there), and
                // the third moves to box 1.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editText_mpin_2.length() > 0) {
                        editText_mpin_2.setText("");
                    }else{
                        editText_mpin_1.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Same backward step as box 2, from box 3 to box 2.
        editText_mpin_3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editText_mpin_3.length() > 0) {
                        editText_mpin_3.setText("");
                    }else{
                        editText_mpin_2.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        // Box 4 clears itself or, when already empty, steps back to box 3.
        editText_mpin_4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (editText_mpin_4.length() > 0) {
                        editText_mpin_4.setText("");
                    }else{
                        editText_mpin_3.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as in the foreground in the shared flag; onStop sets it back to
        // "false".
        CircularUtils.RESUME_MPIN = "true";

        // The root check runs on every resume, not only on creation, so returning to the app shows
        // the block dialog again.
        checkRootedDevice();
    }

    private void checkRootedDevice() {
        // On a rooted device the dialog's Ok button finishes this screen and launches the home
        // screen with FLAG_ACTIVITY_NEW_TASK, taking the app out of the foreground.
        if(CircularUtils.isDeviceRooted(getApplicationContext())){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error.");
            builder.setMessage("This device is rooted. You can't use this app.");
            builder.setCancelable(true);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Joins the boxes in order, so digits 1, 2, 3, 4 give "1234", and compares that with the
     * decrypted stored MPIN before choosing a destination.
     */
    public void login(View view) {
        Log.d("login", "going to login");

        EditText editText_mpin_1 = findViewById(R.id.loginMpin1);
        String d1 = editText_mpin_1.getText().toString();

        EditText editText_mpin_2 = findViewById(R.id.loginMpin2);
        String d2 = editText_mpin_2.getText().toString();

        EditText editText_mpin_3 = findViewById(R.id.loginMpin3);
        String d3 = editText_mpin_3.getText().toString();

        EditText editText_mpin_4 = findViewById(R.id.loginMpin4);
        String d4 = editText_mpin_4.getText().toString();

        String enteredMpinInput = d1 + d2 + d3 + d4;

        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If decryption throws, savedMpin stays null and equals(null) is false, so the entry is
        // treated as wrong.
        String savedMpin = null;
        try {
            savedMpin = EncryptionUtil.decrypt(sh_Pref.getString("mpin", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (enteredMpinInput.equals(savedMpin)) {

            // "OBC" or "UNI" opens CircularHrmsActivity and clears the task, without reading the
            // status, the daily date or any network data.
            radioValue = sh_Pref.getString("radioTextValue", null);

            if(radioValue.equalsIgnoreCase("OBC") || radioValue.equalsIgnoreCase("UNI")){
                Intent i = new Intent(getApplicationContext(), CircularHrmsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }else {
                String savedStatus = sh_Pref.getString("status", null);

                // a plain-text status means the stored values predate encryption
                if ("ACTIVE".equalsIgnoreCase(savedStatus) || "INACTIVE".equalsIgnoreCase(savedStatus)) {
                    // The user is sent to LoginActivity to set up again; the dialog is
                    // non-cancelable, so Ok is the only way out.
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle("Alert!!!");
                    builder.setMessage("Please Reset Your MPIN For Security Measures").setCancelable(
                            false).setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            });
                    final android.app.AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // A decryption failure leaves decryptedStatus null, which falls through to the
                    // active-user path below.
                    String decryptedStatus = null;
                    try {
                        decryptedStatus = EncryptionUtil.decrypt(sh_Pref.getString("status", null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only an exact-case "INACTIVE" after decryption opens MainActivityRetired.
                    if ("INACTIVE".equals(decryptedStatus)) {
                        Intent i = new Intent(getApplicationContext(), MainActivityRetired.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else {
                        // Day gate: "mpindate" holds the date of the last login as dd/MM/yyyy, and
                        // "nodate" means no login has been recorded yet.
                        String todayDate = getTodayDate();
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                        String mpindate = pref.getString("mpindate", "nodate");
                        // First recorded login: store today, fetch employee details (which
                        // navigates home on success), then register for Firebase and start the
                        // cadre check.
                        if (mpindate.equalsIgnoreCase("nodate")) {

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("mpindate", todayDate);     // Saving string
                            editor.commit();

                            showEcirculars();

                            // "noReg" is the default when "ah_firebase" has no stored registration
                            // id.
                            String regId = pref.getString("regId", "noReg");
                            String PFno = null;

                            try {
                                PFno = EncryptionUtil.decrypt(sh_Pref.getString("pf_No", null));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Firebase registration runs only while "ah_firebase" has no "regId".
                            // For cadre "SUB" the service is started once, only when no list
                            // entry matches the cadre.
                            if (regId.equalsIgnoreCase("noReg")) {
                                // The service gets the token, the still-encrypted pf_No string
                                // (unlike PFno above) and the encrypted Firebase params.
                                String token = FirebaseInstanceId.getInstance().getToken();
                                Intent fIntent = new Intent(this, UpdateFirebaseIDservice.class);
                                fIntent.putExtra("key", token);
                                fIntent.putExtra("pf", sh_Pref.getString("pf_No", null));
                                fIntent.putExtra("params", CircularUtils.getFireBaseEncryptParams(this));
                                String subStaffCadre = sh_Pref.getString("cadre", "");
                                if(subStaffCadre.equalsIgnoreCase("SUB")) {
                                    String cadre = sh_Pref.getString("cadre", "");
                                    boolean blocked = false;
                                    // blocked can only flip to true; the loop keeps going after a
                                    // match, so a single matching entry is enough to block.
                                    for(int i=0; i<CircularUtils.blockSubstaffList().size(); i++) {
                                        if(cadre.equalsIgnoreCase((String) CircularUtils.blockSubstaffList().get(i)))
                                            blocked = true;
                                    }
                                    if(!blocked)
                                        startService(fIntent);
                                }else{
                                    startService(fIntent);
                                }
                            }


                            // CheckCadreDetailsService receives the decrypted PF number, which is
                            // null if decryption failed.
                            Intent in = new Intent(this, CheckCadreDetailsService.class);
                            in.putExtra("pf", PFno);
                            startService(in);
                        }else{
                            // Same day as the stored date: go home with no network call; writing
                            // the same date back leaves the stored value unchanged.
                            if(mpindate.equalsIgnoreCase(todayDate)){
                                navigateToHome();
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("mpindate", todayDate);     // Saving string
                                editor.commit();
                            }else{
                                String PF = null;
                                try {
                                    PF = EncryptionUtil.decrypt(sh_Pref.getString("pf_No", null));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showEcirculars();
                                Intent in = new Intent(this, CheckCadreDetailsService.class);
                                in.putExtra("pf", PF);
                                startService(in);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("mpindate", todayDate);     // Saving string
                                editor.commit();
                            }
                        }
                    }
                }
            }
        } else {

            // Any mismatch, including a null saved MPIN, shows a non-cancelable alert and clears
            // the four boxes.
            new android.app.AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.Wrong_title))
                    .setMessage(getString(R.string.Wrong_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

            // Clearing a box fires its watcher, which requests focus on that same box; the final
            // requestFocus runs last, so box 1 ends up focused.
            editText_mpin_1.setText("");
            editText_mpin_2.setText("");
            editText_mpin_3.setText("");
            editText_mpin_4.setText("");
            editText_mpin_1.requestFocus();
        }
    }

    /**
     * Called after a same-day login and from the fetch callback on a non-"F" reply; sets the
     * shared login flags first so the next screen sees them.
     */
    private void navigateToHome(){
        CircularUtils.IS_LOGGEDIN = "true";
        CircularUtils.NOTIFY_MPIN = "false";
        // NotificationActivity opens when NOTIFY_REVERT is "true" in any case, otherwise
        // MainActivity; both clear the task so back does not return to this screen.
        if(CircularUtils.NOTIFY_REVERT.equalsIgnoreCase("true")){
            startActivity(new Intent(this, NotificationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }else {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Sends the user to LoginActivity to set up the MPIN again and finishes this screen.
     */
    public void reset(View view) {

        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CircularUtils.NOTIFY_REVERT = "flase";
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here so other code can tell this screen is no longer in the foreground.
        CircularUtils.RESUME_MPIN = "false";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after a fetch; stopping it ends its dispatcher threads with the
        // screen.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Fetches only when PNBUtils.isOnline is true; offline it shows a non-cancelable notice and
     * nothing navigates, so the user stays on this screen.
     */
    public void showEcirculars(){

        if(PNBUtils.isOnline(this)) {
            fetchEmployeeDetails();
        }else{
            new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();
        }

    }

    /**
     * Shows the progress dialog, decrypts the PF number and posts it to the HR service; the reply
     * decides whether the user goes home.
     */
    private void fetchEmployeeDetails() {

        progressDialog.show();

         String PFno = null;

        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            // The decrypted id is copied into finalPFno so getParams can read it when Volley
            // builds the body.
            PFno = EncryptionUtil.decrypt(prefs.getString("pf_No", null));
            final String finalPFno = PFno;

            // The endpoint is the base_url_uat string resource followed by "/HRServices?".
            String base_url = getString(R.string.base_url_uat) + "/HRServices?";

            Log.i("requestUrl", "requestUrl" + base_url);

            StringRequest request = new StringRequest(Request.Method.POST, base_url, new Response.Listener() {

                @Override
                public void onResponse(Object response) {

                    String cadreDetailRes = (String) response;

                    parseCadreResponse(cadreDetailRes);

                }

                // A status of "F" in any case deletes the Firebase instance id and leaves the user
                // here; any other status navigates home first and then saves each employee entry,
                // so with several entries the last one's values remain. A null parse result also
                // goes home.
                public void parseCadreResponse(String cadreDetailRes) {

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    CadreResponse cadreResponse = gson.fromJson(cadreDetailRes, CadreResponse.class);
                    if (cadreResponse != null) {

                        if (cadreResponse.getStatus().equalsIgnoreCase("F")) {
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                            navigateToHome();
                            if(cadreResponse.getResponse() != null) {
                                EmpResponse empResponse = cadreResponse.getResponse();
                                if(empResponse.getEmployeeArr() != null && empResponse.getEmployeeArr().size() >= 1){
                                    for(int i=0; i<empResponse.getEmployeeArr().size(); i++){
                                        String cadre = ((EmployeeArr) empResponse.getEmployeeArr().get(i)).getCadre();
                                        String grade = ((EmployeeArr) empResponse.getEmployeeArr().get(i)).getGrade();
                            // prefs is the default preferences object read in the enclosing try,
                            // and each entry is committed on its own.
                            SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
                            sharedPrefsEditor.putString("cadre", cadre);
                            sharedPrefsEditor.putString("grade", grade);
                            sharedPrefsEditor.putString("name", ((EmployeeArr) empResponse.getEmployeeArr().get(i)).getName());
                            sharedPrefsEditor.putString("mail", ((EmployeeArr) empResponse.getEmployeeArr().get(i)).getCorporateEmailAddress());
                            sharedPrefsEditor.commit();
                                    }
                                }
                            }
                        }
                    }else{
                        navigateToHome();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // A network failure dismisses the dialog and shows a toast; nothing navigates.
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    volleyError.printStackTrace();
                    Toast.makeText(mpinLogin.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();

                }
            }) {
                // Sent as POST form fields: "sa" names the service action and "empId" carries the
                // decrypted PF number.
                @Override
                public Map<String, String> getParams() {
                    // Service action: LocateanEmployee.v1 (v1 is the version)
                    String action = "LocateanEmployee.v1";
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sa", action);
                    params.put("empId", finalPFno);
                    return params;
                }
            };
            // The custom policy reports a 120000 ms timeout, and retry rethrows the error, so a
            // failed attempt is never retried.
            int socketTimeout = 120000;//2 minutes
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return socketTimeout;
                }

                @Override
                public int getCurrentRetryCount() {
                    return socketTimeout;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            };

            request.setRetryPolicy(policy);
            // The request queue is built on the first fetch and reused afterwards.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    /**
     * Formats today as dd/MM/yyyy in the default locale and time zone; login compares these
     * strings for equality, so the format must match the values already stored.
     */
    public String getTodayDate(){

        String currentDate;
        Date today = Calendar.getInstance().getTime();

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        currentDate = formatter.format(today);

        return currentDate;

    }

}
