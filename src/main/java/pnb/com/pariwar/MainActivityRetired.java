/*
 * Serves as the home screen for a retired user. It greets the user by the stored name and offers
 * click handlers that check connectivity before opening other screens. It also runs nested dialogs
 * for transfer requests by name or PF number, for suggestions and for choosing a financial year.
 * Two AsyncTasks call an HR service with the decrypted PF number and report the result in dialogs.
 * The activity field is set in onCreate and must be set before any handler runs, because every
 * connectivity check and many dialogs use it. Both tasks write the single progressDialog field.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import encryption.EncryptionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityRetired extends AppCompatActivity {
    /**
     * Only onCreate uses this field, to attach the tax-regime click listener.
     */
    private LinearLayout taxLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_retired);
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the theme's
        // default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The connectivity checks, dialogs and background tasks below all use activity as their
        // context, so it must be assigned before any of them can run.
        activity = this;
        // Applies the slide-in animation pair to the transition that brought this screen up.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // EmpName is read from the default shared preferences, where other code writes it; a value
        // in 'Last,First' form is reordered for display below.
        String name = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("EmpName", null);
        // A name containing a comma is treated as 'Last,First': 'Last,First' becomes 'First Last',
        // while 'Last, First' keeps the space after the comma and shows ' First Last'. Only the
        // first two pieces are used, so 'A,B,C' shows 'B A'.
        if (name.toLowerCase().contains(",")) {
            String[] str = name.split(",");
            name = str[1] + " " + str[0];
        }
        MyTextView welcomeTxt = findViewById(R.id.welcomeTxt);
        welcomeTxt.setText("Welcome " + name + " !");
        taxLayout = findViewById(R.id.taxLayout);
        // Tapping the tax layout starts getPensionerStatus, which queries the tax-regime consent
        // status in the background and picks the screen to open from the reply.
        taxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new getPensionerStatus().execute();
            }
        });
    }

    /**
     * Runs as a two-step transfer dialog. The first dialog only chooses Name or PF through the
     * locateDialog radio group. Its OK opens a second dialog with the matching layout, which
     * collects the value and passes it to TransferToServer.insertTabServer. Connectivity is
     * checked just before each dialog is built, so a dialog that is already open submits without
     * checking again.
     */
    public void showInputDialog(View v) {

        LayoutInflater li = LayoutInflater.from(this);
        Log.d("transferP", "inside dialog");
        View promptsView = li.inflate(R.layout.transferdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        // These three fields belong to the first dialog's layout. Only firstname is read, and only
        // for logging; the values that are sent come from the second dialog's own fields.
        final EditText firstname = (EditText) promptsView
                .findViewById(R.id.FirstN);

        final EditText lastname = (EditText) promptsView
                .findViewById(R.id.LastN);

        final EditText pf = (EditText) promptsView
                .findViewById(R.id.pfNo);

        final RadioGroup locate = promptsView.findViewById(R.id.locateDialog);
        if (PNBUtils.isOnline(activity)) {
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d("show dialog", firstname.getText().toString());

                                    // Any state other than the Name button being checked,
                                    // including nothing checked (getCheckedRadioButtonId returns
                                    // -1), leads to the PF branch.
                                    if (locate.getCheckedRadioButtonId() == R.id.Name) {

                                        LayoutInflater li = LayoutInflater.from(MainActivityRetired.this);
                                        Log.d("transferP", "inside dialog");
                                        View promptsView = li.inflate(R.layout.namedialog, null);

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivityRetired.this);

                                        alertDialogBuilder.setView(promptsView);

                                        // These shadow the outer fields with the same ids; they
                                        // belong to namedialog, the layout the user fills in at
                                        // this step.
                                        final EditText firstname = (EditText) promptsView
                                                .findViewById(R.id.FirstN);

                                        final EditText lastname = (EditText) promptsView
                                                .findViewById(R.id.LastN);

                                        // Connectivity is checked again before the second dialog.
                                        // Offline, only the no-connectivity notice appears and no
                                        // value is collected.
                                        if (PNBUtils.isOnline(activity)) {
                                            alertDialogBuilder
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // At least one of the two names must be non-empty.
                                                                    // The value sent is 'last,first' tagged 'name', so a
                                                                    // first name 'A' with a blank last name goes out as
                                                                    // ',A'.
                                                                    if (firstname.length() > 0 || lastname.length() > 0) {
                                                                        TransferToServer ts = new TransferToServer(MainActivityRetired.this);
                                                                        ts.insertTabServer(lastname.getText().toString() + "," + firstname.getText().toString(), "name");
                                                                        Log.d("show dialog", firstname.getText().toString());
                                                                    } else {
                                                                        // Both fields blank: the user sees this toast and
                                                                        // the dialog closes without anything being sent.
                                                                        Toast.makeText(activity, "Name cannot be blank !", Toast.LENGTH_LONG).show();
                                                                        Log.d("fN.length()", "" + firstname.length());
                                                                    }
                                                                }
                                                            })
                                                    .setNegativeButton("Cancel",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });

                                            // create alert dialog
                                            AlertDialog alertDialog = alertDialogBuilder.create();

                                            // show it
                                            alertDialog.show();
                                        } else {
                                            // Same no-connectivity notice used throughout the
                                            // class; its OK button has no listener and just closes
                                            // the notice.
                                            new AlertDialog.Builder(activity)
                                                    .setTitle(getString(R.string.no_connectivity_title))
                                                    .setMessage(getString(R.string.no_connectivity_msg))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                                                    .create().show();
                                        }
                                    } else {
                                        LayoutInflater li = LayoutInflater.from(MainActivityRetired.this);
                                        Log.d("transferP", "inside dialog");
                                        View promptsView = li.inflate(R.layout.pfdialog, null);

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivityRetired.this);

                                        alertDialogBuilder.setView(promptsView);

                                        final EditText pf = (EditText) promptsView
                                                .findViewById(R.id.pfNo);

                                        // As in the name branch, the PF dialog is only built when
                                        // a connection is reported.
                                        if (PNBUtils.isOnline(activity)) {
                                            alertDialogBuilder
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    TransferToServer ts = new TransferToServer(MainActivityRetired.this);


                                                                    // The PF input needs at least five characters:
                                                                    // '12345' is sent tagged 'pf', while '1234' only
                                                                    // shows the toast. The TransferToServer instance is
                                                                    // created in either case.
                                                                    if (pf.length() > 4) {
                                                                        ts.insertTabServer(pf.getText().toString(), "pf");
                                                                    } else {
                                                                        Toast.makeText(activity, "PF length should be greater than 4 !", Toast.LENGTH_LONG).show();
                                                                        Log.d("pf.length()", "" + "pf".length());
                                                                    }
                                                                }
                                                            })
                                                    .setNegativeButton("Cancel",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });

                                            // create alert dialog
                                            AlertDialog alertDialog = alertDialogBuilder.create();

                                            // show it
                                            alertDialog.show();
                                        } else {
                                            new AlertDialog.Builder(activity)
                                                    .setTitle(getString(R.string.no_connectivity_title))
                                                    .setMessage(getString(R.string.no_connectivity_msg))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                                                    .create().show();
                                        }

                                    }

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            // When the device is offline at the start, the chooser is never shown and only this
            // notice appears.
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }

    /**
     * The locate dialog's radio buttons bind this, as on the employee home; MainActivity.toggleFun
     * reads only the dialog that holds the clicked view.
     */
    public void toggleFun(View view) {
        MainActivity.toggleFun(view);
    }

    /**
     * Runs the suggestion flow from its first dialog. The radio group chooses between viewing
     * suggestions in SuggestionActivityNew and writing a new one. Writing opens a text dialog
     * whose OK starts submitSuggestion with the typed text.
     */
    public void showInputDialogSuggesion(View v) {

        LayoutInflater li = LayoutInflater.from(this);
        Log.d("transferP", "inside dialog");
        View promptsView = li.inflate(R.layout.suggesiondialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        final RadioGroup locate = promptsView.findViewById(R.id.locateDialog);
        // Connectivity is checked here before the chooser opens, and again before each follow-up
        // step.
        if (PNBUtils.isOnline(activity)) {
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only the view button opens the list. Any other state,
                                    // including nothing checked, opens the text dialog.
                                    if (locate.getCheckedRadioButtonId() == R.id.view) {
                                        if (PNBUtils.isOnline(MainActivityRetired.this.activity)) {
                                            Intent intent = new Intent(getApplicationContext(), SuggestionActivityNew.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        } else {
                                            new AlertDialog.Builder(MainActivityRetired.this.activity)
                                                    .setTitle(getString(R.string.no_connectivity_title))
                                                    .setMessage(getString(R.string.no_connectivity_msg))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                                                    .create().show();
                                        }

                                    } else {
                                        LayoutInflater li = LayoutInflater.from(MainActivityRetired.this);
                                        Log.d("transferP", "inside dialog");
                                        View promptsView = li.inflate(R.layout.suggestiontextdialog, null);

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivityRetired.this);

                                        alertDialogBuilder.setView(promptsView);

                                        final EditText suggesion = (EditText) promptsView
                                                .findViewById(R.id.suggestion);

                                        if (PNBUtils.isOnline(MainActivityRetired.this.activity)) {

                                            // This runs while the dialog is being built, before
                                            // the user can type, so it logs the field's initial
                                            // text. The OK handler below reads the field again
                                            // when it is tapped.
                                            String finalSug = suggesion.getText().toString();
                                            Log.d("finalSug", finalSug);

                                            alertDialogBuilder
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // The text is read when OK is tapped and passed as
                                                                    // the task's single parameter; the task URL-encodes
                                                                    // it itself.
                                                                    new submitSuggestion().execute(suggesion.getText().toString());
                                                                }
                                                            })
                                                    .setNegativeButton("Cancel",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });

                                            // create alert dialog
                                            AlertDialog alertDialog = alertDialogBuilder.create();

                                            // show it
                                            alertDialog.show();
                                        } else {
                                            new AlertDialog.Builder(MainActivityRetired.this.activity)
                                                    .setTitle(getString(R.string.no_connectivity_title))
                                                    .setMessage(getString(R.string.no_connectivity_msg))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                                                    .create().show();
                                        }

                                    }

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }

    /**
     * Assigned in onCreate. It serves as the context for connectivity checks, dialogs, toasts, and
     * the preferences and ServiceHandler that submitSuggestion uses.
     */
    Activity activity;

    /**
     * Each navigation handler from here on is public with a single View parameter and follows one
     * pattern. If PNBUtils.isOnline reports a connection, it starts the target activity with
     * FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance in the task forward and clears
     * the activities above it. Otherwise it shows the no-connectivity notice and stays on this
     * screen.
     */
    public void holidayHome(View view) {
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), HolidayHomeRetired.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }

    /**
     * Opens investmentDetails under the same connectivity rule.
     */
    public void investment(View view) {
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), investmentDetails.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }

    /**
     * Opens medicalConsent under the same connectivity rule.
     */
    public void medical(View view) {
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), medicalConsent.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }

    /**
     * Unlike the other handlers, logout also finishes this activity, so pressing back from the
     * login screen does not return here. Offline, only the notice appears, so logging out needs a
     * connection.
     */
    public void logout(View view) {
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), mpinLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }

    /**
     * Opens pfStatus under the same connectivity rule.
     */
    public void PFStatus(View view) {
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), pfStatus.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }

    /**
     * Opens basicInformation under the same connectivity rule.
     */
    public void BasicInfo(View view) {
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), basicInformation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }

    }


    /**
     * Offers financial-year labels in a spinner and, on OK, opens ITRegisterRetd with the label
     * that was picked.
     */
    public void showITRegisterDialog(View v) {

        LayoutInflater li = LayoutInflater.from(this);
        Log.d("transferP", "inside dialog");
        View promptsView = li.inflate(R.layout.itregisterdialog, null);

        final Spinner finaYear = (Spinner) promptsView
                .findViewById(R.id.financialYear);
        List<String> yearlist = new ArrayList<String>();
        // With the current calendar year Y, the list is built newest first: 'Y-(Y+1)', then five
        // earlier ranges down to '(Y-5)-(Y-4)', six entries in all. a carries the upper year of
        // the next label through each pass of the loop.
        int a = Calendar.getInstance().get(Calendar.YEAR);
        yearlist.add(a + "" + "-" + "" + (a + 1));
        for (int i = 0; i < 5; i++) {
            int b = a - 1;
            yearlist.add(b + "" + "-" + "" + a);
            a = b;
        }
        // simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item draws the
        // open list; both are platform layouts.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearlist);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        finaYear.setAdapter(spinnerArrayAdapter);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        // Offline, the year dialog is not shown and the inflated view is dropped.
        if (PNBUtils.isOnline(activity)) {
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {


                                    Intent intent = new Intent(getApplicationContext(), ITRegisterRetd.class);
                                    // Read when OK is tapped, so it reflects the user's pick.
                                    // Despite its key, the fromDate extra holds a year-range label
                                    // such as 'Y-(Y+1)', not a single date.
                                    intent.putExtra("fromDate", finaYear.getSelectedItem().toString());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }


    /**
     * Builds the same spinner as showITRegisterDialog but leaves out the current 'Y-(Y+1)' entry.
     * Its five labels run from '(Y-1)-Y' down to '(Y-5)-(Y-4)'.
     */
    public void showpensionITRDialog(View v) {

        LayoutInflater li = LayoutInflater.from(this);
        Log.d("transferP", "inside dialog");
        View promptsView = li.inflate(R.layout.itregisterdialog, null);

        final Spinner finaYear = (Spinner) promptsView
                .findViewById(R.id.financialYear);
        List<String> yearlist = new ArrayList<String>();
        int a = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = 0; i < 5; i++) {
            int b = a - 1;
            yearlist.add(b + "" + "-" + "" + a);
            a = b;
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearlist);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        finaYear.setAdapter(spinnerArrayAdapter);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        // The dialog is never shown; the first listed year is used directly
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), ViewPensionITR.class);
                // Setting a non-empty adapter selects position 0, so the extra receives '(Y-1)-Y',
                // the most recent completed range.
                intent.putExtra("fromDate",finaYear.getSelectedItem().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }


    /**
     * Opens retiredTdsDetail with a 'salary' extra whose value is also 'salary'; basicDetail below
     * does the same for retiredDetail.
     */
    public void tdsDetail(View view) {
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), retiredTdsDetail.class);
            intent.putExtra("salary", "salary");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }

    public void basicDetail(View view) {
        if (PNBUtils.isOnline(activity)) {
            Intent intent = new Intent(getApplicationContext(), retiredDetail.class);
            intent.putExtra("salary", "salary");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create().show();
        }
    }

    /**
     * Shared by both AsyncTasks. Each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whichever dialog the field refers to at that moment.
     */
    private ProgressDialog progressDialog;

    /**
     * Sends one suggestion to the retiree-suggestion service. onPreExecute shows a non-cancelable
     * progress dialog on the UI thread. doInBackground builds the GET URL and makes the call off
     * the UI thread. onPostExecute shows success, the server's fault message, or the timeout
     * notice.
     */
    public class submitSuggestion extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivityRetired.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... param) {

            // Exactly one parameter is expected, because the only caller passes just the
            // suggestion text.
            String suggestion = param[0];
            String url = getString(R.string.base_url_uat) + "/HRServices?empId=";
            SharedPreferences sPref = null;

            // Reads preferences through the activity field, so the task depends on onCreate having
            // set it.
            sPref = PreferenceManager.getDefaultSharedPreferences(activity);
            // pf_No is stored encrypted. If decryption throws, pfNo becomes null, and the
            // concatenation below writes it as the text 'null'.
            String pfNo = sPref.getString("pf_No", null);
            try {
                pfNo = EncryptionUtil.decrypt(pfNo);
            } catch (Exception e) {
                e.printStackTrace();
                pfNo = null;
            }

            Log.d("pf", String.valueOf(pfNo));
            try {
                // URLEncoder applies form encoding, so the suggestion 'good work & more' is sent
                // as 'good+work+%26+more'. The empId value is appended without encoding.
                url = url + pfNo + "&sa=RetireeSuggestion.v1&depId=3999&sug=" + URLEncoder.encode(suggestion, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = null;
            }

            ServiceHandler jsonParser = new ServiceHandler(activity);
            // status is not assigned anywhere in this task, so whether onPostExecute shows the
            // timeout notice depends only on whether response is null.
            String status = null;

            Log.d("url", url);
            String response = null;
            try {
                // Any certificate, key-store or IO failure is logged and leaves response null, and
                // onPostExecute then treats it like a timeout.
                response = jsonParser.makeServiceCall(url, "GET");
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Index 0 carries the status and index 1 the raw response body, the order in which
            // onPostExecute reads them.
            return new String[]{status, response};

        }

        @Override
        protected void onPostExecute(String[] response) {
            super.onPostExecute(response);
            String status = response[0];
            String json = response[1];
            // Calling equalsIgnoreCase on the literal keeps a null status from throwing.
            if ("Timeout".equalsIgnoreCase(status) || json == null) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            } else {

                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                    // Fails early when the response object is missing
                    object.getJSONObject("response");

                    // status is read from the top-level object, not from inside response, and 'S'
                    // in either case counts as success. A missing status key throws JSONException.
                    if (object.getString("status").equalsIgnoreCase("S")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityRetired.this);
                        builder.setMessage(R.string.success);
                        builder.setPositiveButton(R.string.ok_btn_title,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setCancelable(false);
                        builder.show();

                    } else {
                        // When the call fails, the dialog shows the server's FaultMessage from the
                        // response object; if that key is missing, the catch below takes over.
                        JSONObject jsonObject1 = object.getJSONObject("response");
                        String errorMsg = jsonObject1.getString("FaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityRetired.this.activity);
                        builder.setTitle("Failed");
                        builder.setMessage(errorMsg);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();
                    }

                } catch (JSONException e) {

                    // A parse error or missing key is only logged and no dialog appears, but the
                    // code below still dismisses the progress dialog.
                    e.printStackTrace();
                    Log.d("Msg1", e.getMessage());

                }


            }
            // Sits outside the try, so it runs after every branch, including a swallowed JSON
            // error.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Hands a fixed 'Functionality Not Available' message to CircularUtils.showDialog.
     */
    public void showIdeaRetiree(View v) {
        CircularUtils.showDialog("Functionality Not Available", MainActivityRetired.this);
    }

    /**
     * Checks whether the pensioner has recorded a tax-regime choice and opens TaxReginmeActivity
     * in submit or view mode. It follows the same three-phase flow as submitSuggestion and uses
     * the same progressDialog field.
     */
    public class getPensionerStatus extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivityRetired.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... param) {
            String url = getString(R.string.base_url_uat) + "/HRServices1?empId=";
            SharedPreferences sPref = null;

            // Uses the outer instance as context rather than the activity field; either way, the
            // default preferences file is read.
            sPref = PreferenceManager.getDefaultSharedPreferences(MainActivityRetired.this);
            String pfNo = sPref.getString("pf_No", null);
            try {
                // As in submitSuggestion, a decryption failure leaves pfNo null, and the URL then
                // carries the text 'null'.
                pfNo = EncryptionUtil.decrypt(pfNo);
            } catch (Exception e) {
                e.printStackTrace();
                pfNo = null;
            }
            final Calendar c = Calendar.getInstance();
            String campusUrl = "";
            // The bp parameter covers the current calendar year and the next, for example
            // 'Y-(Y+1)', and the service action is ViewTaxRegime.v1. Neither part is URL-encoded,
            // and no encoding is needed for these characters.
            campusUrl = "&bp=" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.YEAR) + 1) + "&sa=ViewTaxRegime.v1";
            url = url + pfNo + campusUrl;
            ServiceHandler jsonParser = new ServiceHandler(MainActivityRetired.this);
            Log.d("url", url);
            String status = null;
            String response = null;
            try {
                // Any of these failures is logged and leaves response null, which shows the
                // timeout notice.
                response = jsonParser.makeServiceCall(url, "GET");
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new String[]{status, response};
        }

        @Override
        protected void onPostExecute(String[] response) {
            super.onPostExecute(response);
            String status = response[0];
            // The raw body is kept so that view mode can pass it on unchanged as the viewresponse
            // extra.
            final String json = response[1];
            if ("Timeout".equalsIgnoreCase(status) || json == null) {
                new AlertDialog.Builder(MainActivityRetired.this)
                        .setTitle(getString(R.string.connect_timedout_title))
                        .setMessage(getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create().show();
            } else {

                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                    // Fails early when the response object is missing
                    object.getJSONObject("response");

                    if (object.getString("status").equalsIgnoreCase("S")) {
                        // Only a consentStatus of 'N', in either case, opens submit mode. Any
                        // other value opens view mode with the whole response JSON attached. A
                        // missing consentStatus throws and is only logged, so no screen opens.
                        if ("N".equalsIgnoreCase(object.getJSONObject("response").getString("consentStatus")))
                            startActivity(new Intent(MainActivityRetired.this, TaxReginmeActivity.class).putExtra("pensionType", "submit"));
                        else
                            startActivity(new Intent(MainActivityRetired.this, TaxReginmeActivity.class).putExtra("pensionType", "view").putExtra("viewresponse", json));

                    } else {
                        // When the status is not success, the server's FaultMessage is shown in a
                        // non-cancelable 'Failed' dialog.
                        JSONObject jsonObject1 = object.getJSONObject("response");
                        String errorMsg = jsonObject1.getString("FaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityRetired.this);
                        builder.setTitle("Failed");
                        builder.setMessage(errorMsg);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();
                    }

                } catch (JSONException e) {

                    // Parse errors are swallowed without a dialog, and the progress dialog is
                    // still dismissed below.
                    e.printStackTrace();


                }


            }
            // Reached on every path, so the progress dialog never stays up after the task
            // finishes.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

}
