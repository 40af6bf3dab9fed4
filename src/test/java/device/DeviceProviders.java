package device;

import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** Registers the stand-ins of the phone's own providers (stubs/device) with Robolectric. */
public final class DeviceProviders {

    private DeviceProviders() {
    }

    public static void register() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }
}
