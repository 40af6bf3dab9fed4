/*
 * Checks how the app fetches and filters A/B tests from the backend replacement. The replacement
 * serves abtest.json from a temporary folder named by the backend.s3 system property. Each test
 * writes the list with serve and test and clears the saved check time, so that the next getABTests
 * call fetches. It then polls the manager through awaitTest until a named test is listed, and only
 * after that asks isTestEnabled.
 */
package com.jalbetor.base;

import android.content.Context;

import com.jalbetor.TestHost;
import com.jalbetor.io.model.ABTest;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class ABTestsTest {

    /**
     * A fresh folder for each test method, deleted after it.
     */
    @Rule
    public TemporaryFolder s3 = new TemporaryFolder();

    /** The abtest.json that the backend replacement serves from its S3 folder. */
    private void serve(String tests) throws Exception {
        File file = new File(s3.getRoot(), "config/bootstrap/abtest.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("[" + tests + "]").getBytes("UTF-8"));
    }

    private static String test(String name, String more) {
        // Each test is enabled, instance 1, distribution 100, hashed on userId. The extra text
        // goes inside the braces: test("X", ",endDate:5") ends in "enabled:true,endDate:5}".
        return "{test:'" + name + "',instance:1,distribution:100,hashType:'userId',enabled:true" + more + "}";
    }

    private static void awaitTest(ABTestManager manager, String name) throws Throwable {
        // Up to 300 tries 10 ms apart, each running the main looper first; a null list counts as
        // empty.
        assertTrue("no test " + name, TestHost.until(300, 10, () -> {
            for (ABTest t : manager.getEnabledABTests() == null ? new ArrayList<ABTest>() : manager.getEnabledABTests()) {
                if (name.equals(t.test)) return true;
            }
            return false;
        }));
    }

    @Test
    public void countriesDatesAndTheSixHourCache() throws Throwable {
        TestHost.setUp();
        Context app = RuntimeEnvironment.getApplication();
        ABTestManager manager = ABTestManager.getInstance(app);
        String country = Utils.getCountry(app);
        System.setProperty("backend.s3", s3.getRoot().getPath());
        try {
            // Here_Only excludes a country other than the device's (FR, or DE when the device is
            // in FR). Elsewhere_Only excludes the device's own country. Ended ended one second
            // ago.
            serve(test("Here_Only", ",excludedCountries:['" + (country.equals("FR") ? "DE" : "FR") + "']") + ","
                    + test("Elsewhere_Only", ",excludedCountries:['" + country + "']") + ","
                    + test("Ended", ",endDate:" + (System.currentTimeMillis() - 1000)));
            JalbetorCentral.getPreferencesEditor().remove("previous_abtests_check_time").commit();
            JalbetorApplication.getABTests();
            // Ended is listed once the fetch is stored, even though isTestEnabled answers false
            // for it.
            awaitTest(manager, "Ended");
            // The second argument does not decide these answers: true is expected where false is
            // passed, and false where true is passed.
            assertTrue(manager.isTestEnabled("Here_Only", false));
            assertFalse(manager.isTestEnabled("Elsewhere_Only", true));
            assertFalse(manager.isTestEnabled("Ended", true));

            // inside 6 hours the cached list stays, without a fetch
            serve(test("Next", ""));
            JalbetorApplication.getABTests();
            // The condition never holds, so this is about a second of looper runs; a fetch, had
            // one started, would have landed before the checks below.
            TestHost.until(100, 10, () -> false);
            assertTrue(manager.isTestEnabled("Here_Only", false));
            assertFalse(manager.isTestEnabled("Next", false));

            // once they are older, the next call fetches again
            JalbetorCentral.putLong("previous_abtests_check_time", System.currentTimeMillis() - 6 * 3600 * 1000L - 1);
            // The check time now lies six hours and one millisecond back, past the cache window,
            // so this call fetches again.
            JalbetorApplication.getABTests();
            awaitTest(manager, "Next");
            assertTrue(manager.isTestEnabled("Next", false));
        } finally {
            // Cleared so that later tests do not read a folder the rule has deleted.
            System.clearProperty("backend.s3");
        }
    }

    @Test
    public void twoTestsExclusiveToEachOtherAnswer() throws Throwable {
        TestHost.setUp();
        ABTestManager manager = ABTestManager.getInstance(RuntimeEnvironment.getApplication());
        System.setProperty("backend.s3", s3.getRoot().getPath());
        try {
            serve(test("Mutual_A", ",exclusiveTo:['Mutual_B']") + "," + test("Mutual_B", ",exclusiveTo:['Mutual_A']"));
            JalbetorCentral.getPreferencesEditor().remove("previous_abtests_check_time").commit();
            JalbetorApplication.getABTests();
            awaitTest(manager, "Mutual_B");
            // Mutual_A is expected to be enabled, so two tests naming each other do not shut each
            // other out.
            assertTrue(manager.isTestEnabled("Mutual_A", false));
        } finally {
            System.clearProperty("backend.s3");
        }
    }
}
