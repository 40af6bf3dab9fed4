/*
 * Shows a web page whose address and toolbar title arrive as intent extras, or come from saved
 * state after the activity is recreated. If no address is given, the activity closes. A
 * WebViewClient drives a single loading dialog: page starts show it, and both finished pages and
 * load errors dismiss it. An error also raises a dialog whose button closes the activity. The
 * dialog field is the only state the client shares with the lifecycle methods, and onDestroy
 * clears it too.
 */
package com.jalbetor.ui;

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
import com.jalbetor.util.Utils;

/**
 * This activity is responsible for loading a service login via the WebView.
 */
public class WebViewActivity extends BaseActivity {

    // Intent key to use for the service login title.
    public static final String TITLE = "title_key";

    // Intent key to use for the service login url
    public static final String URL = "url_key";

    private ProgressDialog progressDialog = null;
    private String title;
    private String url;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.hasHoneycomb()) {
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_service_login);

        // On a first launch the values come from the intent. After recreation they come from the
        // bundle that onSaveInstanceState writes under the same TITLE and URL keys.
        title = savedInstanceState == null ? getIntent().getStringExtra(TITLE)
                : savedInstanceState.getString(TITLE);

        url = savedInstanceState == null ? getIntent().getStringExtra(URL)
                : savedInstanceState.getString(URL);
        getSupportActionBar().setTitle(title);
        // A null address, such as an intent without the URL extra, ends the activity at once and
        // nothing is loaded.
        if (url != null) {
            WebView wv = (WebView) findViewById(R.id.web_view);
            wv.setWebViewClient(new WebViewClient() {

                final View.OnClickListener okOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Skipped while finishing, so no dialog is opened for a window that is going
                    // away.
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
                public void onReceivedError(WebView view, int errorCode, String description,
                        String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    hideProgress();
                    // The dialog's button runs okOnClickListener, which finishes the activity, so
                    // after a failed load, continuing ends the screen.
                    setInteractiveDialog(JalbetorDialogBuilder.createDialog(
                            WebViewActivity.this,
                            getString(R.string.dialog_alert_title_error),
                            getString(R.string.dialog_alert_error_connecting_to_service),
                            getString(R.string.dialog_alert_continue), okOnClickListener));
                }
            });
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadUrl(url);
            // Shown at once instead of waiting for onPageStarted. The later onPageStarted call
            // then finds a dialog already open and does nothing.
            showLoading();
        } else {
            finish();
        }
    }

    private void showLoading() {
        // The null check keeps at most one dialog open. The dialog is indeterminate, cancelable
        // and themed through a ContextThemeWrapper.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(new ContextThemeWrapper(this,
                            R.style.Theme_Jalbetor_AlertDialog), null,
                    getString(R.string.dialog_loading), true, true);
        }
    }

    private void hideProgress() {
        // Clearing the field lets the next showLoading create a fresh dialog. With no dialog open
        // the call does nothing, so it can be repeated.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog before teardown so it does not outlive the activity's window.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TITLE, title);
        outState.putString(URL, url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The home button enabled in onCreate closes the activity. Other items go to the
            // superclass, and its answer is returned.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
