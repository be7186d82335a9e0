/*
 * Loads a web page in a WebView, passing an encrypted token in its mobiledata query parameter.
 * onCreate configures the WebView, decrypts the stored "pf_No", joins it with the current date and
 * time and a "Notretired" marker, encrypts the result with EncryptionUtil.encryptIdea and loads
 * the page. setupToolbar adds a custom layout to the toolbar, hides the toolbar and most of the
 * layout's controls, and wires their click handlers.
 */
package pnb.com.pariwar;

import Adapters.FragmentDialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import encryption.EncryptionUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IdeaActivity extends Activity {

	private WebView webView;

	private String tag = IdeaActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea);
		setupToolbar();
		webView = findViewById(R.id.loadIdeaPage);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);

		// JavaScript and DOM storage are enabled for the page, and LOAD_NO_CACHE makes every load
		// go to the network rather than the cache.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(true);
		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// One Calendar instance feeds both formats, so the date and the time come from the same
		// instant: an 8-digit date followed by a 6-digit 24-hour time, then "~", the pf number and
		// "~Notretired".
		Calendar c = Calendar.getInstance();
		String dateformat = new SimpleDateFormat("yyyyMMdd").format(c
				.getTime());
		String timeformat = new SimpleDateFormat("HHmmss").format(c.getTime())
				.toString();
		// If decryption throws, the error is only logged and pfno stays null.
		String pfno = null;
		try {
			pfno = EncryptionUtil.decrypt(sharedpreferences.getString(
					"pf_No", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception from the encryption or the load is only logged, and the WebView then shows
		// nothing.
		try {
			String md5 = EncryptionUtil.encryptIdea(dateformat + timeformat
					+ "~" + pfno + "~Notretired");
			// map URL-safe characters back to the standard Base64 alphabet
			String url1 = md5.replace('-', '+');
			String url = url1.replace('_', '/');

			webView.loadUrl("https://portal.example/ideas/users/home.aspx?mobiledata="
					+ url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the inflated custom layout to the toolbar, then hides the toolbar, the title and the
	 * notify and info icons, while making the back icon visible inside that layout.
	 */
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);
		View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
		toolbar.addView(customView);


		// These lookups use the activity's findViewById, which finds views inside customView
		// because it is now attached to the toolbar.
		TextView actionBarTitle = findViewById(R.id.actionBarTitle);
		actionBarTitle.setVisibility(View.GONE);
		ImageView notifyImage = findViewById(R.id.notifyImage);
		notifyImage.setVisibility(View.GONE);
		notifyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IdeaActivity.this, NotificationActivity.class));
			}
		});

		final ImageView backImage = customView.findViewById(R.id.backImage);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The info icon is hidden, but its listener still opens a FragmentDialog with the argument
		// "value" set to "d".
		ImageView infoImage = findViewById(R.id.infoImage);
		infoImage.setVisibility(View.GONE);
		infoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Bundle b = new Bundle();
				b.putString("value", "d");
				FragmentDialog fragment = new FragmentDialog();
				fragment.setArguments(b);
				fragment.show(ft, "MyDialogFragment");
			}
		});
	}

}
