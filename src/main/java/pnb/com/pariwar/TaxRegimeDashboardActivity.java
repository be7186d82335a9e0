/*
 * Shows a screen with two text options, submit request and view request, each starting the tax
 * regime screen in the matching mode. setupToolbar inflates a custom action bar into the layout's
 * toolbar and wires its back, notification and info icons. It then hides the toolbar itself, the
 * title and the notification and info icons.
 */
package pnb.com.pariwar;

import Adapters.FragmentDialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Entry point for the tax regime choice. Both options open TaxReginmeActivity with pensionType set
 * to "submit" or "view"; the view option passes the incoming viewresponse extra on.
 */
public class TaxRegimeDashboardActivity extends Activity {

    private TextView submitRequestView, viewRequestView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tax_regime_dashboard);
        setupToolbar();

        submitRequestView = findViewById(R.id.submit_request);
        viewRequestView = findViewById(R.id.view_request);

        submitRequestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TaxRegimeDashboardActivity.this, TaxReginmeActivity.class).putExtra("pensionType", "submit"));
            }
        });
        viewRequestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If this activity was started without viewresponse, the extra is passed on as
                // null.
                startActivity(new Intent(TaxRegimeDashboardActivity.this, TaxReginmeActivity.class).putExtra("pensionType", "view").putExtra("viewresponse", getIntent().getStringExtra("viewresponse")));
            }
        });
    }

    /**
     * The icons are looked up through the activity only after customView is added to the toolbar;
     * before that they are not in this activity's view tree.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The whole toolbar, including the custom bar added below, is hidden on this screen, so
        // none of its icons are shown.
        toolbar.setVisibility(View.GONE);
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(customView);
        final ImageView notificationView = findViewById(R.id.notifyImage);
        final TextView titleTextView = findViewById(R.id.actionBarTitle);
        titleTextView.setVisibility(View.GONE);

        notificationView.setVisibility(View.GONE);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gotoActivity = new Intent(TaxRegimeDashboardActivity.this, NotificationActivity.class);
                startActivity(gotoActivity);
            }
        });

        ImageView backImage = customView.findViewById(R.id.backImage);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon behaves like the system back key.
                onBackPressed();
            }
        });

        ImageView infoView = findViewById(R.id.infoImage);

        infoView.setVisibility(View.GONE);

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft =getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                // Passes the string "d" under the key value as the dialog fragment's argument.
                args.putString("value","d");
                FragmentDialog newFragment = new FragmentDialog();
                newFragment.setArguments(args);
                newFragment.show(ft, "MyDialogFragment");
            }
        });
    }

}
