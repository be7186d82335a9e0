/*
 * Shows a list of magazines loaded from the circulars server and lets the user pick a year and a
 * magazine title to open a filtered list in MagazineChildActivity. onCreate builds the views,
 * starts an unfiltered load and wires two drop-down popups. showSelectionPopup writes the chosen
 * entry into its label and, for the year popup only, reloads the list through loadMagazinesByYear.
 * Both loaders fill the shared magazines array, which the list's item-click handler indexes by
 * position to open a PDF. currentRequest lets a year reload cancel the request still pending
 * before it.
 */
package pnb.com.pariwar;

import Adapters.BasicTextAdapter;
import Adapters.FragmentDialog;
import Adapters.MagazineAdapter;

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
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.gson.JsonParseException;

import encryption.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Activity to display the list of magazines fetched from the server,
 * optionally filtered by a selected year, and to pick a year and magazine
 * to open its circulars.
 */
public class MagazineActivity extends Activity {


    private ProgressDialog progressDialog;

    private String logTag = CurrentMonthActivity.class.getSimpleName();

    /**
     * Hold the current year and magazine choices. The button handler reads their text directly, so
     * the placeholder strings "Select Year" and "Select" serve as the markers for nothing chosen.
     */
    private TextView yearText, magazineText;

    /**
     * Written by a popup's item click and read by its dismiss listener. It is reset to null each
     * time a popup opens, so a dismissal with no click changes nothing.
     */
    private String selectedItem;

    private View yearContainer, magazineContainer;

    /**
     * Item clicks index this array by position, so it must stay the array the current adapter was
     * built from; both loaders assign it and set the adapter together.
     */
    MagazineObj[] magazines;

    /**
     * The most recently queued request. loadMagazinesByYear cancels it before queueing a new one,
     * so an older response cannot overwrite a newer filtered list.
     */
    private StringRequest currentRequest;

    private ListView monthListView;

