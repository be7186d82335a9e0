/*
 * Shows the magazines for one year and magazine title, taken from the launching intent's "year"
 * and "magazine" extras, and opens a tapped entry in PDFActtivity. onCreate sets up the toolbar
 * and a non-cancellable progress dialog, then calls loadCirculars. Its response listener fills the
 * magazines array and the list adapter together, and the item-click handler indexes that array by
 * position. One request is made per creation, with no network check or cancellation.
 */
package pnb.com.pariwar;

import Adapters.MagazineAdapter;

import DataObjects.MagazineObj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import encryption.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class MagazineChildActivity extends Activity {

    ListView circularListView;
    /**
     * Set only by the response listener, in the same step that creates the adapter, so rows and
     * array entries line up by position.
     */
    MagazineObj[] magazines;
    ProgressDialog progressDialog;

    private String logTag = MagazineChildActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_circular_child);
        circularListView = findViewById(R.id.circular_listView);
        View empty = findViewById(R.id.emptyTxt);
        circularListView.setEmptyView(empty);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout,null);
        mActionBarToolbar.addView(customActionBar);

        ImageView notify = findViewById(R.id.notifyImage);
        notify.setVisibility(View.INVISIBLE);



        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Divisions please wait....");
        // Not cancellable, so the dialog stays until the response or error listener dismisses it,
        // which the 30-second, no-retry policy below bounds.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ImageView back = customActionBar.findViewById(R.id.backImage);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs after the views exist, because the response listener writes into circularListView;
        // recreating the activity queues a fresh request.
        loadCirculars(getIntent().getStringExtra("year"),getIntent().getStringExtra("magazine"));

        // open the selected magazine as a PDF
        circularListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row tag becomes the resource id, while title and division come from the same
                // position in magazines.
                String rpath = view.getTag().toString();
                startActivity(new Intent(MagazineChildActivity.this, PDFActtivity.class).putExtra("resourceid", rpath).putExtra("subject",magazines[position].getTitle()).putExtra("division",magazines[position].getDiv()));

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Dismissing first keeps the dialog's window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onBackPressed();
    }

    private void loadCirculars(String year,String magazine) {

        // Dismissed by whichever listener runs, response or error.
        progressDialog.show();

        try {
            // The magazine name is percent-encoded as a query value. The encrypted parameters
            // here come last, after y and t.
            String requestUrl = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1&q=z&y="+year+"&t="+Uri.encode(magazine)+  CircularUtils.getEncryptParams(this);
            Log.i(logTag, "requestUrl: " + requestUrl);

            StringRequest postReq = new StringRequest(Request.Method.GET, requestUrl,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.i(logTag, "response: " + response);
                            progressDialog.dismiss();
                            Gson gson = new Gson();

                            MagazineObj[] parsed = null;
                            try {
                                parsed = gson.fromJson(response, MagazineObj[].class);
                            } catch (JsonParseException e) {
                                Log.e(logTag, "unparsable response", e);
                            }
                            // Unparsable or null responses become an empty array, so the list
                            // shows its empty view rather than failing.
                            magazines  = parsed != null ? parsed : new MagazineObj[0];
                            circularListView.setAdapter(new MagazineAdapter(MagazineChildActivity.this, magazines));

                        }
                    },

                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // On error the list keeps whatever it had, which on the first load is
                            // the empty view.
                            Toast.makeText(MagazineChildActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();

                            error.printStackTrace();
                        }

                    }){

                @Override
                public Map<String, String> getParams() {
                    // No form parameters; the GET carries everything in its URL.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

            };

            // 30-second timeout, no retries, zero backoff: a single attempt.
            postReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
            // Adding request to request queue
            VolleyRequestQueue.getInstance(MagazineChildActivity.this).addToRequestQueue(postReq);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
