/*
 * Builds its layout in code: a vertical container split evenly between a preferences frame and an
 * account frame, each filled with its fragment on first creation. The preferences fragment mirrors
 * three checkboxes into JalbetorCentral. It sets each box from the stored value and writes each
 * change back. When a service is added, the activity asks the account fragment to refresh.
 */
package com.jalbetor.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.util.ABTestManager;

/**
 * The user's settings (res/xml/settings.xml, with the way into JalbetorLabsActivity) above the
 * account with its connected services (MyAccountFragment).
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout preferences = new FrameLayout(this);
        preferences.setId(R.id.settings_preferences);
        // Height 0 with weight 1 on both frames gives each half of the available height.
        root.addView(preferences, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout account = new FrameLayout(this);
        account.setId(R.id.settings_account);
        root.addView(account, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // On recreation the fragment managers restore the fragments themselves; adding them again
        // would put a second copy in each frame.
        if (savedInstanceState == null) {
            // Two managers are used: the preference fragment is a framework fragment, while
            // MyAccountFragment goes through the support manager.
            getFragmentManager().beginTransaction().add(R.id.settings_preferences, new SettingsFragment()).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.settings_account, new MyAccountFragment()).commit();
        }
    }

    @Override
    protected void onServiceAdded() {
        super.onServiceAdded();
        // The null check covers the case where no fragment sits in the account frame.
        MyAccountFragment account = (MyAccountFragment) getSupportFragmentManager().findFragmentById(R.id.settings_account);
        if (account != null) {
            account.refresh();
        }
    }

    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        /**
         * Read by the call manager through JalbetorCentral, not from the default preferences.
         * prefs_call_postcall_profile stays unset, so that an A/B test decides, until the user
         * changes it.
         */
        private static final String[] CENTRAL_KEYS = {"contact_handling_enabled_v2",
                "prefs_category_call_show_enhanced_title", "prefs_call_postcall_profile"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            for (String key : CENTRAL_KEYS) {
                CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
                // Only prefs_call_postcall_profile asks the A/B test for its default; the other
                // two keys default to true.
                boolean defaultValue = !"prefs_call_postcall_profile".equals(key)
                        || ABTestManager.getInstance(getActivity()).isTestEnabled("Post_Call_Profile_By_Default", true);
                // A value stored in JalbetorCentral overrides both the A/B default and the XML's
                // own default.
                preference.setChecked(JalbetorCentral.getBoolean(key, defaultValue));
                preference.setOnPreferenceChangeListener(this);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The cast relies on each listened preference being a checkbox; returning true lets
            // the checkbox take the new state.
            JalbetorCentral.putBoolean(preference.getKey(), (Boolean) newValue);
            return true;
        }
    }
}
