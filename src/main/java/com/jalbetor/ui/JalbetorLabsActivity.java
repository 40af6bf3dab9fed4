/*
 * A developer preferences screen built from two preference XML files, with each click routed
 * through one listener by preference key. It toggles forced verbose logging, analytics logging and
 * a proximity-sensor override, and can export the database. It also shows the contact count and
 * environment in a title, which raises a deliberate assertion failure on the eighth click. An A/B
 * test dialog edits a local boolean array and only writes the choices to ABTestManager and
 * aEntryValues when OK is pressed.
 */
package com.jalbetor.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.ABTest;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;
import com.google.common.primitives.Booleans;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

@SuppressWarnings("deprecation")
public class JalbetorLabsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	/**
	 * The eighth click on the contacts preference trips the assertion in onPreferenceClick. The
	 * count keeps rising, so later clicks do not trip it again.
	 */
	private final static int NUMBER_OF_CLICKS_FOR_HIDDEN_ACTION = 8;

	/**
	 * aEntries and aEntryValues are parallel lists, so index i in both refers to the same test.
	 * They are filled in onCreate, and OK in the dialog keeps the user's choices in both the
	 * ABTestManager and aEntryValues.
	 */
	ArrayList<CharSequence> aEntries;
	ArrayList<Boolean>      aEntryValues;

	private int           contactsClickCount = 0;
	AlertDialog.Builder   builder;
	Preference            mAbtests;
	CheckBoxPreference    mVerboseLogging;
	CheckBoxPreference    mMixPanelLogging;
	CheckBoxPreference    mOverrideProximitySensor;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState)
	{
		if (Utils.hasHoneycomb())
		{
		}

		super.onCreate(savedInstanceState);

		// Both XML files are added to the same screen, so findPreference below can find keys from
		// either one.
		addPreferencesFromResource(R.xml.dev_preferences);
		addPreferencesFromResource(R.xml.jalbetor_labs_preferences);
		getListView().setBackgroundColor(Color.WHITE);

		Preference devPref = findPreference(this.getString(R.string.prefs_category_dev_contacts));
		Preference mSendToken = findPreference(this.getString(R.string.prefs_category_labs_send_token));
		mVerboseLogging = (CheckBoxPreference)findPreference(this.getString(R.string.prefs_category_labs_verbose_logging));
		mMixPanelLogging = (CheckBoxPreference)findPreference(this.getString(R.string.prefs_category_labs_mixpanel_logging));
		mOverrideProximitySensor = (CheckBoxPreference)findPreference(this.getString(R.string.prefs_category_labs_cs_override_proximity_sensor));
		mAbtests = findPreference(this.getString(R.string.prefs_category_labs_abtests));

        List<ABTest> myTests = ABTestManager.getInstance(this).getEnabledABTests();

        aEntries = new ArrayList<CharSequence>();
        aEntryValues = new ArrayList<Boolean>();
        // One entry per enabled test is built in order, which keeps aEntries and aEntryValues
        // index-aligned for the dialog.
        for(ABTest test : myTests) {
            aEntries.add(test.test);
            aEntryValues.add(ABTestManager.getInstance(this).isTestEnabled(test.test, true));
        }

		long numberOfContacts = JalbetorCentral.getLong("settings_number_contacts_v2", 0L);
		String titleFormat = this.getString(R.string.settings_preferences_category_dev_contacts);
		// The format takes the stored contact count, defaulting to 0, and the current environment.
		String title = String.format(titleFormat, numberOfContacts, JalbetorConfig.getEnvironment());

		// Each preference may be absent from the XML, so a listener is only attached when
		// findPreference found it.
		if (devPref != null)
		{
			devPref.setTitle(title);
			devPref.setOnPreferenceClickListener(this);
		}

		if (mSendToken != null)
		{
			mSendToken.setOnPreferenceClickListener(this);
		}

		if (mVerboseLogging != null)
		{
			mVerboseLogging.setOnPreferenceClickListener(this);
		}

		if (mMixPanelLogging != null)
		{
			mMixPanelLogging.setOnPreferenceClickListener(this);
		}

		if (mOverrideProximitySensor != null)
		{
			mOverrideProximitySensor.setOnPreferenceClickListener(this);
		}

        if (mAbtests != null) {
            mAbtests.setOnPreferenceClickListener(this);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		String key = preference.getKey();


		if (key.equals(this.getString(R.string.prefs_category_dev_contacts)))
		{
			this.contactsClickCount++;
            // assertFalse throws when its condition is true, so the eighth click ends the app with
            // the message "Test crash.".
            Assert.assertFalse("Test crash.", this.contactsClickCount == NUMBER_OF_CLICKS_FOR_HIDDEN_ACTION);
		}
        else if (key.equals(this.getString(R.string.prefs_category_labs_send_token)))
		{
			Utils.exportDB(this);
		}
		else if (key.equals(this.getString(R.string.prefs_category_labs_verbose_logging)))
		{
			// A checkbox preference toggles itself before the click listener runs, so isChecked
			// already holds the new state here.
			if (mVerboseLogging.isChecked())
			{
				LogUtils.setForcedVerboseLogging(true);
				Toast.makeText(this, this.getString(R.string.toast_logging_enabled), Toast.LENGTH_SHORT).show();
			}
			else
			{
				LogUtils.setForcedVerboseLogging(false);
				Toast.makeText(this, this.getString(R.string.toast_logging_disabled), Toast.LENGTH_SHORT).show();
			}
		}
		else if (key.equals(this.getString(R.string.prefs_category_labs_mixpanel_logging)))
		{
			MixPanelUtils.getInstance().setMixPanelLoggingEnabled(mMixPanelLogging.isChecked());
		}
		else if (key.equals(this.getString(R.string.prefs_category_labs_cs_override_proximity_sensor)))
		{
			JalbetorCentral.putBoolean(this.getString(R.string.prefs_category_labs_cs_override_proximity_sensor), mOverrideProximitySensor.isChecked());
		}
        else if (key.equals((this.getString(R.string.prefs_category_labs_abtests))))
        {
            createAndShowAbtestDialog();
        }

		// Returning false lets the preference's default click handling go on after this listener.
		return false;
	}

    void createAndShowAbtestDialog()
    {
        String[] entries = new String[aEntries.size()];
        String[] entryNames = aEntries.toArray(entries);

        // Booleans.toArray makes a primitive array that is separate from aEntryValues. The
        // checkbox listener edits only this array, so choices made before a dismiss without OK are
        // not saved.
        boolean[] values = Booleans.toArray(aEntryValues);

        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_preferences_category_labs_abtests_title)
               .setMultiChoiceItems(entryNames, values, new DialogInterface.OnMultiChoiceClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int which, boolean isChecked)
                   {
                       values[which] = isChecked;
                   }
               })
                .setPositiveButton(R.string.dialog_alert_capitalized_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // On OK, each test name is paired with its checked state by index and
                        // written to both ABTestManager and aEntryValues. Reopening the dialog
                        // therefore starts from the saved choices.
                        for (int i = 0; i < entryNames.length; i++) {
                            ABTestManager.getInstance(JalbetorLabsActivity.this).setTestChoice(entryNames[i], values[i]);
                            aEntryValues.set(i, values[i]);
                        }
                    }
                });
        Dialog myDialog = builder.create();
        myDialog.show();
    }
}
