package com.jalbetor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.util.LoginNotificationUtil;

/**
 * Receives a broadcast and shows a sign-up notification if the user has no session token.
 */
public class LoginNotificationReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent){

        //We must check if session is still valid
        if(JalbetorCentral.isEmptyToken()){
            LoginNotificationUtil.secondSignUpNotification(context);
            LoginNotificationUtil.startSecondSignUpNotificationTimer(context);
        }
    }
}
