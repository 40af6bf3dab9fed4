package com.jalbetor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the backend replacement and the phone's stand-ins (TestHost), the contacts of
 * the file that -Dcontacts names ("name,phone" a line) put in the phone's contacts, then the app's
 * launcher activity, found through the manifest, started under Robolectric; prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Before Robolectric creates the application, whose start fetches the A/B tests. */
    @BeforeClass
    public static void backend() throws IOException {
        // startBackend starts a server only while none exists in this JVM, so the later setUp call
        // inside the test gets this same server back.
        TestHost.startBackend();
    }

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // Without -Dcontacts the property is null and the phone starts with no contacts.
        String contacts = System.getProperty("contacts");
        if (contacts != null) {
            for (String line : Files.readAllLines(Paths.get(contacts), StandardCharsets.UTF_8)) {
                // The limit of 2 keeps any later commas in the phone: "Ann Lee,+1 415, 555" gives
                // "Ann Lee" and "+1 415, 555". A line with no comma gives one cell and is skipped.
                String[] cells = line.split(",", 2);
                if (cells.length == 2) {
                    addContact(app.getContentResolver(), cells[0].trim(), cells[1].trim());
                }
            }
        }
        // setPackage limits the lookup to this app's own launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(launcher.packageName, launcher.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch).setup().get();
        // Runs each main-looper task due within the next five seconds of the paused clock, so
        // delayed posts settle before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println(launcher.name + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void addContact(ContentResolver resolver, String name, String phone) {
        ContentValues row = new ContentValues();
        row.putNull(RawContacts.ACCOUNT_NAME);
        // A raw contact with a null account name; its new id comes from the row URI that insert
        // returns.
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, row));
        // Cleared so the data rows carry no raw-contact columns.
        row.clear();
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, row);
        // The same row is reused: RAW_CONTACT_ID stays, the mime type changes and the name column
        // goes, so the second row holds only the phone.
        row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.remove(StructuredName.DISPLAY_NAME);
        row.put(Phone.NUMBER, phone);
        resolver.insert(Data.CONTENT_URI, row);
    }

    private static void print(View view) {
        // A view that is not shown, or has no visible area on screen, is skipped together with its
        // whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty email field prints what it asks
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // A view without an id prints an empty name, as "  : text".
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
                System.out.println("  " + id + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
