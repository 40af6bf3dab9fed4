/*
 * Shows one web page in a WebView with JavaScript and DOM storage turned on, under a title in the
 * action bar. The title and address come from the intent extras on first start and from saved
 * state afterwards, both under the same keys. A single progress dialog is shown while a page loads
 * and dismissed when it finishes, fails or the activity is destroyed. A load error replaces it
 * with an error dialog whose button closes the activity, and without an address the activity
 * closes at once.
 */
package com.jalbetor.profile;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.util.Utils;

public class WebViewActivity extends BaseActivity {

    /**
     * Used both as the intent extra name and as the saved-state key, as is URL below.
     */
    public static final String TITLE = "title_key";

    public static final String URL = "url_key";

    private String title;

    private String url;

    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.hasHoneycomb()) {
        }
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.activity_service_login);

        title = savedInstanceState == null ? getIntent().getStringExtra(TITLE) : savedInstanceState.getString(TITLE);
        url = savedInstanceState == null ? getIntent().getStringExtra(URL) : savedInstanceState.getString(URL);
        getSupportActionBar().setTitle(title);

        if (url != null) {
            WebView wv = (WebView) findViewById(R.id.web_view);
            wv.setWebViewClient(new WebViewClient() {

                private final View.OnClickListener okOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // Skipped while finishing so no dialog is opened for an activity that is
                    // closing.
                    if (!isFinishing()) {
                        showLoading();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideProgress();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    hideProgress();
                    setInteractiveDialog(JalbetorDialogBuilder.createDialog(WebViewActivity.this,
                            getString(R.string.dialog_alert_title_error), getString(R.string.dialog_alert_error_connecting_to_service),
                            getString(R.string.dialog_alert_continue), okOnClickListener));
                }
            });

            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadUrl(url);
            // Shown right away so the dialog appears before the first onPageStarted; the null
            // check in showLoading keeps that callback from opening a second one.
            showLoading();
        } else {
            finish();
        }

    }

    private void showLoading() {
        // At most one dialog exists at a time; hideProgress clears the field so the next page load
        // can show a new one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(new ContextThemeWrapper(this,
                    R.style.Theme_Jalbetor_AlertDialog), null, getString(R.string.dialog_loading), true, true);
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TITLE, title);
        outState.putString(URL, url);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog is not left attached to the window of a destroyed activity.
        hideProgress();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
