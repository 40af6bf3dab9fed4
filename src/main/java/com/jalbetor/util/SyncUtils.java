package com.jalbetor.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.provider.JalbetorContract;

/**
 * Starts the cloud sync of the signed-in user: creates the app's sync account, stores the user
 * id, token and this device's source id where SyncCloudAdapter reads them ("jalbetor_sync_v2"),
 * and asks the sync framework to run the adapter now with the same values as extras. Without a
 * signed-in user there is nothing to sync.
 */
public class SyncUtils {

    public static void initSyncProvider(Context context) {
        if (JalbetorCentral.isEmptyToken()) {
            return;
        }
        Skeleton data = JalbetorCentral.getInstance().getData();
        Bundle extras = new Bundle();
        extras.putLong("JALBETOR_USERID", data.user.userId);
        extras.putString("JALBETOR_TOKEN", data.accessToken);
        extras.putLong("JALBETOR_SOURCEID", JalbetorCentral.getInstance().getMySourceId());
        extras.putBoolean("JALBETOR_FULL", true);
        context.getSharedPreferences("jalbetor_sync_v2", Context.MODE_PRIVATE).edit()
                .putLong("JALBETOR_USERID", extras.getLong("JALBETOR_USERID"))
                .putString("JALBETOR_TOKEN", extras.getString("JALBETOR_TOKEN"))
                .putLong("JALBETOR_SOURCEID", extras.getLong("JALBETOR_SOURCEID"))
                .putBoolean("JALBETOR_FULL", true)
                .commit();

        Account account = new Account(JalbetorConfig.getAccountName(), JalbetorConfig.getAccountType());
        // false when the account exists already
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        ContentResolver.setIsSyncable(account, JalbetorContract.CONTENT_AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, JalbetorContract.CONTENT_AUTHORITY, true);

        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, JalbetorContract.CONTENT_AUTHORITY, extras);
    }
}
