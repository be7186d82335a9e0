/*
 * Loads the signed-in user's suggestions from the HR service and lists them in the viewSugg
 * layout, one tappable entry per suggestion. onCreate starts FetchSuggestionsTask only when
 * PNBUtils reports the device online; otherwise it shows a dialog and loads nothing. The task
 * shows the shared progress dialog and runs fetchSuggestions on a worker thread to get an {error,
 * body} pair. handleResponse then parses the JSON on the UI thread, builds the rows or a dialog,
 * and dismisses the progress dialog. Tapping any row of an entry opens showSuggestionDialog with
 * that entry's JSON.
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
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivityNew extends Activity {

    /**
     * Holds this same instance. It is the Context for dialogs, views and preferences, including
     * from inside the inner task.
     */
    private Activity activity;
    /**
     * Created in onPreExecute and dismissed at the end of handleResponse, so it spans one fetch.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestion_new);


        activity = this;
        // Slides the screen in from the left. onBackPressed plays the matching right-hand slide on
        // the way out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        if (PNBUtils.isOnline(activity)) {
            new FetchSuggestionsTask().execute();
        } else {
            new AlertDialog.Builder(activity).setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }

    @Override
    public void onBackPressed() {
        // The super call finishes the activity first, and the transition set right after it
        // replaces the default exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Runs one fetch. onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker thread. onCreate starts it with no arguments.
     */
    class FetchSuggestionsTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... strings) {
            // The varargs are passed through, but fetchSuggestions does not read them.
            return fetchSuggestions(strings);
        }

        @Override
        protected void onPostExecute(String[] response) {
            handleResponse(response);
        }


        /**
         * Returns a two-slot array. Index 0 is "Timeout" after a connect or socket timeout or a
         * refused connection, else null. Index 1 is the response body, or null when the call
         * threw.
         */
        protected String[] fetchSuggestions(String... strings) {

            String serviceAction = "ViewRetireeSuggestions.v1";
            String encrEmpID = null;
            SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            try {
                // Reads pf_No from the default shared preferences and decrypts it. If that fails,
                // encrEmpID stays null and string concatenation puts the text null into the URL.
                encrEmpID = EncryptionUtil.decrypt( sPrefs.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String requestUrl = getString(R.string.base_url_uat) + "/HRServices?empId=" + encrEmpID + "&sa=" + serviceAction;
            ServiceHandler sh = new ServiceHandler(SuggestionActivityNew.this.activity);

            String response = null;
            String error = null;
            try {
                response = sh.makeServiceCall(requestUrl, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                error = "Timeout";
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            return new String[]{error, response};

        }

        /**
         * Runs on the UI thread through onPostExecute and picks one of four outcomes. These are a
         * timeout dialog, the suggestion list when status is S in any case, a fault dialog for any
         * other status, or a no-response dialog when no status could be read.
         */
        protected void handleResponse(String[] strings) {
            super.onPostExecute(strings);
            String error = strings[0];
            String serviceResponse = strings[1];
            if ("Timeout".equalsIgnoreCase(error)) {
                new AlertDialog.Builder(SuggestionActivityNew.this.activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();

            } else {


                try {
                    String status = null;
                    JSONObject jsonObject = null;


                    try {
                        // a failed call leaves no response; it is reported as "no response" below
                        if (serviceResponse != null) {
                            jsonObject = new JSONObject(serviceResponse);
                            // A missing status key throws into the catch below and leaves status
                            // null, just as an unparsable body does.
                            status = jsonObject.getString("status");
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }


                    if (status != null) {
                        if (status.equalsIgnoreCase("S")) {
                            // Expects response.suggDetails to be an array. If either key is
                            // missing, the outer catch only logs it, so neither list nor dialog
                            // appears, though the progress dialog is still dismissed.
                            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("suggDetails");
                            int size = jsonArray.length();
                            ArrayList<String> display_array = new ArrayList<String>(size);

                            // Removes children of viewSugg that are TextViews, checking indexes 0
                            // to size-1 of the current child list before the new rows are added.
                            for (int i2 = 0; i2 < size; i2++) {
                                LinearLayout ll5 = findViewById(R.id.viewSugg);
                                View view = ll5.getChildAt(i2);
                                if (view instanceof TextView) {
                                    ll5.removeView(ll5.getChildAt(i2));
                                }
                            }


                            // Each suggestion adds four children: Department, Authority and Date
                            // rows with a bold maroon label, then a spacer. For example, two
                            // suggestions add eight views.
                            for (int i = 0; i < size; i++) {
                                // Captured by the three click listeners below, so each row opens
                                // the dialog for its own suggestion.
                                JSONObject jsonObj=jsonArray.getJSONObject(i);

                                TextView tv = new TextView(activity);
                                TextView tv2 = new TextView(activity);
                                TextView tv3 = new TextView(activity);
                                tv.setTextColor(Color.parseColor("#000000"));
                                tv2.setTextColor(Color.parseColor("#000000"));
                                tv3.setTextColor(Color.parseColor("#000000"));


                                // Each row reads SuggestionDetails again. A missing key throws
                                // JSONException before this entry's views are added, and the loop
                                // stops with the earlier suggestions already on screen.
                                tv.setText(Html.fromHtml("<b><font font-size:30px; color=\"#91203e\">Department: </font></b>" + "<font font-size:20px; color=\"#000000\">" + jsonObj.getJSONObject("SuggestionDetails").getString("Department") + "</font>"));
                                tv2.setText(Html.fromHtml("<b><font font-size:30px; color=\"#91203e\">Authority: </font></b>" + "<font font-size:20px; color=\"#000000\">" + jsonObj.getJSONObject("SuggestionDetails").getString("Authority") + "</font>"));
                                tv3.setText(Html.fromHtml("<b><font font-size:30px; color=\"#91203e\">Date: </font></b>" + "<font font-size:20px; color=\"#000000\">" + jsonObj.getJSONObject("SuggestionDetails").getString("Date") + "</font>"));

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Gives 10 px above and below each row; setMargins takes pixels.
                                layoutParams.setMargins(0, 10, 0, 10);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams2.setMargins(0, 10, 0, 10);
                                tv.setLayoutParams(layoutParams);
                                tv2.setLayoutParams(layoutParams);
                                tv3.setLayoutParams(layoutParams);
                                tv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                tv2.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                tv3.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                // Serves as a separator: an empty view with the card_bg background
                                // and a minimum height taken from the width dimension.
                                TextView br= new TextView(activity);

                                br.setBackgroundColor(getResources().getColor(R.color.card_bg));
                                br.setMinimumHeight((int) getResources().getDimension(R.dimen.width));
                                LinearLayout ll = findViewById(R.id.viewSugg);

                                ll.addView(tv);
                                ll.addView(tv2);
                                ll.addView(tv3);
                                ll.addView(br);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                       showSuggestionDialog(jsonObj);
                                    }
                                });


                                tv2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSuggestionDialog(jsonObj);
                                    }
                                });



                                tv3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSuggestionDialog(jsonObj);
                                    }
                                });
                            }

                        } else {
                            // Any status other than S lands here. The body is parsed again and
                            // FaultMessage is read from response; it stays empty if absent, so the
                            // dialog may show no text.
                            String faultMessage = "";
                            JSONObject jsonObject2 = null;
                            try {
                                jsonObject2 = new JSONObject(serviceResponse);
                                faultMessage = jsonObject2.getJSONObject("response").getString("FaultMessage");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Failed");
                            builder.setMessage(faultMessage);
                            builder.setPositiveButton(R.string.ok_btn_title, null);
                            builder.setCancelable(false);
                            builder.show();

                        }
                    } else {
                        // Reached when the body was null, was not JSON, or lacked a status.
                        new AlertDialog.Builder(activity).setTitle(getString(R.string.no_response_title))
                                .setMessage(getString(R.string.no_response_msg)).setCancelable(false)
                                .setPositiveButton(getString(R.string.ok_btn_title), null).create().show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());
                }

            }

            // Runs after every branch, including a caught JSONException, so the spinner closes
            // whichever outcome was shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Shows one suggestion's Suggestion, Remarks and Status texts in the suggestion_layout dialog.
     * It is not cancelable, so only its own OK button closes it. If a key is missing, the fields
     * after it keep their layout text.
     */
    private void showSuggestionDialog(JSONObject jsonObj) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.suggestion_layout, null);


        builder.setView(dialogLayout);

        TextView letter=dialogLayout.findViewById(R.id.alert1);
        TextView issuedDate=dialogLayout.findViewById(R.id.alert2);
        TextView path=dialogLayout.findViewById(R.id.alert3);



        try {
            letter.setText(jsonObj.getJSONObject("SuggestionDetails").getString("Suggestion"));
            issuedDate.setText(jsonObj.getJSONObject("SuggestionDetails").getString("Remarks"));
            path.setText(jsonObj.getJSONObject("SuggestionDetails").getString("Status"));


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The OK listener below dismisses this instance, so the dialog must be created before the
        // listener is attached.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();


        final Button button= dialogLayout.findViewById(R.id.ok_btn);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });




    }

}
