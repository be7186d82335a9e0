/*
 * Lists circulars passed in as a JSON array through the "response" extra, lets the user filter
 * them by name or by number, and opens a tapped one in PDFActtivity. When the "internal" extra
 * equals "internal", opening is gated on the "grade" value in default shared preferences. The
 * first character is dropped and the rest parsed as an integer that must be at least 4, while an
 * empty remainder allows opening. Each search filters the full circulars array through
 * CircularUtils and swaps in a new adapter. Searching only runs when onCreate found at least one
 * circular.
 */
package pnb.com.pariwar;

import Adapters.CircularListAdapterNew;

import DataObjects.MonthObj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.google.gson.Gson;

public class DivisionCircularChildActivity extends Activity
{


    private TextView searchResultText;
    /**
     * Parsed once in onCreate. Searches read it but never replace it, so it always holds the full
     * unfiltered list.
     */
    MonthObj[] circulars;
    /**
     * resultsAvailable becomes "true" only when at least one circular was parsed and otherwise
     * stays empty. listType holds the "internal" extra.
     */
    String resultsAvailable,listType;
    ImageView nameSearchButton,numberSearchButton;
    ListView circularListView;
    EditText searchCircularName,searchCircularNumber;

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.division_circular_child);

        circularListView = findViewById(R.id.circular_listView);
        // The empty view appears whenever the current adapter has no rows, including after a
        // search with no matches.
        circularListView.setEmptyView(findViewById(R.id.emptyTxt));

        resultsAvailable = new String();
        listType = new String();
        searchResultText = findViewById(R.id.search_result_txt);

        searchCircularName = findViewById(R.id.search_circular_name);
        searchCircularName.clearFocus();
        searchCircularNumber = findViewById(R.id.search_circular_number);
        searchCircularNumber.clearFocus();

        nameSearchButton = findViewById(R.id.image_search_name);
        numberSearchButton = findViewById(R.id.image_search_no);

        setupToolbar();


        // Without extras, responseObj stays null and listType keeps its empty string.
        Bundle bundle = getIntent().getExtras();
        String responseObj = null;
        if(bundle != null)
        {
            responseObj = bundle.getString("response");
            listType = bundle.getString("internal");
        }

        Gson gson = new Gson();
        circulars = new MonthObj[0];

        // The "response" extra is expected to be a JSON array of MonthObj entries, the same shape
        // the date-wise screen parses.
        circulars = gson.fromJson(responseObj, MonthObj[].class);

        if (circulars.length >= 1)
        {
            resultsAvailable = "true";
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String grade = sharedPreferences.getString("grade", null);
        if (!grade.isEmpty())
        {
            grade = sharedPreferences.getString("grade", null);
            // Drops the leading character and keeps the rest for the numeric check below. For
            // example, a stored value of "X5" becomes "5", and a one-character value becomes
            // empty.
            grade = grade.substring(1);
        }
        else
        {
            grade = sharedPreferences.getString("grade", null);
        }

        circularListView.setAdapter(new CircularListAdapterNew(DivisionCircularChildActivity.this, circulars));

        // Final copy so the anonymous click listener can capture the processed grade.
        final String userGrade = grade;
            circularListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    String resourceId = view.getTag().toString();
                    // The item is read from the adapter, not from circulars. After a search, a
                    // click therefore opens the filtered row that is actually shown.
                    MonthObj circular = (MonthObj) adapterView.getItemAtPosition(i);
                    if (listType.equalsIgnoreCase("internal"))
                    {
                        // An empty processed grade, as from a one-character stored value, lets the
                        // user open internal circulars without the numeric check.
                        if(userGrade.isEmpty() || userGrade.equalsIgnoreCase(""))
                        {
                            startActivity(new Intent(DivisionCircularChildActivity.this, PDFActtivity.class).putExtra("resourceid", resourceId).
                                    putExtra("subject", circular.getTitle()).putExtra("division", circular.getDiv()));
                        }
                        else
                        {
                            // The remainder must be all digits, or Integer.valueOf throws
                            // NumberFormatException. For example, "5" gives 5, which is at least 4
                            // and opens the PDF, while "3" shows the alert instead.
                            if (Integer.valueOf(userGrade) >= 4)
                            {
                                startActivity(new Intent(DivisionCircularChildActivity.this, PDFActtivity.class).putExtra("resourceid", resourceId).
                                        putExtra("subject", circular.getTitle()).putExtra("division", circular.getDiv()));
                            }
                            else
                            {
                                // The alert cannot be cancelled by tapping outside it. The OK
                                // button has no listener, so pressing it only dismisses the
                                // dialog.
                                AlertDialog dialog = new AlertDialog.Builder(DivisionCircularChildActivity.this)
                                        .setTitle("Alert!").setMessage("You Are Not Allowed To View The Circular")
                                        .setCancelable(false).setPositiveButton(getString(R.string.ok_btn_title), null).create();
                                dialog.show();
                            }
                        }
                    }
                    else
                    {
                        startActivity(new Intent(DivisionCircularChildActivity.this, PDFActtivity.class).putExtra("resourceid", resourceId).
                                putExtra("subject", circular.getTitle()).putExtra("division", circular.getDiv()));
                    }
                }
            });

            nameSearchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // An empty query only shows a toast and leaves the current list and label as
                    // they are.
                    if (!searchCircularName.getText().toString().isEmpty())
                    {
                        if (resultsAvailable.equalsIgnoreCase("true"))
                        {
                            // Clearing the number field keeps just one keyword on screen, matching
                            // the label set below.
                            searchCircularNumber.setText("");
                            searchCircularName.clearFocus();

                            // The keyboard is hidden only when some view still holds focus,
                            // because a focused view's window token is needed.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (getCurrentFocus() != null)
                            {
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            // The search always runs over the full circulars array, not over the
                            // rows currently shown, so successive searches do not narrow each
                            // other. Row clicks read the row shown.
                            circularListView.setAdapter(new CircularListAdapterNew(DivisionCircularChildActivity.this, CircularUtils.findCircularByName(searchCircularName.getText().toString(), circulars)));
                            searchResultText.setText("Search Results Displayed for the keyword:- " + searchCircularName.getText().toString());
                        }
                        else
                        {
                            // Reached only when onCreate parsed no circulars at all, not when a
                            // search finds nothing.
                            searchResultText.setText("No Search Results Found");
                            Toast.makeText(DivisionCircularChildActivity.this, "No Records Available To Search", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(DivisionCircularChildActivity.this, "Please Enter A Value", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            numberSearchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!searchCircularNumber.getText().toString().isEmpty())
                    {
                        if (resultsAvailable.equalsIgnoreCase("true"))
                        {
                            searchCircularName.setText("");
                            searchCircularNumber.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (getCurrentFocus() != null)
                            {
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            // Mirrors the name search. The name field is cleared first, and the
                            // full array is filtered by number through
                            // CircularUtils.findCircularByNo.
                            circularListView.setAdapter(new CircularListAdapterNew(DivisionCircularChildActivity.this, CircularUtils.findCircularByNo(searchCircularNumber.getText().toString(), circulars)));

                            searchResultText.setText("Search Results Displayed for the keyword:- " + searchCircularNumber.getText().toString());
                        }
                        else
                        {
                            searchResultText.setText("No Search Results Found");
                            Toast.makeText(DivisionCircularChildActivity.this, "No Records Available To Search", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(DivisionCircularChildActivity.this, "Please Enter A Value", Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    private void setupToolbar()
    {
        Toolbar getToolBar = findViewById(R.id.toolbar);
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

        // Made INVISIBLE rather than GONE, so the icon still takes up its space in the toolbar
        // layout.
        ImageView notifyImage = findViewById(R.id.notifyImage);

        notifyImage.setVisibility(View.INVISIBLE);
    }

}
