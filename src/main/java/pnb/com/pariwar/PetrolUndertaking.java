/*
 * Lets the user pick a month and type a year in one of two panels, then opens either the screen
 * that shows an existing petrol undertaking or the screen that adds a new one. Both panels draw on
 * one month list. The two clickable texts switch which panel is visible. The two public handlers
 * that take a View each read their own panel's year and month. Each handler requires the year to
 * have exactly four characters and passes the month name and year on as the intent extras "month"
 * and "year".
 */
package pnb.com.pariwar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class PetrolUndertaking extends AppCompatActivity {

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_petrol_undertaking);
        // Plays the left animation pair on entry; onBackPressed plays the right pair, so leaving
        // mirrors arriving.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);


        Spinner roundMonth1Spin = findViewById(R.id.month1_ptrl);
        // The same month-name array backs both spinners, so the value handed to the next screen is
        // the display string from this resource, not a position index.
        final String months[] = getResources().getStringArray(R.array.monthAlpha);
        Spinner roundMonth2Spin = findViewById(R.id.month2_ptrl);

        // One adapter instance serves both spinners; they show the same list but each keeps its
        // own selection.
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(PetrolUndertaking.this, android.R.layout.simple_spinner_item,
                months);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roundMonth1Spin.setAdapter(spinAdapter);
        roundMonth2Spin.setAdapter(spinAdapter);


        MyTextView searchTv = findViewById(R.id.srch_petrol);
        MyTextView addTv = findViewById(R.id.add_petrol);
        final LinearLayout dateLy1 = findViewById(R.id.date1_ptrl);
        final LinearLayout dateLy2 = findViewById(R.id.date2_ptrl);

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the first panel is hidden, so tapping again with it already open
                // does nothing; opening it always hides the second panel, leaving only the first
                // visible.
                if (dateLy1.getVisibility() == View.GONE){
                    Log.d("text 1 clicked","clicked");
                    dateLy1.setVisibility(View.VISIBLE);
                    dateLy2.setVisibility(View.GONE);
                }
            }
        });
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the handler above: shows the second panel and hides the first, and
                // does nothing if the second is already visible.
                if (dateLy2.getVisibility() == View.GONE){
                    Log.d("text 2 clicked","clicked");
                    dateLy2.setVisibility(View.VISIBLE);
                    dateLy1.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Submit handler for the first panel. An empty year shows the empty-field dialog. A year whose
     * length is not 4 is focused, highlighted and rejected. Only a 4-character year opens
     * Petrol_existing, together with the selected month name.
     */
    public void petrolView_act(View view){
        //getting the entered year and the selected month from the Spinner

        EditText selectedYear1 = findViewById(R.id.yearFor1_ptrl);
        String firstN = selectedYear1.getText().toString();
        Spinner rndMnth1Spin = findViewById(R.id.month1_ptrl);
        String mnthName = rndMnth1Spin.getSelectedItem().toString();
        MyTextView srchTv = findViewById(R.id.srch_petrol);


        if (!firstN.isEmpty()){
            int len1 = firstN.length();
            Log.d("length+ firstN",String.valueOf(len1));
            // Only the character count is tested, so a 2- or 5-character entry is rejected and any
            // 4-character entry is accepted.
            if (len1!= 4){
                findViewById(R.id.yearFor1_ptrl).requestFocus();
                findViewById(R.id.yearFor1_ptrl).setBackgroundResource(R.drawable.pnb_highlight);
                new AlertDialog.Builder(PetrolUndertaking.this)
                        .setTitle(getString(R.string.invalid_year_title))
                        .setMessage(getString(R.string.invalid_year_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            }
            else {
                Intent intent = new Intent(getApplicationContext(), Petrol_existing.class);
                intent.putExtra("month", mnthName);
                intent.putExtra("year", firstN);
                // With CLEAR_TOP, if Petrol_existing is already in the task, the activities above
                // it are removed rather than another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Log.d("petrolView", "going to petrolView");

            }
        }
        else {
            new AlertDialog.Builder(PetrolUndertaking.this)
                    .setTitle(getString(R.string.isemptyTitle))
                    .setMessage(getString(R.string.isemptyMsg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }
    /**
     * Same checks as petrolView_act, but it reads the second panel's year and month and opens
     * Petrol_Add, which sends the values when the user submits.
     */
    public void petrolView_act1(View view){
        //getting the entered year and the selected month from the Spinner


        EditText selectedYear2 = findViewById(R.id.yearFor2_ptrl);
        String secondN = selectedYear2.getText().toString();
        Spinner rndMnth2Spin = findViewById(R.id.month2_ptrl);
        String mnthName = rndMnth2Spin.getSelectedItem().toString();
        MyTextView srchTv = findViewById(R.id.srch_petrol);
        if (!secondN.isEmpty()){
            int len1 = secondN.length();
            Log.d("length+ firstN",String.valueOf(len1));
            if (len1!= 4){
                findViewById(R.id.yearFor2_ptrl).requestFocus();
                findViewById(R.id.yearFor2_ptrl).setBackgroundResource(R.drawable.pnb_highlight);
                new AlertDialog.Builder(PetrolUndertaking.this)
                        .setTitle(getString(R.string.invalid_year_title))
                        .setMessage(getString(R.string.invalid_year_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            }
            else{
                Intent intent = new Intent(getApplicationContext(), Petrol_Add.class);
                intent.putExtra("month", mnthName);
                intent.putExtra("year", secondN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Log.d("petrolView", "going to petrolAdd");

            }
        }
        else {
            new AlertDialog.Builder(PetrolUndertaking.this)
                    .setTitle(getString(R.string.isemptyTitle))
                    .setMessage(getString(R.string.isemptyMsg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the following call then replaces the
        // default exit animation with the right pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

}
