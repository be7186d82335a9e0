/*
 * Validates the one-time password a user enters for a PF number against the OTP service.
 * otpValidate reads the PF number from the launch intent and wraps it with the trimmed code as
 * JSON, and requestOtpValidation posts that JSON. A reply code of "200" opens setPin with the PF
 * number, "103" and "131" show dialogs, and any other code shows a toast. A Runnable posted in
 * onCreate opens LoginActivity after 90 seconds unless success or onDestroy removes it first.
 */
package pnb.com.pariwar;

import DataObjects.OTPResponse;
import DataObjects.OtpVO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import encryption.VolleyHrmsRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class otpValidation extends AppCompatActivity {
    private Activity activity;
    ProgressDialog progressDialog;
    /**
     * Replaced by each parsed reply; the empty instance made in onCreate is only a starting value.
     */
    OTPResponse otpResponse;
    /**
     * One handler is shared by onCreate, the success path and onDestroy, so all three act on the
     * same queued loginRedirect.
     */
    final Handler handler = new Handler();
    /**
     * Posted 90000 ms (90 s) after creation, this opens LoginActivity. A successful
     * validation or destroying this screen removes it, and it does not finish this screen.
     */
    final Runnable loginRedirect  = new Runnable(){
        public void run(){

            startActivity(new Intent(otpValidation.this, LoginActivity.class));

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_validation);

        //activity context
        activity = this;

        //Call to login page when time expires
        handler.postDelayed(loginRedirect, 90000);

        //Object to handle OTP Response Data
        otpResponse = new OTPResponse();
    }

    @Override
    protected void onDestroy() {
        // The pending redirect is removed before teardown so it cannot open LoginActivity after
        // this screen is gone.
        handler.removeCallbacks(loginRedirect);
        super.onDestroy();
    }



    public void otpValidate(View view) {
        String pf = null;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("otp");
            pf = bundle.getString("pf");
        }

        EditText otpEntered = findViewById(R.id.otp);

        // trim drops surrounding spaces, so " 1234 " is sent as "1234".
        final String enteredOtpInput = otpEntered.getText().toString().trim();

        // A new progress dialog is created and shown on each tap; the Volley callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("PNB-Parivar");
        progressDialog.setMessage("Loading Please Wait....");
        progressDialog.show();

        OtpVO otpVO = new OtpVO();
        otpVO.setOtp(enteredOtpInput);
        otpVO.setPfNo(pf);

        Gson gson = new Gson();
        String otpData = gson.toJson(otpVO);

        requestOtpValidation(pf,otpData);
    }

    private void requestOtpValidation(final String pf,String otpData1) {

        try {
            String base_url = getString(R.string.base_url_uat) + "/OTPService";

            final String finalOtpData = otpData1;
            StringRequest request = new StringRequest(Request.Method.POST, base_url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    String responseOtp = (String) response;

                    parseResponse(responseOtp);
                }

                public void parseResponse(String responseOtp) {

                    progressDialog.dismiss();

                    Gson gson = new Gson();
                    if (responseOtp != null) {
                        otpResponse = gson.fromJson(responseOtp, OTPResponse.class);
                        // Codes are compared as text ignoring case; a null parse result skips
                        // every branch, including the toast.
                        if (otpResponse != null && otpResponse.getCode().equalsIgnoreCase("200")) {
                            Intent i = new Intent(getApplicationContext(), setPin.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("pf", pf);
                            startActivity(i);
                            // The 90-second redirect is cancelled before finishing, so
                            // LoginActivity does not open on top of setPin.
                            handler.removeCallbacks(loginRedirect);
                            finish();
                        }else if (otpResponse != null && otpResponse.getCode().equalsIgnoreCase("103")) {
                                new AlertDialog.Builder(activity)
                                        .setTitle(getString(R.string.incorrectOTP_title))
                                        .setMessage("OTP Has Been Expired")
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                                        .create()
                                        .show();


                        }else if(otpResponse != null && otpResponse.getCode().equalsIgnoreCase("131")) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(getString(R.string.incorrectOTP_title))
                                    .setMessage("Invalid OTP. Please Try Again")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                                    .create()
                                    .show();
                        }else {
                            Toast.makeText(activity, "Invalid Entry. Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    Toast.makeText(otpValidation.this, "Error Occurred. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();

                    volleyError.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    // The JSON travels as form field "j", and "Content-Type" is added as another
                    // form field alongside it.
                    params.put("j", finalOtpData);
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };

            // A 120000 ms timeout with zero retries and no backoff means one slow reply can take
            // two minutes before the error toast appears.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    0.0f));
            // Requests go through the shared VolleyHrmsRequestQueue instance rather than a queue
            // owned by this screen.
            VolleyHrmsRequestQueue.getInstance(this).addToRequestQueue(request);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
