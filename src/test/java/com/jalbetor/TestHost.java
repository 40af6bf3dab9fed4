package com.jalbetor;

import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.jalbetor.backend.BackendServer;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.util.Utils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import device.DeviceProviders;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app and Robolectric lacks, for the tests and the start: the backend
 * replacement on the port of the jalbetor.server setting (one per JVM), the phone's own
 * providers, the device's ANDROID_ID, no Google ad-id service for the Facebook SDK to bind to,
 * and no route off the machine.
 */
public final class TestHost {

    private static BackendServer backend;

    private TestHost() {
    }

    public static BackendServer setUp() throws IOException {
        DeviceProviders.register();
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // a phone has an ANDROID_ID, which the app's client id comes from
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        JalbetorCentral.getInstance().init(RuntimeEnvironment.getApplication());
        return startBackend();
    }

    /** Also from a @BeforeClass, before Robolectric creates the application, whose start fetches the A/B tests. */
    public static BackendServer startBackend() throws IOException {
        if (backend == null) {
            // Nothing leaves this machine: HTTP(S) to other hosts (the Facebook SDK's Graph calls)
            // meets a closed local port.
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "9");
            }
            backend = BackendServer.start(Integer.getInteger("backend.port", 0));
            JalbetorConfig.setServerUrl(backend.getBaseUrl());
        }
        return backend;
    }

    /** What a test waits for (the app's REST calls throw Throwables). */
    public interface Check {
        boolean holds() throws Throwable;
    }

    /**
     * Runs the main looper until the condition holds, while the backend, loaders and AsyncTasks answer on
     * their threads: at most tries times, ms apart. Answers whether it held.
     */
    public static boolean until(int tries, long ms, Check condition) throws Throwable {
        return until(tries, ms, () -> shadowOf(Looper.getMainLooper()).idle(), condition);
    }

    /** The same with another step in place of the main looper's idle(). */
    public static boolean until(int tries, long ms, Runnable step, Check condition) throws Throwable {
        for (int i = 0; i < tries; i++) {
            step.run();
            if (condition.holds()) return true;
            Thread.sleep(ms);
        }
        return false;
    }

    /** Signs a new user in from this device as the sign-up code does. */
    public static Skeleton signIn(String email) throws Throwable {
        return signIn(email, Utils.getUID(RuntimeEnvironment.getApplication()));
    }

    /** Registers the user through the app's REST interface from the device of the client id; stores the answer. */
    public static Skeleton signIn(String email, String clientId) throws Throwable {
        Skeleton skeleton = JalbetorApplication.getInterface().register(email, "secret1", "Ann", "Lee", "", "true",
                Build.MODEL, clientId, "android", "US", "1", "android", "35", "en", "UTC", false).getData();
        JalbetorCentral.getInstance().setData(skeleton);
        return skeleton;
    }
}
