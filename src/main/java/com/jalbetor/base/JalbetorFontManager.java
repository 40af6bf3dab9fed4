/*
 * Loads Roboto typefaces from the app's assets by style name and caches each Typeface by asset
 * path, so repeated requests reuse one object. getFont maps the name to a style regardless of
 * case, builds the path as fonts/ plus that style's file name, and passes it to load, which checks
 * the cache under a lock before reading the asset. Any failure gives null instead of an exception.
 */
package com.jalbetor.base;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.jalbetor.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

public class JalbetorFontManager {

    public static final String ATTRIBUTE = "ttf";

    public static final String SCHEME = "http://schemas.android.com/apk/lib/com.jalbetor.core";

    private static JalbetorFontManager instance = null;

    private static final String TAG = LogUtils.makeLogTag(JalbetorFontManager.class);

    /**
     * Static, so it is shared across calls; load guards it by locking on the map itself.
     */
    private static final HashMap<String, Typeface> sCachedFonts = new HashMap<String, Typeface>();

    private enum TypeFonts {
        BOLD_CONDENSED, BOLD, CONDENSED, REGULAR, LIGHT
    }

    private static final String FONT_FOLDER = "fonts/";
    private static final String FONT_BOLD_CONDENSED = "roboto_bold_condensed.ttf";
    private static final String FONT_BOLD = "roboto_bold.ttf";
    private static final String FONT_REGULAR = "roboto_regular.ttf";
    private static final String FONT_CONDENSED = "roboto_condensed.ttf";
    private static final String FONT_LIGHT = "roboto_light.ttf";

    private JalbetorFontManager() {

    }

    public static JalbetorFontManager getInstance() {
        if (instance == null) {
            instance = new JalbetorFontManager();
        }
        return instance;
    }

    public Typeface getFont(AssetManager assetManager, String ttf) {
        Typeface oReturn = null;
        try {
            // valueOf throws for names outside the enum, and toUpperCase throws for null; both are
            // caught below, so such names return null instead of falling back to REGULAR. Example:
            // "bold" gives BOLD and fonts/roboto_bold.ttf, while "bold condensed" gives null.
            switch (TypeFonts.valueOf(ttf.toUpperCase(Locale.ENGLISH))) {
                case CONDENSED:
                    oReturn = load(assetManager,
                            getPathFont(FONT_CONDENSED));
                    break;
                case BOLD:
                    oReturn = load(assetManager,
                            getPathFont(FONT_BOLD));
                    break;
                case BOLD_CONDENSED:
                    oReturn = load(assetManager,
                            getPathFont(FONT_BOLD_CONDENSED));
                    break;
                case LIGHT:
                    oReturn = load(assetManager,
                            getPathFont(FONT_LIGHT));
                    break;
                default:
                    oReturn = load(assetManager,
                            getPathFont(FONT_REGULAR));
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error loading fonts", e);
        }
        return oReturn;
    }

    private String getPathFont(String sFont) {
        return FONT_FOLDER + sFont;
    }

    private Typeface load(AssetManager assetManager, String mPathFont) {
        synchronized (sCachedFonts) {
            Typeface tf = null;
            try {
                if (!sCachedFonts.containsKey(mPathFont)) {
                    tf = Typeface.createFromAsset(assetManager, mPathFont);
                    sCachedFonts.put(mPathFont, tf);
                } else {
                    tf = sCachedFonts.get(mPathFont);
                }
            } catch (Exception e) {
                // A failed path is cached as null, and since containsKey is then true, later calls
                // return null without reading the asset again.
                sCachedFonts.put(mPathFont, null);
                return null;
            }
            return tf;
        }
    }
}
