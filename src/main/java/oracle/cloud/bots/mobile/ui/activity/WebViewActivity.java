/*
 * Shows a document URL passed by intent in a WebView with JavaScript, zoom, wide viewport and DOM
 * storage enabled. Back presses step through the WebView's history before closing the activity,
 * and a link followed from the page either stays in the WebView or goes to another app, depending
 * on the document's host.
 */
package oracle.cloud.bots.mobile.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import oracle.cloud.bots.mobile.ui.R;

/**
 * Web view for loading documents
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    private String docUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        bindViews();
        configureWebView();
    }

    /**
     * binds views to xml
     */
    private void bindViews() {
        webView = findViewById(R.id.odaas_web_view_file);
        // Read from the "doc_url" extra; it is null when the launching intent omits it, and it is
        // passed to loadUrl as is.
        docUrl = getIntent().getStringExtra("doc_url");
    }

    /**
     * loads contents of the webview
     */
    private void configureWebView() {


        //Setting web view Settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page client is created through WebViewClientHolder, which binds it to this activity
        // so its link handling can start intents and finish this screen.
        webView.setWebViewClient(new WebViewClientHolder(this));
        webView.loadUrl(docUrl);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            this.webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

      /**
       * A non-static inner class, so it can read docUrl and call startActivity and finish on the
       * enclosing activity.
       */
      class PageClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

         @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // The test uses the host of the originally loaded document, not of the requested link.
            // For that one host every navigation stays inside the WebView; otherwise the link
            // opens through ACTION_VIEW and this activity closes.
            if ("www.google.ro".equals(Uri.parse(docUrl).getHost())) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            startActivity(intent);
            finish();
            return true;
        }
    }
}
