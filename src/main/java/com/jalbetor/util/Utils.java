/*
 * Static helpers for an Android app, gathered in a class that cannot be instantiated: API-level
 * checks, device and locale lookups, clipboard access, text and number formatting, alarm
 * scheduling, network and battery state, contact-photo streams and a database export. The methods
 * hold no mutable state of their own, and most stand alone, taking a Context when they need system
 * services. A few build on others: getDefaultUserName relies on getDefaultDeviceEmail, which
 * filters accounts through validateEmail. exportDB writes its attachment through
 * createBackupDBFile, and the contact-photo helpers use containsUri to choose how to open a
 * stream. Methods without a Context parameter fetch the app-wide one from JalbetorApplication, so
 * they depend on it being available.
 */
package com.jalbetor.util;

import static com.jalbetor.util.LogUtils.LOGD;
import static com.jalbetor.util.LogUtils.LOGE;
import static com.jalbetor.util.LogUtils.makeLogTag;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.DBManager;
import com.jalbetor.data.model.DBResultReceiver;
import com.jalbetor.gcm.JalbetorGCMManager;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Collection of static utility methods.
 */
public class Utils {
	/**
	 * Log tag passed to LOGE and LOGD by the export and stream helpers below.
	 */
	private static final String TAG = makeLogTag(Utils.class);

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Utils() {
	};

	public static void enableStrictMode() {
		// Applies only to the calling thread. Network access and disk reads and writes are
		// permitted, and the policy uses the log penalty, so nothing is made to crash.
		final StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().permitNetwork()
				.permitDiskReads().permitDiskWrites().penaltyLog();
		StrictMode.setThreadPolicy(threadPolicyBuilder.build());
	}

