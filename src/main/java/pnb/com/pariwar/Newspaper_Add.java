/*
 * Collects three entered values for a given month and year, confirms them in a consent dialog and
 * submits them to an HR web service. The month and year come in as intent extras in onCreate and
 * are kept in fields for later use. dialogCallUndertaking builds the consent text and starts
 * NewspaperAddSubmitTask on OK. The task shows the shared progress dialog, sends a GET request on
 * a background thread and then shows a result dialog on the UI thread before dismissing the
 * progress dialog.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * dialogCallUndertaking reaches the form through its View parameter, which suits a layout onClick
 * handler.
 */
public class Newspaper_Add extends AppCompatActivity {
    private Activity activity;
    private ProgressDialog progressDialog;
   String spareText1 = "", month = "", year="", spareText2 = "", spareText3 = "", spareText4= "", spareText5= "", spareText6 = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspaper__add);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        // Without extras, month and year keep their initial empty strings, and the consent text
        // then shows just "/".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            month = (String) extras.get("month");
            year = (String) extras.get("year");
        }



    }

    /**
     * Reads the three inputs untrimmed and unchecked, formats them into the consent text with
     * "month/year", and waits for the user's choice.
     */
    public void dialogCallUndertaking(View view) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        Log.d("transferP", "inside dialog");
        View mView = layoutInflaterAndroid.inflate(R.layout.undertakeconsent, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);
        final TextView consent = mView.findViewById(R.id.consent);
        EditText amtIncurAdd = findViewById(R.id.amtIncurAdd);
        final String spareText2= amtIncurAdd.getText().toString();

        final EditText ltrAdd = findViewById(R.id.ltrAdd);
        final String spareText3 = ltrAdd.getText().toString();

        final EditText carNoVAdd = findViewById(R.id.carNoVAdd);
        final String spareText4 = carNoVAdd.getText().toString();


        // The consentPetrol format string receives four arguments: the three inputs and the
        // combined month/year.
        String message = getString(R.string.consentPetrol,spareText2,spareText3, spareText4, month+"/"+year);
        consent.setText(message);

        alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("OK", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("show dialog", consent.getText().toString());
                        // Arguments go year first and then month; submitApplication reads them
                        // back as param[0] and param[1]. No connectivity check is made before the
                        // task starts.
                        new NewspaperAddSubmitTask().execute(year, month, spareText2,spareText3,spareText4);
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


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
    }
    /**
     * Inner task that shares the activity's activity and progressDialog fields. A new instance is
     * created for each OK press because an AsyncTask runs only once.
     */
    class NewspaperAddSubmitTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... param) {
            return submitApplication(param);
        }

        @Override
        protected void onPostExecute(String[] result) {

            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Newspaper_Add.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the background thread and returns the array [message, response]: message is
         * "Timeout" only for timeout or connection exceptions, and response is null on any caught
         * failure.
         */
        protected String[] submitApplication(String... param) {
            String responseStr = null;
            String message = null;

            // The month and year are inserted into the URL unencoded; the three user inputs are
            // URL-encoded.
            String m = param[1];
            String y = param[0];
           String spareText2 = param[2];
           String spareText3 = param[3];
           String spareText4 = param[4];
            String base_url = getString(R.string.base_url_uat) + "/HRServices?empId=";
            SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(activity);

            String pf = null;
            try {
                pf = EncryptionUtil.decrypt(sp.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("pf",String.valueOf(pf));
            // The inputs travel as amt, limit and vehno, together with m, y and the fixed flag
            // yndrpdwn=Y.
            String url = base_url
                    + pf + "&sa=" + "ApplyForNewsPaperUndertaking.v1" + "&m=" + m + "&y="
                    + y + "&yndrpdwn=Y" + "&amt=" + Uri.encode(spareText2) + "&limit="
                    + Uri.encode(spareText3) + "&vehno=" + Uri.encode(spareText4) ;
            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112", url);
            // Certificate, key store and IO failures leave the response null and the message null.
            try {
                responseStr = sh.makeServiceCall(url, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException cte) {
                message = "Timeout";
            } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | KeyManagementException e) {
                e.printStackTrace();
                responseStr = null;
            }

            return new String[]{message, responseStr};
        }

        protected void showResult(String[] result) {
            super.onPostExecute(result);
            String message = result[0];
            String responseStr = result[1];

            // A null response without a timeout skips both dialogs, and only the progress dialog
            // is dismissed.
            if ("Timeout".equalsIgnoreCase(message)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            } else if (responseStr != null) {
                    JSONObject jsonObj;
                    String status;
                try {
                    jsonObj = new JSONObject(responseStr);
                    // The response object is read before status, so a reply with no "response"
                    // object throws JSONException even when status is "S", and no dialog is shown.
                    JSONObject jObj =  jsonObj.getJSONObject("response");
                    status = jsonObj.getString("status");

                    // Status is compared case-insensitively. Confirming the success dialog
                    // finishes this activity with the back animation.
                    if(status.equalsIgnoreCase("S")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Newspaper_Add.this);
                        builder.setMessage(R.string.successN);

                        builder.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                overridePendingTransition(R.anim.trans_right_in,
                                        R.anim.trans_right_out);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }

                    else{

                        // On any status other than "S", the nested FaultMessage becomes the dialog
                        // message; if it is missing, the JSONException skips the dialog.
                        String failedMsg = jObj.getString("FaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Failed");
                        builder.setMessage(failedMsg);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();

                    }
                } catch (JSONException e) {

                    // Parse errors are only logged, and then control falls through to the progress
                    // dialog dismissal below.
                    e.printStackTrace();
                    Log.d("Msg1",e.getMessage());
                }


            }

            // Placed after all branches, so the progress dialog from onPreExecute is closed
            // whatever the outcome.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }



}
