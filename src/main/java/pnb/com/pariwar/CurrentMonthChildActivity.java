/*
 * Shows a list of circulars fetched from a web service, either for all of a chosen year or for a
 * span of months, and lets the user filter that list by title text or by circular number. onCreate
 * reads the "from", "to", "service" and "yearChoice" extras, builds the views and starts one of
 * two loaders. Each loader queues a Volley GET request. On success it parses the JSON array into
 * circulars, sets the list adapter and sets hasResults when entries came back. The two search
 * buttons filter only once hasResults is "true", and both read the shared circulars array. Tapping
 * a row opens PDFActtivity for that circular.
 */
package pnb.com.pariwar;

import Adapters.CircularListAdapterNew;

import DataObjects.MonthObj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

import encryption.VolleyRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class CurrentMonthChildActivity extends Activity {

	ListView listView;
	/**
	 * Holds the last array parsed from the service. Both search handlers filter from it, and each
	 * successful load replaces it.
	 */
	MonthObj[] circulars;
	EditText nameSearchEdit,numberSearchEdit;
	ImageView nameSearchButton,numberSearchButton;
	private TextView searchResultText;
	/**
	 * Only a loader sets this, to "true", and only when the parsed array has at least one entry.
	 * Nothing in this class sets it back.
	 */
	String hasResults;
	String logTag = CurrentMonthChildActivity.class.getSimpleName();
	private ProgressDialog progressDialog;
	private CircularUtils circularUtils;
	/**
	 * Copied from the intent extras in onCreate. yearChoice goes into both request URLs; from and
	 * to are used only by the month-range request.
	 */
	private String fromMonth,toMonth,serviceType,yearChoice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.division_circular_child);

		// getStringExtra returns null for a missing extra, and serviceType is dereferenced a few
		// lines below, so the caller must pass "service".
		fromMonth = getIntent().getStringExtra("from");
		toMonth = getIntent().getStringExtra("to");
		serviceType = getIntent().getStringExtra("service");
		yearChoice = getIntent().getStringExtra("yearChoice");
		listView = findViewById(R.id.circular_listView);
		// While the adapter is unset or empty, the emptyTxt view is shown in place of the list, so
		// the screen is not blank before the first response.
		listView.setEmptyView(findViewById(R.id.emptyTxt));
		// Starts as an empty string rather than null, so the equalsIgnoreCase calls in the search
		// handlers are valid before any response arrives; a search in that window shows the "No
		// Records" toast.
		hasResults = new String();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setTitle("e-Circulars");
		progressDialog.setMessage("Loading Circulars Please Wait....");
		searchResultText = findViewById(R.id.search_result_txt);
		nameSearchEdit = findViewById(R.id.search_circular_name);
		nameSearchEdit.clearFocus();
		numberSearchEdit = findViewById(R.id.search_circular_number);
		numberSearchEdit.clearFocus();
		nameSearchButton = findViewById(R.id.image_search_name);
		numberSearchButton = findViewById(R.id.image_search_no);
		setupToolbar();
		// Only "all", in any letter case, picks the whole-year load. Every other value loads the
		// from–to month range.
		if(serviceType.equalsIgnoreCase("all")){
			loadAllCirculars(listView);
		}
		else {
			loadCircularsByMonthRange(listView, fromMonth, toMonth);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The row's tag holds the resource id; subject and division come from the row shown.
				String resourceid = view.getTag().toString();
				MonthObj circular = (MonthObj) parent.getItemAtPosition(position);
				startActivity(new Intent(CurrentMonthChildActivity.this, PDFActtivity.class)
						.putExtra("resourceid",resourceid).putExtra("subject", circular.getTitle())
					.putExtra("division", circular.getDiv()));
			}
		});
		nameSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name field only shows a prompt toast; the list and the result text stay
				// unchanged.
				if(!nameSearchEdit.getText().toString().isEmpty()){
					if(hasResults.equalsIgnoreCase("true")) {
						// Clearing the other search field keeps a single search term on screen at
						// a time.
						numberSearchEdit.setText("");
						nameSearchEdit.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// After clearFocus, getCurrentFocus can return null, so the window token
						// is fetched only when a focused view exists.
						if (getCurrentFocus() != null) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// circulars stays as loaded, so each search runs over the whole list.
						listView.setAdapter(new CircularListAdapterNew(CurrentMonthChildActivity.this,
								CircularUtils.findCircularByName(nameSearchEdit.getText().toString(),
										circulars)));
						searchResultText.setText("Search Results Displayed for the keyword:- "+nameSearchEdit.getText().toString());
					}
					else{
						searchResultText.setText("No Search Results Found");
						Toast.makeText(CurrentMonthChildActivity.this, "No Records Available To Search", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(CurrentMonthChildActivity.this, "Please Enter A Value", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Mirrors the name search, but it filters with findCircularByNo and clears the name field
		// instead.
		numberSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!numberSearchEdit.getText().toString().isEmpty()){
					if(hasResults.equalsIgnoreCase("true")) {
						nameSearchEdit.setText("");
						numberSearchEdit.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (getCurrentFocus() != null) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						listView.setAdapter(new CircularListAdapterNew(CurrentMonthChildActivity.this,
								CircularUtils.findCircularByNo(numberSearchEdit.getText().toString(),
										circulars)));
						searchResultText.setText("Search Results Displayed for the keyword:- "+numberSearchEdit.getText().toString());
					}else{
						searchResultText.setText("No Search Results Found");
						Toast.makeText(CurrentMonthChildActivity.this, "No Records Available To Search", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(CurrentMonthChildActivity.this, "Please Enter A Value", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Adds the custom action bar view to the toolbar and routes its back image to onBackPressed.
	 */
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
		// hide the notify icon
		((ImageView) findViewById(R.id.notifyImage)).setVisibility(View.INVISIBLE);
	}

	/**
	 * Requests every circular for yearChoice, with q=m and no month bounds. The progress dialog is
	 * shown first, and either listener dismisses it.
	 */
	private void loadAllCirculars(final ListView listView){

		progressDialog.show();
		try{
			// The returned string is appended directly after "lang=1" with no separator added
			// here, so it has to carry its own leading "&".
			String phNoEncStr = CircularUtils.getEncryptParams(CurrentMonthChildActivity.this);
			String requestUrl = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1"+phNoEncStr+"&yearChoice="+yearChoice+"&q=m";
			Log.i(logTag,"requestUrl: "+requestUrl);
			StringRequest strReq = new StringRequest(Request.Method.GET,
					requestUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					handleResponse(response);
				}

				public void handleResponse(String response){
					progressDialog.dismiss();
					listView.setVisibility(ListView.VISIBLE);
					// A body of exactly two characters, such as "[]", is not parsed, so circulars,
					// the adapter and hasResults keep their previous state. A body such as
					// "[{...}]" is longer and goes through Gson.
					if(response.length()!=2) {
						Gson gson = new Gson();
						circulars = gson.fromJson(response, MonthObj[].class);
						CircularListAdapterNew adapter = new CircularListAdapterNew(CurrentMonthChildActivity.this, circulars);
						listView.setAdapter(adapter);
						// For a non-empty array, the search buttons start filtering from here. An
						// array with no entries leaves hasResults as it was.
						if (circulars.length >= 1) {
							hasResults = "true";
						}
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CurrentMonthChildActivity.this, "Error Occured. Please Try Again Later",Toast.LENGTH_SHORT).show();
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
			// The policy set above gives a 30-second timeout with zero retries and no backoff, so
			// a slow server produces a single error toast rather than repeated requests.
			VolleyRequestQueue.getInstance(this).addToRequestQueue(strReq);



		}
		catch(Exception e){
			// An exception while building or queuing the request is only printed; no toast is
			// shown for it.
			e.printStackTrace();
		}
	}

	/**
	 * Requests the circulars between two months of yearChoice. Unlike loadAllCirculars, it hands
	 * every response body to Gson, including "[]", which parses to an empty array.
	 */
	private void loadCircularsByMonthRange(final ListView listView, final String from, final String to){

		progressDialog.show();
		// getMonth is an instance method. It is used both to build the URL here and inside
		// getParams on the request object, so the field must be set before either runs.
		circularUtils = new CircularUtils();
		try{
			String phNoEncStr = CircularUtils.getEncryptParams(CurrentMonthChildActivity.this);
			// Each value getMonth returns is sent as two digits; for example, 3 becomes "03" and
			// 10 stays "10".
			String requestUrl = "https://circulars.example/RetriveCircularDataDatewise.ashx?lang=1"+phNoEncStr+"&q=m&m="+(circularUtils.getMonth(from) < 10 ? "0" : "")+circularUtils.getMonth(from)+"&m2="+(circularUtils.getMonth(to) < 10 ? "0" : "")+circularUtils.getMonth(to)+"&yearChoice="+yearChoice;
			Log.i("requestUrl","requestUrl"+requestUrl);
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
					// Each successful response replaces circulars, so a later search filters this
					// month range rather than an earlier result.
					circulars = gson.fromJson(response,MonthObj[].class);
					CircularListAdapterNew adapter = new CircularListAdapterNew(CurrentMonthChildActivity.this, circulars);
					listView.setAdapter(adapter);
					if(circulars.length>=1){
						hasResults = "true";
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CurrentMonthChildActivity.this, "Error Occured. Please Try Again Later",Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					error.printStackTrace();
				}
			}
			) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("q", "m");
					params.put("m","0"+circularUtils.getMonth(from));
					params.put("m2","0"+circularUtils.getMonth(to));
					return params;
				}
			};
			// Adding request to request queue
			strReq.setRetryPolicy(new DefaultRetryPolicy(30000,0,0));
			// Queued on the shared VolleyRequestQueue instance. The response listener runs later,
			// so onCreate returns while the progress dialog is still showing.
			VolleyRequestQueue.getInstance(this).addToRequestQueue(strReq);



		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
