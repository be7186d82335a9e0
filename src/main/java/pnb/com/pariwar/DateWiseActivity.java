/*
 * Shows the circulars posted on one date that the user picks. Tapping the date area opens a date
 * picker that stops at today. The picked date is shown as dd/MM/yyyy and sent as yyyy-MM-dd in a
 * GET request queued through Volley. The JSON array reply is parsed into the shared circulars
 * field, which feeds both the list adapter and the row click handler, so a clicked position always
 * indexes the latest reply. A tapped row opens PDFActtivity with its resource id, title and
 * division.
 */
package pnb.com.pariwar;

import Adapters.CircularListAdapterNew;
import Adapters.FragmentDialog;

import DataObjects.MonthObj;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.JsonParseException;

import encryption.VolleyRequestQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateWiseActivity extends Activity
{
    /**
     * Holds the last parsed reply and is replaced whole on each load. It is null until the first
     * reply arrives, but until then the list has no adapter and so no rows to click.
     */
    MonthObj[] circulars;

    private TextView emptyText,selectDateText;
    private LinearLayout selectDateContainer;
    private ListView circularListView;
    private ProgressDialog progressDialog;

    /**
     * Set to today's date each time the picker opens and used only as the dialog's starting date.
     * The month is zero-based, as Calendar.MONTH gives it.
     */
    private int selectedYear,selectedMonth,selectedDay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.date_wise);

        setupToolbar();

        // One dialog is reused for every load. loadCirculars shows it, and the success handler,
        // the error handler and the catch block each dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Circulars Please Wait....");

        selectDateContainer = findViewById(R.id.select_date_container);
        selectDateText = findViewById(R.id.year_select_txt);
        circularListView = findViewById(R.id.year_list_view);
        emptyText = findViewById(R.id.emptyTxt);

        selectDateContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDatePicker(selectDateText);
            }
        });

        circularListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The resource id comes from the tapped row view's tag, while subject and division
                // are read from circulars at the same position. The adapter must therefore keep
                // the array's order.
                String resourceId = view.getTag().toString();
                startActivity(new Intent(DateWiseActivity.this,PDFActtivity.class).putExtra("resourceid",resourceId).
                        putExtra("subject",circulars[i].getTitle()).putExtra("division",circulars[i].getDiv()));
            }
        });
    }

    private void setupToolbar()
    {
        Toolbar getToolBar = findViewById(R.id.toolbar);
        // Inflated without a parent and then attached to the toolbar, so its views only join the
        // window once addView runs.
        View getToolbarLayout = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout,null);

        getToolBar.addView(getToolbarLayout);

        ImageView backImage = getToolbarLayout.findViewById(R.id.backImage);

        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        // Looked up through the whole window rather than the inflated toolbar layout, so it is
        // found wherever it sits in the activity's views.
        ImageView infoImage = findViewById(R.id.infoImage);
        infoImage.setVisibility(View.VISIBLE);
        ImageView notifyImage = findViewById(R.id.notifyImage);

        notifyImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(DateWiseActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        infoImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                // The dialog fragment gets a single string argument under the key "value". The
                // fragment decides what it does with it.
                args.putString("value", "y");
                FragmentDialog infoDialog = new FragmentDialog();
                infoDialog.setArguments(args);
                infoDialog.show(ft, "MyDialogFragment");
            }
        });
    }

    private void showDatePicker(final TextView selectDate)
    {
        // A fresh Calendar gives today's date, so the picker always opens on today rather than on
        // the last date chosen.
        final Calendar calendarPicker = Calendar.getInstance();

        selectedYear = calendarPicker.get(Calendar.YEAR);
        selectedMonth = calendarPicker.get(Calendar.MONTH);
        selectedDay = calendarPicker.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(DateWiseActivity.this,new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
            {
                // A new Calendar keeps the current time of day and replaces only the date fields.
                // The picker's zero-based month matches Calendar.MONTH, so a month index of 2
                // formats as 03 in both patterns below.
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(Calendar.YEAR,year);
                selectedDate.set(Calendar.MONTH,month);
                selectedDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                selectDate.setText(dateFormat.format(selectedDate.getTime()));
                if(selectDate.getText().toString().equalsIgnoreCase("Select Date"))
                {
                    Toast.makeText(DateWiseActivity.this,"Please Select Valid Date",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The same Calendar is formatted twice. The dd/MM/yyyy text is for the screen,
                    // and the yyyy-MM-dd text becomes the cdate query value.
                    SimpleDateFormat postDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    loadCirculars(circularListView,selectDate.getText().toString(),postDate.format(selectedDate.getTime()));
                }
            }
        },selectedYear,selectedMonth,selectedDay);
        // Caps the picker at the current time, so no future date can be chosen and sent.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }


    /**
     * Shows the progress dialog, then queues one GET request. The request's listener or error
     * listener runs later and always dismisses the dialog.
     */
    private void loadCirculars(final ListView listView, final String datePosted, String postedDate)
    {
        progressDialog.show();
        try
        {
            // The query carries lang=1, whatever CircularUtils.getEncryptParams appends for this
            // context, q=cd and the yyyy-MM-dd date as cdate.
            String url = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1" + CircularUtils.getEncryptParams(DateWiseActivity.this)+ "&q=cd&cdate=" + postedDate;

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    parseResponse(response);
                }

                public void parseResponse(String responseText)
                {
                    // Dismissed before parsing, so a bad reply cannot leave the dialog on screen.
                    progressDialog.dismiss();
                    listView.setVisibility(View.VISIBLE);

                    Gson gson = new Gson();
                    MonthObj[] parsed;
                    try
                    {
                        // A malformed reply raises JsonParseException or one of its subclasses and
                        // is caught below. Gson can return null for an empty reply.
                        parsed = gson.fromJson(responseText, MonthObj[].class);
                    }
                    catch (JsonParseException e)
                    {
                        e.printStackTrace();
                        parsed = null;
                    }
                    // Turns null into an empty array, so the length check, the adapter and later
                    // row clicks never see null.
                    circulars = parsed != null ? parsed : new MonthObj[0];
                    // The empty-state text is shown exactly when the reply held no circulars.
                    if (circulars.length >= 1)
                    {
                        emptyText.setVisibility(View.GONE);
                    }
                    else
                    {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    listView.setAdapter(new CircularListAdapterNew(DateWiseActivity.this, circulars));
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Toast.makeText(DateWiseActivity.this,"Error Occured. Please Try Again Later",Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("q", "m");
                    return params;
                }
            };
            // 30000 ms timeout, zero retries and a backoff multiplier of 0. The request is tried
            // once and reports an error after about 30 seconds without a reply.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));
            // Volley runs the request off the main thread and calls the listeners back on the main
            // thread, so they can touch views directly.
            VolleyRequestQueue.getInstance(DateWiseActivity.this).addToRequestQueue(stringRequest);
        }
        catch (Exception e)
        {
            // Any exception while building or queueing the request ends the load like a network
            // error: the dialog closes and a toast is shown.
            progressDialog.dismiss();
            Toast.makeText(DateWiseActivity.this,"Error Occured. Please Try Again Later",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
