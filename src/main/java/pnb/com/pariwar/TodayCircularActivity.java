/*
 * Lists today's circulars fetched from a remote service and opens a chosen one in PDFActtivity.
 * onCreate builds the toolbar and progress dialog, then starts one Volley GET request, but only
 * when a network connection is present. The response callback replaces the shared circulars array
 * and binds it to the list. The click listener later indexes that same array by row position, so
 * the array and the adapter must always come from the same response. The grade read from
 * preferences controls whether two circular types may be opened.
 */
package pnb.com.pariwar;

import Adapters.CircularListAdapterNew;

import DataObjects.MonthObj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import encryption.VolleyRequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TodayCircularActivity extends Activity {
    ListView circularListView;
    ProgressDialog progressDialog;
    /**
     * Holds the rows shown in the list, and click positions index directly into it. It is never
     * left null, so an empty list is shown rather than a crash.
     */
    MonthObj[] circulars;

    String logTag  = TodayCircularActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_circular);
        setupToolbar();
        // Starts empty so the array is non-null before any response arrives.
        circulars = new MonthObj[0];

        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Circulars Please Wait....");

        circularListView = findViewById(R.id.tdy_list_view);
        circularListView.setEmptyView(findViewById(R.id.emptyTxt));

        // When offline, no request is made and the list stays on its empty view.
        boolean isOnline = CircularUtils.isNetworkConnection(this);
        if (isOnline)
            loadCirculars(circularListView);
        else
            CircularUtils.showDialog("No Internet Connectivity.", this);

        SharedPreferences prefrences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored grade carries a one-character prefix before the scale number
        String gradeNumber = prefrences.getString("grade", "").isEmpty() ? prefrences.getString("grade", "") : prefrences.getString("grade", "").substring(1);

        circularListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only these two types are gated by grade. Every other type opens directly.
                if (circulars[position].getCtype().equalsIgnoreCase("Circular Letter") || circulars[position].getCtype().equalsIgnoreCase("Internal Circular")) {

                    // These circular types are restricted to scale 4 and above
                    if (!gradeNumber.equalsIgnoreCase("") && !gradeNumber.isEmpty() && Integer.valueOf(gradeNumber) < 4) {

                        // Non-cancelable, so the user must press OK. The OK button has a null
                        // listener, which only closes the dialog. For example, a stored grade of
                        // "S3" becomes "3", which is below 4, so this alert appears. An empty
                        // grade skips the check and opens the circular.
                        AlertDialog alertDialog = new AlertDialog.Builder(TodayCircularActivity.this)
                                .setTitle("Alert!")
                                .setMessage("Only Scale-4 And Above Allowed To View This Circular")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok_btn_title), null).create();

                        alertDialog.show();
                    } else {
                        // The row view's tag, as a string, is sent as the resource id together
                        // with the title and division taken from the same array position.
                        String resourceId = view.getTag().toString();
                        startActivity(new Intent(TodayCircularActivity.this, PDFActtivity.class)
                                .putExtra("resourceid", resourceId)
                                .putExtra("subject", circulars[position].getTitle())
                                .putExtra("division", circulars[position].getDiv()));
                    }
                } else {
                    String resourceId = view.getTag().toString();
                    startActivity(new Intent(TodayCircularActivity.this, PDFActtivity.class)
                            .putExtra("resourceid", resourceId)
                            .putExtra("subject", circulars[position].getTitle())
                            .putExtra("division", circulars[position].getDiv()));
                }
            }
        });

        ((TextView) findViewById(R.id.date_heading_txt)).setText("Date: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed after the activity starts finishing, so a pending load does not
        // leave it on screen.
        super.onBackPressed();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Inflated with no parent and then added to the toolbar. Because of that, the
        // activity-wide lookup of notifyImage below can find it.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(view);

        ((ImageView) findViewById(R.id.notifyImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TodayCircularActivity.this, NotificationActivity.class));
            }
        });

        // The back image is looked up in the inflated view and made visible. It routes through
        // onBackPressed so the dialog cleanup there also runs.
        ImageView backimg = view.findViewById(R.id.backImage);
        backimg.setVisibility(View.VISIBLE);
        backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadCirculars(final ListView listView) {

        // The dialog is shown until the success or error callback dismisses it.
        progressDialog.show();

        try {

            // Encrypted parameters from CircularUtils are appended directly after the fixed query
            // string.
            String requesturl = "https://bank-portal.example/RetriveCircularDataDatewise.ashx?lang=1&q=d" + CircularUtils.getEncryptParams(this) ;

            Log.i(logTag, "requesturl: " + requesturl);

            StringRequest request = new StringRequest(Request.Method.GET
                    , requesturl
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(logTag, "Response: " + response);
                    // Volley delivers this callback on the main thread, so the views can be
                    // touched here.
                    progressDialog.dismiss();
                    listView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    try {
                        // A malformed body throws JsonSyntaxException and an empty body yields
                        // null. Both cases fall through to the empty-array replacement below.
                        circulars = gson.fromJson(response, MonthObj[].class);
                    } catch (JsonSyntaxException e) {
                        circulars = null;
                    }
                    if (circulars == null)
                        circulars = new MonthObj[0];

                    // A new adapter is built for each response so it always wraps the current
                    // circulars array.
                    CircularListAdapterNew adapter = new CircularListAdapterNew(TodayCircularActivity.this, circulars);

                    listView.setAdapter(adapter);
                }
            }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the old array and adapter stay as they were. With an empty array,
                    // the empty view remains visible.
                    Toast.makeText(TodayCircularActivity.this, "Error Occurred. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("q", "y");
                    return params;
                }
            };

            // Sets a 120-second timeout with zero retries and a backoff multiplier of 0, so a slow
            // server fails once instead of sending the request again.
            request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 0.0F));

            // The request goes on the shared queue from the encryption package's
            // VolleyRequestQueue singleton.
            VolleyRequestQueue.getInstance(this).addToRequestQueue(request);

        } catch (Exception e) {
            // Any exception while building or queuing the request is only printed, so the progress
            // dialog shown above stays open.
            e.printStackTrace();
        }
    }
}
