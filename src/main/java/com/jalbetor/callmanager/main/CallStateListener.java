package com.jalbetor.callmanager.main;

/**
 * Class is used for the call state events
 *
 * Please see {@link com.jalbetor.callmanager.main.CallManager} for more info
 * about listening the call state events
 *
 */
interface CallStateListener {
    /**
     * This method will be called when the call state is idle
     */
    void onIdleState();

    /**
     * This method will be called when the call state is offhook
     */
    void onOffhookState();

    /**
     * This method will be called when the call state is ringing
     */
    void onRingingState();
}
