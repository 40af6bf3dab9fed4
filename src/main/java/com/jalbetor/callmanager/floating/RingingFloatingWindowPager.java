/*
 * Shows the ringing-call window as a floating, unfocusable overlay through the StandOut window
 * service. The framework asks this class for the window's size, flags and notification intent,
 * then calls createAndAttachView so CallViewManager can fill the frame. If the superclass fails
 * while handling a start command, the error is sent to Mixpanel instead of crashing the service.
 */
package com.jalbetor.callmanager.floating;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalbetor.R;
import com.jalbetor.callmanager.main.CallViewManager;
import com.jalbetor.util.MixPanelUtils;

import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class RingingFloatingWindowPager extends StandOutWindow
{
    public static final int MAX_RINGING_WINDOW_HEIGHT = 190;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Stays 0 when the superclass throws, so a failed start still returns a status.
        int status = 0;
        try
        {
            status = super.onStartCommand(intent, flags, startId);
        }
        catch (Exception e)
        {
            // Building the report can fail too, for example when the intent is null; that failure
            // is swallowed so the method still returns.
            try
            {
                JSONObject property = new JSONObject();
                property.put("error_message", e.getMessage());
                property.put("intent_action", intent.getAction());
                MixPanelUtils.getInstance().trackMixPanelEvent("error_showing_ringing_window", property);
            }
            catch (Exception ex)
            {
            }
        }

        return status;
    }

    @Override
    public String getAppName()
    {
        return getString(R.string.app_name);
    }

    @Override
    public int getAppIcon()
    {
        return R.drawable.floating_window_close;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame)
    {
        // The shared CallViewManager fills the frame; this class builds no views of its own.
        CallViewManager.getInstance(getApplicationContext()).addFloatingView(frame);
    }

    @Override
    public StandOutLayoutParams getParams(int window, Window params)
    {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // In landscape the width is set to the height, so the window is no wider than the shorter
        // screen side.
        if (width > height)
        {
            int temp = height;
            width = temp;
        }

        float density = getResources().getDisplayMetrics().density;
        // Example at density 2 with a height of 1920: 640 + 40 = 680, which exceeds 380 + 40, so the
        // cap below gives 380 + 40 = 420.
        height = (height / 3) + (int) (20 * density);
        // The cap is 190 dp plus the same 20 dp margin, each converted to pixels with the display
        // density.
        if (height > (int) (MAX_RINGING_WINDOW_HEIGHT * density) + (int) (20 * density))
        {
            height = (int) (MAX_RINGING_WINDOW_HEIGHT * density) + (int) (20 * density);
        }

        return new StandOutLayoutParams(window, width, height, 0, 0);
    }

    @Override
    public int getFlags(int id)
    {
        // The window is shown without taking input focus.
        return StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

    @Override
    public Intent getPersistentNotificationIntent(int id)
    {
        return StandOutWindow.getCloseIntent(this, RingingFloatingWindowPager.class, 3);
    }
}
