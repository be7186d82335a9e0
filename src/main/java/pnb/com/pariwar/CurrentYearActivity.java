/*
 * Shows the circulars for one year, starting with the current year, and lets the user pick another
 * year from a spinner and filter the shown list by title or by circular number. onCreate checks
 * network access, asks the service for the default year list, fills the spinner from
 * CircularUtils.getYearList, and wires the list, search and toolbar handlers. Both loaders parse
 * the JSON response into the shared circulars array and set the adapter. They also show or hide
 * the search container depending on whether any entries came back. The search handlers filter only
 * once hasResults is "true". Row taps open PDFActtivity with the row's tag as the resource id.
 */
package pnb.com.pariwar;

import Adapters.CircularListAdapterNew;
import Adapters.FragmentDialog;

import DataObjects.MonthObj;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import encryption.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CurrentYearActivity extends Activity {

	ArrayList<String> yearList;
	LinearLayout searchContainer;
	EditText nameSearchEdit,numberSearchEdit;
	ImageView nameSearchButton,numberSearchButton;
	private TextView searchResultText;
	/**
	 * Starts empty and becomes "true" in either loader when a response has at least one entry.
	 * Neither loader resets it when a later year comes back empty.
	 */
	String hasResults;
	private TextView yearTitleText;
	private ListView yearListView;
	private ProgressDialog progressDialog;
	/**
	 * Replaced by every successful load, whether from onCreate or a spinner pick, so searches
	 * always filter the most recently shown year.
	 */
	MonthObj[] circulars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.year_circular);
		setupToolbar();

		searchContainer = findViewById(R.id.search_container);
		hasResults = new String();
		nameSearchEdit = findViewById(R.id.search_circular_name);
		nameSearchEdit.clearFocus();
		numberSearchEdit = findViewById(R.id.search_circular_number);
		numberSearchEdit.clearFocus();
		nameSearchButton = findViewById(R.id.image_search_name);
		numberSearchButton = findViewById(R.id.image_search_no);
		searchResultText = findViewById(R.id.search_result_txt);
		yearTitleText = findViewById(R.id.year_title_txt);
		yearListView = findViewById(R.id.year_list_view);
		yearListView.setEmptyView(findViewById(R.id.emptyTxt));
		// Taken from the device's default time zone. This one value feeds the title, the input to
		// getYearList, and the spinner's initial selection.
		int currentyear = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR);
		yearTitleText.setText("Circular For The Year: "+currentyear);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setTitle("e-Circulars");
		progressDialog.setMessage("Loading Circulars Please Wait....");
		// Without a connection only a dialog is shown. The spinner and handlers below are still
		// set up, so picking a year later still queues a request.
		if(CircularUtils.isNetworkConnection(this)){
			loadYearCirculars(yearListView);
		}
		else{
			CircularUtils.showDialog("No Internet Connectivity.",this);
		}
		yearList = new ArrayList<String>();
		final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CircularUtils.getYearList(currentyear));
		final Spinner yearSpinner = findViewById(R.id.select_year_dropdown_spinner);
		yearAdapter.setDropDownViewResource(R.layout.sample_text);
		yearSpinner.setAdapter(yearAdapter);
		// The index comes from a second call to getYearList with the same year, matched against
		// ""+currentyear, so the spinner opens on the current year.
		yearSpinner.setSelection(CircularUtils.getYearList(currentyear).indexOf(""+currentyear));
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private boolean firstCall = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String year = yearSpinner.getSelectedItem().toString();
				// A Spinner fires onItemSelected once after its adapter and selection are set.
				// Only that first call is skipped, because loadYearCirculars in onCreate has already
				// requested the current year; every later pick, this year's too, is loaded.
				if(firstCall){
					firstCall = false;
				}else{
					loadYearCircularsForYear(yearListView,year);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The row's tag gives the resource id, and subject and division come from the MonthObj at
		// the tapped position.
		yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String resourceid = view.getTag().toString();
				MonthObj circular = (MonthObj) parent.getItemAtPosition(position);
				startActivity(new Intent(CurrentYearActivity.this, PDFActtivity.class)
						.putExtra("resourceid",resourceid).putExtra("subject", circular.getTitle()).
					putExtra("division", circular.getDiv()));
			}
		});
		nameSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field shows the "valid search string" toast and leaves the list as it
				// is.
				if(nameSearchEdit.getText().toString()!=null && !nameSearchEdit.getText().toString().isEmpty()){
					if(hasResults.equalsIgnoreCase("true")) {
						nameSearchEdit.setCursorVisible(true);
						// Clearing the number field keeps a single search term on screen at a
						// time.
						numberSearchEdit.setText("");
						nameSearchEdit.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (getCurrentFocus() != null) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						yearListView.setAdapter(new CircularListAdapterNew(CurrentYearActivity.this,
								CircularUtils.findCircularByName(nameSearchEdit.getText().toString(),
										circulars)));
						// Made visible explicitly because a loader hides this text when a year
						// returns no circulars.
						searchResultText.setVisibility(View.VISIBLE);
						searchResultText.setText("Search Results Displayed for the keyword:- "+nameSearchEdit.getText().toString());
					}
					else{
						searchResultText.setText("No Search Results Found");
						Toast.makeText(CurrentYearActivity.this, "No Circulars Found For The Search Keyword", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(CurrentYearActivity.this, "Please Enter Valid Search String", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Mirrors the name search, but it filters with findCircularByNo and clears the name field
		// instead.
		numberSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(numberSearchEdit.getText().toString()!=null && !numberSearchEdit.getText().toString().isEmpty()){
					if(hasResults.equalsIgnoreCase("true")) {
						numberSearchEdit.setCursorVisible(true);
						nameSearchEdit.setText("");
						numberSearchEdit.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (getCurrentFocus() != null) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						yearListView.setAdapter(new CircularListAdapterNew(CurrentYearActivity.this,
								CircularUtils.findCircularByNo(numberSearchEdit.getText().toString(),
										circulars)));
						searchResultText.setVisibility(View.VISIBLE);
						searchResultText.setText("Search Results Displayed for the keyword:- "+numberSearchEdit.getText().toString());
					}else{
						searchResultText.setText("No Search Results Found");
						Toast.makeText(CurrentYearActivity.this, "No Circulars Found For The Search Keyword", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(CurrentYearActivity.this, "Please Enter Valid Circular No.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The toolbar's back image also lands here. A progress dialog still showing for a pending load
	 * is dismissed as the activity is left.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}

	}

	private void setupToolbar(){
		Toolbar toolbar = findViewById(R.id.toolbar);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.custom_actionbar_layout,null);
		toolbar.addView(v);
		ImageView back_image = v.findViewById(R.id.backImage);
		back_image.setVisibility(View.VISIBLE);
		back_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Opens NotificationActivity; unlike in the month screen, this icon stays visible here.
		ImageView notifyImage = findViewById(R.id.notifyImage);
		notifyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CurrentYearActivity.this, NotificationActivity.class));
			}
		});
		ImageView infoImage = findViewById(R.id.infoImage);
		infoImage.setVisibility(View.VISIBLE);
		infoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				/**
				 *  Create an instance of the dialog fragment and show it
				 */
				Bundle args = new Bundle();
				// FragmentDialog receives "y" under the key "value" and is shown with the tag
				// "MyDialogFragment".
				args.putString("value","y");
				FragmentDialog dialog = new FragmentDialog();
				dialog.setArguments(args);
				dialog.show(transaction, "MyDialogFragment");
			}
		});
	}

	/**
	 * Loads the default list by sending q=y with no y parameter. loadYearCircularsForYear appends
	 * y=<year> instead. The title set in onCreate is kept.
	 */
	private void loadYearCirculars(final ListView listView){

		progressDialog.show();
		try{
			// The returned string is appended right after "lang=1", so it supplies its own
			// separator.
			String phNoEncStr = CircularUtils.getEncryptParams(CurrentYearActivity.this);
			String requestUrl = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1"+phNoEncStr+"&q=y";
			StringRequest strReq = new StringRequest(Request.Method.GET,
					requestUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					handleResponse(response);
				}

				public void handleResponse(String response){
					progressDialog.dismiss();
					listView.setVisibility(ListView.VISIBLE);
					Gson gson = new Gson();
					circulars = gson.fromJson(response,MonthObj[].class);
					// A non-empty array reveals the search row. An empty one hides both the search
					// row and the result text, leaving the emptyTxt view in place of the list.
					if(circulars.length>=1){
						hasResults = "true";
						searchContainer.setVisibility(View.VISIBLE);
					}
					else{
						searchContainer.setVisibility(View.GONE);
						searchResultText.setVisibility(View.GONE);
					}
					CircularListAdapterNew adapter = new CircularListAdapterNew(CurrentYearActivity.this, circulars);
					listView.setAdapter(adapter);

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CurrentYearActivity.this, "Error Occured. Please Try Again Later",Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					error.printStackTrace();
				}
			}
			) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					return params;
				}
			};
			// Adding request to request queue
			strReq.setRetryPolicy(new DefaultRetryPolicy(30000,0,0));
			// Uses the policy set above: a 30-second timeout and no retries, so a failure shows
			// one error toast.
			VolleyRequestQueue.getInstance(this).addToRequestQueue(strReq);



		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs for every spinner pick after the first. year1 is the spinner's selected text, added to
	 * the URL as it stands.
	 */
	private void loadYearCircularsForYear(final ListView listView,final String year1){

		progressDialog.show();

		try{
			String phNoEncStr = CircularUtils.getEncryptParams(CurrentYearActivity.this);
			// Differs from the default request only by the y parameter; for example, picking
			// "2022" sends "&q=y&y=2022".
			String requestUrl = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1"+phNoEncStr+"&q=y&y="+year1;
			StringRequest strReq = new StringRequest(Request.Method.GET,
					requestUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					handleResponse(response);
				}

				public void handleResponse(String response){
					progressDialog.dismiss();
					listView.setVisibility(ListView.VISIBLE);
					Gson gson = new Gson();
					circulars = gson.fromJson(response,MonthObj[].class);
					if(circulars.length>=1){
						hasResults = "true";
						searchContainer.setVisibility(View.VISIBLE);
					}
					else{
						searchContainer.setVisibility(View.GONE);
						searchResultText.setVisibility(View.GONE);
					}
					CircularListAdapterNew adapter = new CircularListAdapterNew(CurrentYearActivity.this, circulars);
					listView.setAdapter(adapter);
					// The title changes only after a successful response. After an error toast, it
					// still names the previously shown year while the spinner shows the new pick.
					yearTitleText.setText("Circular For The Year: "+year1);


				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CurrentYearActivity.this, "Error Occured. Please Try Again Later",Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					error.printStackTrace();
				}
			}
			) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("q", "m");
					return params;
				}
			};
			// Adding request to request queue
			strReq.setRetryPolicy(new DefaultRetryPolicy(30000,0,0));
			VolleyRequestQueue.getInstance(this).addToRequestQueue(strReq);



		}
		catch(Exception e){
			// An exception while building or queuing the request is only printed; no toast is
			// shown for it.
			e.printStackTrace();
		}
	}
}
