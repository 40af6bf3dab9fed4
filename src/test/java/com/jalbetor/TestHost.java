package com.jalbetor;

import com.jalbetor.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import device.DeviceProviders;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app and Robolectric lacks, for the tests and the start: the backend
 * replacement on the port of the jalbetor.server setting (one per JVM), the phone's own
 * providers, and no Google ad-id service for the Facebook SDK to bind to.
 */
public final class TestHost {

    private static BackendServer backend;

    private TestHost() {
    }

    public static BackendServer setUp() throws IOException {
        DeviceProviders.register();
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return startBackend();
    }

    /** Also from a @BeforeClass, before Robolectric creates the application, whose start fetches the A/B tests. */
    public static BackendServer startBackend() throws IOException {
        if (backend == null) {
            backend = BackendServer.start(Integer.getInteger("backend.port", 0));
            JalbetorConfig.setServerUrl("http://localhost:" + backend.getPort() + "/");
        }
        return backend;
    }
}
