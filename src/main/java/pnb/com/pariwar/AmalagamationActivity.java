package pnb.com.pariwar;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The amalgamation pages of the portal in a WebView: the questions page when the "value" extra is
 * "question", the announcements page when it is "ads".
 */
public class AmalagamationActivity extends AppCompatActivity {

    private static final String AMALGAMATION_URL = "https://portal.example/amalgamation/home.aspx?page=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String page = getIntent().getStringExtra("value");
        setTitle("question".equals(page) ? R.string.amalgamation_questions : R.string.amalgamation_ads);
        WebView webView = findViewById(R.id.loadIdeaPage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AMALGAMATION_URL + page);
    }
}
