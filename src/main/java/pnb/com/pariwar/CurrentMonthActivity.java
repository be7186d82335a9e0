/*
 * Runs a screen where the user picks a start month, an end month and a year, then opens
 * CurrentMonthChildActivity with those choices as text extras plus a service value of all or
 * month. Both month labels start on the current month, and tapping either one opens a drop-down
 * list built by showMonthPopup. The monthList field links the two pickers: it stays empty until a
 * start-month popup closes, and after that the end-month popup offers only months from the chosen
 * start onward. Tapping a row of the circular list opens PDFActtivity with that row's tag as the
 * resource id, and the toolbar adds notification, back and info actions.
 */
package pnb.com.pariwar;

import Adapters.BasicTextAdapter;
import Adapters.FragmentDialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.appcompat.widget.Toolbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public  class CurrentMonthActivity extends Activity {
    private ListView monthListView;
    private Button currentMonthButton;
    private Button monthDataButton;
    private View fromMonthContainer;
    private View toMonthContainer;
    private TextView fromMonthText;
    private TextView titleText;
    private TextView toMonthText;
    /**
     * Holds the months offered by the end-month popup. While it is empty the full year is offered;
     * once a start-month popup is dismissed it is replaced with a new list rather than edited.
     */
    ArrayList<String> monthList;
    /**
     * Holds the choice of the popup on screen. showMonthPopup seeds it with the label's current
     * text, and the popup's item and dismiss listeners read and replace it, so it holds one
     * popup's value at a time.
     */
    private String selectedValue;
    private String className = CurrentMonthActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.month_circular);

       setupToolbar();


        monthDataButton = findViewById(R.id.get_month_data);
        currentMonthButton =findViewById(R.id.get_Current_month_data);

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int currentMonth = calendar.get(Calendar.MONTH);
        titleText = findViewById(R.id.month_title_txt);
        // Calendar.MONTH is 0-based, hence the +1. Months under 10 get a leading zero because
        // getMonthValue only knows two-digit keys, so a MONTH of 2 becomes 03 and March, while 10
        // becomes 11 and November.
        if ((currentMonth+1)>=10) {
            titleText.setText("Circular for the month: " + CircularUtils.getMonthValue((currentMonth + 1)+""));
        }
        else {
            titleText.setText("Circular for the month: " + CircularUtils.getMonthValue("0"+(currentMonth + 1)));
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Circulars Please Wait....");

        monthListView = findViewById(R.id.month_list_view);
        monthListView.setEmptyView(findViewById(R.id.emptyTxt));
        fromMonthText = findViewById(R.id.from_month_txt);
        toMonthText = findViewById(R.id.to_month_spinner_txt);
        fromMonthContainer = findViewById(R.id.month_from_container);
        toMonthContainer = findViewById(R.id.month_to_container);


        // Both labels start on the current month with the same padding rule, giving a one-month
        // range until the user changes them.
        if ((currentMonth+1)>=10) {
            fromMonthText.setText(""+CircularUtils.getMonthValue((currentMonth + 1)+""));
            toMonthText.setText(""+CircularUtils.getMonthValue((currentMonth + 1)+""));
        }
        else {
            fromMonthText.setText(""+CircularUtils.getMonthValue("0"+(currentMonth + 1)));
            toMonthText.setText(""+CircularUtils.getMonthValue("0"+(currentMonth + 1)));
        }

        // Starts empty, so the end-month popup falls back to the full month list until a start
        // month has been handled.
        monthList = new ArrayList<>();
        fromMonthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's current text becomes the popup's starting value; the start-month
                // popup lists all twelve months.
                String  action= fromMonthText.getText().toString();

                showMonthPopup(v,CircularUtils.getMonthList(),fromMonthText,action,"from");
            }
        });
        toMonthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  action= toMonthText.getText().toString();
                // Before any start-month popup has closed, monthList is empty and the full year is
                // offered instead.
                if(monthList.size()==0)
                showMonthPopup(v,CircularUtils.getMonthList(),toMonthText,action,"to");
                else
                    showMonthPopup(v,monthList,toMonthText,action,"to");


            }
        });
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view has to carry a tag holding the circular's resource id; a row
                // without a tag makes toString throw NullPointerException.
                String tag = view.getTag().toString();

                startActivity(new Intent(CurrentMonthActivity.this, PDFActtivity.class).putExtra("resourceid",tag));

            }
        });

        TextView dateTTextView = findViewById(R.id.date_heading_txt);
        // Formats today's date as day/month/year using the device's default locale and time zone.
        DateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        String currentDate = dateformat.format(date);
        dateTTextView.setText("Date: "+ currentDate);
        int currentYear = calendar.get(Calendar.YEAR);
        // The year list runs from 1970 up to the current year, so the newest year is the last
        // entry and index 0 is the Select Year placeholder.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CurrentMonthActivity.this,android.R.layout.simple_spinner_item,CircularUtils.getYearList(currentYear));

        final Spinner yearSpinner = findViewById(R.id.select_year_dropdown_spinner);
        adapter.setDropDownViewResource(R.layout.sample_text);
        yearSpinner.setAdapter(adapter);

        // A second, equal year list is built only to find the current year's position, which
        // preselects the last entry.
        yearSpinner.setSelection(CircularUtils.getYearList(currentYear).indexOf(currentYear+""));
        currentMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends service all, with the month names and the year passed as their display
                // text, such as March, rather than as numbers.
                if(CircularUtils.isNetworkConnection(CurrentMonthActivity.this)) {
                    Intent service = new Intent(CurrentMonthActivity.this, CurrentMonthChildActivity.class);

                    service.putExtra("yearChoice", yearSpinner.getSelectedItem().toString());
                    service.putExtra("from", fromMonthText.getText().toString());

                    service.putExtra("to", toMonthText.getText().toString());
                    service.putExtra("service", "all");
                    startActivity(service);
                }
                else{
                    CircularUtils.showDialog("No Internet Connectivity.",CurrentMonthActivity.this);
                }


            }
        });



        monthDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(CircularUtils.isNetworkConnection(CurrentMonthActivity.this)) {
                    // Unlike the other button, this one also rewrites the heading to show the
                    // chosen range before it opens the child screen with service month.
                    titleText.setText("Circulars for the months: " + fromMonthText.getText().toString() + " To " + toMonthText.getText().toString());

                    Intent service = new Intent(CurrentMonthActivity.this, CurrentMonthChildActivity.class);
                    service.putExtra("yearChoice", yearSpinner.getSelectedItem().toString());
                    service.putExtra("from", fromMonthText.getText().toString());
                    service.putExtra("to", toMonthText.getText().toString());
                    service.putExtra("service", "month");
                    startActivity(service);
                }
                else{
                    CircularUtils.showDialog("No Internet Connectivity.",CurrentMonthActivity.this);
                }
            }
        });
    }


    public void onBackPressed() {
        super.onBackPressed();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

    }



    /**
     * Inflates the custom action bar layout without a parent and adds it to the toolbar. The
     * notification and info icons are then searched for across the whole activity, while the back
     * icon is searched for only inside the inflated view.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        LayoutInflater inflater = LayoutInflater.from(CurrentMonthActivity.this);
        View v = inflater.inflate(R.layout.custom_actionbar_layout,null);
        toolbar.addView(v);

        ImageView notificationImage = findViewById(R.id.notifyImage);
        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CurrentMonthActivity.this,NotificationActivity.class));
            }
        });



        ImageView backImage= v.findViewById(R.id.backImage);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back icon reuses onBackPressed, so it also closes the progress dialog when
                // that dialog is showing.
                onBackPressed();
            }
        });

        ImageView infoImage= findViewById(R.id.infoImage);
        infoImage.setVisibility(View.VISIBLE);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                // The info dialog gets the argument value set to cm and is shown through the
                // framework FragmentManager under the tag MyDialogFragment.
                Bundle bundle= new Bundle();
                bundle.putString("value","cm");
                FragmentDialog dialog = new FragmentDialog();

                dialog.setArguments(bundle);

                dialog.show(fragmentTransaction, "MyDialogFragment");

            }


        });

    }


    /**
     * Shows popupList in a drop-down under anchorView and writes the picked entry into textView
     * when the popup closes. action is the label's current text and seeds selectedValue, and value
     * names the label being edited, from or to. The method returns right after showing the popup,
     * before any pick is made, so its result is the action it was given.
     */
    private String showMonthPopup(View anchorView, final ArrayList<String> popupList,final TextView textView, final String action, final String value){

        selectedValue=action;

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If popup_element is not found in this activity's view, the root is null and the popup
        // layout is inflated on its own.
        final View popUpLayout =layoutInflater.inflate(R.layout.pop_up, findViewById(R.id.popup_element));
        final PopupWindow popUpWindow;

        // The width matches the anchor and the height is a fixed 300 pixels. Passing true makes
        // the popup focusable, so it receives key events such as Back, which dismisses it without
        // a pick.
        popUpWindow= new PopupWindow(popUpLayout, anchorView.getWidth(), 300,true);

        popUpWindow.showAsDropDown(anchorView);
        popUpWindow.setOutsideTouchable(false);
        final ListView listView =popUpLayout.findViewById(R.id.listView);
        ArrayAdapter arrayAdapter= new BasicTextAdapter(this,popupList);
        listView.setAdapter(arrayAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                // Stores the pick before dismissing, because the dismiss listener is what copies
                // it onto the label.
                selectedValue= listView.getItemAtPosition(position).toString();
                if(popUpWindow!=null){
                    popUpWindow.dismiss();
                }

            }
        });

        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // This also runs when the popup closes without a pick; selectedValue still holds
                // the original text then, so the label is rewritten with the same value.
                if(selectedValue!=null&& !selectedValue.equalsIgnoreCase(""))
                textView.setText(selectedValue);

              // Only the start-month popup changes monthList; closing the end-month popup just
              // updates its label.
              if(value.equalsIgnoreCase("from")){
                  // Same instance as the initial text means nothing was picked from the list
                  if(selectedValue!=null&&selectedValue==action){
                      // Keeps an earlier start month's limits on the "to" list
                      if(monthList.size()==0)
                      monthList=CircularUtils.getMonthList();

                  }
                  else{
                      // A new start month resets the end-month choices to that month onward:
                      // picking March gives getEndMonthList(3), March through December. If the end
                      // label shows an earlier month such as February, then 3 > 2 and the label
                      // moves to March, so the range does not run backwards.
                      monthList= CircularUtils.getEndMonthList(CircularUtils.getMonth(selectedValue));
                      if(CircularUtils.getMonth(selectedValue)>CircularUtils.getMonth(toMonthText.getText().toString())){
                          toMonthText.setText(selectedValue);
                      }
                  }
              }



            }
        });
        return selectedValue;
    }








}
