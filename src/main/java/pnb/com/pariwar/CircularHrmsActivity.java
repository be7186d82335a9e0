/*
 * Hub screen for e-circulars: a toolbar with back and notification icons, a looping image
 * slideshow, and a set of containers that each open another activity. onCreate requests storage
 * permissions, starts the slideshow, then reads the stored "radioTextValue": "eOBC" or "eUNI"
 * redirects to MainActivity and finishes this screen, and any other value starts
 * UpdateLastLoginService while CircularUtils.LAT_LOGIN_SERVICE_CALLED is "false". The slideshow
 * runnable reposts itself on animImage every two seconds until onDestroy removes it. Back
 * navigation also branches on radioTextValue, choosing between a quit prompt and a jump to
 * MainActivity.
 */
package pnb.com.pariwar;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import encryption.EncryptionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CircularHrmsActivity extends Activity {

    String className = CircularHrmsActivity.class.getSimpleName();

    /**
     * Five images, shown by the slideshow in the order they are added below.
     */
    ArrayList<Drawable> drawables;
    private ProgressDialog progressDialog;
    private ImageView animImage;
    Runnable slideshowRunnable;
    /**
     * Index of the next image to show; wraps back to 0 once it reaches the list size.
     */
    int slideIndex = 0;
    /**
     * Request code passed to requestPermissions.
     */
    public final int STORAGE_PERMISSION_CODE = 138;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dahboard_hrmd_circular);


        setupToolbar();
        requestStoragePermissions();


        //Loading view
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setTitle("e-Circulars");
        progressDialog.setMessage("Loading Circulars Please Wait....");

        animImage = findViewById(R.id.animImage);

        drawables = new ArrayList<Drawable>();

        drawables.add(ContextCompat.getDrawable(this, R.drawable.two));
        drawables.add(ContextCompat.getDrawable(this, R.drawable.four));
        drawables.add(ContextCompat.getDrawable(this, R.drawable.first));
        drawables.add(ContextCompat.getDrawable(this, R.drawable.three));
        drawables.add(ContextCompat.getDrawable(this, R.drawable.sixth));

        slideshowRunnable = new Runnable() {
            @Override
            public void run() {
                // setBackground needs API 16 (JELLY_BEAN); on older versions the image stays
                // unchanged but the index still advances.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    animImage.setBackground(drawables.get(slideIndex));


                // With five images, showing index 4 moves the index to 5, which wraps to 0, so the
                // cycle is two, four, first, three, sixth and repeats.
                slideIndex++;
                if (slideIndex >= drawables.size())
                    slideIndex = 0;
                // Each run schedules the next one 2000 ms later; the first run is scheduled 100 ms
                // after onCreate.
                animImage.postDelayed(slideshowRunnable, 2000);
            }
        };
        animImage.postDelayed(slideshowRunnable, 100);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored choice decides the flow: "eOBC" and "eUNI" leave for MainActivity, any other
        // value stays here.
        String val = sp.getString("radioTextValue", null);
        if (val.equalsIgnoreCase("eOBC") || val.equalsIgnoreCase("eUNI")) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK with CLEAR_TASK replaces the current task, and finish removes this screen,
            // so back does not return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // Set to "true" right after the service is started, so later visits to this screen
            // skip the call while the flag keeps that value.
            if (CircularUtils.LAT_LOGIN_SERVICE_CALLED.equalsIgnoreCase("false")) {
                String pfNumber = null;
                try {
                    // If decrypt throws, pfNumber stays null and null is put into the service
                    // intent.
                    pfNumber = EncryptionUtil.decrypt(sp.getString("pf_No", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the MM-dd-yyyy pattern: month 3, day 5 becomes "03-05-" followed by the
                // four-digit year.
                String date = getTodayDate();

                startLastLoginService(pfNumber, date);
                CircularUtils.LAT_LOGIN_SERVICE_CALLED = "true";

            }
        }


        //CurrentYearSpacing
        LinearLayout today_container = findViewById(R.id.today_container);
        LinearLayout month_container = findViewById(R.id.month_container);
        LinearLayout division_container = findViewById(R.id.division_container);
        LinearLayout year_container = findViewById(R.id.year_container);
        //AllYear Spacing
        LinearLayout internal_container = findViewById(R.id.internal_container);
        LinearLayout consolidated_container = findViewById(R.id.consolidated_container);
        LinearLayout policy_container = findViewById(R.id.policy_container);
        LinearLayout magazine_container = findViewById(R.id.magazine_container);
        LinearLayout gist_circular_container = findViewById(R.id.gist_container);
        LinearLayout gist_circular_container_rbi = findViewById(R.id.gist_rbi_container);
        LinearLayout download_container  = findViewById(R.id.download_container);
        LinearLayout PnbSaranshContainer = findViewById(R.id.pnb_saransh);
        LinearLayout btnDateWiseSearch = findViewById(R.id.date_wise_container);


        // Each container click below opens its own activity, except download, which only shows a
        // toast.
        btnDateWiseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CircularHrmsActivity.this,DateWiseActivity.class));
            }
        });

        download_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(CircularHrmsActivity.this, "Functionality Currently not available", Toast.LENGTH_SHORT).show();
            }
        });


        today_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, TodayCircularActivity.class));
            }
        });
        month_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, CurrentMonthActivity.class));
            }
        });

        division_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, DivisionCircularActivity.class));
            }
        });

        year_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(CircularHrmsActivity.this, CurrentYearActivity.class));
            }
        });

        internal_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, InternalCircularActivity.class));
            }
        });

        consolidated_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, ConsolidatedCircularActivity.class));
            }
        });

        policy_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, PolicyCircularActivity.class));
            }
        });

        magazine_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, MagazineActivity.class));
            }
        });

        gist_circular_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, GistCircularsActivity.class));
            }
        });

        gist_circular_container_rbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, GistCircularRBIActivity.class));
            }
        });


        PnbSaranshContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks connectivity before opening the screen; CLEAR_TOP brings back an existing
                // instance of it already on the back stack, clearing the screens above it.
                if(CircularUtils.isNetworkConnection(CircularHrmsActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), SaranshActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else {
                    CircularUtils.showDialog("No Internet Connectivity.", CircularHrmsActivity.this);
                }
            }
        });
    }

    /**
     * Checks only the write permission.
     */
    public boolean canAccessExternalSd() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and then added to the toolbar, so the custom bar sits inside
        // it.
        View v = inflater.inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(v);

        // Looked up through the activity rather than v; the search covers the whole view tree,
        // including the view just added to the toolbar.
        ImageView notificationImage = findViewById(R.id.notifyImage);
        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircularHrmsActivity.this, NotificationActivity.class));
            }
        });
        ImageView backImage = v.findViewById(R.id.backImage);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    @Override
    public void onBackPressed() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String val = sp.getString("radioTextValue", null);

        // "OBC" or "UNI" asks before quitting; Ok goes to mpinLogin with CLEAR_TOP and SINGLE_TOP
        // and finishes this screen. Any other value opens MainActivity without finishing this one,
        // and super.onBackPressed is never called, so back never closes this screen by itself.
        if (val.equalsIgnoreCase("OBC") || val.equalsIgnoreCase("UNI")){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Do you want to Quit from application ?");
            builder1.setCancelable(true);
            builder1.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(getApplicationContext(), mpinLogin.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
        else{
            Intent intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }


    private String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // Formats with the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        return sdf.format(calendar.getTime());
    }

    private void startLastLoginService(String pfNumber, String date) {
        Intent intent = new Intent(CircularHrmsActivity.this, UpdateLastLoginService.class);
        intent.putExtra("pf", pfNumber);
        intent.putExtra("date", date);
        // Extra request values supplied by CircularUtils.getEncryptParams, passed alongside the pf
        // number and the date.
        intent.putExtra("params", CircularUtils.getEncryptParams(CircularHrmsActivity.this));
        startService(intent);
    }

    private void requestStoragePermissions() {

        // The request below runs on every onCreate whatever this check returns; the system does
        // not prompt again for permissions already granted.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }


    /**
     * Results are not acted on here; canAccessExternalSd can check the write permission later.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops the self-reposting slideshow so it does not keep
        // running after the activity is destroyed.
        animImage.removeCallbacks(slideshowRunnable);
        super.onDestroy();
    }
}
