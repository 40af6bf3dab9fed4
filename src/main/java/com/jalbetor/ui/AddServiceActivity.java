/*
 * Links a named external service to the signed-in user through that service's web sign-in page.
 * onCreate reads the service name and caller from the intent, lowercases them, and loads the
 * backend auth URL in a WebView with a Bearer header built from the stored token. MyWebViewClient
 * manages the loading dialog, shows error dialogs and intercepts the jalbetor redirect. On
 * success, updateUser reloads the user data, and only a matching entry in the user's services ends
 * with RESULT_OK and a local broadcast. The progressDialog field is shared by showLoading,
 * hideProgress, onPause and onDestroy, and onDestroy reports the outcome to ServiceConnectTracker.
 */
package com.jalbetor.ui;

import static com.jalbetor.util.LogUtils.LOGE;
import static com.jalbetor.util.LogUtils.makeLogTag;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.util.ServiceConnectTracker;
import com.jalbetor.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Links an external service by showing its auth page in a WebView. The outcome arrives as a
 * redirect to a URL starting with "jalbetor", which is handled instead of loaded.
 */
public class AddServiceActivity extends BaseActivity {
	private final String TAG = makeLogTag(AddServiceActivity.class);

	private static final String URL_PATH_SERVICES = "services/";
	private static final String URL_PATH_AUTH = "/auth?itemType=contact";

	private static final String JALBETOR_PREFIX = "jalbetor";

	private static final String PARAM_SUCCESS = "success";
	private static final String PARAM_STATUS = "status";
	private static final String PARAM_USER_ID = "userId";
	private static final String PARAM_ACCESS_TOKEN = "accessToken";

	/**
	 * Formatted with the stored access token into the Authorization header value: "Bearer "
	 * followed by the token.
	 */
	private static final String TOKEN = "Bearer %1$s";
	private static final String HEADER_TITLE_AUTH = "Authorization";

	/**
	 * Local-broadcast action that updateUser sends when the linked service shows up in the
	 * reloaded user data.
	 */
	public static final String MSG_LOGGED_INTO_SERVICE = "msg_logged_into_service";
	/**
	 * The keys of the extras sent with the MSG_LOGGED_INTO_SERVICE broadcast.
	 */
	public static final String SERVICE_NAME_EXTRA = "Service_Name";
	public static final String SERVICE_ID_EXTRA = "Service_User_Id";

	/**
	 * SERVICE_NAME and OPENED_FROM are extra keys that must both be present; when there is no
	 * intent, the same keys are read from the saved state.
	 */
	public static final String SERVICE_NAME = "com.jalbetor.ui.AddServiceActivity.service_name";
	public static final String OPENED_FROM = "com.jalbetor.ui.AddServiceActivity.OPENED_FROM";

	private WebView myWebView;

	private CookieSyncManager oCookieInstance;

	private String myServiceName;
	private String from;
	private String serviceTitle;
	/**
	 * Set only when updateUser finds the service after reloading; onDestroy reads it for tracking.
	 */
	private boolean success;

	private final JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();

