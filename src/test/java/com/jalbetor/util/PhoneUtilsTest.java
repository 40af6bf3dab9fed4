/*
 * Checks PhoneUtils on three jobs: normalizing numbers to digits with a country code, formatting
 * them for display and as E.164, and honoring the user preference that turns formatting off. The
 * network country ISO is set to "us", so national numbers are read as country code 1.
 */
package com.jalbetor.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Numbers are compared in normalized form and shown formatted for the phone's country (US here).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void normalizesAndFormatsNationalAndInternationalNumbers() throws Exception {
        // PhoneUtils keeps the first default preferences it reads; each test has new ones
        java.lang.reflect.Field cached = PhoneUtils.class.getDeclaredField("mSharedPref");
        cached.setAccessible(true);
        // The field is static, so the target is null, and the value set is null too.
        cached.set(null, null);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");

        // The national "(650) 253-0000" gets the US code 1 in front, giving "16502530000". The
        // "+44" number below keeps its own code 44.
        assertEquals("16502530000", PhoneUtils.normalized(context, "(650) 253-0000"));
        assertEquals("16502530000", PhoneUtils.normalized(context, "+1 650.253.0000"));
        assertEquals("442079460958", PhoneUtils.normalized(context, "+44 20 7946 0958"));

        assertEquals("(650) 253-0000", PhoneUtils.formatNumber(context, "6502530000"));
        assertEquals("+ 44 20 7946 0958", PhoneUtils.formatNumber(context, "+442079460958"));
        // "E164" is only the failure message. The input has no plus sign, and the expected result
        // adds it.
        assertEquals("E164", "+442079460958", PhoneUtils.getFormattedPhoneE164(context, "442079460958"));

        // the user's setting turns formatting off
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("prefs_category_contact_autoformat_title", false).commit();
        // commit writes the preference synchronously, so the next call already sees autoformat off
        // and returns the digits unchanged.
        assertEquals("6502530000", PhoneUtils.formatNumber(context, "6502530000"));
    }
}
