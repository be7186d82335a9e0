/*
 * Builds a search form for internal circulars: the user picks a start and end month, a year, a
 * division type, a division and a sub-division, each from a list in a PopupWindow dropped under
 * the tapped view. Choosing a division type fires a Volley request whose JSON reply fills the
 * divisions array, and choosing a division fires a second request that fills subdivisions and
 * clears the chosen sub-division id. Every popup writes the shared selectedValue field in its item
 * listener and reads it back in its dismiss listener, so the flow relies on one popup being open
 * at a time. Submit checks each label against its placeholder text, then requests circulars for
 * the chosen range and hands the raw reply to DivisionCircularChildActivity.
 */
package pnb.com.pariwar;

import Adapters.BasicTextAdapter;
import Adapters.FragmentDialog;
import Adapters.SubDivisionAdapter;

import DataObjects.SubDivision;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The screen's state lives in the TextView labels: the submit check and the circular request read
 * the labels back rather than keeping separate fields for month, year and division.
 */
public class InternalCircularActivity extends Activity {


    /**
     * The views are the tap targets that open popups, and the TextViews are the labels each popup
     * writes its pick into.
     */
    View fromMonthView, internalMonthView, internalYearView, internalDivisionView, selectSubView;
    TextView fromMonthText, internalMonthText, internalYearText, internalDivisionText, selectDivisionText, selectSubDivisionText;
    /**
     * Written by whichever popup is open and read in that popup's dismiss listener. A null or
     * empty value means nothing was picked, so the label is left alone.
     */
    String selectedValue;


    ProgressDialog progressDialog, spinnerProgressDialog;
    CircularUtils circularUtils;
    Button submitButton, getAllDataButton;
    LinearLayout divisionContainer, subDivisionContainer;
    View selectView;
    /**
     * Filled from the JSON replies of loadDivisions and loadSubDivisions. Each load first replaces
     * its array with an empty one, so a popup opened while a request is pending shows no old
     * entries.
     */
    SubDivision[] divisions, subdivisions;


    /**
     * Empty until a start month is chosen; after that it holds only the months from the start
     * month on, which restricts the end-month popup.
     */
    ArrayList<String> divisionNames, endMonthList;
    /**
     * Id of the last sub-division picked, sent as the div parameter. loadSubDivisions sets it back
     * to 0 whenever a new division is chosen.
     */
    int selectedDivisionId;

