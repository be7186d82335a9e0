/*
 * Lets the user pick a month range, a year, a division type, a division and a sub-division, then
 * requests the matching circulars and opens a list screen with the raw reply. Choosing a type in
 * showDivisionPopup calls fetchDivisions, which fills data and shows the division row. Choosing a
 * division from data in showSubDivisionPopupAndFetch calls fetchSubDivisions, which fills data_1.
 * Choosing a sub-division sets selectedDivisionId, and the search button checks every label before
 * fetchCircularData runs. Every popup shares the field selectedValue: an item click writes it and
 * the dismiss listener copies it into a label.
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
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds the screen state between popups and network replies; every callback runs on the main
 * thread, so the fields are only touched there.
 */
public class ConsolidatedCircularActivity extends Activity {

    View fromMonthView,toMonthView,yearView,divisionView,subDivisionView;
    TextView fromMonthText,toMonthText,yearText,divisionSpinnerText,subDivisionText,divisionText;
    /**
     * Shared by all popups: most of them reset it to null when they open, while the month popup
     * seeds it with the current label. The click handler sets it and the dismiss listener reads
     * it, so one popup's choice must be applied before the next popup opens.
     */
    String selectedValue ;
    /**
     * pd covers the division and sub-division loads and is dismissed on back; pd_1 is rebuilt for
     * each search.
     */
    ProgressDialog pd,pd_1;
    CircularUtils circularUtils;
    Button btn_search,btn_ooe;
    String logTag = ConsolidatedCircularActivity.class.getSimpleName();
    LinearLayout ll,ll_1;
    View v1;
    /**
     * data holds divisions from fetchDivisions and data_1 holds sub-divisions from
     * fetchSubDivisions. Each is reset to an empty array when its fetch starts, so a popup opened
     * before the reply lists nothing.
     */
    SubDivision[] data,data_1;
    ArrayList<String> divisions;
    /**
     * Id of the last picked sub-division, sent as the div parameter of the circular search; it
     * stays 0 until a sub-division is picked.
     */
    int selectedDivisionId;
    /**
     * Stays empty until a from-month is handled; while it is empty the to-month popup offers the
     * full month list.
     */
    ArrayList<String> toMonthList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consolidated_new);
        // Built here but shown only by the two division fetches.
        pd = new ProgressDialog(this);
        pd.setTitle("e-Circulars");
        pd.setMessage("Loading Divisions please wait....");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setupToolbar();

        ll = findViewById(R.id.select_division_container);
        ll_1 = findViewById(R.id.select_sub_division_container);
        btn_ooe = findViewById(R.id.get_all_data);
        btn_ooe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the all-circulars screen with request "c" only when a connection is
                // present; otherwise it shows a dialog.
                if(CircularUtils.isNetworkConnection(ConsolidatedCircularActivity.this)) {
                    startActivity(new Intent(ConsolidatedCircularActivity.this, InternalCircularChildActivity.class)
                            .putExtra("request","c"));
                }else{
                    CircularUtils.showDialog("No Internet Connectivity.",ConsolidatedCircularActivity.this);
                }
            }
        });
        v1 = findViewById(R.id.select_view);

        btn_search = findViewById(R.id.submit_icircular_data);
        fromMonthText = findViewById(R.id.from_month_spinner_txt) ;
        toMonthText =  findViewById(R.id.internal_month_spinner_txt) ;
        yearText = findViewById(R.id.internal_year_spinner_txt) ;
        divisionSpinnerText = findViewById(R.id.internal_division_spinner_txt) ;
        subDivisionText = findViewById(R.id.select_sub_division_static_txt) ;
        fromMonthView = findViewById(R.id.from_month_view);
        toMonthView = findViewById(R.id.internal_month_view);
        yearView = findViewById(R.id.internal_year_view);
        divisionView = findViewById(R.id.internal_division_view);
        subDivisionView = findViewById(R.id.select_sub_view);

        Date objDate =  new Date(); // Current Date
        Calendar objCal = Calendar.getInstance(TimeZone.getDefault());
        objCal.setTime(objDate);
        int year = objCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        int month = objCal.get(Calendar.MONTH)+1;

        divisionText = findViewById(R.id.select_division_static_txt);

        // getMonthValue is given a two-digit month string, so months below 10 get a leading zero,
        // e.g. 3 becomes "03". Both labels start on the current month.
        if(month >=10){
            fromMonthText.setText("" + CircularUtils.getMonthValue("" + month));
            toMonthText.setText("" + CircularUtils.getMonthValue(""+month));
        }else {
            fromMonthText.setText("" + CircularUtils.getMonthValue("0"+month));
            toMonthText.setText("" + CircularUtils.getMonthValue("0"+month));
        }

        toMonthList = new ArrayList<>();
        // Passing the current label as selectedStr lets showMonthPopup tell a dismissal with no
        // pick apart from a real choice.
        fromMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthPopup(view, CircularUtils.getMonthList(), fromMonthText, fromMonthText.getText().toString(), "from");
            }
        });

        toMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once a from-month has been handled, the to-month popup offers only the narrowed
                // list from showMonthPopup.
                if (toMonthList.size() == 0)
                    showMonthPopup(view, CircularUtils.getMonthList(), toMonthText, toMonthText.getText().toString(), "to");
                else
                    showMonthPopup(view, toMonthList, toMonthText, toMonthText.getText().toString(), "to");
            }
        });


        // The year label starts on the current year, so the search can run without opening the
        // year popup.
        yearText.setText("" + year);

        // Year choices are the placeholder followed by every year from the current one down to
        // 1970 inclusive, newest first, so year Y gives Y - 1970 + 1 entries after the
        // placeholder.
        final ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("Select Year");
        while (year >= 1970) {
            arrayList.add(""+(year));
            year--;
            System.out.print("\n");
        }
        // These labels must match the case labels in buildDivisionUrl exactly, including the
        // lowercase "support Division"; a label with no matching case gives a null URL.
        final ArrayList<String> divisionJSON = new ArrayList<>();
        divisionJSON.add("ALL");
        divisionJSON.add("Business Division");
        divisionJSON.add("Control Division");
        divisionJSON.add("support Division");


        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionPopup(view, arrayList, yearText, "year");
            }
        });


        // Picking a type here starts fetchDivisions and reveals ll when the list arrives.
        divisionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDivisionPopup(view,divisionJSON,divisionSpinnerText,"division",ll);
            }
        });


        // data is read from the field at click time, so the popup shows the latest fetched
        // divisions, or an empty list while a fetch is running.
        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    showSubDivisionPopupAndFetch(view,data,divisionText,ll_1);

            }
        });

        // Reads data_1 at click time, the sub-divisions of the division that was picked last.
        subDivisionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubDivisionPopup(view,data_1,subDivisionText);
            }
        });


        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first placeholder found raises a toast. The
                // sub-division label is compared with "Select Division" because
                // showSubDivisionPopupAndFetch puts that text back whenever a new division is
                // chosen.
                if (fromMonthText.getText().toString().equals("Select Month")) {
                    Toast.makeText(ConsolidatedCircularActivity.this, "Please Select Month Value", Toast.LENGTH_SHORT).show();
                } else if (toMonthText.getText().toString().equals("Select Month")) {
                    Toast.makeText(ConsolidatedCircularActivity.this, "Please Select Month Value", Toast.LENGTH_SHORT).show();
                } else if (yearText.getText().toString().equals("Select Year")) {
                    Toast.makeText(ConsolidatedCircularActivity.this, "Please Select Year Value", Toast.LENGTH_SHORT).show();
                } else if (divisionSpinnerText.getText().toString().equals("Select Division Type")) {
                    Toast.makeText(ConsolidatedCircularActivity.this, "Please Select Division Type", Toast.LENGTH_SHORT).show();
                } else if (divisionText.getText().toString().equalsIgnoreCase("Select Division")) {
                    Toast.makeText(ConsolidatedCircularActivity.this, "Please Select Division ", Toast.LENGTH_SHORT).show();
                }else if(subDivisionText.getText().toString().equalsIgnoreCase("Select Division")){
                    Toast.makeText(ConsolidatedCircularActivity.this, "No SubDivision Available for the Selected Division", Toast.LENGTH_SHORT).show();
                }
                else {
                    // A new dialog is made for each search before the connection check, because
                    // fetchCircularData shows pd_1 without creating it.
                    pd_1 =new ProgressDialog(ConsolidatedCircularActivity.this);
                    pd_1.setMax(100);
                    pd_1.setTitle("e-Circulars");
                    pd_1.setMessage("Loading Circulars please wait....");
                    pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    if(CircularUtils.isNetworkConnection(ConsolidatedCircularActivity.this)){
                        fetchCircularData();
                    }else{
                        CircularUtils.showDialog("No Internet Connectivity.",ConsolidatedCircularActivity.this);
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // pd is dismissed after the activity finishes if a division load is still showing it.
        super.onBackPressed();
        if(pd != null && pd.isShowing()){
            pd.dismiss();
        }
    }

    /**
     * Shows the sub-divisions in eventsJSONObj as a 250-pixel dropdown under view. The result
     * reaches tv only through the dismiss listener, because the method returns while the popup is
     * still open.
     */
    private String showSubDivisionPopup(View view, final SubDivision[] eventsJSONObj,final TextView tv){
        circularUtils = new CircularUtils();
        selectedValue = null;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        PopupWindow popupWindow = new PopupWindow(popupView, view.getWidth(), 250, true);
        popupWindow.showAsDropDown(view);
        popupWindow.setOutsideTouchable(false);
        ListView listView = popupView.findViewById(R.id.listView);

        SubDivisionAdapter division_dataAdapter = new SubDivisionAdapter(ConsolidatedCircularActivity.this, eventsJSONObj);

        listView.setAdapter(division_dataAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        // add listener here
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                selectedValue = eventsJSONObj[position].getName();
                // This is the only place selectedDivisionId is set, and fetchCircularData sends it
                // as div.
                selectedDivisionId = eventsJSONObj[position].getId();

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing without a pick leaves selectedValue null, so the label keeps its
                // text.
                if(selectedValue != null && !selectedValue.equalsIgnoreCase("")){
                    tv.setText(selectedValue);
                }
            }
        });
        return selectedValue;
    }

    /**
     * Builds a GET query from the year label, selectedDivisionId and the two month numbers plus
     * the getEncryptParams suffix. On success it forwards the reply unparsed to
     * DivisionCircularChildActivity. pd_1 must already exist, which the search button ensures.
     */
    private void fetchCircularData(){
        pd_1.show();
        try {
            // Months are zero-padded to two digits: if getMonth gives 3 the query holds m=03, and
            // 11 gives m=11. The same rule applies to m2 for the to-month.
            String url = "https://intranet.example/RetriveCircularDataDatewise.ashx?lang=1&y="+yearText.getText().toString()+"&q=c&div="+selectedDivisionId+"" +
                         "&m="+ (CircularUtils.getMonth(fromMonthText.getText().toString()) < 10 ? "0" : "") + CircularUtils.getMonth(fromMonthText.getText().toString())+
                        "&m2="+ (CircularUtils.getMonth(toMonthText.getText().toString()) < 10 ? "0" : "") + CircularUtils.getMonth(toMonthText.getText().toString())+ CircularUtils.getEncryptParams(this);
            Log.i(logTag, "url" + url);
                StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseMsg) {
                        pd_1.dismiss();
                        Log.i(logTag, "onResponse: " + responseMsg.toString());

                        // passes the server response on to the division circular list
                        Bundle bundle = new Bundle();
                        // The body is passed through as a string under "response", and "internal"
                        // is set to "division".
                        bundle.putString("response",responseMsg.toString());
                        bundle.putString("internal","division");
                        startActivity(new Intent(ConsolidatedCircularActivity.this,DivisionCircularChildActivity.class).putExtras(bundle));

                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the user sees a toast and pd_1 is dismissed, so the
                                // screen stays usable for another search.
                                Toast.makeText(ConsolidatedCircularActivity.this,"Error Occured. Please Try Again Later",Toast.LENGTH_SHORT).show();
                                pd_1.dismiss();
                                error.printStackTrace();
                            }
                        }) {
                    @Override
                    public Map<String, String> getParams(){
                        Map<String, String>  params = new HashMap<String, String>();

                        params.put("q=","m");

                        return params;
                    }
                };

                // 30-second timeout, no retries and no backoff, so one timeout goes straight to
                // the error listener.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        0.0F));

                // The request goes through the shared queue from VolleyRequestQueue, and its
                // callbacks arrive on the main thread.
                VolleyRequestQueue.getInstance(ConsolidatedCircularActivity.this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*************************************** HELPER FUNCTIONS BELOW **********************************************//
    /**
     * Set up toolbar
     */
    private void setupToolbar() {
        // Inflates the custom action bar into the toolbar. notifyImage and infoImage are looked up
        // through the activity after the bar is added, while the back button is looked up on the
        // inflated view.
        Toolbar toolbar = findViewById(R.id.toolbar);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(view);
        ImageView imageView = findViewById(R.id.notifyImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ConsolidatedCircularActivity.this,NotificationActivity.class));
            }
        });
        ImageView backImageView = view.findViewById(R.id.backImage);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing through onBackPressed means the loading dialog is dismissed here too.
                onBackPressed();
            }
        });
        ImageView infoImage = findViewById(R.id.infoImage);
        infoImage.setVisibility(View.VISIBLE);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows FragmentDialog with argument value "d" under the tag "MyDialogFragment".
                final FragmentTransaction ft = getFragmentManager().beginTransaction();

                Bundle bundle = new Bundle();

                String value ="d";

                bundle.putString("value",value);

                FragmentDialog fragmentDialog  = new FragmentDialog();

                fragmentDialog.setArguments(bundle);

                fragmentDialog.show(ft, "MyDialogFragment");
            }
        });
    }

    /**
     * Used for the year list: a dropdown 300 pixels high, or 250 when type is "division". A click
     * stores the item text and the dismiss listener writes it into tv.
     */
    private String showOptionPopup(View view, final ArrayList<String> eventsJSONObj, final TextView tv,final String type) {
        circularUtils = new CircularUtils();
        selectedValue = null;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        PopupWindow popupWindow;
        if(type.equalsIgnoreCase("division")){
           popupWindow = new PopupWindow(popupView, view.getWidth(), 250, true);
        }else{
           popupWindow = new PopupWindow(popupView, view.getWidth(), 300, true);
        }
        popupWindow.showAsDropDown(view);
        popupWindow.setOutsideTouchable(false);
        ListView listView = popupView.findViewById(R.id.listView);

        BasicTextAdapter division_dataAdapter = new BasicTextAdapter(ConsolidatedCircularActivity.this, eventsJSONObj);
        listView.setAdapter(division_dataAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        // A final copy of the popup is needed because the click handler, an anonymous class, can
        // only capture final or effectively final locals.
        final  PopupWindow finalPopupWindow = popupWindow;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedValue = listView.getItemAtPosition(position).toString();
                if (finalPopupWindow != null) {
                    finalPopupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(selectedValue != null && !selectedValue.equalsIgnoreCase("")){
                    tv.setText(selectedValue);
                }
            }
        });
        return selectedValue;
    }

    /**
     * Month dropdown that starts selectedValue at selectedStr, so dismissing without a click
     * writes the unchanged label back. For the from-month it also rebuilds toMonthList and can
     * move the to-month label forward.
     */
    private String showMonthPopup(View view, final ArrayList<String> eventsJSONObj, final TextView tv,final String selectedStr, final String type) {
        selectedValue = selectedStr;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        PopupWindow popupWindow = new PopupWindow(popupView, view.getWidth(), 300, true);
        popupWindow.showAsDropDown(view);
        popupWindow.setOutsideTouchable(false);
        ListView listView = popupView.findViewById(R.id.listView);
        BasicTextAdapter division_dataAdapter = new BasicTextAdapter(ConsolidatedCircularActivity.this, eventsJSONObj);
        listView.setAdapter(division_dataAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedValue = listView.getItemAtPosition(position).toString();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(selectedValue != null && !selectedValue.equalsIgnoreCase("")){
                    tv.setText(selectedValue);
                    if(type.equalsIgnoreCase("from")) {
                        // This identity check is true when no item was clicked, since
                        // selectedValue still holds the very string that was passed in; in that
                        // case only an empty toMonthList is filled with the full list.
                        if (selectedValue != null && selectedValue == selectedStr) {
                            if (toMonthList.size() == 0)
                                toMonthList = CircularUtils.getMonthList();
                        } else {
                            // The to-month choices are narrowed to the end-month list from the
                            // picked month onward.
                            toMonthList = CircularUtils.getEndMonthList(CircularUtils.getMonth(selectedValue));
                            // A to-month earlier than the new from-month is pushed up to match,
                            // e.g. a to-month of 3 with a picked from-month of 6 sets the to label
                            // to the from value.
                            if (CircularUtils.getMonth(selectedValue) > CircularUtils.getMonth(toMonthText.getText().toString())) {
                                toMonthText.setText(selectedValue);
                            }
                        }
                    }
                }
            }
        });
        return selectedValue;
    }

    /**
     * Shows the division types. The height is 250 for type "division", the only type onCreate
     * passes; otherwise it is 65 per entry, e.g. four entries give 260. A pick starts
     * fetchDivisions when connected, and that fetch shows linearLayout once the list arrives.
     */
    private String showDivisionPopup(View view, final ArrayList<String> eventsJSONObj, final TextView tv,final String type,final LinearLayout linearLayout) {
        circularUtils = new CircularUtils();
        selectedValue = null;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        PopupWindow popupWindow;
        if(type.equalsIgnoreCase("division")){
            popupWindow = new PopupWindow(popupView, view.getWidth(), 250, true);
        }else{
            popupWindow = new PopupWindow(popupView, view.getWidth(), (eventsJSONObj.size()*65), true);
        }
        popupWindow.showAsDropDown(view);
        popupWindow.setOutsideTouchable(false);
        ListView listView = popupView.findViewById(R.id.listView);

        BasicTextAdapter division_dataAdapter = new BasicTextAdapter(ConsolidatedCircularActivity.this, eventsJSONObj);
        listView.setAdapter(division_dataAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        final  PopupWindow finalPopupWindow = popupWindow;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedValue = listView.getItemAtPosition(position).toString();
                if (finalPopupWindow != null) {
                    finalPopupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(selectedValue != null && !selectedValue.equalsIgnoreCase("")){
                    tv.setText(selectedValue);
                    if(selectedValue !="Select Month" && selectedValue !="Select Year" &&
                            selectedValue!="Select Division Type" && selectedValue != "Select Division" ) {
                       if (CircularUtils.isNetworkConnection(ConsolidatedCircularActivity.this)) {
                           fetchDivisions(linearLayout,selectedValue);

                       } else {
                          CircularUtils.showDialog("No Internet Connectivity.", ConsolidatedCircularActivity.this);
                       }
                    }else {
                        // The division row is hidden for this branch, so a later division pick
                        // cannot use stale choices.
                        linearLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        return selectedValue;
    }

    /**
     * Maps each of the four type labels to a division query with the d value percent-encoded by
     * hand and the getEncryptParams suffix added. Any other label returns null. The lowercase
     * "support Division" key sends "Support%20Division".
     */
    private String buildDivisionUrl(String selectedData){

        String urlParam = null;
        switch (selectedData){
            case "ALL":
                urlParam = "https://intranet.example/RetriveDevisions.ashx?lang=1&d=All"+ CircularUtils.getEncryptParams(this);
                break;
            case "Business Division":
                urlParam = "https://intranet.example/RetriveDevisions.ashx?lang=1&d=Business%20Division"+ CircularUtils.getEncryptParams(this);
                break;
            case "Control Division" :
                urlParam = "https://intranet.example/RetriveDevisions.ashx?lang=1&d=Control%20Division"+ CircularUtils.getEncryptParams(this);
                break;
            case "support Division":
                urlParam = "https://intranet.example/RetriveDevisions.ashx?lang=1&d=Support%20Division"+ CircularUtils.getEncryptParams(this);
                break;
        }
        return urlParam;
    }


    /**
     * Shows pd, clears data, then requests the divisions of the chosen type. The reply is parsed
     * by Gson as a JSON array into SubDivision[] and linearLayout is shown; on failure the user
     * sees a toast and the row is hidden.
     */
    private void fetchDivisions(final LinearLayout linearLayout,final String type){
        pd.show();
        data = new SubDivision[0];
        try {
            String urlParam =buildDivisionUrl(type);
            Log.i(logTag, "urlParam: " + urlParam);

            StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,
                    urlParam, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseMsg) {
                    pd.dismiss();
                    linearLayout.setVisibility(View.VISIBLE);
                    divisions = new ArrayList<>();
                    Gson gson = new Gson();
                    // The division popup reads from data, so it only lists entries after this
                    // assignment.
                    data = gson.fromJson(responseMsg,SubDivision[].class);
                    // divisions is rebuilt on each reply with only the placeholder entry.
                    divisions.add(0, "Select Division");
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(ConsolidatedCircularActivity.this,"Error Occured. Please Try Again Later",Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                            linearLayout.setVisibility(View.GONE);
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getParams(){
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("q=","m");
                    return params;
                }
            };
            // Same policy as the circular search: one 30-second attempt with no retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    0.0F));
            VolleyRequestQueue.getInstance(ConsolidatedCircularActivity.this).addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the sub-divisions of the named division (q=d) and stores the parsed array in data_1
     * for the sub-division popup. linearLayout is shown on success and hidden on failure.
     */
    private void fetchSubDivisions(final LinearLayout linearLayout,final String type){
        pd.show();
        // Clearing first means a sub-division popup opened during the load cannot list the
        // previous division's entries.
        data_1 = new SubDivision[0];
        try {
            String type_1 = type;
            // The division name is percent-encoded as UTF-8, with spaces sent as %20, so
            // "Business Division" is sent as "Business%20Division".
            type_1 = URLEncoder.encode(type_1, "UTF-8").replace("+", "%20");
            String urlParam ="https://intranet.example/RetriveDevisions.ashx?lang=1&q=d" + CircularUtils.getEncryptParams(this)+"&d="+type_1;

            Log.i(logTag, "url" + urlParam);
            StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,
                    urlParam, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseMsg) {
                    // The dialog is checked for null before dismissal on both success and failure.
                    if(pd!=null){
                        pd.dismiss();
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    divisions = new ArrayList<>();
                    Gson gson = new Gson();
                    // The reply must be a JSON array of SubDivision objects, which Gson maps to
                    // the id and name the popups read.
                    data_1 = gson.fromJson(responseMsg,SubDivision[].class);
                    divisions.add(0, "Select Division");
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(pd !=null){
                                pd.dismiss();
                            }
                            Toast.makeText(ConsolidatedCircularActivity.this,"Error Occurred Please Try Again Later",Toast.LENGTH_SHORT).show();
                            linearLayout.setVisibility(View.GONE);
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getParams(){
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("q=","m");
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    0.0F));

            VolleyRequestQueue.getInstance(ConsolidatedCircularActivity.this).addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the fetched divisions in a 500-pixel dropdown. A pick writes the name into tv, puts
     * "Select Division" back on the sub-division label and fetches that division's sub-divisions.
     * The search stays blocked until a sub-division is picked again, and that pick refreshes
     * selectedDivisionId.
     */
    private String showSubDivisionPopupAndFetch(View view, final SubDivision[] eventsJSONObj, final TextView tv, final LinearLayout ll) {
        selectedValue = null;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        PopupWindow popupWindow = new PopupWindow(popupView, view.getWidth(), 500, true);
        popupWindow.showAsDropDown(view);
        popupWindow.setOutsideTouchable(false);
        ListView listView = popupView.findViewById(R.id.listView);

        SubDivisionAdapter division_dataAdapter = new SubDivisionAdapter(ConsolidatedCircularActivity.this, eventsJSONObj);

        listView.setAdapter(division_dataAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        // add listener here
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Only the name is kept here; the sub-division fetch is keyed by the name, not by
                // an id.
                selectedValue = eventsJSONObj[position].getName();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(selectedValue != null && !selectedValue.equalsIgnoreCase("")){
                    tv.setText(selectedValue);
                    // Resetting the label makes the search validation reject the request until a
                    // sub-division of the new division is chosen.
                    subDivisionText.setText("Select Division");
                    if (CircularUtils.isNetworkConnection(ConsolidatedCircularActivity.this)) {
                        // Without a connection no fetch runs; the label stays reset and data_1
                        // keeps the previous division's sub-divisions.
                        fetchSubDivisions(ll,selectedValue);
                    } else {
                    CircularUtils.showDialog("No Internet Connectivity.", ConsolidatedCircularActivity.this);
                    }
                }
            }
        });
        return selectedValue;
    }
}
