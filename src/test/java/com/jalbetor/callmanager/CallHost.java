package com.jalbetor.callmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.backend.BackendServer;
import com.jalbetor.callmanager.main.CallManager;
import com.jalbetor.callmanager.main.CallViewManager;
import com.jalbetor.callmanager.service.CallWindow;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.RawContact;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around a call for the tests: a signed-in user, the telephony broadcasts that the
 * system sends, the call window service started as the app asks, and the views on the window
 * manager. The call singletons are made again on this test's application, as the app's start
 * joins them (one application per process on a phone, one per test here).
 */
public final class CallHost {

    public static BackendServer backend;

    private CallHost() {
    }

    public static Application signIn() throws Throwable {
        backend = TestHost.setUp();
        // The head pulses for ever; frames then run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        CallManager.sInstance = null;
        CallViewManager.instance = null;
        ReflectionHelpers.setStaticField(CallFlowManager.class, "sInstance", null);
        CallFlowManager.getInstance(app).setEventListener(CallManager.getInstance(app));
        TestHost.signIn(UUID.randomUUID() + "@example.com");
        return app;
    }

    public static RawContact item(String name, String number, String origin, String originItemId) {
        RawContact item = new RawContact();
        item.originName = origin;
        item.originItemId = originItemId;
        item.name = Name.parse(name);
        Phone phone = new Phone();
        phone.original = number;
        item.phone = new ArrayList<>();
        item.phone.add(phone);
        return item;
    }

    /** The system's PHONE_STATE broadcast, after the phone's state has changed. */
    public static void phoneState(int state, String extraState, String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /** The copy of each PHONE_STATE broadcast that the platform also sends without the number extra. */
    public static void phoneStateWithoutNumber(String extraState) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState));
        idle();
    }

    /** A call rings; the call window service that the app starts for it is created. */
    public static ServiceController<CallWindow> ring(String number) {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(CallWindow.class, started).create().startCommand(0, 1);
    }

    public static void hangUp() {
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** The answer to one of the app's asynchronous REST calls, which the test waits for. */
    public static final class Answer<T> implements Callback<T> {
        private boolean answered;

        @Override
        public void success(T t, Response response) {
            answered = true;
        }

        @Override
        public void failure(RetrofitError error) {
            throw error;
        }

        public void await() throws Throwable {
            TestHost.until(100, 20, CallHost::idle, () -> answered);
        }
    }

    /** What the backend replacement kept of the kind for the user, once it has so many (the app sends on its own threads). */
    public static List<Map<String, Object>> kept(long userId, String kind, int count) throws Throwable {
        TestHost.until(100, 20, CallHost::idle, () -> backend.kept(userId, kind).size() >= count);
        return backend.kept(userId, kind);
    }

    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The callout's title once it reads the expected text, or the expected number in whatever
     * format the user's number formatting gives (the contact loads on its own thread).
     */
    public static String waitForTitle(String expected) throws Throwable {
        TestHost.until(200, 25, CallHost::idle, () -> expected.equals(title()) || PhoneNumberUtils.compare(expected, title()));
        return title();
    }

    private static String title() {
        String title = null;
        for (View v : windows()) {
            TextView t = v.findViewById(R.id.callout_title);
            if (t != null && v.getVisibility() == View.VISIBLE) {
                title = t.getText().toString();
            }
        }
        return title;
    }

    /** Runs what is due, and the frames of the next 50 ms (a shown window holds the queue until its frame). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The screen: the windows' view animations move on with the clock.
        for (View v : new ArrayList<>(windows())) {
            animate(v);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void animate(View v) {
        if (v.getAnimation() != null) {
            v.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            animate(((ViewGroup) v).getChildAt(i));
        }
    }

    public static void idleFor(long seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            idle();
        }
    }
}
