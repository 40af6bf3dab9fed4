/*
 * Decides per user whether each server-defined A/B test is on, and remembers answers in shared
 * preferences. setTests loads the tests into a map keyed by test name; isTestEnabled then runs a
 * fixed chain of checks (user choice, enabled flag, date window, black list, exclusive and
 * dependent tests, white list, stored state, country, device model) before comparing a stable 0 to
 * 99 bucket with the test's distribution. One instance is shared through getInstance and keeps the
 * context it was first built with.
 */
package com.jalbetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.ABTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class ABTestManager {

    private static final String TEST_DISTRIBUTION_POSTFIX = "_distribution";

    private static final String TEST_ID_PREFIX = "test_id_";

    private static final String TEST_CHOICE_POSTFIX = "_choice";

    private static final String ENABLED = "enabled";
    private static final String DISABLED = "disabled";

    private Context mContext;
    private SharedPreferences mSettings;
    private SharedPreferences.Editor mEditor;


    /**
     * Starts empty, so getEnabledABTests returns an empty list until setTests receives one.
     */
    List<ABTest> tests = new ArrayList<>();
    Map<String, ABTest> testsMap;

    private String userCountry;
    private String model;

    /**
     * Tests whose exclusiveTo list is being walked right now; a name is added before its rivals
     * are asked and removed after, so two tests that name each other as exclusive don't recurse
     * forever.
     */
    private final Set<String> mExclusiveChecks = new HashSet<>();

    private static ABTestManager instance = null;

    private ABTestManager(Context context) {
        mContext = context;
        mSettings = mContext.getSharedPreferences("jalbetor_v2",
                Context.MODE_MULTI_PROCESS);
        mEditor = mSettings.edit();
        testsMap = new HashMap<>();
        userCountry = Utils.getCountry(mContext).toUpperCase();
        model = Utils.getModel();
    }


    public static ABTestManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new ABTestManager(ctx);
        }

        return instance;
    }

    public void setTests(List<ABTest> tests) {
        if (tests != null) {

            this.tests = tests;
            // A fresh map replaces the old one, so tests missing from the new list fall back to
            // the caller's default; a name listed twice keeps its last entry.
            testsMap = new HashMap<String, ABTest>();
            for (ABTest test : tests) {
                testsMap.put(test.test, test);
            }

            MixPanelUtils.getInstance().setTestSuperProperties(mContext, tests, userCountry);
        }
    }

    public boolean isTestEnabled(String testId, boolean defaultValue) {

        boolean result = defaultValue;

        //If list of test was not initialized (probably was not downloaded from server) return the default value
        if (testsMap.size() == 0) {
            return result;
        }
        ABTest test = testsMap.get(testId);

        if (test == null) {
            return result;
        }

        // The user's choice in the labs screen answers the test from then on.
        if (mSettings.contains(TEST_ID_PREFIX + testId + TEST_CHOICE_POSTFIX)) {
            return mSettings.getBoolean(TEST_ID_PREFIX + testId + TEST_CHOICE_POSTFIX, result);
        }

        String userName = null;

        if (!JalbetorCentral.isEmptyToken()) {
            userName = JalbetorCentral.getInstance().getData().user.email;
        }

        // These early false exits go through testResult, which only writes on true, so they store
        // nothing.
        if (!test.enabled) {
            result = testResult(testId, false);
            return result;
        }

        if (test.startDate > System.currentTimeMillis()) {
            result = testResult(testId, false);
            return result;
        }

        if (test.endDate < System.currentTimeMillis()) {
            result = testResult(testId, false);
            return result;
        }

        if (test.blackList != null && test.blackList.contains(userName)) {
            result = testResult(testId, false);
            return result;
        }

        // If any test this one is exclusive to is on for this user, this one is off; rivals are
        // asked with default false.
        if (test.exclusiveTo != null && !mExclusiveChecks.contains(testId)) {
            for (String exlusiveTest : test.exclusiveTo) {
                mExclusiveChecks.add(testId);
                boolean exclusiveEnabled = isTestEnabled(exlusiveTest, false);
                mExclusiveChecks.remove(testId);
                if (exclusiveEnabled) {
                    result = testResult(testId, false);
                    return result;
                }
            }
        }

        // Every dependency must be in the current list and be on itself, otherwise this test is
        // off.
        if (test.dependsOn != null) {
            for (String dependentTest : test.dependsOn) {
                if (testsMap.get(dependentTest) == null) {
                    result = testResult(testId, false);
                    return result;
                }
                if (!isTestEnabled(dependentTest, false)) {
                    result = testResult(testId, false);
                    return result;
                }
            }
        }

        if (test.whiteList != null && test.whiteList.contains(userName)) {
            result = testResult(testId, true);
            return result;
        }

        // testResult stores ENABLED once a test comes out on; for a test with persist set, that
        // keeps it on and skips the country, model and bucket checks below, though not the checks
        // above.
        String savedState = mSettings.getString(TEST_ID_PREFIX + testId, DISABLED);
        if (test.persist && savedState.equals(ENABLED)) {
            result = true;
            return result;
        }

        if (test.excludedCountries != null && test.excludedCountries.size() > 0) {
            if (test.excludedCountries.contains(userCountry)) {
                result = false;
                return result;
            }
        }

        if (test.modelsSupported != null) {
            // An empty pattern list matches every model; otherwise at least one regular expression
            // must match the whole model string.
            boolean bMatched = test.modelsSupported.isEmpty();
            for (String re : test.modelsSupported) {
                Pattern pattern = Pattern.compile(re);
                Matcher matcher = pattern.matcher(model);
                if (matcher.matches()) {
                    bMatched = true;
                }
            }
            if (!bMatched) {
                result = testResult(testId, false);
                return result;
            }
        }

        // The bucket key includes test.instance, so a new instance value gives the user a fresh
        // draw, while repeat calls reuse the saved one; -1 means none is saved yet.
        int distributionResult = mSettings.getInt(TEST_ID_PREFIX + testId +
                test.instance + TEST_DISTRIBUTION_POSTFIX, -1);
        if (distributionResult == -1) {
            if (test.hashType.equals(ABTest.HashType.random.toString())) {
                Random rand = new Random();
                distributionResult = rand.nextInt(100);
            } else {
                CRC32 crc = new CRC32();
                crc.update((Utils.getUID(mContext) + test.test).getBytes());

                // CRC32 values lie in 0 to 2^32 - 1, so the remainder is already 0 to 99 and the
                // same UID and test name always land in the same bucket.
                distributionResult = (int) Math.abs(crc.getValue() % 100);
            }

            mEditor.putInt(TEST_ID_PREFIX + testId + test.instance + TEST_DISTRIBUTION_POSTFIX,
                    distributionResult).commit();
        }

        // With distribution 30, buckets 0 to 29 are on, about 30 of every 100 users.
        result = testResult(testId, distributionResult < test.distribution);

        return result;
    }

    /**
     * Returns false for a test no longer in the map; records ENABLED only for true results and
     * never clears an earlier ENABLED.
     */
    private boolean testResult(String testId, boolean value) {
        ABTest test = testsMap.get(testId);
        if (test == null) {
            value = false;
        } else {
            if (value) {
                mEditor.putString(TEST_ID_PREFIX + testId, ENABLED).commit();
            }
        }
        return value;

    }

    /**
     * Keeps the user's choice for the test, which answers it from then on.
     */
    public void setTestChoice(String testId, boolean enabled) {
        // isTestEnabled checks this choice before every other rule, even the enabled flag and date
        // window.
        mEditor.putBoolean(TEST_ID_PREFIX + testId + TEST_CHOICE_POSTFIX, enabled).commit();
    }

    /**
     * Returns the whole list last given to setTests, whether or not each test is on for this user.
     */
    public List<ABTest> getEnabledABTests() {
        return tests;
    }

}
