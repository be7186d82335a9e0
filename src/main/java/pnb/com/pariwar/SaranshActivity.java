/*
 * Shows the top-level Saransh menu, fetched from the server as JSON. While the GET request is in
 * flight a progress dialog is shown, and both the success and the error callback dismiss it. A
 * reply is accepted only if Gson parses it and it has at least one primary menu entry. The list is
 * then bound through SaranshAdapter and the raw JSON is kept in responseJson. Tapping a row opens
 * SaranshListActivity and passes the raw JSON and the row index; that activity parses the JSON
 * again rather than receiving parsed objects.
 */
package pnb.com.pariwar;

import Adapters.SaranshAdapter;

import DataObjects.SaranshResponseObj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

import encryption.VolleyRequestQueue;

public class SaranshActivity extends Activity {

    private ListView listView;
    private SaranshResponseObj saranshResponse;
    private SaranshAdapter saranshAdapter;
    /**
     * Set only after a successful parse. Until then no adapter is bound, so no row can be tapped
     * with it still null.
     */
    private String responseJson;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saransh);
        setupToolbar();
        listView = findViewById(R.id.recycle_view);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("Saransh");
        progressDialog.setMessage("Loading Please Wait....");
        // The request is asynchronous, so setting the click listener after it is queued cannot
        // miss any rows.
        loadSaranshData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index is sent as a string, for example the third row gives "2".
                // SaranshListActivity turns it back into a number with Integer.valueOf.
                startActivity(new Intent(SaranshActivity.this,SaranshListActivity.class).putExtra("response",responseJson).putExtra("position",""+i));
            }
        });
    }

    private void loadSaranshData() {
        progressDialog.show();
        try {
            // The query string after "?" is whatever CircularUtils.saranshEncryptParams returns
            // for this context.
            String url = "https://intranet.example/ManageSaransh.ashx?" + CircularUtils.saranshEncryptParams(this);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    onSaranshLoaded(response);
                }

                // The dialog is dismissed before parsing, so it closes on a good reply, an empty
                // reply and a parse failure alike.
                public void onSaranshLoaded(String response) {
                    progressDialog.dismiss();
                    try {
                        saranshResponse = new Gson().fromJson(response, SaranshResponseObj.class);
                    } catch (Exception e) {
                        // A parse failure takes the same error-toast path as an empty menu list.
                        saranshResponse = null;
                    }
                    // At least one primary menu entry is required. A response with no entries
                    // shows the error toast and leaves the list empty.
                    if (saranshResponse != null && saranshResponse.getPrimeryMenuListArr().size() > 0) {
                        saranshAdapter = new SaranshAdapter(getApplicationContext(), saranshResponse);
                        listView.setAdapter(saranshAdapter);
                        responseJson = response;
                    }else {
                        Toast.makeText(SaranshActivity.this, "Error Occurred. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(SaranshActivity.this, "Error Occurred. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {};
            // 120-second timeout with no retries, so a slow server leaves the dialog up for up to
            // two minutes before the error toast.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 0.0F));
            VolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Adds the shared custom action bar to the toolbar, hides its notification icon, sets the
     * title and shows a back arrow.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        View custombar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(custombar);
        ImageView notifyImage = findViewById(R.id.notifyImage);
        notifyImage.setVisibility(View.GONE);
        notifyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SaranshActivity.this,NotificationActivity.class));
            }
        });
        TextView title_tv = findViewById(R.id.actionBarTitle);
        title_tv.setText("Saransh");
        ImageView back_img = custombar.findViewById(R.id.backImage);
        back_img.setVisibility(View.VISIBLE);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the previous screen.
                onBackPressed();
            }
        });
    }
}
