package com.jalbetor.ftue;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.TestHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the sign-in tests share: the login pages, waiting for the backend's answers, the dialog shown. */
final class SignIn {

    private SignIn() {
    }

    /** The landing screen's login page of the given class. */
    static <T extends Fragment> T page(UnifiedLandingActivity landing, Class<T> type) {
        for (Fragment f : landing.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type);
    }

    /** Types into a field as a user does: the touch first clears an error shown in it. */
    static void type(View root, int id, String text) {
        TextView field = (TextView) root.findViewById(id);
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        field.setText(text);
    }

    /** A new install: nothing of the app's sign-in stored. */
    static void signedOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("jalbetor_v2", 0).edit().clear().commit();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, while the backend and AsyncTasks answer. */
    static void await(TestHost.Check condition) throws Throwable {
        if (!TestHost.until(200, 25, condition)) throw new AssertionError("timed out");
    }

    /** The body of the latest dialog once it is shown. */
    static String dialog() throws Throwable {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message);
    }
}
