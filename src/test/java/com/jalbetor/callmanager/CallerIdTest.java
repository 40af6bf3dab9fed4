package com.jalbetor.callmanager;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jalbetor.callmanager.service.CallWindow;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.sync.ManagerCloudHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

    @Test
    public void theHeadNamesTheCallerAndGoesWhenTheCallEnds() throws Throwable {
        Application app = CallHost.signIn();
        // A contact of the user's, stored as the cloud sync stores it.
        RawContact item = CallHost.item("Ada Lovelace", "+1 415 555 0132", "phone", "1");
        item.itemId = item.groupId = item.revision = 1;
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        new ManagerCloudHelper(app).executeRevisionResponseContact(batch, item, 0, false, false, false, null);
        app.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);

        ServiceController<CallWindow> window = CallHost.ring("+14155550132");
        assertEquals("Ada Lovelace", CallHost.waitForTitle("Ada Lovelace"));
        CallHost.hangUp();
        assertNotNull(shadowOf(app).getNextStoppedService());
        window.destroy();
        CallHost.idleFor(1);
        assertTrue(CallHost.windows().isEmpty());

        // A number nobody knows shows itself; the window sees the phone idle and ends the call.
        window = CallHost.ring("+14155550199");
        assertEquals("(415) 555-0199", CallHost.waitForTitle("(415) 555-0199"));
        // HOME closes the call window.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        CallHost.idle();
        assertNotNull(shadowOf(app).getNextStoppedService());
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        CallHost.idleFor(6);
        assertNull(CallFlowManager.getInstance(app).getCurrentCall());
        assertTrue(CallHost.windows().isEmpty());
        window.destroy();
    }
}
