/*
 * Fetches a list of circulars for the request type passed in the launching intent's "request"
 * extra ("i", "c" or "p"), shows them in a list, lets the user filter that list by name or by
 * number, and opens a tapped row in PDFActtivity. onCreate wires the views and listeners, then
 * calls loadCirculars, which queues a Volley GET whose response listener parses the JSON into the
 * shared circulars array and installs the list adapter. That listener also sets searchEnabled to
 * "true" when at least one record arrived. The two search buttons read circulars and
 * searchEnabled, so a search before a non-empty response only reports that there is nothing to
 * search. Taps on rows for request "i" are also gated by the "grade" value in default shared
 * preferences.
 */
package pnb.com.pariwar;

import Adapters.CircularListAdapterNew;

import DataObjects.MonthObj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import encryption.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class InternalCircularChildActivity extends Activity {
    ListView circularListView;
    ProgressDialog progressDialog;
    EditText nameSearchInput,numberSearchInput;
    ImageView nameSearchButton, numberSearchButton;
    private TextView searchResultText;
    /**
     * Holds "true" only after a response with at least one circular; until then it is an empty
     * string, so the search handlers fall into their "No Records Available" branch.
     */
    String searchEnabled;
    /**
     * Null until the first successful response; after parseCirculars runs it is never null, at
     * worst a zero-length array. Searches filter this full array, and it is not replaced by their
     * results.
     */
    MonthObj[] circulars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_circular_child);
        // Keeps the soft keyboard closed when the screen opens, even though the two search fields
        // are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // An empty string rather than null lets the click handlers call equalsIgnoreCase on it
        // before any response has arrived.
        searchEnabled = new String();
        circularListView=findViewById(R.id.circular_listView);
        // The empty view appears whenever the adapter has no rows, for example after a zero-length
        // result or a search with no matches.
        circularListView.setEmptyView(findViewById(R.id.emptyTxt));

        //For search Circulars By Name and Number Here
        searchResultText = findViewById(R.id.search_result_txt);
        nameSearchInput=findViewById(R.id.search_circular_name);
        nameSearchInput.clearFocus();
        numberSearchInput=findViewById(R.id.search_circular_number);
        numberSearchInput.clearFocus();
        nameSearchButton= findViewById(R.id.image_search_name);
        numberSearchButton= findViewById(R.id.image_search_no);

        nameSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input only shows a toast; the list and the result text are left as they
                // were.
                if (!nameSearchInput.getText().toString().isEmpty()) {
                    if (searchEnabled.equalsIgnoreCase("true")) {
                        // Clearing the other field keeps the result text tied to a single keyword.
                        numberSearchInput.setText("");
                        nameSearchInput.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View v = getCurrentFocus();
                        // getWindowToken needs a focused view, so the keyboard is hidden only when
                        // some view still holds focus.
                        if (v != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // Builds a new adapter over the result of CircularUtils.findCircularByName
                        // on the whole circulars array, so each search starts again from the full
                        // list.
                        circularListView.setAdapter(new CircularListAdapterNew(InternalCircularChildActivity.this, CircularUtils.findCircularByName(nameSearchInput.getText().toString(), circulars)));
                        searchResultText.setText("Search Results Displayed for the keyword:- " + nameSearchInput.getText().toString());
                    } else {
                        searchResultText.setText("No Search Results Found");
                        Toast.makeText(InternalCircularChildActivity.this, "No Records Available To Search", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InternalCircularChildActivity.this, "Please Enter A Value", Toast.LENGTH_SHORT).show();
                }
            }
        });

        numberSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!numberSearchInput.getText().toString().isEmpty()) {
                    if (searchEnabled.equalsIgnoreCase("true")) {
                        // Mirrors the name search: clears the name field so only the number
                        // keyword is shown as active.
                        nameSearchInput.setText("");
                        numberSearchInput.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View v1 = getCurrentFocus();
                        if (v1 != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // Filters with CircularUtils.findCircularByNo, again over the full
                        // circulars array rather than the list currently shown.
                        circularListView.setAdapter(new CircularListAdapterNew(InternalCircularChildActivity.this, CircularUtils.findCircularByNo(numberSearchInput.getText().toString(), circulars)));
                        searchResultText.setText("Search Results Displayed for the keyword:- " + numberSearchInput.getText().toString());
                    } else {
                        searchResultText.setText("No Search Results Found");
                        Toast.makeText(InternalCircularChildActivity.this, "No Records Available To Search", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InternalCircularChildActivity.this, "Please Enter A Value", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The custom action bar is inflated with no parent and added to the toolbar; the back
        // button is looked up inside this inflated view, not in the activity layout.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(view);
        // The dialog is shown by loadCirculars and dismissed by the response listener, the error
        // listener or onBackPressed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Divisions please wait....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The three checks are independent, but at most one can match, so one load runs; any other
        // value loads nothing and the empty view stays.
        if(getIntent().getStringExtra("request").equalsIgnoreCase("i")) {
            loadCirculars("i");
        }
        if(getIntent().getStringExtra("request").equalsIgnoreCase("c")) {
            loadCirculars("c");
        }

        if(getIntent().getStringExtra("request").equalsIgnoreCase("p")) {
            loadCirculars("p");
        }

        //-------Custom ActionBarDetails Start Here------   //;
        ImageView notifyImage = findViewById(R.id.notifyImage);
        notifyImage .setVisibility(View.INVISIBLE);
        final ImageView backImage = view.findViewById(R.id.backImage);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

       final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Drops the first character of the stored grade, for example a stored "X5" becomes "5"; an
        // empty stored value stays "", which later skips the scale check.
        final String grade = prefs.getString("grade","").length() > 0 ? prefs.getString("grade","").substring(1) : "";
        circularListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // The resource id comes from the tag the adapter set on the row view, not from the
                // MonthObj item.
                final String resourceId = view.getTag().toString();
                MonthObj circular = (MonthObj) parent.getItemAtPosition(position);
                if(getIntent().getStringExtra("request").equalsIgnoreCase("i")) {

                    // Only "i" rows are gated: a numeric grade below 4, such as "3", shows the
                    // alert and opens nothing, while "4" or an empty grade opens the viewer. A
                    // non-empty grade must be numeric for Integer.valueOf.
                    if(!grade.equalsIgnoreCase("") && !grade.isEmpty() && Integer.valueOf(grade) < 4){
                        new AlertDialog.Builder(InternalCircularChildActivity.this)
                                .setTitle("Alert!")
                                .setMessage("Only Scale-4 And Above Allowed To View This Circular")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok_btn_title), null)
                                .create()
                                .show();
                    }else {


                                // Passes the resource id with the row's title and division so the
                                // viewer can load and label the document.
                                Intent intent = new Intent(InternalCircularChildActivity.this, PDFActtivity.class).putExtra("resourceid", resourceId)
                                        .putExtra("subject", circular.getTitle()).putExtra("division", circular.getDiv());
                                startActivity(intent);

                    }
                }else{

                    // Opens the viewer with the row's resource id plus the title and division
                    // of the row shown.
                    Intent intent = new Intent(InternalCircularChildActivity.this, PDFActtivity.class).putExtra("resourceid", resourceId).putExtra("subject", circular.getTitle()).putExtra("division", circular.getDiv());
                    startActivity(intent);

                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so the dialog is dismissed while the activity is
        // finishing if a load is still in progress.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    private void loadCirculars(String requestType) {
        // The spinner is shown before the request is queued and stays up until one of the two
        // listeners dismisses it.
        progressDialog.show();
        try {
            // The q parameter joins the request type with the output of
            // CircularUtils.getEncryptParams, so "i" is sent as q=i followed by those parameters.
            String url = "https://intranet.example/RetriveCircularDataDatewise.ashx?" +
                    "lang=1&q="+requestType+CircularUtils.getEncryptParams(InternalCircularChildActivity.this);

            Log.i("url","url"+url);

            // A raw Response.Listener is used, so onResponse receives an Object and casts it to
            // the String body that StringRequest delivers.
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            parseCirculars((String) o);
                        }
                        public void parseCirculars(String json) {
                            Gson gson = new Gson();
                            try {
                                // Malformed JSON is caught and treated like a missing list; a null
                                // result, as for an empty body, becomes a zero-length array just
                                // below.
                                circulars = gson.fromJson(json, MonthObj[].class);
                            } catch (JsonSyntaxException e) {
                                circulars = null;
                            }
                            if (circulars == null) {
                                circulars = new MonthObj[0];
                            }
                            // Only a non-empty list enables searching; a zero-length result leaves
                            // searchEnabled unchanged.
                            if (circulars.length >= 1) {
                                searchEnabled = "true";
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                View v1 = getCurrentFocus();
                                if (v1 != null) {
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                            // The dialog is dismissed before the adapter is installed, whether or
                            // not records arrived.
                            if(progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            // The adapter is replaced on every response, even an empty one, which
                            // also discards any search results shown earlier.
                            circularListView.setAdapter(new CircularListAdapterNew(InternalCircularChildActivity.this, circulars));
                        }

                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the dialog is dismissed and the stack trace printed; the
                            // list, circulars and searchEnabled keep their previous values.
                            if(progressDialog!=null){
                                progressDialog.dismiss();
                            }

                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("q=", "i");

                    return parameters;
                }
            };
            // Each attempt may wait 120000 ms (two minutes); retry rethrows the error at once, so
            // a failure goes straight to onErrorResponse with no second attempt.
            request.setRetryPolicy(new RetryPolicy() {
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
            // The request runs on the shared queue from VolleyRequestQueue.getInstance; both
            // listeners are delivered later, after loadCirculars has returned.
            VolleyRequestQueue.getInstance(InternalCircularChildActivity.this).addToRequestQueue(request);

        } catch (Exception ex) {
            // If building the request throws, only the stack trace is printed; no listener runs to
            // dismiss the dialog shown above.
            ex.printStackTrace();
        }
    }

}
