/*
 * Lets the user choose a from-month, to-month, year, division type, division and sub-division,
 * then fetches circulars for that sub-division and month range and hands the raw reply to a child
 * screen. Choices chain through popups. Picking a division type runs loadDivisions, which fills
 * the divisions array and reveals the division row. Picking a division runs loadSubDivisions,
 * which fills subDivisions and reveals the sub-division row, and picking a sub-division records
 * selectedSubDivisionId. Every popup writes the shared selectedValue field and applies it to its
 * TextView only when it is dismissed, and submit checks each row against its placeholder text
 * before calling fetchCirculars.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import encryption.VolleyRequestQueue;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DivisionCircularActivity extends Activity {
    /**
     * Row that opens the sub-division popup; that popup is always anchored to this view rather
     * than to whichever view was clicked.
     */
    View selectSubDivisionView;
    /**
     * Scratch value shared by every popup. Each popup resets it when opened (to null, or to the
     * current text for the month rows) and reads it back in its dismiss listener.
     */
    String selectedValue;
    TextView fromMonthText,toMonthText,yearText, divisionText, divisionStaticText,dateText,subDivisionStaticText;
    View fromMonthView, toMonthView, yearView, divisionView,selectView;
    Button submitButton;
    /**
     * toMonthOptions starts empty and is filled only when a from-month popup is dismissed.
     */
    ArrayList<String> toMonthOptions, divisionNames;
    /**
     * loadingDialog covers both division and sub-division loads; subDivisionLoadingDialog is
     * rebuilt on each valid submit and covers fetchCirculars.
     */
    ProgressDialog loadingDialog, subDivisionLoadingDialog;
    /**
     * Parsed from the server JSON by Gson. Each load replaces its array with an empty one before
     * sending, so while a request runs the popup shows no entries instead of the previous list.
     */
    SubDivision[] divisions,subDivisions;
    private String tag = DivisionCircularActivity.class.getSimpleName();
    LinearLayout divisionContainer,subDivisionContainer;
    /**
     * Id of the chosen sub-division, sent as the q parameter by fetchCirculars; loadSubDivisions
     * resets it to 0.
     */
    int selectedSubDivisionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.division_new);
        setupToolbar();
        // One spinner shared by loadDivisions and loadSubDivisions; each shows it and their
        // response or error callbacks dismiss it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMax(100);
        loadingDialog.setTitle("e-Circulars");
        loadingDialog.setMessage("Loading Divisions please wait....");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        submitButton = findViewById(R.id.submit_data);
        divisionContainer = findViewById(R.id.select_division_container);
        // Both dependent rows start hidden and appear only after their list has loaded
        // successfully.
        divisionContainer.setVisibility(View.GONE);
        subDivisionContainer = findViewById(R.id.select_sub_division_container);
        subDivisionContainer.setVisibility(View.GONE);
        fromMonthText = findViewById(R.id.from_month_spinner_txt);
        toMonthText = findViewById(R.id.to_month_spinner_txt);
        yearText = findViewById(R.id.year_spinner_txt);
        divisionText = findViewById(R.id.division_spinner_txt);
        divisionStaticText = findViewById(R.id.select_division_static_txt);
        subDivisionStaticText = findViewById(R.id.select_sub_division_static_txt);
        Date date = new Date();
        // Year and month are read in the device's default time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
        int month = currentMonth + 1;
        Calendar now = Calendar.getInstance();
        System.out.println("Current time => " + now.getTime());
        // The header date is shown as a two-digit day, short month name and four-digit year.
        SimpleDateFormat dfForResponse = new SimpleDateFormat("dd-MMM-yyyy");
        dateText = findViewById(R.id.date_division_txt);
        dateText.setText(dfForResponse.format(now.getTime()));
        // Months below 10 are zero-padded before the lookup, so month 3 is passed as "03" while 11
        // goes as "11". Both month rows start on the current month, so submit passes the month
        // checks without any picks.
        if (month >= 10){
            fromMonthText.setText(""+CircularUtils.getMonthValue(""+month));
            toMonthText.setText(""+CircularUtils.getMonthValue(""+month));
        }
        else {
            fromMonthText.setText(""+CircularUtils.getMonthValue("0"+month));
            toMonthText.setText(""+CircularUtils.getMonthValue("0"+month));
        }

        // The year row likewise starts on the current year.
        yearText.setText(""+year);
        toMonthOptions = new ArrayList<>();
        fromMonthView = findViewById(R.id.from_month_view);
        toMonthView = findViewById(R.id.to_month_view);
        yearView = findViewById(R.id.year_view);
        divisionView = findViewById(R.id.division_view);
        selectView = findViewById(R.id.select_view);
        selectSubDivisionView = findViewById(R.id.select_sub_view);
        fromMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthPopup(v, CircularUtils.getMonthList(), fromMonthText, fromMonthText.getText().toString(), "from");
            }
        });
        toMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a from-month has been picked, toMonthOptions is empty and the to-month
                // popup offers the full month list. After that it offers the list built from the
                // chosen from-month.
                if (toMonthOptions.size() == 0) {
                    showMonthPopup(v, CircularUtils.getMonthList(), toMonthText, toMonthText.getText().toString(), "to");
                } else {
                    showMonthPopup(v, toMonthOptions, toMonthText, toMonthText.getText().toString(), "to");
                }
            }
        });
        // Year choices follow a placeholder and run from the current year down to 1970, newest
        // first. For a current year Y that is Y - 1969 years plus the placeholder.
        final ArrayList<String> yearList = new ArrayList<>();
        yearList.add("Select Year");
        while (year >= 1970) {
            yearList.add(year + "");
            year--;
            System.out.print("\n");
        }
        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListPopup(v, yearList, yearText);
            }
        });

        // These exact labels are matched by buildDivisionUrl. A label that switch does not know
        // makes it return null.
        final ArrayList<String> divisionList = new ArrayList<>();
        divisionList.add("ALL");
        divisionList.add("Business Division");
        divisionList.add("Control Division");
        divisionList.add("support Division");
        divisionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDivisionTypePopup(v, divisionList, divisionText, divisionContainer);
            }
        });
        // The division popup reads the divisions field at click time, so it lists whatever the
        // last loadDivisions response held, or nothing if none has arrived.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDivisionPopup(v, divisions, divisionStaticText, subDivisionContainer);
            }
        });
        // Lists the subDivisions array as it stands when the row is tapped.
        selectSubDivisionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showSubDivisionPopup(selectSubDivisionView,subDivisions,subDivisionStaticText);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows are checked in screen order and only the first row still showing its
                // placeholder is reported. The comparison ignores case.
                if (fromMonthText.getText().toString().equalsIgnoreCase("Select Month")){
                    Toast.makeText(DivisionCircularActivity.this,"Please Select Month Value",Toast.LENGTH_SHORT).show();
                }
                else if (toMonthText.getText().toString().equalsIgnoreCase("Select Month")){
                    Toast.makeText(DivisionCircularActivity.this,"Please Select Month Value",Toast.LENGTH_SHORT).show();
                }
                else if (yearText.getText().toString().equalsIgnoreCase("Select Year")){
                    Toast.makeText(DivisionCircularActivity.this,"Please Select Year Value",Toast.LENGTH_SHORT).show();
                }
                else if (divisionText.getText().toString().equalsIgnoreCase("Select Division Type")){
                    Toast.makeText(DivisionCircularActivity.this,"Please Select Division Type",Toast.LENGTH_SHORT).show();
                }
                else if (divisionStaticText.getText().toString().equalsIgnoreCase("Select Division")){
                    Toast.makeText(DivisionCircularActivity.this,"Please Select Division ",Toast.LENGTH_SHORT).show();
                }

                else if (subDivisionStaticText.getText().toString().equalsIgnoreCase("Select")){
                    // Reached while the text is still "Select", which loadSubDivisions sets after
                    // each division choice, so submit waits for a sub-division pick.
                    Toast.makeText(DivisionCircularActivity.this,"No SubDivision Available for the Selected Division",Toast.LENGTH_SHORT).show();
                }
                else {
                    /**
                     * call webservice
                     */
                    subDivisionLoadingDialog = new ProgressDialog(DivisionCircularActivity.this);
                    subDivisionLoadingDialog.setMax(100);
                    subDivisionLoadingDialog.setTitle("e-Circulars");
                    subDivisionLoadingDialog.setMessage("Loading Sub-Divisions please wait....");
                    subDivisionLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Without a connection no request is sent and a notice dialog appears instead;
                    // the dialog built above is then never shown.
                    if (CircularUtils.isNetworkConnection(DivisionCircularActivity.this)) {
                        fetchCirculars();
                    }
                    else {
                        CircularUtils.showDialog("No Internet Connectivity.",DivisionCircularActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first. Any spinner still on screen is then
        // dismissed so it does not stay attached to the closing window.
        if(loadingDialog!=null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if(subDivisionLoadingDialog!=null && subDivisionLoadingDialog.isShowing()) {
            subDivisionLoadingDialog.dismiss();
        }
    }

    /**
     * Shows the sub-division list as a drop-down under v. Unlike the other popups it stores the id
     * as soon as a row is tapped, while the name reaches textView only in the dismiss listener.
     * Closing without a tap leaves selectedValue null, so both the text and the stored id keep
     * their previous values.
     */
    private void showSubDivisionPopup(final View v, final SubDivision[] options, final TextView textView) {
        selectedValue = null;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        // The width matches the anchor, the height is fixed at 300 pixels and the popup is
        // focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView, v.getWidth(), 300, true);
        popupWindow.showAsDropDown(v);
        ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new SubDivisionAdapter(DivisionCircularActivity.this, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes options directly, the same array that was handed to the adapter.
                selectedValue = options[i].getName();
                selectedSubDivisionId = options[i].getId();
                Log.i(tag, "" + selectedValue);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a non-empty name updates the text; an empty one leaves the previous text in
                // place.
                if (selectedValue != null && !(selectedValue.equalsIgnoreCase(""))) {
                    textView.setText(selectedValue);

                }
            }
        });
    }
    /**
     * Adds the custom action bar layout to the toolbar and wires its three icons. notifyImage and
     * infoImage are looked up through the activity after the view is added, while backImage is
     * read from the inflated view directly.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        View view = LayoutInflater.from(DivisionCircularActivity.this).inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(view);
        ((ImageView) findViewById(R.id.notifyImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DivisionCircularActivity.this, NotificationActivity.class));
            }
        });
        ImageView back = view.findViewById(R.id.backImage);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon goes through onBackPressed, so open spinners are closed the same
                // way as with the system back key.
                onBackPressed();
            }
        });
        ImageView info = findViewById(R.id.infoImage);
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                // The info dialog receives "d" under the key "value"; FragmentDialog decides what
                // to show for it.
                args.putString("value", "d");
                FragmentDialog dialogFragment = new FragmentDialog();
                dialogFragment.setArguments(args);
                dialogFragment.show(ft, "MyDialogFragment");
            }
        });
    }

    /**
     * Requests the divisions for a division type. On success it stores them in divisions and makes
     * layout visible; on failure it hides layout again. The spinner stays up until one of the two
     * callbacks runs.
     */
    private void loadDivisions(final LinearLayout layout, String divisionType) {
        loadingDialog.show();
        divisions = new SubDivision[0];
        try {
            // The division type reaches the URL as a fixed, already encoded query value chosen by
            // buildDivisionUrl.
            String urlParam = buildDivisionUrl(divisionType);
            Log.i(tag, "urlParam" + urlParam);
            StringRequest rq = new StringRequest(Request.Method.GET,
                    urlParam, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    loadingDialog.dismiss();
                    // The row is revealed before parsing, so it appears even when the array comes
                    // back empty.
                    layout.setVisibility(View.VISIBLE);
                    divisionNames = new ArrayList<>();
                    Gson g = new Gson();
                    // Gson maps the JSON array into SubDivision objects, which the selectView
                    // popup reads the next time it opens.
                    divisions = g.fromJson(response, SubDivision[].class);
                    divisionNames.add(0, "Select Division");
                    if (divisions.length > 0) {
                        Log.i(tag, "onResponse: " + divisions[0].getName());
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(DivisionCircularActivity.this, "Error Occurred. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    // Hiding the row on error keeps the user from opening the empty division list
                    // set before the request.
                    layout.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("q=", "m");
                    return params;
                }
            };
            int socketTimeout = 30000;//30 seconds
            // A 30-second timeout, zero retries and a zero backoff multiplier, so the request is
            // sent once and fails if no reply comes within 30 seconds.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
            rq.setRetryPolicy(policy);
            //Hit the webservice
            VolleyRequestQueue.getInstance(this).addToRequestQueue(rq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the sub-divisions of the named division into subDivisions and reveals layout when
     * they arrive. Before sending it clears subDivisions and resets the sub-division text to
     * "Select" and the id to 0. A sub-division chosen under a previous division therefore cannot
     * be submitted with the new one.
     */
    private void loadSubDivisions(final LinearLayout layout, String divisionType) {
        loadingDialog.show();
        subDivisions = new SubDivision[0];
        subDivisionStaticText.setText("Select");
        selectedSubDivisionId = 0;
        try {
            // The division name is percent-encoded as UTF-8, with spaces sent as %20.
            String val = URLEncoder.encode(divisionType, "UTF-8").replace("+","%20");
            // For "Business Division" the encoder yields "Business+Division", which the replace
            // turns into "Business%20Division", the same form buildDivisionUrl hard-codes.
            String urlParam = "https://circulars.example/RetriveDevisions.ashx?lang=1&q=d"+ CircularUtils.getEncryptParams(DivisionCircularActivity.this)+"&d="+val;
            StringRequest rq = new StringRequest(Request.Method.GET,
                    urlParam, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    // This is loadingDialog, the same spinner loadDivisions uses, not
                    // subDivisionLoadingDialog.
                    loadingDialog.dismiss();
                    layout.setVisibility(View.VISIBLE);
                    divisionNames = new ArrayList<>();
                    Gson g = new Gson();
                    subDivisions = g.fromJson(response, SubDivision[].class);
                    divisionNames.add(0, "Select Division");
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(DivisionCircularActivity.this, "Error Occurred. Please Try Again Later", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    // On failure only the sub-division row is hidden; the division row stays
                    // visible, so another division can be picked.
                    layout.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("q=", "m");
                    return params;
                }
            };
            int socketTimeout = 30000;//30 seconds
            // The same single-attempt, 30-second policy as in loadDivisions.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
            rq.setRetryPolicy(policy);
            //Hit the webservice
            VolleyRequestQueue.getInstance(this).addToRequestQueue(rq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a division type label to a URL in two steps: the label picks a position, then the
     * position picks the URL. Matching is exact and case-sensitive, so the lower-case "support
     * Division" label is what selects the URL ending in "Support%20Division". Any other label
     * leaves position at -1, and the method returns null.
     */
    private String buildDivisionUrl(String divisionType) {
        int position = -1;
        switch (divisionType) {
            case "ALL":
                position = 0;
                break;
            case "Business Division":
                position = 1;
                break;
            case "Control Division":
                position = 2;
                break;
            case "support Division":
                position = 3;
                break;
        }
        switch (position) {
            case 0:
                // Each URL carries the parameters from CircularUtils.getEncryptParams between q=d
                // and the division value.
                return "https://circulars.example/RetriveDevisions.ashx?lang=1&q=d"+ CircularUtils.getEncryptParams(DivisionCircularActivity.this)+"&d=All";
            case 1:
                return "https://circulars.example/RetriveDevisions.ashx?lang=1&q=d"+ CircularUtils.getEncryptParams(DivisionCircularActivity.this)+"&d=Business%20Division";
            case 2:
                return "https://circulars.example/RetriveDevisions.ashx?lang=1&q=d"+ CircularUtils.getEncryptParams(DivisionCircularActivity.this)+"&d=Control%20Division";
            case 3:
                return "https://circulars.example/RetriveDevisions.ashx?lang=1&q=d"+CircularUtils.getEncryptParams(DivisionCircularActivity.this)+"&d=Support%20Division";
        }
        return null;
    }

    /**
     * Builds the circular query from the chosen year, sub-division id and both months, then opens
     * DivisionCircularChildActivity with the raw reply. The URL is assembled from the on-screen
     * texts at call time, so it relies on the placeholder checks submit runs first.
     */
    private void fetchCirculars() {
        subDivisionLoadingDialog.show();
        try {
            // The year is sent exactly as shown in its row. The from-month goes in m and the
            // to-month in m2, each converted by CircularUtils.getMonth.
            String urlParam = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1" +CircularUtils.getEncryptParams(DivisionCircularActivity.this)+ "&y=" + yearText.getText().toString()+"" +
                    "&q="+selectedSubDivisionId+"&" + "m=" +CircularUtils.getMonth(fromMonthText.getText().toString())+""+
                    "&m2=" +CircularUtils.getMonth(toMonthText.getText().toString());
            Log.i(tag,"url"+urlParam);
            StringRequest rq = new StringRequest(Request.Method.GET,
                    urlParam, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    subDivisionLoadingDialog.dismiss();
                    // A reply exactly two characters long is treated as no results, and only a
                    // toast is shown. Any longer reply is passed on without being parsed here.
                    if(response.length()==2)
                    {
                        Toast.makeText(DivisionCircularActivity.this, "No Circular's Found For Selected Category", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Bundle bundle = new Bundle();
                        // The child screen receives the reply text unparsed, with "internal" set
                        // to "division".
                        bundle.putString("response", response.toString());
                        bundle.putString("internal", "division");
                        startActivity(new Intent(DivisionCircularActivity.this, DivisionCircularChildActivity.class).putExtras(bundle));
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(DivisionCircularActivity.this,"Error Occurred Please Try Again Later",Toast.LENGTH_SHORT).show();
                    // An error hides both dependent rows, while their texts and
                    // selectedSubDivisionId keep their values.
                    divisionContainer.setVisibility(View.GONE);
                    subDivisionContainer.setVisibility(View.GONE);
                    subDivisionLoadingDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("q=", "m");
                    return params;
                }
            };
            int socketTimeout = 30000;//30 seconds
            // The same single-attempt, 30-second policy as the division loads.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
            rq.setRetryPolicy(policy);
            //Hit the webservice
            VolleyRequestQueue.getInstance(this).addToRequestQueue(rq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Generic text drop-down used for the year row; the tapped entry's text goes into textView
     * when the popup closes.
     */
    private String showListPopup(final View v, ArrayList<String> options, final TextView textView) {
        selectedValue = null;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popupWindow = new PopupWindow(popupView, v.getWidth(), 300, true);
        popupWindow.showAsDropDown(v);
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(DivisionCircularActivity.this, options));
        // White one-pixel dividers separate the rows.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedValue = listView.getItemAtPosition(i).toString();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectedValue != null && !(selectedValue.equalsIgnoreCase(""))) {
                    textView.setText(selectedValue);

                }
            }
        });

        return selectedValue;
    }

    /**
     * Division type drop-down. When it is dismissed with a choice, it writes the label and, unless
     * the label is one of the placeholder strings, starts loadDivisions with layout as the row to
     * reveal. Without a connection only a notice dialog is shown, and the division row keeps its
     * current visibility.
     */
    private String showDivisionTypePopup(final View v, ArrayList<String> options, final TextView textView, final LinearLayout layout) {
        selectedValue = null;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popupWindow = new PopupWindow(popupView, v.getWidth(), 300, true);
        popupWindow.showAsDropDown(v);
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(DivisionCircularActivity.this, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedValue = listView.getItemAtPosition(i).toString();
                Log.i(tag, "" + selectedValue);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectedValue != null && !(selectedValue.equalsIgnoreCase(""))) {
                    textView.setText(selectedValue);
                    if (selectedValue == "Select Month" || selectedValue == "Select Year" || selectedValue == "Select Division Type" || selectedValue == "Select Division") {
                        layout.setVisibility(View.GONE);
                    } else {
                        Log.i(tag, "onDismiss:SelectedValue " + selectedValue);
                        if (CircularUtils.isNetworkConnection(DivisionCircularActivity.this)) {
                            loadDivisions(layout, selectedValue);
                        }
                        else {
                            CircularUtils.showDialog("No Internet Connectivity.",DivisionCircularActivity.this);
                        }
                    }
                }
            }
        });
        return selectedValue;
    }

    /**
     * Division drop-down backed by the divisions array, 500 pixels tall instead of 300. A pick
     * writes the division name and starts loadSubDivisions for that name, which also resets the
     * sub-division choice. Closing without a pick changes nothing.
     */
    private String showDivisionPopup(final View v, final SubDivision[] options, final TextView textView, final LinearLayout layout) {
        selectedValue = null;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popupWindow = new PopupWindow(popupView, v.getWidth(), 500, true);
        popupWindow.showAsDropDown(v);
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new SubDivisionAdapter(DivisionCircularActivity.this, options));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name, not the id, is kept, because loadSubDivisions sends the division by
                // name.
                selectedValue = options[i].getName();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectedValue != null && !(selectedValue.equalsIgnoreCase(""))) {
                    textView.setText(selectedValue);
                    if (CircularUtils.isNetworkConnection(DivisionCircularActivity.this)) {
                        loadSubDivisions(layout, selectedValue);
                    }
                    else {
                        CircularUtils.showDialog("No Internet Connectivity.",DivisionCircularActivity.this);
                    }
                }
            }
        });
        return selectedValue;
    }

    /**
     * Month drop-down shared by both rows, which direction tells apart. selectedValue is seeded
     * with initialValue, the text shown when the popup opened. Closing without a pick therefore
     * re-applies the same text and, for the from row, takes the reference-equality branch below.
     */
    private String showMonthPopup(final View v, ArrayList<String> options, final TextView textView, final String initialValue, final String direction) {
        selectedValue = initialValue;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popupWindow = new PopupWindow(popupView, v.getWidth(), 300, true);
        popupWindow.showAsDropDown(v);
        final ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new BasicTextAdapter(DivisionCircularActivity.this, options));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Whatever text the tapped entry holds becomes the new month.
                selectedValue = listView.getItemAtPosition(i).toString();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (selectedValue != null && !(selectedValue.equalsIgnoreCase(""))) {
                    textView.setText(selectedValue);
                    if (direction.equalsIgnoreCase("from")) {
                        // Dismissing without a pick leaves selectedValue as the same reference as
                        // initialValue, so this branch keeps an earlier from-month's limits on the
                        // to-month list. A pick from the list is a new String, so it goes to the
                        // else branch even when its text equals the old value.
                        if (selectedValue != null && selectedValue == initialValue) {
                            if (toMonthOptions.size() == 0)
                                toMonthOptions = CircularUtils.getMonthList();
                        } else {
                            // A new from-month rebuilds the to-month choices from it. If getMonth
                            // gives it a larger value than the current to-month, the to-month is
                            // moved to the same month, so this pick cannot leave the range ending
                            // before it starts.
                            toMonthOptions = CircularUtils.getEndMonthList(CircularUtils.getMonth(selectedValue));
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


}
