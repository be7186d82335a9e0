/*
 * Lists the stored employee's leave applications as rows added at runtime to the leaveList layout,
 * fetched once when the activity is created. onCreate starts LeaveHistoryTask when online and,
 * whatever the network state, sets a heading naming the month six months back and the month two
 * months ahead. The task decrypts the employee number from the default shared preferences, fetches
 * the history on a background thread and returns an {error, response} pair to the main thread.
 * There each entry becomes five labelled TextViews plus a coloured separator, or a dialog reports
 * a timeout, a failure message or a missing response.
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
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class leaveHistoryList extends AppCompatActivity {

    private Activity activity;
    /**
     * Created in onPreExecute and dismissed at the end of showLeaveHistory.
     */
    private ProgressDialog progressDialog;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_history_list);

        activity = this;
        titleView = findViewById(R.id.leave_history_title);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // The heading below is set whether or not this branch fetches anything.
        if(PNBUtils.isOnline(activity))
            new LeaveHistoryTask().execute();
        else
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        // Calendar.add rolls the year when needed: from month index 2, subtracting 6 gives index 8
        // of the previous year, so year1 is read from the same shifted calendar rather than from
        // the current year.
        Calendar now1 = Calendar.getInstance();

        now1.add(Calendar.MONTH, -6);
        int month1=now1.get(Calendar.MONTH);
        int year1=now1.get(Calendar.YEAR);
        // The zero-based Calendar month index goes to PNBUtils.getMonth as a string, and an
        // apostrophe and the year follow the result.
        String month2 = PNBUtils.getMonth(String.valueOf(month1))+"'"+year1;

        Calendar now2 = Calendar.getInstance();
        // Rolls forward into the next year when needed; for example, index 11 plus 2 gives index 1
        // with year2 one higher.
        now2.add(Calendar.MONTH, 2);
        int month3=now2.get(Calendar.MONTH);
        int year2=now2.get(Calendar.YEAR);
        String month4 = PNBUtils.getMonth(String.valueOf(month3))+"'"+year2;
        titleView.setText("Leaves Submitted For The Period:\n"+month2+" and "+month4+".");




    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    /**
     * The String params go unused; execute is called without arguments.
     */
    class LeaveHistoryTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... params) {

            return fetchLeaveHistory(params);
        }

        protected String [] fetchLeaveHistory (String ... params) {

            String response = null;
            String error = null;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            String pf = null;
            try {

                pf = EncryptionUtil.decrypt(sp.getString("pf_No", null));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // If decryption threw, pf is null and the URL carries the text "null" as the employee
            // id.
            String url = getString(R.string.base_url_uat)
                    +"/HRServices?empId="+pf+"&sa=ViewLeaveHistory.v1";
            ServiceHandler sh = new ServiceHandler(activity);
            Log.d("Msg in main112", url);
            // The three timeout and refused-connection types caught first are subclasses of
            // IOException and must stay before its catch, or the compiler rejects them as already
            // caught. Only they set the "Timeout" marker. Any other IOException or TLS setup
            // failure leaves both values null, which the result handler reports as no response.
            try {
                response = sh.makeServiceCall(url, "GET");


            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                error = "Timeout";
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


            // Error at index 0 and response at index 1, as showLeaveHistory reads them.
            return(new String[]{error, response});
        }

        @Override
        protected void onPostExecute(String[] params) {
            showLeaveHistory(params);
        }

        protected void showLeaveHistory(String[] result){
            super.onPostExecute(result);
            String error = result[0];
            String response = result[1];

            // A timeout skips parsing and shows only the timeout dialog.
            if("Timeout".equalsIgnoreCase(error)){

                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();

            }

            else{


                JSONObject jsonObj = null;
                String status = null;

                // an unparsable response or a missing status falls through to the no-response dialog
                try {
                    if (response != null) {
                        jsonObj = new JSONObject(response);
                        status = jsonObj.getString("status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = null;
                }

                try {
                    if (status != null) {

                        // Case-insensitive, so "s" is also success. A response without
                        // leaveHistoryArr throws into the outer catch and is only logged.
                        if(status.equalsIgnoreCase("S")) {
                            JSONArray jArray= jsonObj.getJSONObject("response").
                                    getJSONArray("leaveHistoryArr");
                            int len = jArray.length();
                            ArrayList<String> matchArray = new ArrayList<String>(len);

                            LinearLayout linearLayout = findViewById(R.id.leaveList);
                            // Before appending, drops TextView children found at indexes below the
                            // new entry count. getChildAt returns null past the last child and
                            // null fails the instanceof test, so more entries than children causes
                            // no exception.
                            for(int i = 0; i< len; i++) {
                                if(linearLayout.getChildAt(i) instanceof TextView)
                                {
                                    linearLayout.removeView(linearLayout.getChildAt(i));
                                }
                            }
                            // Each entry appends six views in order: five labelled fields, then
                            // one separator. An empty array adds nothing and shows no message. A
                            // missing key in an entry throws to the outer catch and leaves the
                            // rows already added for earlier entries in place.
                            for (int i = 0; i < len; i++) {
                                JSONObject obj2 = jArray.getJSONObject(i);

                                TextView tx = new TextView(activity);
                                TextView tx1 = new TextView(activity);
                                TextView tx2= new TextView(activity);
                                TextView tx3= new TextView(activity);
                                TextView tx4= new TextView(activity);
                                tx.setTextColor(Color.parseColor("#000000"));
                                tx1.setTextColor(Color.parseColor("#000000"));
                                tx2.setTextColor(Color.parseColor("#000000"));
                                tx3.setTextColor(Color.parseColor("#000000"));
                                tx4.setTextColor(Color.parseColor("#000000"));
                                tx.setText("LeaveType:  "+obj2.getString("LeaveType"));
                                tx1.setText("WorkflowStatus:  "+obj2.getString("WorkflowStatus"));
                                tx2.setText("LeaveDuration:  "+obj2.getString("LeaveDuration"));
                                tx3.setText("BeginDate:  "+obj2.getString("BeginDate"));
                                tx4.setText("EndDate: "+obj2.getString("EndDate"));


                                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // setMargins takes pixels, so the gaps of 10 above and below do
                                // not scale with screen density.
                                lParams.setMargins(0, 10, 0, 10);
                                LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lParams1.setMargins(0, 10, 0, 10);
                                // The five text rows share lParams; lParams1 goes only to the
                                // separator.
                                tx.setLayoutParams(lParams);
                                tx1.setLayoutParams(lParams);
                                tx2.setLayoutParams(lParams);
                                tx3.setLayoutParams(lParams);
                                tx4.setLayoutParams(lParams);
                                tx.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                                tx1.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                                tx2.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                                tx3.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                                tx4.setGravity(Gravity.BOTTOM | Gravity.LEFT);

                                // separator between leave entries
                                TextView tv1 = new TextView(activity);
                                tv1.setLayoutParams(lParams1);
                                tv1.setBackgroundColor(getResources().getColor(R.color.card_bg));
                                // getDimension returns pixels as a float and the cast drops the
                                // fraction, so 2.75 becomes a minimum height of 2.
                                tv1.setMinimumHeight((int)getResources().getDimension(R.dimen.width));

                                // The same layout as linearLayout above, looked up again for each
                                // entry.
                                LinearLayout layoutes= findViewById(R.id.leaveList);
                                layoutes.addView(tx);
                                layoutes.addView(tx1);
                                layoutes.addView(tx2);
                                layoutes.addView(tx3);
                                layoutes.addView(tx4);
                                layoutes.addView(tv1);

                            }

                        }
                        else
                        {
                            String fail="";
                            Log.d("transferP",fail);
                            // The response is parsed again only to get the fault text. If it lacks
                            // response.FaultMessage, the dialog still appears, with an empty
                            // message.
                            String code = null;
                            try {
                                code = new JSONObject(response)
                                        .getJSONObject("response").getString("FaultMessage");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                code = "";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Failed");
                            builder.setMessage(code );
                            builder.setPositiveButton(R.string.ok_btn_title, null);
                            builder.setCancelable(false);
                            builder.show();


                        }



                    } else {
                        // Reached when the response was null, could not be parsed or had no
                        // status.
                        new AlertDialog.Builder(activity)
                                .setTitle(getString(R.string.no_response_title))
                                .setMessage(getString(R.string.no_response_msg))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok_btn_title), null)
                                .create()
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());

                }

            }
            // Runs after every branch above, including a caught JSON error, to close the spinner.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }

}
