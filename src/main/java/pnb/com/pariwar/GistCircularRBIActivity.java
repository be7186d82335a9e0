/*
 * Lists circulars fetched as JSON from a remote service, first with a default query when the
 * screen opens and then for a user-chosen year and month range. onCreate wires the views, sets
 * both month labels to the current month and fills the year spinner. It also starts the first
 * fetch if a network is available, and the get-data button triggers the range fetch. Both loaders
 * share the progress dialog, send a Volley GET with no retries, parse the reply into a MagazineObj
 * array kept in circulars, and pass it to GistAdapter. Row clicks read that same array by position
 * to open PDFActtivity, and the month popup writes the picked month into a label and, for the
 * start month, narrows the end-month choices kept in toMonthList.
 */
package pnb.com.pariwar;

import Adapters.BasicTextAdapter;
import Adapters.FragmentDialog;
import Adapters.GistAdapter;

import DataObjects.MagazineObj;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GistCircularRBIActivity extends Activity {

    private ListView listView;
    /**
     * Holds the array from the last successful parse, the same one given to the adapter; the
     * row-click listener indexes it by list position, so it must stay in step with what the list
     * shows.
     */
    MagazineObj[] circulars;
    private ProgressDialog progressDialog;
    /**
     * Created anew at each range load and read again later inside that request's getParams.
     */
    private CircularUtils circularUtils;
    private Button getDataButton;
    /**
     * Shared by showMonthPopup and its listeners: reset to the label's text when a popup opens,
     * replaced by a clicked item, and applied to the label when the popup closes.
     */
    private String selectedMonth;
    private TextView fromMonthText;
    private TextView toMonthText;
    private View fromMonthContainer;
    private View toMonthContainer;
    /**
     * Empty until the start-month popup first closes; while empty, the end-month popup offers the
     * full month list instead.
     */
    ArrayList<String> toMonthList;
    /**
     * Written only by the year spinner's selection listener and read when the range URL is built.
     */
    private String selectedYear;

    private String TAG = GistCircularsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gist_rbi_circular);
        getDataButton = findViewById(R.id.get_year_data);
        listView = findViewById(R.id.year_list_view);
        listView.setEmptyView(findViewById(R.id.emptyTxt));

        // Calendar.MONTH is zero-based (January is 0), which is why month is incremented further
        // down before it is formatted.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        setupToolbar();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Circulars Please Wait....");

        // The first load uses no month or year, so it can run before the month labels are filled.
        if (CircularUtils.isNetworkConnection(this)) {
            loadCirculars(listView);
        } else {
            CircularUtils.showDialog("No Internet Connectivity.", GistCircularRBIActivity.this);
        }
        fromMonthText = findViewById(R.id.from_month_txt);
        toMonthText = findViewById(R.id.to_month_spinner_txt);
        fromMonthContainer = findViewById(R.id.month_from_container);
        toMonthContainer = findViewById(R.id.month_to_container);

        // Turns the zero-based month into a two-digit string before the lookup: in March the
        // calendar gives 2, which becomes 3 and is sent as "03"; in October 9 becomes 10 and is
        // sent as "10".
        month++;
        if (month >= 10) {
            fromMonthText.setText("" + CircularUtils.getMonthValue("" + month));
            toMonthText.setText("" + CircularUtils.getMonthValue("" + month));
        } else {
            fromMonthText.setText("" + CircularUtils.getMonthValue("0" + month));
            toMonthText.setText("" + CircularUtils.getMonthValue("0" + month));
        }
        toMonthList = new ArrayList<String>();
        fromMonthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showMonthPopup(v, CircularUtils.getMonthList(), fromMonthText, fromMonthText.getText().toString(), "from");
            }
        });
        toMonthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any start month has been chosen, the end-month popup lists every month.
                if (toMonthList.size() == 0) {
                    showMonthPopup(v, CircularUtils.getMonthList(), toMonthText, toMonthText.getText().toString(), "to");
                } else {
                    showMonthPopup(v, toMonthList, toMonthText, toMonthText.getText().toString(), "to");
                }
            }
        });

        // The same year list is used to fill the spinner and to find the current year's index for
        // the initial selection; the selection listener is what copies a year into selectedYear.
        ArrayAdapter adapter = new ArrayAdapter(GistCircularRBIActivity.this, android.R.layout.simple_spinner_item, CircularUtils.getYearList(year));
        final Spinner yearSpinner = findViewById(R.id.select_year_dropdown_spinner);
        adapter.setDropDownViewResource(R.layout.sample_text);
        yearSpinner.setAdapter(adapter);
        yearSpinner.setSelection(CircularUtils.getYearList(year).indexOf("" + year));
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = yearSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The resource id comes from the tapped row's tag, so GistAdapter's row views must
                // carry one; subject and division come from circulars at the same position.
                String resourceId = view.getTag().toString();
                startActivity(new Intent(GistCircularRBIActivity.this, PDFActtivity.class).putExtra("resourceid", resourceId).putExtra("subject", circulars[position].getTitle()).putExtra("division", circulars[position].getCtype()));
            }
        });

        getDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each range fetch checks the network again and passes the current texts of both
                // month labels, which loadCircularsForRange turns back into month numbers.
                if (CircularUtils.isNetworkConnection(GistCircularRBIActivity.this)) {
                    loadCircularsForRange(listView, fromMonthText.getText().toString(), toMonthText.getText().toString());
                } else {
                    CircularUtils.showDialog("No Internet Connectivity.", GistCircularRBIActivity.this);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, a still-showing progress dialog is dismissed so it does
        // not stay on screen while a request is pending.
        super.onBackPressed();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Adds a custom bar layout to the toolbar; its back image routes through onBackPressed so the
     * dialog cleanup there also applies, the notify image opens NotificationActivity, and the info
     * image shows a FragmentDialog with argument "value" set to "g".
     */
    private void setupToolbar() {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        LayoutInflater li = LayoutInflater.from(this);

        View customView = li.inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(customView);
        ImageView backImage = ((ImageView) customView.findViewById(R.id.backImage));
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView notifyImage = findViewById(R.id.notifyImage);
        notifyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GistCircularRBIActivity.this, NotificationActivity.class));
            }
        });

        ImageView info = findViewById(R.id.infoImage);
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("value", "g");
                FragmentDialog mFragment = new FragmentDialog();
                mFragment.setArguments(bundle);
                mFragment.show(ft, "MyDialogFragment");
            }
        });
    }

    /**
     * Fetches the default circular list; all query values travel in the URL, including the
     * encrypted parameters appended by CircularUtils.getEncryptParams.
     */
    private void loadCirculars(final ListView listView) {
        progressDialog.show();
        String url;
        try {
            url = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1&q=gr" + CircularUtils.getEncryptParams(GistCircularRBIActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The dialog is dismissed before parsing, so it also closes when the parse
                    // fails.
                    progressDialog.dismiss();
                    listView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    try {
                        // On a JsonSyntaxException the method returns early, leaving the previous
                        // circulars array and adapter in place and showing only a toast.
                        circulars = gson.fromJson(response, MagazineObj[].class);
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(GistCircularRBIActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                    listView.setAdapter(new GistAdapter(GistCircularRBIActivity.this, circulars));
                    // The empty view is attached again so the empty text shows when the new
                    // adapter has no rows.
                    listView.setEmptyView(findViewById(R.id.emptyTxt));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(GistCircularRBIActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            // A 30000 ms timeout with zero retries and zero backoff: a slow request fails once
            // after 30 seconds and the error listener then toasts and closes the dialog.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
            VolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadCirculars, but the URL also carries the selected year and the month numbers
     * of the two label texts, and the reply replaces the current list.
     */
    private void loadCircularsForRange(final ListView listView, final String from, final String to) {
        progressDialog.show();
        String url;
        circularUtils = new CircularUtils();
        try {
            // Each month number is padded to two digits, so a start month of 3 is sent as "m=03".
            // selectedYear comes from the spinner listener and stays null until that listener has
            // fired.
            url = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1&q=gr" + "&y=" + selectedYear + "&m=" + String.format(Locale.US, "%02d", circularUtils.getMonth(from)) + "&m2=" + String.format(Locale.US, "%02d", circularUtils.getMonth(to)) + CircularUtils.getEncryptParams(GistCircularRBIActivity.this);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    listView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    try {
                        circulars = gson.fromJson(response, MagazineObj[].class);
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(GistCircularRBIActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                    // A successful range reply replaces both circulars and the adapter, so row
                    // clicks index the new array.
                    listView.setAdapter(new GistAdapter(GistCircularRBIActivity.this, circulars));
                    listView.setEmptyView(findViewById(R.id.emptyTxt));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(GistCircularRBIActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("q", "m");
                    params.put("m", "0" + circularUtils.getMonth(from));
                    params.put("m2", "0" + circularUtils.getMonth(to));
                    return params;
                }
            };
            // Same single-attempt, 30-second policy as the default load.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
            VolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a drop-down of monthList under the tapped container and returns right after showing
     * it, so the returned value is the value passed in; the user's pick reaches the label later
     * through the dismiss listener.
     */
    private String showMonthPopup(final View v, ArrayList<String> monthList, final TextView txt, final String value, final String type) {
        selectedMonth = value;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_up, GistCircularRBIActivity.this.findViewById(R.id.popup_element));
        // The popup is as wide as the anchor view, 300 pixels high, and focusable.
        final PopupWindow popup = new PopupWindow(layout, v.getWidth(), 300, true);
        popup.showAsDropDown(v);
        popup.setOutsideTouchable(false);

        final ListView monthListView = layout.findViewById(R.id.listView);
        BasicTextAdapter basicTextAdapter = new BasicTextAdapter(GistCircularRBIActivity.this, monthList);
        monthListView.setAdapter(basicTextAdapter);
        monthListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        monthListView.setDividerHeight(1);
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click only records the month and dismisses; the dismiss listener applies it,
                // so a click and a close without a click both end up in onDismiss.
                selectedMonth = monthListView.getItemAtPosition(position).toString();
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // An empty or null selection leaves the label unchanged.
                if (selectedMonth != null && !selectedMonth.equalsIgnoreCase("")) {
                    txt.setText(selectedMonth);
                }
                // Only the start-month popup changes toMonthList; the end-month popup just updates
                // its own label.
                if (type.equalsIgnoreCase("from")) {
                    // This reference comparison holds when no item was clicked, because
                    // selectedMonth still refers to the same String passed in as value; the
                    // end-month list is then kept, or set to the full list if none exists yet.
                    if (selectedMonth != null && selectedMonth == value) {
                        if (toMonthList.size() == 0)
                            toMonthList = CircularUtils.getMonthList();
                    }
                    else {
                        // Example: if the chosen start month maps to 8 and the end label maps to
                        // 5, toMonthList becomes getEndMonthList(8) and, since 8 > 5, the end
                        // label is set to the start month.
                        toMonthList = CircularUtils.getEndMonthList(CircularUtils.getMonth(selectedMonth));
                        // keep the end month from falling before the start month
                        if (CircularUtils.getMonth(selectedMonth) > CircularUtils.getMonth(toMonthText.getText().toString())) {
                            toMonthText.setText(selectedMonth);
                        }
                    }
                }
            }
        });

        return selectedMonth;
    }
}
