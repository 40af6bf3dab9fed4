/*
 * Lazily created singleton that starts a given service class with a phone number and display
 * options as extras to show a call window, and stops it to hide the window.
 */
package com.jalbetor.callmanager.main;

import android.content.Context;
import android.content.Intent;

import com.jalbetor.util.LogUtils;

public class CallViewManager{

    public static final String TAG = LogUtils.makeLogTag(CallViewManager.class);
    private Context mContext;
    private Class targetService;
    public static CallViewManager instance = null;

    private CallViewManager(Context context, Class targetServiceToStart){
        mContext = context;
        targetService = targetServiceToStart;
    }

    /**
     * Only the first call's context and service class are kept, and later arguments are ignored.
     * The application context is stored so the singleton never holds an activity.
     */
    public static CallViewManager getInstance(Context context, Class targetServiceToStart){
        if(instance == null)
            instance = new CallViewManager(context.getApplicationContext(),
                    targetServiceToStart);
        return instance;
    }

    public void startCallWindow(String number, int visibilityMode, boolean remote){
        Intent s = new Intent(mContext, targetService);
        s.putExtra("cs_number", number);
        s.putExtra("cs_mode", visibilityMode);
        s.putExtra("cs_state", 1);
        s.putExtra("cs_remote", remote);
        mContext.startService(s);
    }

    public void stopCallWindow(){
        Intent s = new Intent(mContext, targetService);
        mContext.stopService(s);
    }
}