    String TAG = InternalCircularActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_circular);
        setupToolbar();

        // This one dialog is shared by both division loads. Each load shows it before queuing its
        // request, and both the success and error listeners dismiss it.
        spinnerProgressDialog = new ProgressDialog(this);
        spinnerProgressDialog.setTitle("e-Circulars");
        spinnerProgressDialog.setMessage("Loading Divisions please wait....");
        spinnerProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        divisionContainer = findViewById(R.id.select_division_container);
        subDivisionContainer = findViewById(R.id.select_sub_division_container);
        getAllDataButton = findViewById(R.id.get_all_data);
        getAllDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This path skips every filter on the form and opens the child screen with request
                // set to "i". It is still guarded by the network check.
                if (CircularUtils.isNetworkConnection(InternalCircularActivity.this)) {
                    startActivity(new Intent(InternalCircularActivity.this, InternalCircularChildActivity.class).putExtra("request", "i"));
                } else {
                    CircularUtils.showDialog("No Internet Connectivity.", InternalCircularActivity.this);
                }
            }
        });
        selectView = findViewById(R.id.select_view);
        submitButton = findViewById(R.id.submit_icircular_data);

        fromMonthText = findViewById(R.id.from_month_spinner_txt);
        internalMonthText = findViewById(R.id.internal_month_spinner_txt);

        internalYearText = findViewById(R.id.internal_year_spinner_txt);
        internalDivisionText = findViewById(R.id.internal_division_spinner_txt);


        selectSubDivisionText = findViewById(R.id.select_sub_division_static_txt);


        fromMonthView = findViewById(R.id.from_month_view);
        internalMonthView = findViewById(R.id.internal_month_view);
        internalYearView = findViewById(R.id.internal_year_view);
        internalDivisionView = findViewById(R.id.internal_division_view);
        selectSubView = findViewById(R.id.select_sub_view);

        final Date now = new Date();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12. For example, March becomes 3.
        final int month = calendar.get(Calendar.MONTH) + 1;
        selectDivisionText = findViewById(R.id.select_division_static_txt);


        // getMonthValue is always given a two-digit string: month 3 is sent as "03", while month
        // 11 is sent as "11" unchanged. Both month labels start on the current month.
        if (month >= 10) {
            fromMonthText.setText("" + CircularUtils.getMonthValue("" + month));
            internalMonthText.setText("" + CircularUtils.getMonthValue("" + month));
        } else {
            fromMonthText.setText("" + CircularUtils.getMonthValue("0" + month));
            internalMonthText.setText("" + CircularUtils.getMonthValue("0" + month));
        }

        endMonthList = new ArrayList<>();

        /** Month spinner Data */
        fromMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthRangePopup(v, CircularUtils.getMonthList(), fromMonthText, fromMonthText.getText().toString(), "from");
            }
        });

        /** Month spinner Data */
        internalMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no start month has been picked, all months are offered for the end month.
                // Otherwise only the list built from the start month is offered.
                if (endMonthList.size() == 0) {
                    showMonthRangePopup(v, CircularUtils.getMonthList(), internalMonthText, internalMonthText.getText().toString(), "to");
                } else {
                    showMonthRangePopup(v, endMonthList, internalMonthText, internalMonthText.getText().toString(), "to");
                }
            }
        });


        // The year label starts at the current year, so the year check on submit passes unless
        // "Select Year" is picked from the list.
        internalYearText.setText("" + year);
        /**
         * year spinner Data
         *
         */
        final ArrayList<String> yearList = new ArrayList<>();
        yearList.add("Select Year");
        int yearLimit = 1970;
        while (year >= yearLimit) {
            yearList.add("" + year);
            year = year - 1;
            System.out.print("\n");
        }

        internalYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListPopup(v, yearList, internalYearText, "year");
            }
        });


        // These exact strings are matched by the switch in buildDivisionUrl, including the
        // lowercase "support Division". Renaming an entry here means changing its case label there
        // as well.
        final ArrayList<String> divisionList = new ArrayList<String>();
        divisionList.add("ALL");
        divisionList.add("Business Division");
        divisionList.add("Control Division");
        divisionList.add("support Division");

        internalDivisionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectionPopupAndReload(v, divisionList, internalDivisionText, "division", divisionContainer);
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists whatever the last loadDivisions reply put into divisions. A pick here
                // triggers loadSubDivisions for that division's name.
                showSubDivisionPopupAndReload(v, divisions, selectDivisionText, subDivisionContainer);

            }
        });

        selectSubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists the array from the last loadSubDivisions reply. Picking an entry stores
                // both its name and its id.
                showDivisionPopup(v, subdivisions, selectSubDivisionText);

            }
        });


        /*****On Submit Button**/
        submitButton.setOnClickListener(new View.OnClickListener() {
            // Checks run in order and only the first failure is shown. The first four compare
            // exactly with the placeholder text and the last two ignore case. The sub-division
            // label reads "Select" after every division change until a sub-division is picked.
            public void onClick(View view) {


                if (fromMonthText.getText().toString().equals("Select Month")) {
                    Toast.makeText(InternalCircularActivity.this, "Please Select Month Value", Toast.LENGTH_SHORT).show();
                } else if (internalMonthText.getText().toString().equals("Select Month")) {
                    Toast.makeText(InternalCircularActivity.this, "Please Select Month Value", Toast.LENGTH_SHORT).show();
                } else if (internalYearText.getText().toString().equals("Select Year")) {
                    Toast.makeText(InternalCircularActivity.this, "Please Select Year Value", Toast.LENGTH_SHORT).show();
                } else if (internalDivisionText.getText().toString().equals("Select Division Type")) {
                    Toast.makeText(InternalCircularActivity.this, "Please Select Division Type", Toast.LENGTH_SHORT).show();
                } else if (selectDivisionText.getText().toString().equalsIgnoreCase("Select Division")) {
                    Toast.makeText(InternalCircularActivity.this, "Please Select Division ", Toast.LENGTH_SHORT).show();
                } else if (selectSubDivisionText.getText().toString().equalsIgnoreCase("Select")) {
                    Toast.makeText(InternalCircularActivity.this, "No SubDivision Available for the Selected Division", Toast.LENGTH_SHORT).show();
                } else {


                    // A new dialog is created on each valid submit, before loadCircularData, which
                    // shows it without creating one itself.
                    progressDialog = new ProgressDialog(InternalCircularActivity.this);
                    progressDialog.setMax(100);
                    progressDialog.setTitle("e-Circulars");
                    progressDialog.setMessage("Loading Circulars please wait....");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    if (CircularUtils.isNetworkConnection(InternalCircularActivity.this)) {
                        loadCircularData();
                    } else {
                        CircularUtils.showDialog("No Internet Connectivity.", InternalCircularActivity.this);
                    }
                }
            }


        });

    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, and then any progress dialog still open for a pending
        // request is closed so it does not stay on screen.
        super.onBackPressed();
        if ((spinnerProgressDialog != null) && spinnerProgressDialog.isShowing()) {
            spinnerProgressDialog.dismiss();
        }
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Shows the sub-division list. The method returns as soon as the popup is shown, before any
     * pick, so it returns the null stored below; the pick reaches the label only through the
     * dismiss listener.
     */
    private String showDivisionPopup(final View anchorView, final SubDivision[] subdivisions, final TextView selectSubDivisionText) {
        circularUtils = new CircularUtils();
        selectedValue = null;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));

        // The popup is the anchor's width and 250 pixels tall. Passing true makes it focusable, so
        // it takes touch and key input while it is open.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                anchorView.getWidth(), 250, true);
        popupWindow.showAsDropDown(anchorView);
        popupWindow.setOutsideTouchable(false);

        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new SubDivisionAdapter(this, subdivisions));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white))); // set color
        listView.setDividerHeight(1); // set height

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list position indexes the same array given to the adapter. Both the name for
                // the label and the id later sent as div come from that one element.
                selectedValue = subdivisions[position].getName();
                selectedDivisionId = subdivisions[position].getId();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }


            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()

        {
            @Override
            public void onDismiss() {

                // Closing the popup without a pick leaves selectedValue null, so the label and the
                // stored id both keep their earlier values.
                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    selectSubDivisionText.setText(selectedValue);
                }

            }
        });

        return selectedValue;
    }

    private void loadCircularData() {

        // Requires progressDialog to have been created by the submit handler, because this method
        // only shows it and the listeners only dismiss it.
        progressDialog.show();
        try {

            // The month parameters are the number getMonth returns, padded to two digits; if that
            // number is 3, the query carries m=03. The div value is the id stored by the last
            // sub-division pick and stays 0 until one is made.
            String url = "https://portal.example/RetriveCircularDataDatewise.ashx?lang=1&y=" + internalYearText.getText().toString()
                    + "&q=i&div=" + selectedDivisionId
                    + "&m=" + String.format(Locale.US, "%02d", CircularUtils.getMonth(fromMonthText.getText().toString()))
                    + "&m2=" + String.format(Locale.US, "%02d", CircularUtils.getMonth(internalMonthText.getText().toString()))
                    + CircularUtils.getEncryptParams(this);

            Log.i(TAG, "url" + url);

            // Volley calls this listener on the main thread. The reply is not parsed here: the raw
            // string is passed on under "response", together with an "internal" marker, for the
            // next screen to read.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.i("TAG", "onResponse: " + response.toString());
                    Bundle b = new Bundle();
                    b.putString("response", response.toString());
                    b.putString("internal", "internal");

                    startActivity(new Intent(InternalCircularActivity.this, DivisionCircularChildActivity.class).putExtras(b));


                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                    // On failure the user stays on this screen with their choices intact, so
                    // submitting again repeats the same request.
                    Toast.makeText(InternalCircularActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("q=", "m");
                    return params;
                }
            };

            // Allows a 30-second timeout with zero retries, so a slow or failed request reaches
            // the error listener after a single attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));
            // Sent through the app's shared request queue singleton rather than a queue owned by
            // this activity.
            VolleyRequestQueue.getInstance(InternalCircularActivity.this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupToolbar() {
        // The custom bar is added inside the toolbar. The notify and info images are looked up on
        // the whole activity, while the back image is looked up only in the inflated bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        View customNavigationBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(customNavigationBar);
        ImageView notify = findViewById(R.id.notifyImage);

        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InternalCircularActivity.this, NotificationActivity.class));
            }
        });
        ImageView backImageView = customNavigationBar.findViewById(R.id.backImage);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the back image also closes any open progress
                // dialog, the same as the system back key.
                onBackPressed();
            }
        });

        ImageView infoIimageView = findViewById(R.id.infoImage);
        infoIimageView.setVisibility(View.VISIBLE);
        infoIimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the shared FragmentDialog with the argument "value" set to "d". What the
                // dialog shows is decided by that class.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle b = new Bundle();
                b.putString("value", "d");
                FragmentDialog logout = new FragmentDialog();
                logout.setArguments(b);
                logout.show(ft, "MyDialogFragment");
            }
        });

    }

    /**
     * Generic single-column picker. Its only caller in this class passes "year", which gives the
     * 400-pixel height; "division" would give 250.
     */
    private String showListPopup(final View anchorView, final ArrayList<String> categoryList, final TextView textView, String type) {
        circularUtils = new CircularUtils();
        selectedValue = null;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popupWindow;
        if (type.equalsIgnoreCase("division")) {
            popupWindow = new PopupWindow(popupView,
                    anchorView.getWidth(), 250, true);
        } else {
            popupWindow = new PopupWindow(popupView,
                    anchorView.getWidth(), 400, true);
        }
        popupWindow.showAsDropDown(anchorView);
        popupWindow.setOutsideTouchable(false);
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(this, categoryList));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white))); // set color
        listView.setDividerHeight(1); // set height

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item's text is read back from the adapter, so the label receives exactly the
                // string shown, including the "Select Year" placeholder.
                selectedValue = listView.getItemAtPosition(position).toString();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    textView.setText(selectedValue);
                }


            }
        });
        return selectedValue;
    }

    /**
     * The only caller passes "division", so the popup is 250 pixels tall. Any other type would
     * size it at 65 pixels per entry; four entries would give 260.
     */
    private String showSelectionPopupAndReload(final View anchorView, final ArrayList<String> categoryList, final TextView textView, String type, final LinearLayout layout) {
        circularUtils = new CircularUtils();
        selectedValue = null;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popupWindow;
        if (type.equalsIgnoreCase("division")) {
            popupWindow = new PopupWindow(popupView,
                    anchorView.getWidth(), 250, true);
        } else {
            popupWindow = new PopupWindow(popupView,
                    anchorView.getWidth(), categoryList.size() * 65, true);
        }
        popupWindow.showAsDropDown(anchorView);
        popupWindow.setOutsideTouchable(false);
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(this, categoryList));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white))); // set color
        listView.setDividerHeight(1); // set height

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The string shown in the list is also the key buildDivisionUrl switches on, so
                // the two must stay the same.
                selectedValue = listView.getItemAtPosition(position).toString();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    textView.setText(selectedValue);
                    if (selectedValue == "Select Month" || selectedValue == "Select Year" || selectedValue == "Select Division Type" || selectedValue == "Select Division") {
                        layout.setVisibility(View.GONE);
                    }
                    // Every confirmed pick, including "ALL", reloads the division list for that
                    // type. A network failure only shows a dialog and leaves the division
                    // container as it was.
                    if (CircularUtils.isNetworkConnection(InternalCircularActivity.this)) {
                        loadDivisions(layout, selectedValue);
                    } else {
                        CircularUtils.showDialog("No Internet Connectivity.", InternalCircularActivity.this);
                    }
                }


            }
        });
        return selectedValue;
    }

    /**
     * Reused for both month labels, and flag decides whether the end-month list is rebuilt.
     * Because selectedValue starts as the label's current text, closing without a pick rewrites
     * the label with the same text.
     */
    private String showMonthRangePopup(final View anchorView, final ArrayList<String> monthNames, final TextView textView, final String monthName, final String flag) {
        selectedValue = monthName;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popupWindow = new PopupWindow(popupView,
                anchorView.getWidth(), 300, true);
        popupWindow.showAsDropDown(anchorView);
        popupWindow.setOutsideTouchable(false);
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(this, monthNames));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white))); // set color
        listView.setDividerHeight(1); // set height

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedValue = listView.getItemAtPosition(position).toString();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    textView.setText(selectedValue);
                    // on month selection reset the end month List
                    if (flag.equalsIgnoreCase("from")) {
                        // Closing the popup without a pick leaves selectedValue as the very String
                        // passed in as monthName, so this identity test holds and the end-month
                        // list is kept, or set to all twelve months if none exists yet.
                        if (selectedValue != null && selectedValue == monthName) {
                            if (endMonthList.size() == 0)
                                endMonthList = CircularUtils.getMonthList();
                        } else {
                            // The end-month list restarts at the chosen start month. If the
                            // current end month falls before it, the end label moves up to match:
                            // a start of month 5 against an end of month 3 sets the end label to
                            // the start's text.
                            endMonthList = CircularUtils.getEndMonthList(CircularUtils.getMonth(selectedValue));
                            if (CircularUtils.getMonth(selectedValue) > CircularUtils.getMonth(internalMonthText.getText().toString())) {
                                internalMonthText.setText(selectedValue);
                            }
                        }
                    }
                }
            }

        });
        return selectedValue;
    }

    /**
     * Shows the divisions for the chosen type in a 500-pixel-tall popup. Only the name is kept,
     * because the next request looks the division up by name.
     */
    private String showSubDivisionPopupAndReload(final View anchorView, final SubDivision[] divisions, final TextView textView, final LinearLayout childlayout) {
        selectedValue = null;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));


        final PopupWindow popupWindow = new PopupWindow(popupView,
                anchorView.getWidth(), 500, true);
        popupWindow.showAsDropDown(anchorView);
        popupWindow.setOutsideTouchable(false);

        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new SubDivisionAdapter(this, divisions));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white))); // set color
        listView.setDividerHeight(1); // set height

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedValue = divisions[position].getName();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    textView.setText(selectedValue);

                    if (CircularUtils.isNetworkConnection(InternalCircularActivity.this)) {
                        // Loading sub-divisions clears the earlier sub-division pick and id, so
                        // submit is blocked until a new sub-division is picked.
                        loadSubDivisions(childlayout, selectedValue);
                    } else {
                        CircularUtils.showDialog("No Internet Connectivity.", InternalCircularActivity.this);
                    }

                }
            }
        });
        return selectedValue;
    }


    /**
     * Maps each of the four type labels to its d parameter, with spaces already written as %20 and
     * "support" capitalised; "Control Division", for example, is sent as Control%20Division. A
     * label outside the four leaves the result null.
     */
    private String buildDivisionUrl(String divisionText) {
        String url = null;
        switch (divisionText) {
            case "ALL":
                url = "https://portal.example/RetriveDevisions.ashx?lang=1&d=" + "All" + CircularUtils.getEncryptParams(this);
                break;
            case "Business Division":
                url = "https://portal.example/RetriveDevisions.ashx?lang=1&d=" + "Business%20Division" + CircularUtils.getEncryptParams(this);
                break;
            case "Control Division":
                url = "https://portal.example/RetriveDevisions.ashx?lang=1&d=" + "Control%20Division" + CircularUtils.getEncryptParams(this);
                break;
            case "support Division":
                url = "https://portal.example/RetriveDevisions.ashx?lang=1&d=" + "Support%20Division" + CircularUtils.getEncryptParams(this);
                break;
        }
        return url;
    }

    private void loadDivisions(final LinearLayout layout, final String divisionText) {
        // The shared spinner dialog stays up until one of the two listeners dismisses it.
        this.spinnerProgressDialog.show();
        divisions = new SubDivision[0];
        try {

            String url = buildDivisionUrl(divisionText);

            Log.i(TAG, "url" + url);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (spinnerProgressDialog != null) {
                        spinnerProgressDialog.dismiss();
                    }

                    // The division container is shown only once a reply arrives, and Gson turns
                    // the JSON array into SubDivision objects for the division popup.
                    layout.setVisibility(View.VISIBLE);
                    divisionNames = new ArrayList<String>();
                    Gson gson = new Gson();
                    divisions = gson.fromJson(response, SubDivision[].class);
                    divisionNames.add(0,"Select Division");
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (spinnerProgressDialog != null) {
                        spinnerProgressDialog.dismiss();
                    }
                    Toast.makeText(InternalCircularActivity.this, "Error Occurred Please Try Again Later", Toast.LENGTH_SHORT).show();
                    // On failure the container is hidden, so no division can be picked until a
                    // type is chosen again and the load succeeds.
                    layout.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("q=", "m");
                    return params;
                }
            };

            // Same single-attempt, 30-second policy as the circular request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));

            VolleyRequestQueue.getInstance(InternalCircularActivity.this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadSubDivisions(final LinearLayout layout, final String value) {
        this.spinnerProgressDialog.show();
        subdivisions = new SubDivision[0];
        // Resets the label to the "Select" text that submit rejects and sets the id back to 0
        // before the request, so a pick from the previous division cannot be submitted with the
        // new one.
        selectSubDivisionText.setText("Select");
        selectedDivisionId = 0;
        try {

            // The name is percent-encoded as UTF-8, with spaces sent as %20.
            String encodedsubdivision = URLEncoder.encode(value, "UTF-8").replace("+", "%20");


            // Unlike the type lookup, this request carries q=d, and the encoded division name
            // comes after the encryption parameters.
            String url = "https://portal.example/RetriveDevisions.ashx?lang=1&q=d" + CircularUtils.getEncryptParams(this) + "&d=" + encodedsubdivision;
            Log.i(TAG, "url" + url);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (spinnerProgressDialog != null) {
                        spinnerProgressDialog.dismiss();
                    }
                    layout.setVisibility(View.VISIBLE);
                    divisionNames = new ArrayList<String>();
                    Gson gson = new Gson();
                    // The reply replaces subdivisions, which the sub-division popup reads the next
                    // time it opens.
                    subdivisions = gson.fromJson(response, SubDivision[].class);
                    divisionNames.add(0,"Select Division");
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (spinnerProgressDialog != null) {
                        spinnerProgressDialog.dismiss();
                    }
                    Toast.makeText(InternalCircularActivity.this, "Error Occurred Please Try Again Later", Toast.LENGTH_SHORT).show();
                    // Hides the sub-division row on failure, leaving the label at "Select" so
                    // submit stays blocked.
                    layout.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("q=", "m");
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));

            // Queued on the same shared queue as the other two requests. Replies are handled in
            // whatever order they arrive.
            VolleyRequestQueue.getInstance(InternalCircularActivity.this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
