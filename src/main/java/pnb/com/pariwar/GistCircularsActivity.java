/*
 * Lists circulars fetched from a remote service and lets the user narrow them to a year and a
 * from-to month range. On creation, when a network is available, loadCirculars requests the
 * unfiltered list. The Get button calls loadFilteredCirculars with the spinner year and the two
 * month texts. Both loads parse the JSON reply into the shared magazines array before setting a
 * GistAdapter, so the list click handler can index magazines by row. The month popups store their
 * pick in selectedMonth and apply it on dismiss; picking a from month also rebuilds monthOptions,
 * the choices later offered for the to month.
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
import android.util.Log;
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

public class GistCircularsActivity extends Activity {

    private ListView yearListView;
    private TextView fromMonthText;
    private TextView toMonthText;
    private View fromMonthContainer;
    private View toMonthContainer;
    /**
     * Holds the pick of whichever month popup is open; showMonthPopup resets it to the popup's
     * starting text, and its dismiss listener reads it back.
     */
    private String selectedMonth;
    private ProgressDialog progressDialog;
    /**
     * Last successfully parsed reply. Row i of the list maps to magazines[i] because the adapter
     * is built from this same array right after it is assigned.
     */
    MagazineObj [] magazines;
    /**
     * Set only by the year spinner's selection listener and read by loadFilteredCirculars, so it
     * stays null until the spinner reports a selection.
     */
    private String selectedYear;
    private CircularUtils circularUtils;
    private String logTag = GistCircularsActivity.class.getSimpleName();
    /**
     * Choices for the to-month popup. It stays empty until a from-month popup closes, and while
     * empty the to popup falls back to the full month list.
     */
    ArrayList<String> monthOptions;
    private Button getYearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gist_rbi);
        getYearButton = findViewById(R.id.get_year_data);
        yearListView = findViewById(R.id.year_list_view);
        // Shown in place of the list while it has no rows, including before the first reply
        // arrives.
        yearListView.setEmptyView(findViewById(R.id.emptyTxt));
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.MONTH is zero-based, so month + 1 is the calendar month used below.
        int month = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        setupToolbar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Circulars Please Wait....");
        // The unfiltered load starts only when online; otherwise a dialog is shown and the list
        // stays empty until a load made with the Get button succeeds.
        if (CircularUtils.isNetworkConnection(GistCircularsActivity.this)) {
            loadCirculars(yearListView);
        }
        else
            CircularUtils.showDialog("No Internet Connectivity.",GistCircularsActivity.this);
        fromMonthText = findViewById(R.id.from_month_txt);
        toMonthText = findViewById(R.id.to_month_spinner_txt);
        fromMonthContainer = findViewById(R.id.month_from_container);
        toMonthContainer = findViewById(R.id.month_to_container);
        // Both texts start at the current month, padded to two digits before
        // CircularUtils.getMonthValue converts it. March gives MONTH 2, so "03" is passed;
        // November gives 10, so "11" is passed unchanged.
        if((month + 1) >= 10) {
            fromMonthText.setText("" + CircularUtils.getMonthValue("" + (month + 1)));
            toMonthText.setText("" + CircularUtils.getMonthValue("" + (month + 1)));
        }
        else {
            fromMonthText.setText("" + CircularUtils.getMonthValue("0" + (month + 1)));
            toMonthText.setText("" + CircularUtils.getMonthValue("0" + (month + 1)));
        }
        monthOptions = new ArrayList<String>();
        fromMonthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The from popup always offers every month, and its dismiss also updates
                // monthOptions and may move the to month.
                showMonthPopup(v,CircularUtils.getMonthList(),fromMonthText,fromMonthText.getText().toString(),"from");
            }
        });
        toMonthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(monthOptions.size() == 0)
                    showMonthPopup(v,CircularUtils.getMonthList(),toMonthText,toMonthText.getText().toString(),"to");
                else
                    showMonthPopup(v,monthOptions,toMonthText,toMonthText.getText().toString(),"to");
            }
        });
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CircularUtils.getYearList(currentYear));
        final Spinner yearSpinner = findViewById(R.id.select_year_dropdown_spinner);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.sample_text);
        yearSpinner.setAdapter(spinnerArrayAdapter);
        // The spinner opens on the current year only when that year's string is found in the list
        // from getYearList, since indexOf supplies the position.
        yearSpinner.setSelection(CircularUtils.getYearList(currentYear).indexOf(""+currentYear));
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedYear = yearSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row view's tag supplies the resource id for PDFActtivity, while subject and
                // division come from magazines at the same position.
                String url = view.getTag().toString();
                startActivity(new Intent(GistCircularsActivity.this,PDFActtivity.class).putExtra("resourceid",url).putExtra("subject",magazines[i].getTitle()).putExtra("division",magazines[i].getCtype()));
            }
        });
        getYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CircularUtils.isNetworkConnection(GistCircularsActivity.this)) {
                    // Passes the displayed month texts, which loadFilteredCirculars turns into
                    // numbers with getMonth.
                    loadFilteredCirculars(yearListView,fromMonthText.getText().toString(),toMonthText.getText().toString());
                }
                else
                    CircularUtils.showDialog("No Internet Connectivity.",GistCircularsActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a still-visible progress dialog is closed so it is not
        // left showing over the finishing activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Adds the inflated custom bar to the toolbar and wires its back, notification and info icons.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(view);
        // The back image is looked up in the inflated view, while the notification and info images
        // are found through the activity's whole view tree.
        ImageView backImg = view.findViewById(R.id.backImage);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView noftiBarImg = findViewById(R.id.notifyImage);
        noftiBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent noftifyBarIntent = new Intent(GistCircularsActivity.this, NotificationActivity.class);
                startActivity(noftifyBarIntent);
            }
        });
        ImageView infoImgIcon;
        infoImgIcon = findViewById(R.id.infoImage);
        infoImgIcon.setVisibility(View.VISIBLE);
        infoImgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                // The info dialog receives "value" set to "g", the same q value that both loads
                // send to the service.
                args.putString("value", "g");
                FragmentDialog fragment = new FragmentDialog();
                fragment.setArguments(args);
                fragment.show(fragmentTransaction, "MyDialogFragment");
            }
        });
    }

    /**
     * Fetches the unfiltered list. It shows the progress dialog, sends a GET with lang=1, q=g and
     * the parameters from getEncryptParams, and on success replaces the list adapter.
     */
    private void loadCirculars(final ListView listView) {
        progressDialog.show();
        try {
            String gistCircularsUrl = "https://circulars.example" + "/RetriveCircularDataDatewise.ashx" + "?lang=" + 1 +"&q=" +"g" +CircularUtils.getEncryptParams(GistCircularsActivity.this);
            StringRequest gistCircularsRequest = new StringRequest(Request.Method.GET, gistCircularsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    listView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    try {
                        // If the body is not valid JSON for an array of MagazineObj, the toast is
                        // shown and the method returns, so the previous magazines and adapter stay
                        // in place and the row-to-array mapping still holds.
                        magazines = gson.fromJson(response,MagazineObj[].class);
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(GistCircularsActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                    listView.setAdapter(new GistAdapter(GistCircularsActivity.this, magazines));
                    listView.setEmptyView(findViewById(R.id.emptyTxt));
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(GistCircularsActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            // Sets a 30-second timeout with zero retries and a zero backoff multiplier, so a slow
            // reply fails once and goes to the error listener.
            gistCircularsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
            VolleyRequestQueue.getInstance(GistCircularsActivity.this).addToRequestQueue(gistCircularsRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as loadCirculars with y, m and m2 added from the spinner year and the
     * two month texts. Both of its listeners behave like those in loadCirculars.
     */
    private void loadFilteredCirculars(final ListView listView,final String startDate,final String endDate) {
        progressDialog.show();
        circularUtils = new CircularUtils();
        try {
            // Copied into a final local before the URL is built. If no year was ever selected,
            // this is null and string concatenation puts "null" into the y parameter.
            final String year = selectedYear;
            // Each month number is padded to two digits, so 3 gives "03" and 10 gives "10".
            String gistCircularsUrl = "https://circulars.example" + "/RetriveCircularDataDatewise.ashx" + "?lang=" + 1 +"&q=" +"g" + "&y=" + year + "&m=" + String.format(Locale.US, "%02d", circularUtils.getMonth(startDate))+ "&m2=" + String.format(Locale.US, "%02d", circularUtils.getMonth(endDate)) +CircularUtils.getEncryptParams(GistCircularsActivity.this);
            Log.i(logTag,"requestUrl"+gistCircularsUrl);
            StringRequest gistCircularsRequest = new StringRequest(Request.Method.GET, gistCircularsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    listView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    try {
                        magazines = gson.fromJson(response,MagazineObj[].class);
                    } catch (JsonSyntaxException e) {
                        Toast.makeText(GistCircularsActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                    listView.setAdapter(new GistAdapter(GistCircularsActivity.this, magazines));
                    listView.setEmptyView(findViewById(R.id.emptyTxt));
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(GistCircularsActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("q", "m");
                    params.put("m","0"+ circularUtils.getMonth(startDate));
                    params.put("m2","0"+ circularUtils.getMonth(endDate));
                    return params;
                }
            };
            gistCircularsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
            VolleyRequestQueue.getInstance(GistCircularsActivity.this).addToRequestQueue(gistCircularsRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a drop-down list of monthList under anchorView and applies the pick to target on
     * dismiss. The value is returned right after the popup is shown, before any tap, so it is
     * always intialValue; the pick reaches the screen only through the dismiss listener.
     */
    private String showMonthPopup(final View anchorView, final ArrayList<String> monthList, final TextView target, final String intialValue, final String fromOTo){

        selectedMonth = intialValue;

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        // Sized to the anchor's width and 300 pixels high; the true flag makes the window
        // focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                anchorView.getWidth(),
                300,true);
        popupWindow.showAsDropDown(anchorView);
        popupWindow.setOutsideTouchable(false);
        final ListView listView = popupView.findViewById(R.id.listView);

        listView.setAdapter(new BasicTextAdapter(GistCircularsActivity.this, monthList));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                selectedMonth = listView.getItemAtPosition(position).toString();
                if(popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                // A null or empty pick leaves the target text unchanged. Otherwise the target
                // shows the pick, which equals the starting text when nothing was tapped.
                if(selectedMonth != null && !selectedMonth.equalsIgnoreCase("")) {
                    target.setText(selectedMonth);
                }
                if(fromOTo.equalsIgnoreCase("from")){
                    // This compares references. It matches when no item was picked, because
                    // selectedMonth still points at intialValue, and then the "to" list is kept, or
                    // set to all months if none exists yet.
                    if(selectedMonth != null && selectedMonth == intialValue){
                        if(monthOptions.size() == 0)
                            monthOptions = CircularUtils.getMonthList();
                    }
                    else {
                        // After a real pick, the to choices are rebuilt from the picked month's
                        // number, and a to month earlier than the new from month is moved up. With
                        // the to text mapping to 3 and the pick to 5, 5 > 3, so the to text
                        // becomes the from pick.
                        monthOptions = CircularUtils.getEndMonthList(CircularUtils.getMonth(selectedMonth));
                        int integerMonth = CircularUtils.getMonth(selectedMonth);
                        int toMonth = CircularUtils.getMonth(toMonthText.getText().toString());
                        if (integerMonth > toMonth)
                            toMonthText.setText(selectedMonth);
                    }
                }
            }
        });
        return selectedMonth;
    }
}