	/**
	 * Null whenever no loading dialog is up, so showLoading creates at most one dialog per page
	 * load.
	 */
	private ProgressDialog progressDialog = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		if (Utils.hasHoneycomb()) {
		}

		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);

		oCookieInstance = CookieSyncManager.createInstance(this);
		if (oCookieInstance != null)
			oCookieInstance.startSync();

		setContentView(R.layout.activity_service_login);

		myWebView = (WebView) findViewById(R.id.web_view);
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		myWebView.getSettings().setJavaScriptEnabled(true);

		/*
		 * Get the name of the service to connect and where this activity was
		 * opened from; if they are missing the activity is closed.
		 */

		if (getIntent() != null) {
			Bundle b = getIntent().getExtras();
			// A bundle holding only one of the two keys leaves both fields null, which leads to
			// the cancel below.
			if ((b != null) && (b.containsKey(SERVICE_NAME)) && (b.containsKey(OPENED_FROM))) {
				myServiceName = b.getString(SERVICE_NAME);
				from = b.getString(OPENED_FROM);
			}
		}else if((savedInstanceState != null) && (savedInstanceState.containsKey(SERVICE_NAME)) && (savedInstanceState.containsKey(OPENED_FROM))){
			myServiceName = savedInstanceState.getString(SERVICE_NAME);
			from = savedInstanceState.getString(OPENED_FROM);
		}

		if((from != null) && (myServiceName != null)) {
			// Locale.US makes the lowercasing independent of the device language. This lowercased
			// name is both the URL segment and the value that updateUser compares with service
			// names.
			myServiceName = myServiceName.toLowerCase(Locale.US);
			from = from.toLowerCase(Locale.US);
		} else {
			closeActivity(RESULT_CANCELED);
		}

		if (!TextUtils.isEmpty(myServiceName)) {
			if (myServiceName.equalsIgnoreCase(getString(R.string.service_linkedin))) {
				serviceTitle = getString(R.string.service_linkedin_name);
			} else {
				serviceTitle = Utils.capitalize(myServiceName);
			}
		}

		getSupportActionBar().setTitle(serviceTitle);

		// Example: a service name "LinkedIn" becomes "linkedin", giving the API URL followed by
		// "services/linkedin/auth?itemType=contact".
		String baseUrl = JalbetorConfig.getApiUrl() + URL_PATH_SERVICES
				+ myServiceName + URL_PATH_AUTH;

		/**
		 * First check if there is an access token...if not, we don't have a
		 * user to link to, so close
		 */
		if (!JalbetorCentral.isEmptyToken()) {
			Map<String, String> extraHeaders = new HashMap<String, String>();
			String tokenString = String.format(TOKEN,
					JalbetorCentral.getInstance().getData().accessToken);

			extraHeaders.put(HEADER_TITLE_AUTH, tokenString);

			/*
			 * Show a progress dialog while the page loads
			 */
			showLoading();

			// The Authorization header goes only with this first request; pages reached from it
			// are loaded by the WebView without it.
			myWebView.loadUrl(baseUrl, extraHeaders);

		} else {
			closeActivity(RESULT_CANCELED);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back walks the WebView history first and leaves the activity only when there is no page
		// to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Shared by every error dialog: continuing cancels the link attempt and closes the
		 * activity.
		 */
		final View.OnClickListener okOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				closeActivity(RESULT_CANCELED);
			}
		};

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			boolean shouldOverride = false;

			// load google accounts pages in this web view
			if (url.startsWith("https://accounts.google.com")) {
				view.loadUrl(url);
			}

			// look for the app auth callback
			if (url.startsWith(JALBETOR_PREFIX)) {
				shouldOverride = true;
				respondToData(url);
			}

			return shouldOverride;
		}

		private void respondToData(final String url) {
			// check to see if this is -our- URL or not
			if (url.startsWith(JALBETOR_PREFIX)) {
				Uri uri = Uri.parse(url);

				// Boolean.parseBoolean gives false for a missing parameter or any value other than
				// "true" (ignoring case), so an absent success flag takes the error path.
				boolean result = Boolean.parseBoolean(uri
						.getQueryParameter(PARAM_SUCCESS));
				String accessToken = uri
						.getQueryParameter(PARAM_ACCESS_TOKEN);

				// A token in the callback replaces the in-memory token held in JalbetorCentral,
				// whatever the success flag says.
				if (accessToken != null) {
					JalbetorCentral.getInstance().getData().accessToken = accessToken;
				}

				if (result) {
					updateUser();
				} else {
					int status = 0;

					// A missing or non-numeric status leaves 0, which falls through to the generic
					// connection-error message.
					try {
						status = Integer.valueOf(uri.getQueryParameter(PARAM_STATUS));
					} catch (Exception e) {
						LOGE(TAG, "Error get status", e);
					}

					String message = "";
					// 1031: the service is already linked
					if (status == BackendException.ERROR_USER_LINKED) {
						message = String
								.format(getString(R.string.error_service_already_linked),
										serviceTitle);
					} else {
						message = getString(R.string.dialog_alert_error_connecting_to_service);
					}

					AddServiceActivity.this.setInteractiveDialog(JalbetorDialogBuilder
							.createDialog(AddServiceActivity.this,
									getString(R.string.dialog_alert_title_error),
									message,
									getString(R.string.dialog_alert_continue),
									okOnClickListener));
					// A touch outside does not dismiss the dialog, so the user must press
					// continue, which closes the activity.
					getInteractiveDialog().setCanceledOnTouchOutside(false);
				}
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url,
				final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The isFinishing checks keep the dialog from being shown or dismissed while the
			// activity is closing.
			if (!isFinishing()) {
				showLoading();
			}
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			if (!isFinishing()) {
				hideProgress();
			}
		}

		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, final SslError error) {
			if (!isFinishing()) {
				hideProgress();
			}

			if (handler != null) {
				// cancel() stops the load, so a page with a certificate error is never shown, and
				// no error dialog is raised for it.
				handler.cancel();
			}
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			hideProgress();
			// A timeout names the service in its message, an unsupported scheme closes the
			// activity silently with RESULT_CANCELED, and any other error shows the generic
			// dialog.
			if (errorCode == ERROR_TIMEOUT) {
				AddServiceActivity.this.setInteractiveDialog(JalbetorDialogBuilder
						.createDialog(AddServiceActivity.this,
								getString(R.string.dialog_alert_title_error),
								String.format(
										getString(R.string.dialog_alert_timeout_error),
										serviceTitle),
								getString(R.string.dialog_alert_continue),
								okOnClickListener));
			} else if (errorCode != ERROR_UNSUPPORTED_SCHEME) {
				AddServiceActivity.this.setInteractiveDialog(JalbetorDialogBuilder
						.createDialog(AddServiceActivity.this,
								getString(R.string.dialog_alert_title_error),
								getString(R.string.dialog_alert_error_connecting_to_service),
								getString(R.string.dialog_alert_continue),
								okOnClickListener));
			} else {
				closeActivity(RESULT_CANCELED);
			}
		}

		private void hideProgress() {
			// Clearing the field in finally lets the next onPageStarted create a fresh dialog even
			// if dismiss throws.
			if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
				try {
					progressDialog.dismiss();
				} finally {
					progressDialog = null;
				}
			}
		}
	}

	private void showLoading() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(
					new ContextThemeWrapper(this,
							R.style.Theme_Jalbetor_AlertDialog), serviceTitle,
					getString(R.string.dialog_loading_page), true, false);
		}
	}

	private void closeActivity(final int result) {
		setResult(result);
		finish();
	}

    /**
     * Reloads the user data from the back-end to check whether the service
     * was linked.
     */
    private void updateUser() {
        // The request runs asynchronously; the activity stays open until success or failure calls
        // closeActivity.
        jalbetorRestService.getSkeleton(new Callback<BackendResponse<Skeleton>>() {

            @Override
            public void success(BackendResponse<Skeleton> data,
                                Response response) {
                try {
                    Skeleton skeleton = data.getData();
                    // update data contact central
                    JalbetorCentral.getInstance().setData(skeleton);
                    // see if the service was actually added
                    for (Service s : JalbetorCentral.getInstance().getData().user.services) {
                        // The comparison is case-sensitive against the lowercased name, so a
                        // back-end name that differs in case is not matched and the result is
                        // RESULT_CANCELED.
                        if (s.serviceName.equals(myServiceName)) {
                            // let to know if was successful
                            Intent intent = new Intent(MSG_LOGGED_INTO_SERVICE);
                            // Define the contents of the action
                            intent.putExtra(SERVICE_NAME_EXTRA, s.serviceName);
                            intent.putExtra(SERVICE_ID_EXTRA, s.serviceId);
                            // Send the broadcast
                            LocalBroadcastManager.getInstance(JalbetorApplication.getAppContext()).sendBroadcast(intent);
                            // booleans that it was successful
                            success = true;
                            closeActivity(RESULT_OK);
	                        // finish() only schedules the close, so this sync-status update still
	                        // runs after it.
	                        JalbetorApplication.setStatusSync(String.format(
			                        getString(R.string.synchronizing_contacts_0),
			                        serviceTitle), -1, -1);

                            return;
                        }
                    }
                    // No matching service means the link did not happen, even though the callback
                    // reported success.
                    closeActivity(RESULT_CANCELED);
                } catch (Exception | BackendException e) {
                    closeActivity(RESULT_CANCELED);
                }
            }

            @Override
            public void failure(final RetrofitError retrofitError) {
                closeActivity(RESULT_CANCELED);
            }
        });
    }

    @Override
    public void onPause() {
        // Stops the cookie sync started in onCreate; the dialog is dismissed and cleared so it
        // does not outlive the window.
        if (oCookieInstance != null)
            oCookieInstance.stopSync();
        super.onPause();
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

	@Override
	public void onDestroy() {
		ServiceConnectTracker tracker = new ServiceConnectTracker(AddServiceActivity.this);
		// success stays false unless updateUser found the service, so cancels, errors and back
		// presses all report a failed login; from and the name can be null if the extras were
		// missing.
		tracker.trackServiceLogin(from, myServiceName, success, null);
		super.onDestroy();
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}
}
