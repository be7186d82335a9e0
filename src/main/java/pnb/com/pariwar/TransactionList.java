/*
 * Shows the employees from a lookup response passed in the "JSON_EXTRA" intent extra. For each
 * entry in response.employeeArr it adds a black Name row, PF row and Circle row, then a separator
 * view, to the emList layout. Tapping any of the three rows opens EmployeeDetail with that entry's
 * JSON. The list is built once, from onCreate, and the screen slides in on entry and slides back
 * out on back.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import encryption.EncryptionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionList extends AppCompatActivity {


	/**
	 * Set first thing in onCreate; used as the context for the new views and preferences and to
	 * start EmployeeDetail from the click listeners.
	 */
	private Activity activity;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		// Must run before loadEmployees, which looks up R.id.emList in this layout.
		setContentView(R.layout.emplist);

		// The slide-in pair here is mirrored by the slide-out pair in onBackPressed.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		loadEmployees();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the reverse slide applies to the finishing
		// transition.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	/**
	 * Reads the JSON passed by TransferToServer and appends four views per employee to emList; a
	 * JSONException at any point is printed and stops the build, and rows already added stay on
	 * screen.
	 */
	private void loadEmployees() {
		try {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = prefs.edit();

			// pf_No comes from default shared preferences and is null if never stored; a failed
			// decryption is only printed and the list is still built.
			String employeeID = prefs.getString("pf_No", null);
			String ID;
			try {
				ID = EncryptionUtil.decrypt(employeeID);
			} catch (Exception e) {
				e.printStackTrace();
			}


			///////////////parsing service response////
			JSONObject jsonObjRecv = new JSONObject(
					getIntent().getStringExtra("JSON_EXTRA"));
			// getJSONObject and getJSONArray throw if "response" or its "employeeArr" is missing,
			// so no rows are added.
			JSONObject response = jsonObjRecv.getJSONObject("response");

			JSONObject response1 = jsonObjRecv.getJSONObject("response");
			final JSONArray employeeArr = response1
					.getJSONArray("employeeArr");

			int total = employeeArr.length();

			// Receives four views per entry, in the same order they are added to the layout.
			List<TextView> txtViewArray = new ArrayList<TextView>(total);

			JSONObject obj;

			for (int i = 0; i < total; i++) {
				LinearLayout ll = findViewById(R.id.emList);
				if (ll.getChildAt(i) instanceof TextView) {
					((LinearLayout) ll).removeView(ll.getChildAt(i));
				}
			}

			for (int i = 0; i < total; i++) {

				// A final copy of i, so each entry's click listeners capture their own position
				// instead of the loop variable.
				final int index = i;

				// getString throws when Name, EmployeeID or Circle is missing, which ends the loop
				// at that entry.
				obj = employeeArr.getJSONObject(i);

				TextView atvName = new TextView(activity);
				TextView atvpEmplid = new TextView(activity);
				TextView atvpKnownAs = new TextView(activity);
				atvName.setTextColor(Color.parseColor("#000000"));
				atvpEmplid.setTextColor(Color.parseColor("#000000"));
				atvpKnownAs.setTextColor(Color.parseColor("#000000"));


				atvName.setText("Name:  " + obj.getString("Name"));
				atvpEmplid.setText("PF:  "
						+ obj.getString("EmployeeID"));
				atvpKnownAs.setText("Circle:  "
						+ obj.getString("Circle"));

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				LinearLayout.LayoutParams layoutParamsNarration = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Margins are in pixels: 10 above and 10 below each row that uses these params.
				layoutParams.setMargins(0, 10, 0, 10);
				layoutParams.setMargins(0, 10, 0, 10);

				// All three rows are given the same params object.
				atvName.setLayoutParams(layoutParams);
				atvpEmplid.setLayoutParams(layoutParams);
				atvpKnownAs.setLayoutParams(layoutParams);

				atvName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				atvpEmplid.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				atvpKnownAs.setGravity(Gravity.BOTTOM | Gravity.LEFT);

				TextView line = new TextView(activity);
				// This replaces the params set a few lines above, so the Circle row ends with the
				// margin-free params.
				atvpKnownAs.setLayoutParams(layoutParamsNarration);
				// The separator is an empty TextView with a card_bg background and a minimum
				// height taken from the width dimension.
				line.setBackgroundColor(getResources().getColor(
						R.color.card_bg));
				line.setMinimumHeight((int) getResources().getDimension(
						R.dimen.width));


				LinearLayout mainLayout = findViewById(R.id.emList);

				mainLayout.addView(atvName);
				mainLayout.addView(atvpEmplid);
				mainLayout.addView(atvpKnownAs);
				// Each entry appends Name, PF, Circle and separator in that order; for example two
				// entries append eight children.
				mainLayout.addView(line); // add the line

				txtViewArray.add(atvName);
				txtViewArray.add(atvpEmplid);
				txtViewArray.add(atvpKnownAs);
				txtViewArray.add(line);

				// Re-reads the entry at index from employeeArr and passes it as a JSON string; if
				// reading fails, the error is printed and EmployeeDetail still starts, without the
				// extra.
				atvName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								activity.getApplicationContext(),
								EmployeeDetail.class);
						try {
							intent.putExtra("JSON_EXTRA", employeeArr
									.getJSONObject(index).toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				});

				// Same behaviour as the Name row: the PF row opens the same entry's detail.
				atvpEmplid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								activity.getApplicationContext(),
								EmployeeDetail.class);
						try {
							intent.putExtra("JSON_EXTRA", employeeArr
									.getJSONObject(index).toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				});

				// Same behaviour again for the Circle row.
				atvpKnownAs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								activity.getApplicationContext(),
								EmployeeDetail.class);
						try {
							intent.putExtra("JSON_EXTRA", employeeArr
									.getJSONObject(index).toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				});

			}

		} catch (JSONException e) {
			// Covers the whole parse and build, including the response lookups and each entry's
			// fields.
			e.printStackTrace();
		}

	}

}