    private Button dataButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine);
        dataButton = findViewById(R.id.get_magazine_data);
        // The current year in the device's default time zone seeds both the year label and the top
        // of the year list.
        Calendar currentCal = Calendar.getInstance(TimeZone
                .getDefault());
        int year = currentCal.get(Calendar.YEAR);
        setupActionBar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Magazines Please Wait....");


        monthListView = findViewById(R.id.month_list_view);
        View empty = findViewById(R.id.emptyTxt);
        monthListView.setEmptyView(empty);

        // Without a connection no request is made, and the list has no adapter, so its empty view
        // is what shows.
        if (CircularUtils.isNetworkConnection(MagazineActivity.this)) {

            loadMagazines(monthListView);
        } else
            CircularUtils.showDialog("No Internet Connectivity.", MagazineActivity.this);


        yearText = findViewById(R.id.magazine_year_txt);
        magazineText = findViewById(R.id.magazine);

        yearContainer = findViewById(R.id.year_container);
        magazineContainer = findViewById(R.id.magazine_container);

        // Preselecting the current year lets the user open a magazine without touching the year
        // popup. The magazine label starts on its placeholder, so a magazine must be picked.
        yearText.setText(year + "");
        magazineText.setText("Select");


        // Index 0 is a header entry, and the rest run from the current year down to 1970
        // inclusive. For a current year Y the list holds Y - 1969 years plus the header.
        final ArrayList<String> yearList = new ArrayList<String>();
        yearList.add("Select Year");

        while (year >= 1970) {
            yearList.add(year + "");
            --year;
            System.out.print("\n");
        }


        yearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year popup is the only one whose choice triggers a reload; the dismiss
                // listener in showSelectionPopup checks the type.
                showSelectionPopup(v, yearList, yearText, "year");

            }
        });

        magazineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Magazine names come from CircularUtils, and choosing one only updates the label.
                showSelectionPopup(v, CircularUtils.getMagazineList(), magazineText, "magazine");
            }
        });

        // open the selected magazine as a PDF
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row view's tag is sent as the resource id. Title and division come from the
                // array entry at the same position.
                String rpath = view.getTag().toString();
                startActivity(new Intent(MagazineActivity.this, PDFActtivity.class).putExtra("resourceid", rpath).putExtra("subject", magazines[position].getTitle()).putExtra("division", magazines[position].getDiv()));

            }
        });

        dataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CircularUtils.isNetworkConnection(MagazineActivity.this)) {

                    // Catches the case where the header row was picked, which the popup writes
                    // into the label like any other entry.
                    if(yearText.getText().toString().equalsIgnoreCase("Select Year")){
                        Toast.makeText(MagazineActivity.this,"Please Select Valid Year",Toast.LENGTH_SHORT).show();
                    }else if(magazineText.getText().toString().equalsIgnoreCase("Select")){
                        Toast.makeText(MagazineActivity.this,"Please select valid Magazine",Toast.LENGTH_SHORT).show();

                    }else{
                        // Year and magazine are passed as the label strings; MagazineChildActivity
                        // puts them into its own request.
                        Intent magazineChild = new Intent(MagazineActivity.this,MagazineChildActivity.class);
                        magazineChild.putExtra("year",yearText.getText().toString());
                        magazineChild.putExtra("magazine",magazineText.getText().toString());
                        startActivity(magazineChild);
                    }
                } else
                    CircularUtils.showDialog("No Internet Connectivity.", MagazineActivity.this);

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Dismissing first keeps the dialog's window from outliving the activity when back is
        // pressed during a load.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onBackPressed();
    }

    /**
     * Adds the custom action bar layout to the toolbar and wires three icons: notifications, back
     * (made visible here) and an info dialog.
     */
    private void setupActionBar() {

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout,null);
        mActionBarToolbar.addView(customActionBar);
        ImageView notify = findViewById(R.id.notifyImage);
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MagazineActivity.this, NotificationActivity.class));
            }
        });

        ImageView back = customActionBar.findViewById(R.id.backImage);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so a showing progress dialog is dismissed as well.
                onBackPressed();
            }
        });

        ImageView info = findViewById(R.id.infoImage);
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                Bundle bundle = new Bundle();
                // FragmentDialog receives "m" under the key "value".
                bundle.putString("value", "m");

                FragmentDialog dialogFragment = new FragmentDialog();
                dialogFragment.setArguments(bundle);

                dialogFragment.show(ft, "MyDialogFragment");
            }
        });
    }

    /**
     * @param monthListView listview to display the contents
     */
    private void loadMagazines(final ListView monthListView) {

        // Queues an unfiltered GET for all magazines. The dialog shown here is dismissed by
        // whichever listener runs, response or error.
        progressDialog.show();

        try {
            // The encrypted parameters from CircularUtils sit between lang and q.
            // loadMagazinesByYear builds the same URL with y appended.
            String requestUrl = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1" + CircularUtils.getEncryptParams(this) +"&q=z";
            Log.i(logTag, "requestUrl: " + requestUrl);

            StringRequest postReq = new StringRequest(Request.Method.GET, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(logTag, "response: " + response);
                            progressDialog.dismiss();
                            monthListView.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();

                            MagazineObj[] parsed = null;
                            try {
                                parsed = gson.fromJson(response, MagazineObj[].class);
                            } catch (JsonParseException e) {
                                Log.e(logTag, "unparsable response", e);
                            }
                            // A response that Gson cannot parse, or that parses to null, becomes
                            // an empty array, so the adapter gets a non-null array and the empty
                            // view appears instead of a crash.
                            magazines = parsed != null ? parsed : new MagazineObj[0];
                            monthListView.setAdapter(new MagazineAdapter(MagazineActivity.this, magazines));

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // On failure the previous list and magazines array are left as they
                            // were.
                            Toast.makeText(MagazineActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();

                            error.printStackTrace();
                        }

                    }) {

                @Override
                public Map<String, String> getParams() {
                    // No form parameters; the request is a GET and carries what it needs in the
                    // URL.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

            };

            // A 30-second timeout, zero retries and a zero backoff multiplier mean one attempt,
            // with the error listener firing after about 30 seconds without a reply.
            postReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
            // Recorded but nothing is cancelled here: this runs only from onCreate, before any
            // other request from this screen exists.
            currentRequest = postReq;
            // Adding request to request queue
            VolleyRequestQueue.getInstance(MagazineActivity.this).addToRequestQueue(postReq);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param monthListView listview to display the contents
     * @param year          to fetch based on year
     */
    private void loadMagazinesByYear(final ListView monthListView, String year) {

        // Same flow as loadMagazines with the chosen year added as y; called from the year popup's
        // dismiss listener.
        progressDialog.show();
        try {
            String requestUrl = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1" + CircularUtils.getEncryptParams(this) +"&q=z&y="+year;

            Log.i(logTag, "requestUrl: " + requestUrl);

            StringRequest postReq = new StringRequest(Request.Method.GET, requestUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(logTag, "response: " + response);
                            progressDialog.dismiss();
                            monthListView.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();

                            MagazineObj[] parsed = null;
                            try {
                                parsed = gson.fromJson(response, MagazineObj[].class);
                            } catch (JsonParseException e) {
                                Log.e(logTag, "unparsable response", e);
                            }
                            magazines = parsed != null ? parsed : new MagazineObj[0];
                            monthListView.setAdapter(new MagazineAdapter(MagazineActivity.this, magazines));

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(MagazineActivity.this, "Error Occured. Please Try Again Later", Toast.LENGTH_SHORT).show();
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

            postReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
            // Cancelling the previous request (the initial load or an earlier year choice) lets
            // only the latest year's response reach the list. For example, picking one year and
            // then another quickly drops the first reply, and the second reply's listener
            // dismisses the dialog.
            if (currentRequest != null)
                currentRequest.cancel();
            currentRequest = postReq;
            // Adding request to request queue
            VolleyRequestQueue.getInstance(MagazineActivity.this).addToRequestQueue(postReq);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens a drop-down list of strings under anchorView, 300 pixels tall and as wide as the
     * anchor. The choice arrives later: an item click stores the value and dismisses the popup,
     * then the dismiss listener writes it into txt and reloads for a year if type is "year" and
     * the entry is not the header. The returned value is read before any click can run, so it is
     * the null set on entry.
     */
    private String showSelectionPopup(View anchorView, final ArrayList<String> list, final TextView txt, final String type) {

        selectedItem = null;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));


        // Focusable popup, so the back key dismisses it and reaches the dismiss listener with
        // selectedItem still null.
        final PopupWindow popupWindow = new PopupWindow(popupView, anchorView.getWidth(), 300, true);
        popupWindow.showAsDropDown(anchorView);
        popupWindow.setOutsideTouchable(false);
        final ListView listView = popupView.findViewById(R.id.listView);

        BasicTextAdapter basicTextAdapter = new BasicTextAdapter(MagazineActivity.this, list);


        listView.setAdapter(basicTextAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = listView.getItemAtPosition(position).toString();
                if (popupWindow != null)
                    popupWindow.dismiss();

            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // A header pick still updates the label; the button handler rejects it later.
                if (selectedItem != null && !selectedItem.equalsIgnoreCase("")) {
                    txt.setText(selectedItem);
                    if (type.equalsIgnoreCase("year") && !selectedItem.equalsIgnoreCase("Select Year")) {
                        loadMagazinesByYear(monthListView, selectedItem);
                    }

                }


            }
        });

        return selectedItem;
    }


}
