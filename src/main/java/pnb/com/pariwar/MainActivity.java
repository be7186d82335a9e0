/*
 * Runs the home screen after login: it sets up the navigation drawer, shows a welcome line, the
 * header photo and a looping GIF, and turns taps on tiles, drawer items and dialogs into launches
 * of other activities, most after a connectivity check. The employee photo and profile come from
 * the HR service and are cached in the default SharedPreferences, next to the encrypted "pf_No"
 * read by every server call here. Access to circulars depends on a day stamp kept in the
 * "ah_firebase" preferences. When the stamp is not today, a Volley request refreshes the cached
 * cadre, grade and designation, and those values decide whether circulars open. The photo and
 * suggestion calls run as AsyncTasks through ServiceHandler, and both share the activity's
 * progressDialog field.
 */
package pnb.com.pariwar;

import DataObjects.CadreResponse;
import DataObjects.EmpResponse;
import DataObjects.EmployeeArr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import encryption.EncryptionUtil;
import encryption.GifAnimationDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag for the Log.i calls in the employee fetch and in the blocked-designation check.
     */
    String logTag = MainActivity.class.getSimpleName();
    /**
     * Looping GIF built from a raw resource in onCreate and set on pihuImage.
     */
    GifAnimationDrawable pihuDrawable;

    private ImageView pihuImage;
    private TextView pihuText;

    /**
     * Set to this in onCreate. Serves as the context for dialogs, connectivity checks and toasts,
     * including those made from the inner AsyncTask classes.
     */
    Activity activity;
    /**
     * Shared by SuggestionTask and PhotoTask. Each task puts a new dialog here in onPreExecute and
     * dismisses whatever dialog the field holds when its result handler finishes.
     */
    private ProgressDialog progressDialog;

    private ProgressDialog fetchDialog;

    /**
     * Null until the first employee fetch creates it. onDestroy stops it only if that has
     * happened.
     */
    private RequestQueue requestQueue;

    private LinearLayout suggestionLayout;
    private LinearLayout questionLayout;
    private LinearLayout adsLayout;
    private LinearLayout funLayout;

    /**
     * Builds the screen and wires its tiles. The header photo comes from the cached Base64 string
     * when one exists; otherwise PhotoTask fetches it, but only while online.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Entry animation; onBackPressed plays the right-hand pair when this activity closes.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Default preferences hold "EmpName", "photo" and the encrypted "pf_No" that this activity
        // reads.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        fetchDialog = new ProgressDialog(this);
        fetchDialog.setMax(100);
        fetchDialog.setTitle("E-Circulars");
        fetchDialog.setMessage("Fetching Details Please Wait....");
        fetchDialog.setCancelable(false);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer's listener so the toolbar icon follows open and
        // close events. syncState then matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list lets the drawer menu icons keep their own colours instead of one tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);


        String EmpName = sharedPreferences.getString("EmpName", null);
        MyTextView tv = findViewById(R.id.welcomeTxt);
        tv.setText("Welcome " + EmpName + " !");

        // PhotoTask writes this key after a successful fetch, so later launches decode the cached
        // image without a network call.
        String photo = sharedPreferences.getString("photo", null);
        if (photo != null) {
            ImageView header_image = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView);
            // Flag 0 is Base64.DEFAULT, which is the same decoding PhotoTask uses before it stores
            // the string.
            byte[] decodedByte = Base64.decode(photo, 0);
            header_image.setImageBitmap(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));
        } else {


            // Offline, only a notice is shown and the header keeps whatever image the layout
            // defines; the fetch is tried again on the next onCreate, since nothing is cached.
            if (PNBUtils.isOnline(activity)) {
                new PhotoTask().execute();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.no_connectivity_title))
                        .setMessage(getString(R.string.no_connectivity_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();

            }
        }

        initPlaceholder();
        pihuImage = findViewById(R.id.phiuBot);
        pihuText = findViewById(R.id.pihu_static_text);
        // The animated GIF is shown in place of the static text view.
        pihuText.setVisibility(View.GONE);
        pihuImage.setVisibility(View.VISIBLE);
        try {
            // The raw GIF stream is handed to GifAnimationDrawable. The two catch blocks only
            // print the stack trace, so pihuDrawable keeps its previous value when loading fails.
            InputStream pihuStream = getResources().openRawResource(R.raw.pihu);
            pihuDrawable = new GifAnimationDrawable(pihuStream);
            // setOneShot(false) makes the animation loop instead of stopping after one pass.
            pihuDrawable.setOneShot(false);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException exp) {
            exp.printStackTrace();
        }
        pihuImage.setImageDrawable(pihuDrawable);
        // The second argument asks the drawable to restart as it becomes visible.
        pihuDrawable.setVisible(true, true);

        suggestionLayout = findViewById(R.id.suggestionLayout);
        questionLayout = findViewById(R.id.questionLayout);
        adsLayout = findViewById(R.id.adsLayout);

        // The suggestion tile opens the two-step dialog that either lists suggestions or sends a
        // new one.
        suggestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialogSuggesion();
            }
        });

        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question and ads tiles open the same activity; only the "value" extra
                // ("question" or "ads") tells it which content to show.
                startActivity(new Intent(MainActivity.this, AmalagamationActivity.class).putExtra("value", "question"));
            }
        });
        // INVISIBLE keeps the tile's space in the layout, unlike GONE. The listener attached below
        // has no visible effect until the tile is made visible again.
        adsLayout.setVisibility(View.INVISIBLE);
        adsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AmalagamationActivity.class).putExtra("value", "ads"));
            }
        });

        // funLayout is never looked up from the layout
        if (funLayout != null) {
            funLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(activity, "Currently Funationality Not Available", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Entry point to circulars. It uses the cached profile when the day stamp equals today and
     * otherwise stamps today and refreshes the profile from the server, which then decides where
     * to go.
     */
    public void navigateCirculars(View view) {


        // The stored "maindate" was written by this same method, so both sides use the dd/MM/yyyy
        // pattern from getTodayDate and compare as plain strings.
        String maindate = getTodayDate();
        SharedPreferences sharedPreferences_firebase = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);

        // "nodate" is the default when no stamp exists yet, meaning the profile has never been
        // fetched on this install.
        String spdate = sharedPreferences_firebase.getString("maindate", "nodate");
        String a = null;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String pf_No = sharedPreferences.getString("pf_No", null);

        try {
            // If decryption throws, the stack trace is printed and a stays null; that null id is
            // what gets passed to fetchEmployeeDetails.
            a = EncryptionUtil.decrypt(pf_No);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Employee details are fetched again from the server once per day
        if (spdate.equalsIgnoreCase("nodate")) {
            // The stamp is committed before the request is sent and is not undone on failure. A
            // fetch that fails still counts as today's fetch, so later taps on the same day use
            // whatever cadre was cached before.
            SharedPreferences.Editor editor = sharedPreferences_firebase.edit();
            editor.putString("maindate", maindate);
            editor.commit();
            fetchEmployeeDetails(a);
        } else {

            if (spdate.equalsIgnoreCase(maindate)) {
                // Cadre cached by the last successful fetch; "" when none was stored, which takes
                // the non-SUB path.
                String grade = sharedPreferences.getString("cadre", "");
                if (grade.equalsIgnoreCase("SUB")) {
                    // Both checks run one after the other. A designation on the block list gets
                    // the denial dialog, one on the allow list opens circulars, and a designation
                    // on neither list leaves the user here with no message.
                    showBlockedSubstaffDialog(sharedPreferences.getString("designation", "designation"));
                    openIfAllowedSubstaff(sharedPreferences.getString("designation", "designation"));
                } else {

                    // Every cadre other than SUB goes straight to circulars.
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and closes
                    // the activities above it.
                    Intent intent = new Intent(getApplicationContext(), CircularHrmsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                SharedPreferences.Editor editor = sharedPreferences_firebase.edit();
                editor.putString("maindate", maindate);
                editor.commit();
                fetchEmployeeDetails(a);
            }
        }
    }

    /**
     * Uses CircularUtils.isNetworkConnection for its check, unlike the other launchers, which call
     * PNBUtils.isOnline.
     */
    public void showIdeas(View view) {
        if (CircularUtils.isNetworkConnection(this)) {
            Intent intent = new Intent(getApplicationContext(), IdeaActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            CircularUtils.showDialog("No Internet Connectivity.", this);
        }
    }

    @Override
    public void onBackPressed() {

        // The login flag is cleared on every back press, including one that only closes the open
        // drawer.
        CircularUtils.IS_LOGGEDIN = "false";
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The first back press closes an open drawer; only a press with the drawer closed leaves
        // the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            // Exit animation, the counterpart of the one set in onCreate.
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if fetchEmployeeDetails ran. stop() halts its dispatchers so
        // queued requests are no longer processed after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("test", "test");
        item.getItemId();

        // No item is handled here; every selection is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {

            case R.id.nav_profile:
                if (PNBUtils.isOnline(activity)) {
                    Intent mainPage = new Intent(getApplicationContext(), basicInformation.class);
                    mainPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainPage);
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.no_connectivity_title))
                            .setMessage(getString(R.string.no_connectivity_msg))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                            .create()
                            .show();

                }

                break;

            case R.id.nav_share:

                // This item starts mpinLogin and then calls finish(), so pressing back from that
                // screen does not return here.
                Intent basicDe = new Intent(getApplicationContext(), mpinLogin.class);
                basicDe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(basicDe);
                finish();
                break;
            case R.id.PF_Status:
                Log.d("basicDetails", "basicDetails");
                if (PNBUtils.isOnline(activity)) {
                    Intent PF = new Intent(getApplicationContext(), pfStatus.class);
                    PF.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(PF);
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.no_connectivity_title))
                            .setMessage(getString(R.string.no_connectivity_msg))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                            .create()
                            .show();

                }

                break;

            case R.id.biometricreport:
                Log.d("Case biometricreport ", "biometricreport");

                if (PNBUtils.isOnline(activity)) {
                    Intent biometricreport = new Intent(getApplicationContext(), BiometricReport.class);
                    biometricreport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(biometricreport);
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.no_connectivity_title))
                            .setMessage(getString(R.string.no_connectivity_msg))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                            .create()
                            .show();

                }


                break;
            default:
                Log.d("test default", "test");

        }

        // Reached for every item, including unknown ids from the default branch, so the drawer
        // always closes after a tap.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens a date picker for the tapped field. The field's view id is stored on the picker so
     * that one listener can write into whichever EditText was tapped.
     */
    public void setDatePicker(View target) {

        int targetId = target.getId();

        DatePickerDialog datePickerDialog = createDatePicker();

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // setTag with a key needs a resource id as that key, which is why a string resource id is
        // used. The listener and the Clear button read the value back under the same key.
        datePicker.setTag(R.string.datePickerId, targetId);

        datePickerDialog.show();

    }

    /**
     * Builds a picker that starts on today's date. Set writes a dd-MM-yyyy string into the target
     * EditText, and Clear empties that field.
     */
    private DatePickerDialog createDatePicker() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Both DatePicker and Calendar count months from zero, so monthOfYear goes in
                // unchanged, and the MM pattern prints the human month: index 2 comes out as "03".
                calendar.set(year, monthOfYear, dayOfMonth);

                // The id is looked up in the activity's own content view, so the tagged target
                // must be an EditText in this layout.
                EditText edit = findViewById((int) view.getTag(R.string.datePickerId));
                // Locale.US keeps the digits Western whatever the device locale is, so the text in
                // the field has one fixed form.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                String dateAsString = sdf.format(calendar.getTime());
                edit.setText(dateAsString);
            }
        }, year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();

        // The neutral button clears the field instead of picking a date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // datePicker is the same instance that setDatePicker tags before show(), so the
                // tag is present whenever this button can be pressed.
                EditText edit = findViewById((int) datePicker.getTag(R.string.datePickerId));
                edit.setText("");
                Calendar calendar = Calendar.getInstance();
                calendar.set(0, 0, 0);

            }
        });

        return datePickerDialog;

    }

    /**
     * Three-level dialog flow: the first dialog asks how to search, and OK opens either a name
     * dialog or a PF dialog, whose OK passes the input to TransferToServer.insertTabServer.
     */
    public void showInputDialog(View view) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
        Log.d("transferP", "inside dialog");
        View mView = layoutInflaterAndroid.inflate(R.layout.transferdialog, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilderUserInput.setView(mView);
        final EditText firstname = mView.findViewById(R.id.FirstN);
        final EditText lastname = mView.findViewById(R.id.LastN);
        final EditText pf = mView.findViewById(R.id.pfNo);
        final RadioGroup locate = mView.findViewById(R.id.locateDialog);

        // Connectivity is checked here and again before each inner dialog is built, because the
        // connection can drop while the first dialog is open.
        if (PNBUtils.isOnline(activity)) {
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override

                        public void onClick(DialogInterface dialogBox, int id) {
                            Log.d("show dialog", firstname.getText().toString());

                            // Only the Name radio button opens the name dialog; the Pf button, or
                            // no selection at all (id -1), opens the PF dialog.
                            if (locate.getCheckedRadioButtonId() == R.id.Name) {
                                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
                                Log.d("transferP", "inside dialog");
                                View mView = layoutInflaterAndroid.inflate(R.layout.namedialog, null);

                                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this);
                                alertDialogBuilderUserInput.setView(mView);
                                final EditText firstname = mView.findViewById(R.id.FirstN);
                                final EditText lastname = mView.findViewById(R.id.LastN);

                                if (PNBUtils.isOnline(activity)) {
                                    alertDialogBuilderUserInput
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override

                                                public void onClick(DialogInterface dialogBox, int id) {

                                                    // Input is accepted when at least one of the two
                                                    // name fields has text.
                                                    if (firstname.length() > 0 || lastname.length() > 0) {

                                                        TransferToServer obj = new TransferToServer(MainActivity.this);
                                                        // The name is sent as "last,first" with type "name".
                                                        // A first name X with an empty last name is sent as
                                                        // ",X".
                                                        obj.insertTabServer(lastname.getText().toString() + "," + firstname.getText().toString(), "name");
                                                        Log.d("show dialog", firstname.getText().toString());
                                                    } else {

                                                        Toast.makeText(MainActivity.this.activity, "Name cannot be blank !", Toast.LENGTH_LONG).show();
                                                        Log.d("fN.length()", "" + firstname.length());
                                                    }


                                                }


                                            }).setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogBox, int id) {
                                                    dialogBox.cancel();
                                                }
                                            });

                                    AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                                    alertDialogAndroid.show();
                                } else {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(getString(R.string.no_connectivity_title))
                                            .setMessage(getString(R.string.no_connectivity_msg))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                                            .create()
                                            .show();

                                }


                            } else {
                                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
                                Log.d("transferP", "inside dialog");
                                View mView = layoutInflaterAndroid.inflate(R.layout.pfdialog, null);

                                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this);
                                alertDialogBuilderUserInput.setView(mView);
                                final EditText pf = mView.findViewById(R.id.pfNo);
                                if (PNBUtils.isOnline(activity)) {
                                    alertDialogBuilderUserInput
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override

                                                public void onClick(DialogInterface dialogBox, int id) {
                                                    TransferToServer obj = new TransferToServer(MainActivity.this);


                                                    // The PF number needs more than 4 characters:
                                                    // "12345" is sent, while "1234" gets the toast and
                                                    // nothing is sent.
                                                    if (pf.length() > 4) {
                                                        obj.insertTabServer(pf.getText().toString(), "pf");

                                                    } else {
                                                        Toast.makeText(MainActivity.this.activity, "PF length should be greater than 4 !", Toast.LENGTH_LONG).show();
                                                        Log.d("pf.length()", "" + "pf".length());

                                                    }

                                                }


                                            }).setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogBox, int id) {
                                                    dialogBox.cancel();
                                                }
                                            });

                                    AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                                    alertDialogAndroid.show();
                                } else {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(getString(R.string.no_connectivity_title))
                                            .setMessage(getString(R.string.no_connectivity_msg))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                                            .create()
                                            .show();

                                }


                            }


                        }


                    }).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    dialogBox.cancel();
                                }
                            });


            // The outer dialog is created and shown only when the device is online; otherwise the
            // connectivity notice below is shown instead.
            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
            alertDialogAndroid.show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }


    }

    /**
     * Looks up the fields in the dialog that holds the clicked view. Name shows the name fields
     * and hides PF, Pf does the reverse, and any other state leaves the fields unchanged.
     */
    public static void toggleFun(View view) {
        // Views are looked up through the root view, so any view inside the dialog works as the
        // argument.
        final EditText firstname = view.getRootView().findViewById(R.id.FirstN);
        final EditText lastname = view.getRootView().findViewById(R.id.LastN);
        final EditText pf = view.getRootView().findViewById(R.id.pfNo);
        final RadioGroup locate = view.getRootView().findViewById(R.id.locateDialog);
        // This call only registers the listener; visibility changes happen when that listener runs
        // later. Each call replaces the listener set by the previous one.
        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (locate.getCheckedRadioButtonId() == R.id.Name) {

                    firstname.setVisibility(View.VISIBLE);
                    lastname.setVisibility(View.VISIBLE);
                    Log.d("inside name", firstname.getText().toString());
                    pf.setVisibility(View.GONE);
                } else if (locate.getCheckedRadioButtonId() == R.id.Pf) {

                    firstname.setVisibility(View.GONE);
                    Log.d("inside Pf", firstname.getText().toString());
                    lastname.setVisibility(View.GONE);
                    pf.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. Like the launchers after it, it opens its
     * screen with FLAG_ACTIVITY_CLEAR_TOP when online and shows the connectivity notice otherwise.
     */
    public void holidayHome(View view) {


        if (PNBUtils.isOnline(activity)) {
            Intent intentWdgtSpec = new Intent(getApplicationContext(), HolidayHome.class);
            intentWdgtSpec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentWdgtSpec);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }
    }

    public void PFStatus(View view) {


        if (PNBUtils.isOnline(activity)) {
            // Opens the same screen as the drawer's PF_Status item, with the same connectivity
            // rule.
            Intent PF = new Intent(getApplicationContext(), pfStatus.class);
            PF.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(PF);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }


    }

    public void BasicInfo(View view) {

        if (PNBUtils.isOnline(activity)) {
            // Opens the same screen as the drawer's profile item.
            Intent mainPage = new Intent(getApplicationContext(), basicInformation.class);
            mainPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainPage);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }

    }

    public void biometric(View view) {


        if (PNBUtils.isOnline(activity)) {
            // Opens the same screen as the drawer's biometric report item.
            Intent biometricreport = new Intent(getApplicationContext(), BiometricReport.class);
            biometricreport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(biometricreport);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }


    }

    public void showLeaveDetails(View view) {


        if (PNBUtils.isOnline(activity)) {
            Intent intentWdgtSpec = new Intent(getApplicationContext(), LeaveRegister.class);
            intentWdgtSpec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentWdgtSpec);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }
    }

    /**
     * Lets the user pick a financial year and opens ITregister with it. The dialog only appears
     * when the device is online.
     */
    public void showITRegisterDialog(View view) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
        Log.d("transferP", "inside dialog");
        View mView = layoutInflaterAndroid.inflate(R.layout.itregisterdialog, null);

        Spinner financialYear = mView.findViewById(R.id.financialYear);

        // Current financial year followed by the five previous ones
        ArrayList<String> years = new ArrayList<String>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // With Y as the current calendar year, the list reads "Y-(Y+1)", then the loop (i from Y
        // down to Y-4) adds "(Y-1)-Y" down to "(Y-5)-(Y-4)", six entries in all. Only the calendar
        // year is used; the month is not considered.
        years.add(thisYear + "-" + (thisYear + 1));
        for (int i = thisYear; i > thisYear - 5; i--) {
            years.add((i - 1) + "-" + i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        financialYear.setAdapter(adapter);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        if (PNBUtils.isOnline(activity)) {
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override

                        public void onClick(DialogInterface dialogBox, int id) {

                            Intent intentWdgtSpec = new Intent(getApplicationContext(), ITregister.class);
                            // The whole selected label, such as "(Y-1)-Y", is passed under
                            // "fromDate"; the spinner always has a selection because the list is
                            // never empty.
                            intentWdgtSpec.putExtra("fromDate", financialYear.getSelectedItem().toString());
                            intentWdgtSpec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentWdgtSpec);

                        }


                    }).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    dialogBox.cancel();
                                }
                            });

            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
            alertDialogAndroid.show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }

    }

    /**
     * Chooses between the two undertaking forms. Each form gets an extra that names itself.
     */
    public void showInputDialogUndertaking(View view) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
        Log.d("transferP", "inside dialog");
        View mView = layoutInflaterAndroid.inflate(R.layout.undertakingdialog, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilderUserInput.setView(mView);
        final RadioGroup doc = mView.findViewById(R.id.undertakingDialog);

        if (PNBUtils.isOnline(activity)) {
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override

                        public void onClick(DialogInterface dialogBox, int id) {
                            Log.d("show dialog", "petrol");
                            // Only the petrol radio button opens the petrol form; any other
                            // choice, or none (id -1), opens the newspaper form.
                            if (doc.getCheckedRadioButtonId() == R.id.petrol) {

                                Intent intentWdgtSpec = new Intent(getApplicationContext(), PetrolUndertaking.class);
                                intentWdgtSpec.putExtra("petrol", "petrol");
                                intentWdgtSpec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentWdgtSpec);
                            } else {
                                Intent intentWdgtSpec = new Intent(getApplicationContext(), NewspaperUndertaking.class);
                                intentWdgtSpec.putExtra("newspaper", "newspaper");
                                intentWdgtSpec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentWdgtSpec);


                            }


                        }


                    }).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    dialogBox.cancel();
                                }
                            });

            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
            alertDialogAndroid.show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }


    }

    /**
     * Opens the transaction list without a connectivity check, unlike the other launchers.
     */
    public void openTxnListActivity(View current) {
        Log.d("MainActivity", "going to TxnListActivity");
        Intent intentWdgtSpec = new Intent(getApplicationContext(), TransactionList.class);
        intentWdgtSpec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentWdgtSpec);
    }

    public void salary(View view) {


        if (PNBUtils.isOnline(activity)) {
            Intent intentWdgtSpec = new Intent(getApplicationContext(), salaryslip.class);
            // The "salary" extra is the only data passed to salaryslip.
            intentWdgtSpec.putExtra("salary", "salary");
            intentWdgtSpec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentWdgtSpec);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }


    }

    /**
     * Formats today in the default locale as dd/MM/yyyy. navigateCirculars compares this string
     * with the stored stamp, so changing the pattern would make the next comparison differ and
     * force a refetch.
     */
    public String getTodayDate() {
        Date today = Calendar.getInstance().getTime();
        return new SimpleDateFormat("dd/MM/yyyy").format(today);
    }

    /**
     * Asynchronously loads the employee record for the decrypted id with Volley, caches cadre,
     * grade, designation, name and mail, and then routes to circulars or to the substaff checks.
     * Any failure is only logged.
     */
    private void fetchEmployeeDetails(final String empid) {

        try {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final String url = getString(R.string.base_url_uat) + "/HRServices?" + "sa=LocateanEmployee.v1&empId=" + empid;

            Log.i(logTag, "pfNum" + empid);
            Log.i(logTag, url);

            final StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Gson maps the body onto CadreResponse; the employee list is read
                            // from the nested response object.
                            CadreResponse objectResponse = new Gson().fromJson(response, CadreResponse.class);
                            EmpResponse emp = objectResponse.getResponse();

                            String designation = null;
                            // Each record writes the same keys, so the last record wins. An empty
                            // list writes nothing, leaves designation null and lets the previously
                            // cached cadre decide the branch below.
                            for (int i = 0; i < emp.getEmployeeArr().size(); i++) {

                                String cadre = ((EmployeeArr) emp.getEmployeeArr().get(i)).getCadre();
                                String grade = ((EmployeeArr) emp.getEmployeeArr().get(i)).getGrade();
                                designation = ((EmployeeArr) emp.getEmployeeArr().get(i)).getDesignation();
                                String name = ((EmployeeArr) emp.getEmployeeArr().get(i)).getName();
                                String mail = ((EmployeeArr) emp.getEmployeeArr().get(i)).getCorporateEmailAddress();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("cadre", cadre);
                                editor.putString("grade", grade);
                                editor.putString("designation", designation);
                                editor.putString("name", name);
                                editor.putString("mail", mail);

                                // commit() writes synchronously, so the reads right after the loop
                                // see these values.
                                editor.commit();
                            }

                            // Only the SUB cadre goes through the block and allow lists. The other
                            // two branches both open circulars, so any non-SUB cadre, with or
                            // without a grade, ends up there.
                            if (sharedPreferences.getString("cadre", "").equalsIgnoreCase("SUB")) {
                                showBlockedSubstaffDialog(designation);
                                // A null designation matches nothing in either list, since
                                // equalsIgnoreCase(null) is false, so a SUB user with no records
                                // stays on this screen.
                                openIfAllowedSubstaff(designation);
                            } else if (!sharedPreferences.getString("grade", "").equalsIgnoreCase("")
                                    && !sharedPreferences.getString("grade", "").isEmpty()) {
                                Intent intent = new Intent(getApplicationContext(), CircularHrmsActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {

                                Intent intent = new Intent(getApplicationContext(), CircularHrmsActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Errors are only logged: no dialog is shown and the user stays on
                            // this screen.
                            Log.i(logTag, "onResponse: " + error.getMessage());
                            error.printStackTrace();
                        }
                    }) {

            };
            jsObjRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Each attempt may wait up to 120000 ms, that is two minutes, before timing
                    // out.
                    return 120000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 120000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing the error tells Volley not to retry, so the first failure goes
                    // straight to the error listener.
                    throw error;
                }
            });
            // The queue is created on first use and reused by later fetches; onDestroy stops it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens circulars when the designation matches an allow-list entry, ignoring case. One
     * activity start is made for each matching entry.
     */
    private void openIfAllowedSubstaff(String substaff) {

        for (int i = 0; i < CircularUtils.allowSubstaffList().size(); i++) {
            if (((String) CircularUtils.allowSubstaffList().get(i)).equalsIgnoreCase(substaff)) {
                Intent intent = new Intent(getApplicationContext(), CircularHrmsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the denial dialog once for each block-list entry that matches the designation,
     * ignoring case. It does not stop the caller from running the allow-list check afterwards.
     */
    private void showBlockedSubstaffDialog(String substaff) {

        for (int i = 0; i < CircularUtils.blockSubstaffList().size(); i++) {
            if (((String) CircularUtils.blockSubstaffList().get(i)).equalsIgnoreCase(substaff)) {
                Log.i(logTag, "ivalue" + i);
                new AlertDialog.Builder(this)
                        .setTitle("E-Circulars")
                        .setMessage("Permission Denied To View E-circulars")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            }
        }


    }

    /**
     * Two-step suggestion flow: the first dialog chooses between viewing suggestions and writing
     * one, and writing opens a text dialog whose OK starts SuggestionTask.
     */
    public void showInputDialogSuggesion() {

        View mView = LayoutInflater.from(MainActivity.this).inflate(R.layout.suggesiondialog, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilderUserInput.setView(mView);
        // The radio group id is looked up in this dialog's own layout; only the "view" button
        // leads to the suggestion list.
        final RadioGroup suggestion = mView.findViewById(R.id.locateDialog);

        if (PNBUtils.isOnline(activity)) {
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override

                        public void onClick(DialogInterface dialogBox, int id) {
                            // Any other state, including no selection, opens the text dialog for a
                            // new suggestion.
                            if (suggestion.getCheckedRadioButtonId() == R.id.view) {
                                if (PNBUtils.isOnline(activity)) {
                                    Intent intentWdgtSpec = new Intent(getApplicationContext(), SuggestionActivityNew.class);
                                    intentWdgtSpec.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intentWdgtSpec);
                                } else {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(getString(R.string.no_connectivity_title))
                                            .setMessage(getString(R.string.no_connectivity_msg))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                                            .create()
                                            .show();

                                }
                            } else {

                                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
                                Log.d("transferP", "inside dialog");
                                View mView = layoutInflaterAndroid.inflate(R.layout.suggestiontextdialog, null);

                                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(MainActivity.this);
                                alertDialogBuilderUserInput.setView(mView);
                                final EditText suggestionId = mView.findViewById(R.id.suggestion);

                                if (PNBUtils.isOnline(activity)) {
                                    Log.d("finalSug", suggestionId.getText().toString());
                                    alertDialogBuilderUserInput
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogBox, int id) {
                                                    // The text is sent exactly as typed; an empty
                                                    // suggestion is not rejected here.
                                                    new SuggestionTask().execute(suggestionId.getText().toString());

                                                }
                                            }).setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogBox, int id) {
                                                    dialogBox.cancel();
                                                }
                                            });

                                    AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                                    alertDialogAndroid.show();
                                } else {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(getString(R.string.no_connectivity_title))
                                            .setMessage(getString(R.string.no_connectivity_msg))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.ok_btn_title), null)
                                            .create()
                                            .show();
                                }

                            }


                        }


                    }).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogBox, int id) {
                                    dialogBox.cancel();
                                }
                            });

            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
            alertDialogAndroid.show();
        } else {

            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.no_connectivity_title))
                    .setMessage(getString(R.string.no_connectivity_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_btn_title), null)
                    .create()
                    .show();

        }

    }

    private void initPlaceholder() {

    }

    /**
     * Sends one suggestion to the HR service off the main thread and reports the outcome in a
     * dialog. The progress dialog covers the whole call.
     */
    class SuggestionTask extends AsyncTask<String, Void, String[]> {

        /**
         * Runs on the background thread. It returns {errorCode, body}, where errorCode is
         * "Timeout" or null and body is the reply text or null.
         */
        protected String[] fetchSuggestion(String... params) {

            String errorCode = null;

            String suggestion = params[0];

            String url = MainActivity.this.getString(R.string.base_url_uat) + "/HRServices?empId=";
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this.activity);
            String pfnum = null;
            try {
                // If decryption fails, pfnum stays null, and string concatenation puts the text
                // "null" into the URL.
                pfnum = EncryptionUtil.decrypt(sharedPreferences.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The department id is fixed for every suggestion sent from here.
            String depId = "3999";

            try {
                // The suggestion is URL-encoded as UTF-8; for example "a b&c" becomes "a+b%26c",
                // so spaces and ampersands cannot break the query.
                url = url + pfnum + "&sa=RetireeSuggestion.v1&depId=" + depId + "&sug=" + URLEncoder.encode(suggestion, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = null;
            }

            ServiceHandler serviceHandler = new ServiceHandler(MainActivity.this.activity);
            String json = null;
            try {
                // Only the three connection and socket timeout exceptions produce "Timeout". The
                // TLS, keystore and IO failures print a trace and leave json null.
                json = serviceHandler.makeServiceCall(url, "GET");
            } catch (ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                errorCode = "Timeout";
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

            String[] result = new String[2];
            result[0] = errorCode;
            result[1] = json;

            return result;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Runs on the main thread before the request, replacing whatever dialog the shared
            // field held.
            MainActivity.this.progressDialog = new ProgressDialog(MainActivity.this);
            MainActivity.this.progressDialog.setMessage("Please wait...");
            MainActivity.this.progressDialog.setCancelable(false);
            MainActivity.this.progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... params) {

            // Only network work happens here; all dialogs are shown from onPostExecute on the main
            // thread.
            String[] result = fetchSuggestion(params);
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {

            showSuggestionResult(result);
        }

        /**
         * Main-thread handler: a timeout shows the timeout dialog, a body is parsed and reported,
         * and a null body without a timeout shows nothing except the dismissed progress dialog.
         */
        protected void showSuggestionResult(String[] resultArr) {

            super.onPostExecute(resultArr);
            String errorCode = resultArr[0];
            String result = resultArr[1];

            if ("Timeout".equalsIgnoreCase(errorCode)) {
                new AlertDialog.Builder(MainActivity.this.activity)
                        .setTitle(MainActivity.this.getString(R.string.connect_timedout_title))
                        .setMessage(MainActivity.this.getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(MainActivity.this.getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            } else if (result != null) {
                try {

                    JSONObject json = new JSONObject(result);
                    // The returned object is not used, but the call throws JSONException when
                    // "response" is missing, so such a reply goes to the catch block and no result
                    // dialog appears.
                    json.getJSONObject("response");

                    String status = json.getString("status");
                    // "S" in the top-level status, in any letter case, means success; any other
                    // value shows the FaultMessage from the response object.
                    if (status.equalsIgnoreCase("S")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(R.string.success);
                        builder.setPositiveButton(R.string.ok_btn_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        String faultMessage = json.getJSONObject("response")
                                .getString("FaultMessage");
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.activity);
                        builder.setTitle("Failed");
                        builder.setMessage(faultMessage);
                        builder.setPositiveButton(R.string.ok_btn_title, null);
                        builder.setCancelable(false);
                        builder.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    String Msg1 = e.getMessage();
                    Log.d("Msg1", Msg1);
                }
            }

            // Reached on every path that does not throw, so the progress dialog closes after a
            // timeout, a parsed reply or a parse error.
            if (MainActivity.this.progressDialog.isShowing())
                MainActivity.this.progressDialog.dismiss();
        }

    }

    /**
     * Fetches the employee photo when onCreate finds none cached. On success it sets the drawer
     * header image and stores the Base64 string so later launches skip this call.
     */
    class PhotoTask extends AsyncTask<String, Void, String[]> {

        /**
         * Background step returning {errorCode, body, decrypted pf number}. Only timeouts fill
         * errorCode; other failures leave body null.
         */
        protected String[] fetchPhoto(String... params) {

            String errorCode = null;

            String response = null;
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this.activity);
            String pf_No = null;
            try {
                pf_No = EncryptionUtil.decrypt(sharedPreferences.getString("pf_No", null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The decrypted id is appended as-is; a failed decryption appends the text "null".
            String url = getResources().getString(R.string.base_url_uat) + "/HRServices?" +
                    "sa=GetPhotoInfo.v1&empId=" + pf_No;

            ServiceHandler serviceHandler = new ServiceHandler(MainActivity.this.activity);
            try {
                response = serviceHandler.makeServiceCall(url, "GET");
            } catch (org.apache.http.conn.ConnectTimeoutException | SocketTimeoutException | ConnectException e) {
                errorCode = "Timeout";
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            Log.d("JSON formedxcscfsd", response + " 345");

            String[] result = new String[3];
            result[0] = errorCode;
            result[1] = response;
            result[2] = pf_No;

            return result;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Same shared field as SuggestionTask; the dialog is non-cancelable, so the user waits
            // until the result handler dismisses it.
            progressDialog = new ProgressDialog(MainActivity.this.activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected String[] doInBackground(String... params) {

            String[] result = fetchPhoto(params);
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {

            showPhotoResult(result);
        }

        protected void showPhotoResult(String[] resultArr) {

            // Runs on the main thread after the fetch. Header and cache updates happen only when
            // the status is "S".
            super.onPostExecute(resultArr);
            String errorCode = resultArr[0];
            String result = resultArr[1];
            String pf_No = resultArr[2];

            // Only a connect or socket timeout sets this code. Other failures leave a null
            // response, which is not parsed.
            if ("Timeout".equalsIgnoreCase(errorCode)) {
                new AlertDialog.Builder(MainActivity.this.activity)
                        .setTitle(MainActivity.this.getString(R.string.connect_timedout_title))
                        .setMessage(MainActivity.this.getString(R.string.connect_timedout_msg))
                        .setCancelable(false)
                        .setPositiveButton(MainActivity.this.getString(R.string.ok_btn_title), null)
                        .create()
                        .show();
            } else if (result != null) {
                try {

                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException when "status" is absent, so a reply without
                    // it goes to the catch block rather than to the no-response dialog below.
                    String status = json.getString("status");
                    if (status != null) {
                        if (status.equalsIgnoreCase("S")) {

                            NavigationView navigationView =
                                    MainActivity.this.findViewById(R.id.nav_view);
                            // The header image lives inside the first header view of the
                            // navigation drawer, the same view that onCreate fills from the cache.
                            ImageView header_image = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView);

                            String photo = json.getJSONObject("response").getString("PhotoBase64");
                            // Flag 0 is Base64.DEFAULT. BitmapFactory.decodeByteArray returns null
                            // for bytes that are not an image, and setting that null bitmap leaves
                            // the header empty.
                            byte[] decodedByte = Base64.decode(photo, 0);
                            header_image.setImageBitmap(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));

                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            // The same string is cached under "photo", which onCreate checks
                            // before it starts this task.
                            edit.putString("photo", json.getJSONObject("response").getString("PhotoBase64"));
                            edit.commit();
                        } else {
                            // A non-"S" status is expected to carry FaultMessage inside the
                            // response object; if that is missing, the JSONException goes to the
                            // catch block.
                            String faultMessage = json.getJSONObject("response")
                                    .getString("FaultMessage");
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.activity);
                            builder.setTitle("Failed");
                            builder.setMessage(faultMessage);
                            builder.setPositiveButton(R.string.ok_btn_title, null);
                            builder.setCancelable(false);
                            builder.show();
                        }
                    } else {
                        // Shown only when status is null, which the preceding lookup does not
                        // return for a missing key.
                        new AlertDialog.Builder(MainActivity.this.activity)
                                .setTitle(MainActivity.this.getString(R.string.no_response_title))
                                .setMessage(MainActivity.this.getString(R.string.no_response_msg))
                                .setCancelable(false)
                                .setPositiveButton(MainActivity.this.getString(R.string.ok_btn_title), null)
                                .create()
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String Msg1 = e.getMessage();
                    Log.d("Msg1", Msg1);
                }
            }

            // Closes whichever dialog the shared field holds, on every path that does not throw.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }


    }
}
