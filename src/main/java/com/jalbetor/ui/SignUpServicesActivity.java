/*
 * Shows the sign-up step where the user connects accounts, lists services through an adapter and
 * logs analytics events. On creation it records the first-run stage, sets up the action bar and
 * list, and starts the sync provider. The list is redrawn on resume and whenever the parent class
 * reports an added service. The menu's next item logs a click, opens the finish screen and closes
 * this one.
 */
package com.jalbetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ftue.FinishSignUpActivity;
import com.jalbetor.ui.adapters.UserServicesAdapter;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.SyncUtils;
import com.jalbetor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpServicesActivity extends ServiceAddedListenerActivity {

    private UserServicesAdapter userServicesAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        if (Utils.hasHoneycomb()) {

        }
        super.onCreate(savedInstanceState);

        // Set before the views are built, so the stage is already recorded while this screen is
        // being created.
        JalbetorCentral.getInstance().setFTUEStage(JalbetorCentral.FTUEStage.FTUEConnectAccounts);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.sign_up_connect_accounts_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setContentView(R.layout.activity_sign_up_3);

        final ListView mSourcesListView = (ListView) findViewById(R.id.signup_sources_list_view);
        ABTestManager.getInstance(this);
        userServicesAdapter = new UserServicesAdapter(this);

        mSourcesListView.setAdapter(userServicesAdapter);

        trackEvent("SignUp_AddService_View", null);

        SyncUtils.initSyncProvider(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.signup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // handle items in toolbar/actionbar
        switch (item.getItemId()) {

            case R.id.menu_signup_next:
                trackEvent("SignUp_AddService_Click", MixPanelUtils.getServiceEditionScreenProperties());
                handleSignUpServicesExit();
                return true;

            default:
                return super.onOptionsItemSelected(item);


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list each time the screen returns to the foreground, so it reflects the
        // adapter's current data.
        userServicesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onServiceAdded() {
        super.onServiceAdded();
        userServicesAdapter.notifyDataSetChanged();
        // Turns on the adapter's auto-upload info only after a service has actually been added.
        userServicesAdapter.setAutoUploadInfo(true);
    }

    @Override
    public void onBackPressed() {
        // The parent handler is not called, so the back key only logs the event and leaves this
        // screen open.
        trackEvent("SignUp_AddService_NativeBack_Click", null);
    }

    private void handleSignUpServicesExit() {
        final Intent intent = new Intent(this, FinishSignUpActivity.class);
        // If a finish screen is already running in the task, the screens above it are cleared and
        // it is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The value is read at exit time from the adapter's static check of social-service
        // connections.
        intent.putExtra("SKIP_LEARNING", UserServicesAdapter.areAllSocialServicesConnected());

        startActivity(intent);
        // animate the transition to the next activity
        this.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
        // Called after starting the next screen, so this one leaves the back stack.
        finish();
    }

    @Override
    protected JSONObject getAutopostMixpanelProperties() {
        // Builds on the parent's properties and adds a type that marks this event as coming from
        // the first-run connect step.
        final JSONObject props = super.getAutopostMixpanelProperties();
        try {

            props.put("Type", "FTUE_Connect_Service");
        } catch (JSONException e) {

        }
        return props;
    }
}
