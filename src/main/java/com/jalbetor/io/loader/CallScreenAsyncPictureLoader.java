/*
 * Picks the picture for a call screen on a background thread and returns it through
 * OnPictureLoaded. The contact's first picture wins. If there is none, maps are enabled and the
 * caller is not a spammer, it builds a map picture from the contact's address or from an address
 * derived from the phone number. A map that is not yet cached is kept only if
 * GoogleMapsAddressChecker accepts the address. onPostExecute then passes the picture (possibly
 * null), the formatted address when one survived, and a default drawable chosen by the private and
 * spammer flags.
 */
package com.jalbetor.io.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.PhoneUtils;

import java.util.ArrayList;

public class CallScreenAsyncPictureLoader extends AsyncTask<Void, Void, Boolean>
{

    private FullContact      mContact;
    private boolean          bShowGoogleMaps;
    private Address          oAddress;
    /**
     * The map width and height requested, passed together with the display metrics.
     */
    private static final int MAPS_SIZE  = 200;
    private boolean          bIsSpammer = false;
    private OnPictureLoaded  mListener;
    private Context            mContext;
    private boolean            bIsPrivate;
    private Picture            oHistoryPicture;
    private int                defaultResource;
    private DisplayMetrics metrics;

    /**
     * Display metrics are read here, on the thread that creates the task, and are used later to
     * size the map image.
     */
    public CallScreenAsyncPictureLoader(Context context, FullContact contact, Picture historyPicture,
                                        boolean isSpammer, boolean isPrivate, boolean showGoogleMaps, OnPictureLoaded listener)
    {

        // This value is only a placeholder; doInBackground overwrites it before onPostExecute
        // reads it.
        this.defaultResource = Picture.getDefaultResource(false, false);
        mContact = contact;
        bShowGoogleMaps = showGoogleMaps;
        bIsSpammer = isSpammer;
        mContext = context;
        bIsPrivate = isPrivate;
        oHistoryPicture = historyPicture;
        mListener = listener;

        // Determine map image size
        metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
    }
    @Override
    protected Boolean doInBackground(Void... params)
    {
        // Try to get profile picture, if not available load map
        ArrayList<Picture> oTemp = mContact.getPicturesFromContact(mContext);
        Picture oPicture = null;

        if (oTemp != null && oTemp.size() > 0)
        {
            // Only the first picture is used; a null or empty list leaves oPicture null.
            oPicture = oTemp.get(0);
        }

        // Still no profile picture
        if (oPicture == null && bShowGoogleMaps && !bIsSpammer)
        {
            // Check if we have an address on the contact
            oAddress = mContact.getAddress();

            // Check if the phone number has an address
            if (oAddress == null)
            {
                // An address derived from the phone number fills only address1.
                String sAddress = PhoneUtils.getAddressFromPhoneNumber(JalbetorApplication.getAppContext(), mContact.getRequestedPhoneNumber());
                if (!TextUtils.isEmpty(sAddress))
                {
                    oAddress = new Address();
                    oAddress.address1 = sAddress;
                }
            }

            // Do the WS call if we have one
            if (oAddress != null)
            {
                oPicture = PhoneUtils.getGoogleMapPicture(oAddress, MAPS_SIZE, MAPS_SIZE, metrics);
                String imageUri = oPicture.largeUrl;

                // The address check runs only when the map URL is in neither the disc nor the
                // memory cache; a cached map skips the check.
                if (!ImageUtils.isPictureInDiscCache(imageUri) && !ImageUtils.isPictureInMemoryCache(imageUri))
                {
                    // Map not cached yet: make sure the address can be resolved
                    GoogleMapsAddressChecker checker = new GoogleMapsAddressChecker(mContext, oAddress);

                    if (checker.checkAddress())
                    {
                        //All good, keep the map picture
                    }
                    else
                    {
                        // Clearing the address as well keeps onPostExecute from reporting an
                        // address whose map was rejected.
                        oPicture = null;
                        oAddress = null;
                    }
                }
            }
        }

        // Private or spammer callers get the spy portrait drawable; every other caller gets the
        // loader drawable.
        defaultResource = (bIsPrivate || bIsSpammer) ? R.drawable.item_contact_picture_spy_portrait : R.drawable.ic_chathead_loader;

        // A history picture equal to the one found is kept. Otherwise the found picture, even if
        // null, replaces it, so the result always follows what this run found.
        if (oHistoryPicture == null || !oHistoryPicture.equals(oPicture))
        {
            oHistoryPicture = oPicture;
        }

        // Always true; onPostExecute ignores the result.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        String sAddress = null;
        // Address text is sent only when maps are on and an address survived the checks; otherwise
        // the listener receives null.
        if (oAddress != null && bShowGoogleMaps)
            sAddress = oAddress.getFormattedAddress();

        // AsyncTask runs this on the main thread, so the listener may update views directly.
        mListener.onPictureLoaded(oHistoryPicture, sAddress, defaultResource);
    }

    public interface OnPictureLoaded
    {
        public void onPictureLoaded(Picture oPicture, String sAddress, int defaultResource);
    }
}