	/**
	 * Each has* check returns true when the running API level is at least the named release. The
	 * clipboard helpers branch on hasHoneycomb.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasHoneycombMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean hasICSMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	public static boolean hasKitKat() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;  }

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static String getUID(Context ctx) {
		return Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
	}

	/**
	 * Appends the app key to the device ID and returns the decimal String.hashCode of the result,
	 * which can be negative, for example "-15203". If anything throws, the plain device ID from
	 * getUID is returned instead. A null ID still hashes, because concatenation turns it into
	 * "null".
	 */
	public static String getUniversal(Context ctx) {
		String value = getUID(ctx);
		try {
			value = String.valueOf((getUID(ctx) + JalbetorConfig.getAppKey()).hashCode());
		} catch (Exception digestException) {
		}

		return value;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Parses a raw JSON resource into the given class with a fresh Gson. Any failure is printed
	 * and yields null, and the reader, which wraps the resource stream, is closed in every case.
	 */
	public static <T> T rawToGson(Context context, int resource, Class<T> myclass) {
		Object result = null;
		Reader reader = null;
		try {
			final InputStream is = context.getResources().openRawResource(resource);
			final Gson gson = new Gson();
			reader = new BufferedReader(new InputStreamReader(is));
			result = gson.fromJson(reader, myclass);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return (T) result;
	}

	/**
	 * Validates an email to see if it is valid or not Uses a regular expression
	 * to perform this validation.
	 * 
	 * @param emailAddressToCheck
	 *            Email address as a String
	 * @return Whether the email address is valid or not
	 */
	public static boolean validateEmail(final String emailAddressToCheck) {
		Pattern emailAddressPattern;
		Matcher matcher;

		// This is the e-mail regex pattern.
		final String EMAIL_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" 
				+ "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" 
				+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+";
		emailAddressPattern = Pattern.compile(EMAIL_PATTERN);
		matcher = emailAddressPattern.matcher(emailAddressToCheck);

		return matcher.matches();
	}

	/**
	 * Tries sources in order: network country, then SIM country, then the default locale, and
	 * finally "ZZ". The chosen code is uppercased, so "es" becomes "ES". Any exception from the
	 * telephony service skips straight to the locale fallback.
	 */
	public static String getCountry(final Context context) {
		String rString;
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			rString = tm.getNetworkCountryIso();

			if (TextUtils.isEmpty(rString))
				rString = tm.getSimCountryIso();

			if (TextUtils.isEmpty(rString))
				rString = getCountryFromLocale();

		} catch (final Exception e) {
			rString = getCountryFromLocale();
		}
		return rString.toUpperCase();
	}

	/**
	 * Never returns empty: a locale without a country gives "ZZ".
	 */
	private static String getCountryFromLocale() {
		String sLocaleCountry = Locale.getDefault().getCountry();
		if (TextUtils.isEmpty(sLocaleCountry)) {
			sLocaleCountry = "ZZ";
		}
		return sLocaleCountry;
	}

	public static String getTimezone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Returns the first account name that passes validateEmail, in AccountManager order, or null
	 * when none does.
	 */
	public static String getDefaultDeviceEmail(final Context context) {
		final AccountManager am = AccountManager.get(context);
		String name = null;

		for (final Account account : am.getAccounts()) {
			if (validateEmail(account.name)) {
				name = account.name;
				break;
			}
		}
		return name;
	}

	/**
	 * Honeycomb and later put a plain-text ClipData under the "text_label" label. Older releases
	 * use the text ClipboardManager's setText.
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(Context context, String copiedText) {
	    if (Utils.hasHoneycomb()) {
	        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("text_label",copiedText);
            clipboard.setPrimaryClip(clip);
	    } else {
	        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	        clipboard.setText(copiedText);
	    }
	}
	
	/**
	 * Reads only the first clip item's text. It returns null when the clipboard is empty or holds
	 * no text, on both API paths.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String pasteFromClipboard(Context context) {
		String copiedText = null;
	    if (Utils.hasHoneycomb()) {
	        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() != 0) {
                CharSequence clipText = clip.getItemAt(0).getText();
                if (clipText != null) {
        	        copiedText = clipText.toString();
                }
            }
        } else {
        	android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.getText() != null) {
        	    copiedText = clipboard.getText().toString();
            }
        }
	    
	    return copiedText;
	}

	public static String getDefaultUserName(final Context context) {
		String rString = null;
		final String defaultEmail = getDefaultDeviceEmail(context);

		if (defaultEmail != null && defaultEmail.length() > 0) {
			final String[] parts = defaultEmail.split("@");
			if (parts.length > 0 && parts[0] != null) {
				rString = parts[0];
			}
		}

		return rString;
	}

	/**
	 * The status bar service and its collapse method are found by name through reflection. Every
	 * exception is swallowed, so where the lookup fails the call simply does nothing.
	 */
	public static void collapseStatusBar(Context context) {
		try {
			final Object statusBarService = context.getSystemService("statusbar");
			final Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
			final Method hideStatusBarMethod = statusBarManager.getMethod("collapse");
			hideStatusBarMethod.invoke(statusBarService);
		} catch (final Exception ex) {
		}
	}

	/**
	 * Makes the device vibrate for the time passed by arguments
	 * 
	 * @param context
	 *            The context where this method will work
	 * @param time
	 *            The time of vibration
	 */
	public static void vibrate(Context context, long time) {
		// Vibrates for time milliseconds through the system Vibrator service.
		final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(time);
	}

	/**
	 * Returns the identifiers of the icon resources to get from {@link R}.
	 * 
	 * @param rating
	 *            The rating score
	 * @return The icon identifier
	 */
	public static int getRatingIconId(final float rating) {
		// The branches act as half-star buckets. Values above 0 and below 1 get the half-star
		// icon; 0 and negatives fall to the one-star icon; 2.7 lands in the "< 3" branch and gives
		// two and a half stars. Anything at or above 5, and also NaN (where every comparison is
		// false), gives five stars.
		int rReturn = 0;
		if (rating < 1f && rating > 0) {
			rReturn = R.drawable.ic_rating_0_half_star;
		} else if (rating < 1.5f) {
			rReturn = R.drawable.ic_rating_1_star;
		} else if (rating < 2f) {
			rReturn = R.drawable.ic_rating_1_half_star;
		} else if (rating < 2.5f) {
			rReturn = R.drawable.ic_rating_2_star;
		} else if (rating < 3f) {
			rReturn = R.drawable.ic_rating_2_half_star;
		} else if (rating < 3.5f) {
			rReturn = R.drawable.ic_rating_3_star;
		} else if (rating < 4f) {
			rReturn = R.drawable.ic_rating_3_half_star;
		} else if (rating < 4.5f) {
			rReturn = R.drawable.ic_rating_4_star;
		} else if (rating < 5f) {
			rReturn = R.drawable.ic_rating_4_half_star;
		} else {
			rReturn = R.drawable.ic_rating_5_star;
		}
		return rReturn;
	}

	/**
	 * Returns false for a null context, a missing ConnectivityManager, no active network, or any
	 * exception. It returns true only when the active network is both available and connected or
	 * connecting.
	 */
	public static boolean isOnline(Context aContext) {
	    boolean rReturn = false;
	    
	    if(aContext != null)
	    {
	        try
	        {
		    	ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		        rReturn = (cm != null) && (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnectedOrConnecting()); 
	        }
	        catch (Exception e)
	        {
	            rReturn = false;
	        }
	    }
	    
	    return rReturn;
	}

	/**
	 * Returns the versionCode of the package named by the literal, or -1 when that package is not
	 * installed.
	 */
	public static int getFbAppVersion(Activity activity) {
		int rReturn = -1;
		try {
			final PackageInfo localPackageInfo = activity.getPackageManager().getPackageInfo("com.facebook.katana", 1);
			rReturn = localPackageInfo.versionCode;
		} catch (final PackageManager.NameNotFoundException localNameNotFoundException) {
		}
		return rReturn;
	}

	/**
	 * Scales by the display density, so 16 dp on a density-2.0 screen gives 32 px.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * notificationTime is wall-clock milliseconds and notificationPeriod is the repeat interval.
	 * RTC alarms do not wake the device.
	 */
	public static void scheduleReceiver(Context context, Class cls, long notificationTime, long notificationPeriod) {
		// Schedule the alarm!
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(context, cls);

		// FLAG_NO_CREATE only looks up an existing broadcast PendingIntent with the same intent
		// and request code 0, and returns null when there is none. This check is what keeps
		// repeated calls from stacking duplicate alarms.
		boolean alarmUp = (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);

		if (!alarmUp) {
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.setRepeating(AlarmManager.RTC, notificationTime, notificationPeriod , pendingIntent); 
		}
	}

	/**
	 * Builds the same intent and request code 0 as scheduleReceiver, so the PendingIntent matches
	 * and AlarmManager.cancel removes that alarm.
	 */
	public static void unscheduleReceiver(Context context, Class cls) {
		// Unschedule alarm
		final Intent intent = new Intent(context, cls);
		final PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		// Cancel the alarm
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	/**
	 * NFD splits accented letters into a base letter plus combining marks, and the regex deletes
	 * those marks, so "Café" becomes "Cafe".
	 */
	public static String stripAccents(String s) {
		final String nfdNormalizedString = Normalizer.normalize(s, Normalizer.Form.NFD);
		final Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		return pattern.matcher(nfdNormalizedString).replaceAll("");
	}

	public static String capitalize(String str) {
		String rReturn = "";
		if (!TextUtils.isEmpty(str)) {
			// The first letter and the rest both come from the trimmed string. "ann"
			// becomes "Ann", and an empty or null string gives "".
			rReturn = str.trim().substring(0, 1).toUpperCase();
			if (str.trim().length() > 1) {
				rReturn += str.trim().substring(1);
			}
		}
		return rReturn;
	}

	/**
	 * Splits on single spaces and skips empty tokens, so runs of spaces collapse to one. Only each
	 * word's first char is uppercased and the rest is kept, so "hello  wORLD" gives "Hello WORLD".
	 */
	public static String toTitleCase(String givenString) {
		final StringBuffer sb = new StringBuffer(); // Could be StringBuilder
		if (!TextUtils.isEmpty(givenString)) {
			final String[] arr = givenString.split(" ");
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].length() == 0) {
					continue;
				}
				sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Produces "#" when the first letter or digit is a digit; otherwise it gives the first letter
	 * of the first and last words.
	 */
	public static String getInitials(String name) {
		final StringBuffer sb = new StringBuffer(); // Could be StringBuilder
		if (!TextUtils.isEmpty(name)) {
			// NFD plus uppercasing turns accented letters into plain A-Z followed by combining
			// marks, which the later regexes drop.
			final String normalizedName = Normalizer.normalize(name, Normalizer.Form.NFD).toUpperCase();
			final String lettersAndDigits = normalizedName.replaceAll("[^0-9A-Z]", "");
			if (!lettersAndDigits.isEmpty() && Character.isDigit(lettersAndDigits.charAt(0))) {
				sb.append("#");
			} else {
				// First keeps only A-Z and spaces, then removes every letter not at a word start.
				// "josé maría garcía" becomes "J M G", and the appended chars give "JG". A single
				// word like "Ana" gives "A", and a name with no A-Z letters gives "".
				final String initials = normalizedName.replaceAll("[^A-Z ]+", "").replaceAll("\\B[A-Z]+", "").trim();
				if (!TextUtils.isEmpty(initials)) {
					sb.append(Character.toUpperCase(initials.charAt(0)));
					if (initials.length() > 1) {
						sb.append(Character.toUpperCase(initials.charAt(initials.length() - 1)));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the longer side of the default display in pixels, so the result does not depend on
	 * orientation.
	 */
	public static int getScreenMaxDimension(Context context) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		final Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		
		return (width > height) ? width : height;
	}
	
	  /**
     * Check if the uri contains the other Uri
     * 
     * @param original
     * @param contains
     * @return
     */
    public static boolean containsUri(Uri original, Uri contains) {
        // A plain string prefix test. Either argument being null gives false.
        boolean reply = false;
        if ((original != null) && (contains != null)) {
            reply = original.toString().startsWith(contains.toString());
        }
        return reply;
    }
    
    /**
     * Check if phone is plugged in or not
     * 
     * @param context
     * @return
     */
    public static boolean isPhonePluggedIn(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without keeping a receiver. The result is true when the status is charging or the
        // plug is USB or AC, and false on any exception.
        boolean reply = false;
        try {
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

            // Check if it was plugged in any way
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            reply = isCharging;
            reply = reply || usbCharge;
            reply = reply || acCharge;
        } catch (Exception e) {
            // We don't care if it throws an exception
        }

        return reply;
    }
    
    public static String getDeviceType() {
    	return "android";
    }
    
    /**
     * Returns whatever registration ID is stored now, which may be empty, and starts background
     * registration when not yet registered. The value does not wait for that registration. It
     * returns "" when there is no app context.
     */
    public static String getGCMTokenOrRegister() {
    	Context mContext = JalbetorApplication.getAppContext();
    	JalbetorGCMManager gcmManager = JalbetorGCMManager.getInstance();
    	String value = "";
    	if(mContext != null) {
    		value = gcmManager.getRegistrationId(mContext);
            if (!gcmManager.isRegistered(mContext)) {
            	gcmManager.registerInBackground();
            }
    	}
    	return value;
    }

    /**
     * Inserts the app name into the crm_promotional_text_postfix format string.
     */
    public static String getCRMPromotionalTextPostfix() {
    	Context context = JalbetorApplication.getAppContext();
    	return String.format(context.getString(R.string.crm_promotional_text_postfix), context.getString(R.string.app_name));
    }
	
    /**
     * Formats in engineering notation, then replaces the exponent by a suffix indexed by its last
     * digit divided by 3 (E3 gives K, E6 gives M). Starting from "1.234E3", the replace gives
     * "1.234K". The loop then drops the char before the suffix while the text is over 4 chars,
     * giving "1.23K" and then "1.2K". It also drops it for a bare "digits.SUFFIX" form, so "12.K"
     * becomes "12K".
     */
    public static String formatWithMetricSuffix(double aNumber) {
        String[] k = { "", "K", "M", "B", "T" };
        int maxLength = 4;
        String r = new DecimalFormat("##0E0").format(aNumber);
        r = r.replaceAll("E[0-9]", k[Character.getNumericValue(r.charAt(r.length() - 1)) / 3]);
        while (r.length() > maxLength || r.matches("[0-9]+\\.[A-Z]")) {
            r = r.substring(0, r.length() - 2) + r.substring(r.length() - 1);
        }
        return r;
    }
    
    /**
     * Copies the uncompressed database to external storage and opens an ACTION_SEND with it
     * attached. Nothing happens when external storage is not writable. The body carries the access
     * token, version name and code, device model, OS version and environment.
     */
    public static void exportDB(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {

                File backupDB = createBackupDBFile("jalbetor_V2.db", false);
                StringBuilder sb = new StringBuilder("");
                sb.append("TOKEN: ").append(JalbetorCentral.getInstance().getData().accessToken);
                sb.append("\n\n");
                sb.append("APP VERSION: ").append(JalbetorCentral.getCurrentVersionName());
                sb.append("\n");
                sb.append("VERSION CODE: ").append(JalbetorCentral.getCurrentVersionCode());
                sb.append("\n");
                sb.append("DEVICE MODEL: ").append(Utils.getModel());
                sb.append("\n");
                sb.append("OS VERSION: ").append(Utils.getAndroidVersion());
                sb.append("\n");
                sb.append("ENVIRONMENT: " + JalbetorConfig.getEnvironment());

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/xml");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Check my jalbetor DB");
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

                // The send is started only when the copy exists and is readable.
                // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Every exception is
                // logged rather than thrown.
                if (backupDB != null) {
                    if ((backupDB != null) && (backupDB.exists()) && (backupDB.canRead())) {
                        Uri uri = Uri.fromFile(backupDB);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                        context.startActivity(intent);
                    }
                }

            }
        } catch (Exception e) {
            LOGE(TAG, "Error export database", e);
        }
    }
    
    /**
     * Returns null for an empty name or unwritable external storage. Otherwise it returns a File
     * at the storage root, which is written only if the app database exists, so the file may not
     * exist on return.
     */
    public static File createBackupDBFile(String aBackupName, boolean aCompress) throws IOException {
        File rReturn = null;
        if (!TextUtils.isEmpty(aBackupName)) {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                String currentDBPath = JalbetorApplication.getAppContext().getDatabasePath("jalbetor_V2.db").getPath();
                String backupDBPath = sd + File.separator + aBackupName;
                File currentDB = new File(currentDBPath);
                rReturn = new File(backupDBPath);
                if (currentDB.exists()) {
                    if (aCompress) {
                        // The gzip branch streams 1 KB chunks. finish() writes the gzip trailer
                        // before close.
                        byte[] buffer = new byte[1024];
                        FileInputStream fileInput = new FileInputStream(currentDB);
                        GZIPOutputStream gzipOuputStream = new GZIPOutputStream(new FileOutputStream(rReturn));

                        int bytes_read;
                        while ((bytes_read = fileInput.read(buffer)) > 0) {
                            gzipOuputStream.write(buffer, 0, bytes_read);
                        }

                        fileInput.close();
                        gzipOuputStream.finish();
                        gzipOuputStream.close();
                    } else {
                        // The uncompressed branch copies the whole file in one channel transfer,
                        // starting at offset 0 for src.size() bytes.
                        FileChannel src = new FileInputStream(currentDB).getChannel();
                        FileChannel dst = new FileOutputStream(rReturn).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                    }
                }
            }
        }
        return rReturn;
    }
    
    /**
     * Splits the new_version_information string on '*' and keeps trimmed, non-empty entries, so "*
     * Fix A * New B" gives ["Fix A", "New B"]. It returns null rather than an empty list when the
     * string is empty.
     */
    public static ArrayList<String> getNewVersionInfo(Context ctx) {
    	ArrayList<String> newInfo = null;
    	String newVersionInfo = ctx.getString(R.string.new_version_information);
    	
    	if(newVersionInfo != null && newVersionInfo.length() > 0) {
    		newInfo = new ArrayList<String>();
    		String[] newInfoEntries = newVersionInfo.split("\\*");
    		for (int i = 0; i < newInfoEntries.length; i++) {
    			String entry = newInfoEntries[i].trim();
    			if(!TextUtils.isEmpty(entry)) {
    				newInfo.add(entry);
    			}
			}
    	}
    	
    	return newInfo;
    }
    
    /**
     * Contact URIs go through openContactPhotoInputStream and others through the resolver. A null
     * stream returns null, and an opened stream is closed and the uri returned. An exception is
     * only logged and leaves the uri as passed in.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Uri isValidContactPhoto(ContentResolver cr, Uri uri) {
        InputStream input = null;

        try {
            if (containsUri(uri, Contacts.CONTENT_URI)) {
                input = Contacts.openContactPhotoInputStream(cr, uri);
            } else {
                input = cr.openInputStream(uri);
            }

            if (input == null) {
            	uri = null;
            } else {
                input.close();
            }
        } catch (Exception e) {
            LOGE(TAG, "isValidContactPhoto: Error in stream", e);
        }

        return uri;
    }
    
    
    /**
     * Opens the stream the same way as isValidContactPhoto and returns the SHA-1 of its whole
     * content, passed to Hex.encodeHex with false. It returns null when no stream opens or reading
     * fails, and closes the stream in finally.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static String getSha1FromUri(Context context, Uri uri) {
        String rReturn = null;
        InputStream imageStream = null;

        try {
            ContentResolver res = context.getContentResolver();
            if (containsUri(uri, Contacts.CONTENT_URI)) {
                imageStream = Contacts.openContactPhotoInputStream(res, uri);
            } else {
                imageStream = res.openInputStream(uri);
            }

            if (imageStream != null) {
                rReturn = Hex.encodeHex(DigestUtils.sha1(imageStream), false);
            }
        } catch (Exception e) {
            LOGD(TAG, "getSha1FromUri: Error in stream", e);
            rReturn = null;
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                    imageStream = null;
                } catch (IOException e) {
                    LOGE(TAG, "getSha1FromUri: Error closing the stream", e);
                }
            }
        }

        return rReturn;
    }
    
    /**
     * Returns "" for null or empty input. Otherwise Html.fromHtml drops the markup and keeps the
     * text.
     */
    public static String parseHtmlToString(String value) {
        String sReturn = "";
        if (!TextUtils.isEmpty(value)) {
            sReturn = Html.fromHtml(value).toString();
        }
        return sReturn;
    }
    
    /**
     * The database lookup runs only for a non-empty number for which PhoneUtils.normalized returns
     * null, and its result is forwarded to listener. Every other input reports false to listener
     * at once, on the calling thread.
     */
    public static void isLocalContact(Context context, String phoneNumber, final DBResultReceiver listener) {
        if (!TextUtils.isEmpty(phoneNumber) && ((phoneNumber == null) || (PhoneUtils.normalized(context, phoneNumber) == null))) {
            DBManager.getInstance().isLocalContact(phoneNumber, context, new DBResultReceiver() {

                @Override
                public void onReceiveResult(Object result) {
                    listener.onReceiveResult(result);
                }
            });
        } else {
        	listener.onReceiveResult(false);
        }
    }
    
    /**
     * True only when both lists are non-null, the same size, and equal element by element in
     * order. Two empty lists give true, and either list being null gives false.
     */
    public static <T> boolean isArrayListContentEqual(ArrayList<T> a, ArrayList<T> b) {
		boolean rReturn = false;
		if (a != null && b != null && a.size() == b.size()) {
			if (!a.isEmpty() || !b.isEmpty()) {
				for (int i = 0; i < a.size(); i++) {
					if (!a.get(i).equals(b.get(i))) {
						return rReturn;
					}
				}
			}
			rReturn = true;
		}
		return rReturn;
	}
    
    public static int getInitialsBackgroundColorResourceId(long aSeedId) {
    	int colorResourceId = R.color.bg_initials_1;

    	// The cast applies before %, so negative seeds give a negative remainder, match no case,
    	// and keep bg_initials_1. A seed of 6 gives 2, which maps to bg_initials_3.
    	switch ((int) aSeedId % 4) {
    	case 0:
    		colorResourceId = R.color.bg_initials_1;
    		break;
    	case 1:
    		colorResourceId = R.color.bg_initials_2;
    		break;
    	case 2:
    		colorResourceId = R.color.bg_initials_3;
    		break;
    	case 3:
    		colorResourceId = R.color.bg_initials_4;
    		break;
    	}

    	return colorResourceId;
    }
}
