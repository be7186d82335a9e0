/*
 * The screen collects a month range, a year, a division type, a division and a sub-division, then
 * asks a server for matching circulars and passes the raw reply to a child screen. Each picker
 * opens a PopupWindow drop-down under its field. A pick is stored in the shared selectedValue
 * field and is written to the field's label only when the popup is dismissed. Picking a division
 * type fetches divisions into subDivisions, picking a division fetches its sub-divisions into
 * subDivisionList, and picking a sub-division stores its id, so the pickers work in that order.
 * Every request is a Volley GET with a 30-second timeout and no retries.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PolicyCircularActivity extends Activity {


    /**
     * Tappable areas that open the start-month, end-month, year, division-type and sub-division
     * pickers; the division picker opens from selectView.
     */
    View fromMonthView,internalMonthView,internalYearView,internalDivisionView,selectSubView;
    /**
     * Labels showing the current picks. The submit handler compares them with placeholder strings
     * to decide whether anything is still unpicked.
     */
    TextView fromMonthText,internalMonthText,internalYearText,internalDivisionText,selectDivisionText,selectSubDivisionText;
    ArrayList<String> optionList;
    CircularUtils circularUtils;
    /**
     * Shared by every popup. Each popup method overwrites it when the popup opens, and that
     * popup's item and dismiss listeners read it back.
     */
    String selectedValue;
    /**
     * divisionDialog serves both the division fetch and the sub-division fetch. circularDialog is
     * created anew on each submit that passes the checks.
     */
    ProgressDialog divisionDialog,circularDialog;
    /**
     * subDivisions holds the divisions returned for the chosen division type, and subDivisionList
     * holds the sub-divisions of the chosen division. Each is reset to an empty array when its
     * fetch starts, so a picker opened before the reply lists nothing.
     */
    SubDivision subDivisions[],subDivisionList[];
    /**
     * Shown when the matching fetch succeeds and hidden when it fails.
     */
    LinearLayout divisionContainer,subDivisionContainer;
    Button submitButton,getAllDataButton;
    /**
     * Id of the picked sub-division, sent as the div query value. It is reset to 0 whenever a new
     * division is picked.
     */
    int selectedSubDivisionId;
     View selectView;
    /**
     * Months offered by the end-month picker. While it is empty, the full month list is offered
     * instead.
     */
    ArrayList<String> monthEndList;
    String logTag=InternalCircularActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_circular);

        // instantiate the ProgressDialog and prepare other UI elements
        divisionDialog = new ProgressDialog(this);
        divisionDialog.setTitle("e-Circulars");
        divisionDialog.setMessage("Loading Divisions please wait....");
        divisionDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // set up the action bar
        setupToolbar();
        //select division and sub division container
        divisionContainer=findViewById(R.id.select_division_container);
        subDivisionContainer=findViewById(R.id.select_sub_division_container);
        getAllDataButton=findViewById(R.id.get_all_data);
        getAllDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the child screen with request "p" and no filters, but only when a network
                // connection is present.
                if (CircularUtils.isNetworkConnection(PolicyCircularActivity.this)) {
                    startActivity(new Intent(PolicyCircularActivity.this, InternalCircularChildActivity.class).putExtra("request","p"));
                } else {
                    CircularUtils.showDialog("No Internet Connectivity.",PolicyCircularActivity.this);
                }

            }
        });
       selectView=findViewById(R.id.select_view);
        submitButton=findViewById(R.id.submit_icircular_data);
        //month values
        fromMonthText=findViewById(R.id.from_month_spinner_txt);
        internalMonthText=findViewById(R.id.internal_month_spinner_txt);
        internalYearText=findViewById(R.id.internal_year_spinner_txt);
        internalDivisionText=findViewById(R.id.internal_division_spinner_txt);
        selectSubDivisionText=findViewById(R.id.select_sub_division_static_txt);
        // month views
        fromMonthView=findViewById(R.id.from_month_view);
        internalMonthView=findViewById(R.id.internal_month_view);
        internalYearView=findViewById(R.id.internal_year_view);
        internalDivisionView=findViewById(R.id.internal_division_view);
        selectSubView=findViewById(R.id.select_sub_view);
        //setup initial values
        Date d=new Date();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. For example, the fourth month
        // reads 3 and becomes 4.
        Calendar c= Calendar.getInstance(TimeZone.getDefault());
        c.setTime(d);
        int year = c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH)+1;
        selectDivisionText=findViewById(R.id.select_division_static_txt);
        // The month number is padded to two digits before the label lookup: 4 becomes "04", while
        // 11 stays "11". Both month labels start on the current month.
        if(month >=10){
            fromMonthText.setText(""+CircularUtils.getMonthValue(""+month));
            internalMonthText.setText(""+CircularUtils.getMonthValue(""+month));
        }else{
            fromMonthText.setText(""+CircularUtils.getMonthValue("0"+month));
            internalMonthText.setText(""+CircularUtils.getMonthValue("0"+month));
        }

         // Starts empty, so the end-month picker shows every month until a start month is picked.
         monthEndList=new ArrayList<String>();
        fromMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthPopup(v,CircularUtils.getMonthList(),fromMonthText,fromMonthText.getText().toString(),"from");
            }
        });
        internalMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(monthEndList.size()==0){
                    showMonthPopup(v,CircularUtils.getMonthList(),internalMonthText,internalMonthText.getText().toString(),"to");
                }else{
                    showMonthPopup(v,monthEndList,internalMonthText,internalMonthText.getText().toString(),"to");
                }
            }
        });
        //set year values
        internalYearText.setText(""+year);
        // The list starts with the placeholder and then counts down from the current year to 1970
        // inclusive. For a current year Y, that gives Y - 1970 + 1 years after the placeholder.
        final ArrayList<String>yearList=new ArrayList<String>();
        yearList.add("Select Year");
        for(int it=year;it>=1970;it--){
            yearList.add(""+it);
            System.out.print("\n");
        }
        internalYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionPopup(view,yearList,internalYearText,"year");
            }
        });
        // These labels must match the case labels in buildDivisionUrl exactly, including the
        // lower-case "support Division". Any other text gets no URL from it.
        final ArrayList<String>divisionList=new ArrayList<String>();
        divisionList.add("ALL");
        divisionList.add("Business Division");
        divisionList.add("Control Division");
        divisionList.add("support Division");
        internalDivisionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDivisionPopup(view,divisionList,internalDivisionText,"division",divisionContainer);
            }
        });
        // Lists whatever the last division-type fetch put into subDivisions.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubDivisionPopupWithLoad(v,subDivisions, selectDivisionText,subDivisionContainer);
            }
        });
        // Lists whatever the last division fetch put into subDivisionList.
        selectSubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubDivisionPopup(v,subDivisionList, selectSubDivisionText);
            }
        });
        //set onclick listener of the submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first label still showing its
                // placeholder. That case shows a toast and sends nothing. The last two checks
                // ignore case.
                if(fromMonthText.getText().toString().equals("Select Month")){
                    Toast.makeText(PolicyCircularActivity.this,"Please Select Month Value",Toast.LENGTH_SHORT).show();
                }else if(internalMonthText.getText().toString().equals("Select Month")){
                    Toast.makeText(PolicyCircularActivity.this,"Please Select Month Value",Toast.LENGTH_SHORT).show();
                }else if(internalYearText.getText().toString().equals("Select Year")){
                    Toast.makeText(PolicyCircularActivity.this,"Please Select Year Value",Toast.LENGTH_SHORT).show();
                }else if(internalDivisionText.getText().toString().equals("Select Division Type")){
                    Toast.makeText(PolicyCircularActivity.this,"Please Select Division Type",Toast.LENGTH_SHORT).show();
                }else if( selectDivisionText.getText().toString().equalsIgnoreCase("Select Division")){
                    Toast.makeText(PolicyCircularActivity.this,"Please Select Division ",Toast.LENGTH_SHORT).show();
                }else if( selectSubDivisionText.getText().toString().equalsIgnoreCase("Select")){
                    Toast.makeText(PolicyCircularActivity.this,"No SubDivision Available for the Selected Division",Toast.LENGTH_SHORT).show();
                }else{
                    // instantiate the ProgressDialog and prepare other UI elements
                    circularDialog = new ProgressDialog(PolicyCircularActivity.this);
                    circularDialog.setMax(100);
                    circularDialog.setTitle("e-Circulars");
                    circularDialog.setMessage("Loading Circulars please wait....");
                    circularDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    if (CircularUtils.isNetworkConnection(PolicyCircularActivity.this)) {
                          loadCirculars();
                    } else {
                        CircularUtils.showDialog("No Internet Connectivity.",PolicyCircularActivity.this);
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If a division or sub-division fetch is still running, its loading dialog is closed
        // before the normal back handling.
        if(divisionDialog != null && divisionDialog.isShowing()){
            divisionDialog.dismiss();
        }
        super.onBackPressed();

    }



    //popup for subdivision selection
    private String showSubDivisionPopup(View v, final SubDivision[]subDivisions, final TextView valueView) {
        // Lists the fetched sub-divisions. Picking one stores both its name and its id, and only
        // the name reaches the label.
        circularUtils = new CircularUtils();
        selectedValue= null;
        LayoutInflater inflater = (LayoutInflater) PolicyCircularActivity.this.getSystemService(PolicyCircularActivity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        // Width matches the tapped field and height is fixed at 250 px. The last argument makes
        // the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView, v.getWidth(), 250, true);
        popupWindow.showAsDropDown(v);
        popupWindow.setOutsideTouchable(false);
        final ListView listView=popupView.findViewById(R.id.listView);
        listView.setAdapter(new SubDivisionAdapter(this, subDivisions));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                PolicyCircularActivity.this.selectedValue=subDivisions[position].getName();
                // This id, not the shown name, is what loadCirculars sends as div.
                PolicyCircularActivity.this. selectedSubDivisionId=subDivisions[position].getId();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // If the popup closes without a pick, selectedValue stays null from the reset
                // above, so the label keeps its previous text.
                if(selectedValue != null && !selectedValue.equalsIgnoreCase("")){
                    valueView.setText(selectedValue);
                }
            }
        });
        return selectedValue;
    }

    /**
     * Shows circularDialog, builds a GET URL from the year and month labels and
     * selectedSubDivisionId, and queues it. On success the raw reply string goes to
     * DivisionCircularChildActivity under "response", with "internal" set to "division".
     */
    private void loadCirculars(){
        //show loading alert
        circularDialog.show();
        try {

            // The year label, the chosen sub-division id and both month numbers go into the query.
            // Each month number is padded to two digits, so a month number of 3 is sent as m=03
            // and m2=03, and 11 as m=11.
            String url= "https://intranet.example/RetriveCircularDataDatewise.ashx?lang=1&y="+internalYearText.getText().toString()+"&q=p"+"&div="+selectedSubDivisionId+"&m="+String.format(Locale.US, "%02d", CircularUtils.getMonth(fromMonthText.getText().toString()))+"&m2="+String.format(Locale.US, "%02d", CircularUtils.getMonth(internalMonthText.getText().toString()))+CircularUtils.getEncryptParams(PolicyCircularActivity.this);
        Log.i(logTag,"url"+url);
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               // The dialog is closed before the next screen starts. The reply is passed on
               // unparsed.
               circularDialog.dismiss();
                Log.i("TAG", "onResponse: " + response.toString());
                Bundle b = new Bundle();
                b.putString("response", response.toString());
                b.putString("internal","division");
                startActivity(new Intent(PolicyCircularActivity.this, DivisionCircularChildActivity.class).putExtras(b));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the user stays on this screen with all picks kept, so submitting
                // again resends the same query.
                Toast.makeText(PolicyCircularActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                circularDialog.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("q=","m");
                return parameters;
            }
        };

        // 30,000 ms timeout, 0 retries and a backoff multiplier of 0 give a single attempt. A
        // server that is slower than 30 s ends in the error listener.
        DefaultRetryPolicy retryPolicy=new DefaultRetryPolicy(30000,0
                ,0.0F);
        stringRequest.setRetryPolicy(retryPolicy);
          VolleyRequestQueue.getInstance(PolicyCircularActivity.this).addToRequestQueue(stringRequest);
    }catch (Exception c){
        c.printStackTrace();
    }
}
    /**
     * Inflates the custom action-bar layout into the toolbar and then wires its notification, back
     * and info icons.
     */
    private void setupToolbar() {
        //toolbar view instance
        Toolbar myToolbar = findViewById(R.id.toolbar);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
        myToolbar.addView(view);
        // The notification and info icons are looked up through the activity, whose search covers
        // the layout just added. The back icon is looked up on the added view itself.
        ImageView notificationImage = findViewById(R.id.notifyImage);
        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PolicyCircularActivity.this,NotificationActivity.class));
            }
        });
        ImageView backImage = view.findViewById(R.id.backImage);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Routes through onBackPressed, so any open loading dialog is closed here as well.
            onBackPressed();
            }
        });
        ImageView infoImage = findViewById(R.id.infoImage);
        infoImage.setVisibility(View.VISIBLE);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                //Add the fragment
                Bundle bundle1 = new Bundle();
                // The info dialog receives "d" under the "value" key as its argument.
                bundle1.putString("value", "d");
                FragmentDialog infoLayout = new FragmentDialog();
                infoLayout.setArguments(bundle1);
                infoLayout.show(ft, "MyDialogFragment");
            }
        });
    }

    //popup for year and division type;
    private String showOptionPopup(View v, final ArrayList<String> options, final TextView valueView, final String s) {
        // Used by the year picker. The popup is 250 px high when s is "division" and 300 px
        // otherwise, so the year list gets 300 px.
        circularUtils = new CircularUtils();
        selectedValue = null;
        LayoutInflater inflater = (LayoutInflater) PolicyCircularActivity.this.getSystemService(PolicyCircularActivity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        PopupWindow popupWindow=null;
        if(s.equalsIgnoreCase("division")){
             popupWindow = new PopupWindow(popupView, v.getWidth(), 250, true);
        }else{
             popupWindow=new PopupWindow(popupView, v.getWidth(), 300, true);
        }
        popupWindow.showAsDropDown(v);
        popupWindow.setOutsideTouchable(false);
        final PopupWindow popup = popupWindow;
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(this, options));
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the text of the tapped row back from the adapter.
                PolicyCircularActivity.this.selectedValue = listView.getItemAtPosition(position).toString();
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    valueView.setText(selectedValue);
                }
            }
        });
        return selectedValue;
    }

    //pop up for month selection
    private String showMonthPopup(View v, final ArrayList<String> options, final TextView valueView, final String date, final String s) {
        // Unlike the other pickers, selectedValue starts as the label's current text rather than
        // null. Closing without a pick therefore rewrites the same text and takes the no-pick
        // branch below.
        final String currentDate =date;
        selectedValue = date;
        LayoutInflater inflater = (LayoutInflater) PolicyCircularActivity.this.getSystemService(PolicyCircularActivity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popupWindow= new PopupWindow(popupView, v.getWidth(), 300, true);
        popupWindow.showAsDropDown(v);
        popupWindow.setOutsideTouchable(false);
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(this, options));
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PolicyCircularActivity.this.selectedValue = listView.getItemAtPosition(position).toString();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    valueView.setText(selectedValue);
                    // Only the start-month picker ("from") changes the end-month list; the
                    // end-month picker just sets its label.
                    if (s.equalsIgnoreCase("from")) {
                        // This reference comparison is true when no item was picked, because
                        // selectedValue still holds the string passed in as date; the end list
                        // is then kept, or set to all months if none exists yet.
                        if (selectedValue != null && selectedValue == currentDate) {
                            if (monthEndList.size() == 0) {
                                monthEndList = CircularUtils.getMonthList();
                            }

                        } else {
                            // The end-month choices are rebuilt by getEndMonthList from the new
                            // start month's number. If the end month is now earlier than the
                            // start, it is moved to the start month: for example, a start of 8
                            // with an end of 5 sets the end to 8.
                            monthEndList = CircularUtils.getEndMonthList(CircularUtils.getMonth(selectedValue));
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



    private String showDivisionPopup(View v, final ArrayList<String> options, final TextView valueView, final String s,final  LinearLayout container) {
        // Used by the division-type picker. A real pick fetches the divisions of that type into
        // the given container.
        circularUtils = new CircularUtils();
        selectedValue = null;
        LayoutInflater inflater = (LayoutInflater) PolicyCircularActivity.this.getSystemService(PolicyCircularActivity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        PopupWindow popupWindow=null;
        if (s.equalsIgnoreCase("division")) {
             popupWindow = new PopupWindow(popupView, v.getWidth(), 250, true);
        } else {
             // Any other s sizes the popup at 65 px per option, so four options give 260 px.
             // "division" gets a fixed 250 px.
             popupWindow = new PopupWindow(popupView, v.getWidth(), (65*(options.size())), true);
        }
        popupWindow.showAsDropDown(v);
        popupWindow.setOutsideTouchable(false);
        final PopupWindow popup=popupWindow;
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(this, options));
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PolicyCircularActivity.this.selectedValue = listView.getItemAtPosition(position).toString();
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    valueView.setText(selectedValue);
                    if ((selectedValue != "Select Month")&&
                            (selectedValue != "Select Year")&&
                            (selectedValue != "Select Division Type")&&
                            (selectedValue != "Select Division")) {
                        // Without a network connection, a dialog is shown and the container keeps
                        // its previous visibility and contents.
                        if(CircularUtils.isNetworkConnection(PolicyCircularActivity.this)){
                            fetchDivisionSubDivisions(container,selectedValue);
                        } else {
                            CircularUtils.showDialog("No Internet Connectivity.",PolicyCircularActivity.this);
                        }


                    } else {
                        container.setVisibility(View.GONE);
                    }
                }
            }
        });
        return selectedValue;
    }
    /**
     * Maps each division-type label to its query value, with spaces sent as %20, and appends
     * CircularUtils.getEncryptParams. Any other label returns null.
     */
    private String buildDivisionUrl(String division){
        switch (division) {
            case "ALL":
                return "https://intranet.example/RetriveDevisions.ashx?lang=1&d=All" + CircularUtils.getEncryptParams(this);
            case "Business Division":
                return "https://intranet.example/RetriveDevisions.ashx?lang=1&d=Business%20Division" + CircularUtils.getEncryptParams(this);
            case "Control Division":
                return  "https://intranet.example/RetriveDevisions.ashx?lang=1&d=Control%20Division" + CircularUtils.getEncryptParams(this);
            case "support Division":
                return "https://intranet.example/RetriveDevisions.ashx?lang=1&d=Support%20Division" + CircularUtils.getEncryptParams(this);
            default:
                return null;
        }
    }
    /**
     * Shows divisionDialog, clears subDivisions, and requests the divisions for the chosen type.
     * The JSON array reply becomes subDivisions, and the container is shown on success or hidden
     * on failure.
     */
    private void fetchDivisionSubDivisions(final LinearLayout container ,String division){
        divisionDialog.show();
        // Cleared before the request, so the division picker lists nothing until the reply
        // arrives.
        subDivisions=new SubDivision[0];
        try {
           String urlParam=buildDivisionUrl(division);
            Log.i(logTag,"urlParam: "+urlParam);

        StringRequest stringRequest =new StringRequest(Request.Method.GET, urlParam, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                 divisionDialog.dismiss();
                    container.setVisibility(View.VISIBLE);
                    optionList = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson maps the reply, as a JSON array, onto SubDivision objects. Their names
                    // and ids are read by the division picker.
                    subDivisions = gson.fromJson(response, SubDivision[].class);
                    optionList.add(0, "Select Division");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    Toast.makeText(PolicyCircularActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    divisionDialog.dismiss();
                    container.setVisibility(View.GONE);
                    error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("q=","m");
                return parameters;
            }
        };

        DefaultRetryPolicy retryPolicy=new DefaultRetryPolicy(30000,0
                ,0.0F);
        stringRequest.setRetryPolicy(retryPolicy);
             VolleyRequestQueue.getInstance(PolicyCircularActivity.this).addToRequestQueue(stringRequest);
    }catch (Exception c){
        // Exceptions thrown while building or queuing the request are printed and otherwise
        // ignored.
        c.printStackTrace();
    }
}

    //popup for subdivision reload
    private String showSubDivisionPopupWithLoad(View v, final SubDivision[]subDivisions, final TextView valueView,final LinearLayout layout) {
        // Lists the divisions from subDivisions. A pick resets the sub-division label and id, then
        // fetches the sub-divisions of that division by name.
        selectedValue= null;
        LayoutInflater inflater = (LayoutInflater) PolicyCircularActivity.this.getSystemService(PolicyCircularActivity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        // This popup is 500 px high and has no divider styling, unlike the other pickers.
        final PopupWindow popupWindow = new PopupWindow(popupView, v.getWidth(), 500, true);
        popupWindow.showAsDropDown(v);
        popupWindow.setOutsideTouchable(false);
        final ListView listView=popupView.findViewById(R.id.listView);
        listView.setAdapter(new SubDivisionAdapter(this, subDivisions));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the name is kept, because it is what the sub-division fetch sends. No
                // division id is stored.
                PolicyCircularActivity.this.selectedValue =subDivisions[position].getName();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(selectedValue != null && !selectedValue.equalsIgnoreCase("")){
                    valueView.setText(selectedValue);
                    // Resetting to "Select" makes the submit check block sending until a
                    // sub-division from the new list is picked. The old id is cleared with it.
                    selectSubDivisionText.setText("Select");
                    selectedSubDivisionId = 0;
                    if(CircularUtils.isNetworkConnection(PolicyCircularActivity.this)){
                        fetchSubDivisionsByName(layout, selectedValue);

                    } else {
                        CircularUtils.showDialog("No Internet Connectivity.",PolicyCircularActivity.this);
                    }

                }
            }
        });
        return selectedValue;
    }
    /**
     * Shows divisionDialog, clears subDivisionList, and requests the sub-divisions of the named
     * division. The JSON array reply becomes subDivisionList.
     */
    private void fetchSubDivisionsByName(final LinearLayout container ,String divisionName){
        divisionDialog.show();
        subDivisionList=new SubDivision[0];
        try {
            // Only spaces are encoded. For example, "A B" becomes "A%20B".
            String selectedParam=divisionName.replace(" ","%20");
            // Here q=d and the encrypted parameters come before the division name, which is
            // appended last as d.
            String url= "https://intranet.example/RetriveDevisions.ashx?lang=1&q=d"+CircularUtils.getEncryptParams(PolicyCircularActivity.this)+"&d="+selectedParam;
            Log.i(logTag,"url"+url);
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(divisionDialog != null){
                divisionDialog.dismiss();
                }
                    container.setVisibility(View.VISIBLE);
                    optionList = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson maps the reply onto SubDivision objects, whose names and ids the
                    // sub-division picker reads.
                    subDivisionList = gson.fromJson(response, SubDivision[].class);
                    optionList.add(0, "Select Division");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Checked for null here, unlike in fetchDivisionSubDivisions. The container is
                // hidden, so a failed fetch leaves no sub-division choices showing.
                if(divisionDialog != null){
                    divisionDialog.dismiss();
                }
                    Toast.makeText(PolicyCircularActivity.this, "Error Occurred Please Try Again Later", Toast.LENGTH_SHORT).show();
                    container.setVisibility(View.GONE);
                    error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("q=","m");
                return parameters;
            }
        };

        DefaultRetryPolicy retryPolicy=new DefaultRetryPolicy(30000,0
                ,0.0F);
        stringRequest.setRetryPolicy(retryPolicy);
            VolleyRequestQueue.getInstance(PolicyCircularActivity.this).addToRequestQueue(stringRequest);
    }catch (Exception c){
        // Exceptions thrown while building or queuing the request are printed and otherwise
        // ignored.
        c.printStackTrace();
    }
    }

}
