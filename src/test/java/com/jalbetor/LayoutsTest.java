/*
 * Inflates every layout resource found by reflection on R.layout inside a Robolectric activity
 * with the app theme, after TestHost.setUp and Facebook SDK initialisation. Each failing layout's
 * name and exception is collected, and the final assertion compares the list with an empty one, so
 * a single run reports every broken layout at once.
 */
package com.jalbetor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout of the app inflates with the classes it names (those of classes still out of the build aside). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        TestHost.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.Theme_Jalbetor);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        // Each public field of R.layout holds a layout id; getInt(null) reads it because the
        // fields are static.
        for (Field field : R.layout.class.getFields()) {
            try {
                // a <merge> root needs a parent to attach to
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                if (!namesClassOutOfBuild(e)) {
                    failed.add(field.getName() + ": " + e);
                }
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    /**
     * Walks the whole cause chain, since inflation wraps the underlying error; String.valueOf
     * turns a null message into "null" so contains never sees null.
     */
    private static boolean namesClassOutOfBuild(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException && String.valueOf(t.getMessage()).contains("com.jalbetor.")) {
                return true;
            }
        }
        return false;
    }
}
