/*
 * Central static store for the signed-in session. init opens the jalbetor_v2 preferences, the
 * package manager and, when enabled, SecurePreferences; it must run before the static accessors,
 * which dereference those fields. The session is one Skeleton serialized as JSON under
 * jalbetor_data_v2. setData and setUser write it through saveData, and getData reads it back
 * through restoreData, which parses it again only after a save has marked it changed. Whether that
 * key is present is also the logged-in test used by isEmptyToken and its callers.
 */
package com.jalbetor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.callmanager.service.CallWindow;
import com.jalbetor.io.capability.Capabilities;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.model.Device;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.User;
import com.jalbetor.ui.HomeActivity;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelConstants;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.SecurePreferences;
import com.jalbetor.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class JalbetorCentral {

    /**
     * Stored by name under FTUE_STAGE; renaming a constant makes valueOf throw for values already
     * saved.
     */
    public enum FTUEStage {
        FTUEPreSignUp, FTUEConnectAccounts, FTUEInviteFriends, FTUEFinished, FTUEHelpLearnMore, FTUEDemoTour
    }

    private static final String TAG = LogUtils.makeLogTag(JalbetorCentral.class);

    public static ArrayList<String> missedCallNotificationNames = new ArrayList<>();

    /**
     * Starts true so the first restoreData parses the stored JSON. saveData sets it true again and
     * restoreData clears it after parsing, so between saves the in-memory data is reused.
     */
    private static boolean dataChanged = true;

    private static JalbetorCentral instance;
    /**
     * In-memory session shared by all callers; null until restoreData, getCurrentUser or getData
     * creates it.
     */
    private static Skeleton data;
    private static Gson gson = new Gson();

    private static PackageManager mPM;
    private static SecurePreferences mSecurePreferences;
    private static SharedPreferences mSettings;
    private static SharedPreferences.Editor mEditor;

    private static Context context = null;
    /**
     * -1 until getMySourceId finds this client among the user's devices; once found it is not
     * looked up again.
     */
    private static long myDeviceID = -1;
    private static String myClientID;
    private static String versionName;
    private static int versionCode = -1;

    private static Class targetHomeActivityClass = null;
    private static Class targetCallWindowClass = null;

    /**
     * Defaults for the home activity and call window classes; the static setters can replace them.
     */
    private JalbetorCentral() {
        setTargetHomeActivityClass(HomeActivity.class);
        setTargetCallWindowClass(CallWindow.class);
    }

    public static JalbetorCentral getInstance() {
        if (instance == null) {
            instance = new JalbetorCentral();
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Class getTargetHomeActivityClass() {
        return targetHomeActivityClass;
    }

    public static void setTargetHomeActivityClass(Class targetHomeActivityClass) {
        JalbetorCentral.targetHomeActivityClass = targetHomeActivityClass;
    }

    public static Class getTargetCallWindowClass() {
        return targetCallWindowClass;
    }

    public static void setTargetCallWindowClass(Class targetCallWindowClass) {
        JalbetorCentral.targetCallWindowClass = targetCallWindowClass;
    }

    /**
     * This method is a wrapper for the PackageManager.
     *
     * @return The version name of the current package.
     */
    public static String getCurrentVersionName() {
        // Looked up once and cached, with "1.0.0" used when the package from JalbetorConfig is not
        // found. mPM is set by init, so an earlier call throws NullPointerException.
        if (versionName == null) {
            try {
                PackageInfo pInfo = mPM.getPackageInfo(JalbetorConfig.getPackage(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "1.0.0";
            }
        }
        return versionName;
    }

    /**
     * This method is a wrapper for the PackageManager.
     *
     * @return The version code of the current package.
     */
    public static int getCurrentVersionCode() {
        // -1 means both not yet looked up and lookup failed, so a failed lookup is repeated on
        // every call.
        if (versionCode == -1) {

            try {
                PackageInfo pInfo = mPM.getPackageInfo(JalbetorConfig.getPackage(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = -1;
            }
        }
        return versionCode;
    }

    /**
     * True when no session JSON is stored. With plain preferences the literal "none" marks
     * absence, so a stored value equal to "none" also counts as empty.
     */
    public static boolean isEmptyToken() {
        boolean bReturn;
        if (JalbetorApplication.usesSecurePreferences()) {
            bReturn = !mSecurePreferences
                    .containsKey("jalbetor_data_v2");
        } else {
            bReturn = mSettings.getString(
                    "jalbetor_data_v2", "none")
                    .equals("none");
        }
        return bReturn;
    }

    /**
     * Returns false and leaves data untouched when nothing is stored. Otherwise it parses only
     * when dataChanged is set. After setData, the next call parses the JSON just saved and
     * replaces data with a new object, so objects that callers got earlier no longer share state
     * with the current data.
     */
    public static synchronized boolean restoreData() {
        boolean bReturn = true;
        if (isEmptyToken()) {
            bReturn = false;
        } else {
            if (dataChanged) {
                if (JalbetorApplication.usesSecurePreferences()) {
                    data = gson
                            .fromJson(
                                    getSecurePreferences()
                                            .getString(
                                                    "jalbetor_data_v2"),
                                    Skeleton.class);
                } else {
                    data = gson
                            .fromJson(
                                    getString(
                                            "jalbetor_data_v2",
                                            "none"), Skeleton.class);
                }
                // Fills a missing capabilities object so CapabilityManager always receives one.
                if (data.capabilities == null) {
                    data.capabilities = new Capabilities();
                }
                CapabilityManager.getInstance().setCapabilities(data.capabilities);
                dataChanged = false;
            }
        }
        return bReturn;
    }

    /**
     * Serializes the whole Skeleton, so edits to fields of data are persisted only when this runs.
     * Plain writes go through putString, which commits before returning.
     */
    public static synchronized void saveData() {

        if (JalbetorApplication.usesSecurePreferences()) {
            getSecurePreferences().put(
                    "jalbetor_data_v2",
                    gson.toJson(data));
        } else {
            putString("jalbetor_data_v2",
                    gson.toJson(data));
        }
        dataChanged = true;
    }

    public static SecurePreferences getSecurePreferences() {
        return mSecurePreferences;
    }

    public static SharedPreferences getPreferences() {
        return mSettings;
    }

    public static SharedPreferences.Editor getPreferencesEditor() {
        return mEditor;
    }

    public static String getString(String key, String defValue) {
        return mSettings.getString(key, defValue);
    }

    /**
     * commit writes to disk before returning. putIntApply is the one writer here that uses apply,
     * which returns at once and writes in the background.
     */
    public static void putString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public static Integer getInt(String key, int defValue) {
        return mSettings.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    /**
     * For callers that must not block on disk; another process may read the old value until the
     * write lands.
     */
    public static void putIntApply(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    public static long getLong(String key, long defValue) {
        return mSettings.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mSettings.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    /**
     * Generated once and persisted as the first 7 characters of a random UUID string, which are
     * hex digits; later calls return the stored value.
     */
    public static String getDeviceUniqueUUID() {
        String sUUID = getString("device_unique_uuid", "device_unique_uuid_default_value");
        if (sUUID.equals("device_unique_uuid_default_value")) {
            sUUID = UUID.randomUUID().toString().substring(0, 7);
            putString("device_unique_uuid", sUUID);
        }
        return sUUID;
    }

    /**
     * Logs and then throws, so callers never continue after an empty value.
     */
    private static void handleEmptyUserDataAttempt(String sType) {
        String sMsg = "Attempted to set empty user data for " + sType;
        Log.e(TAG, sMsg, new IllegalArgumentException());
        throw new IllegalArgumentException(sMsg);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public static final String FTUE_STAGE = "FTUE_STAGE";

    public FTUEStage getFTUEStage() {
        // Defaults to FTUEPreSignUp when nothing is stored; an unknown stored name makes valueOf
        // throw IllegalArgumentException.
        return FTUEStage.valueOf(JalbetorCentral.getPreferences().getString(FTUE_STAGE, FTUEStage.FTUEPreSignUp.name()));
    }

    public void setFTUEStage(FTUEStage stage) {
        JalbetorCentral.getPreferencesEditor().putString(FTUE_STAGE, stage.name()).commit();
    }

    public String getString(int res) {
        return JalbetorApplication.getAppContext().getString(res);
    }

    public void init(Context oContext) {
        // MODE_MULTI_PROCESS lets other processes of the app see writes to jalbetor_v2. One editor
        // is shared by every put method.
        mSettings = oContext.getSharedPreferences("jalbetor_v2", Context.MODE_MULTI_PROCESS);
        mEditor = mSettings.edit();

        mPM = oContext.getPackageManager();

        if (JalbetorApplication.usesSecurePreferences()) {
            // Uses the same file name as the plain preferences; created only when the flag was set
            // before this call.
            mSecurePreferences = new SecurePreferences(oContext,
                    "jalbetor_v2", Utils.getUniversal(oContext),
                    false);
        }

        context = oContext;
        MixPanelUtils.getInstance(oContext);
        // getMySourceId matches this id against the clientId of each device.
        myClientID = Utils.getUID(context);
    }

    public String getClientID() {
        return myClientID;
    }

    /**
     * Finds the user's device whose clientId equals this client's id, ignoring case. Returns -1
     * while none matches and searches again on later calls.
     */
    public long getMySourceId() {
        if (myDeviceID == -1 && getData().user != null && getData().user.devices != null) {
            List<Device> mDevices = getData().user.devices;
            for (Device mDevice : mDevices) {
                if (mDevice.clientId.equalsIgnoreCase(myClientID)) {
                    myDeviceID = mDevice.deviceId;
                    break;
                }
            }
        }

        return myDeviceID;
    }

    public User getCurrentUser() {
        // Creates an empty Skeleton and User in memory when absent; they reach storage only when
        // saveData runs.
        if (data == null) {
            data = new Skeleton();
            dataChanged = true;
        }
        if (data.user == null) {
            data.user = new User();
        }
        return data.user;
    }

    public void identify() {
        MixPanelUtils mpu = MixPanelUtils.getInstance(context);
        // Called on every getData. When a session is stored it sends the user id and username to
        // MixPanel; it reads data directly, so data must already be restored, which getData does
        // first.
        if (!JalbetorCentral.isEmptyToken()) {
            mpu.identify(String.valueOf(data.user.userId), data.user.username);
        }
    }

    /**
     * Restores from preferences first, so the result reflects the last save; never returns null.
     */
    public Skeleton getData() {
        restoreData();
        identify();
        if (data == null) {
            data = new Skeleton();
        }
        return data;
    }

    public void setData(Skeleton skeleton) {
        // A null skeleton or user is ignored. With no session stored before, this counts as a
        // login: App_Login_Guest is tracked before saving, with the time since install when
        // SETTING_INSTALL_DATE is known, and App_Login after. isEmptyToken is checked before
        // saveData because saving makes it false. Ends by refreshing A/B tests, which may make a
        // network request.
        if (skeleton != null && skeleton.user != null) {
            MixPanelUtils mpu = MixPanelUtils.getInstance(context);
            boolean register = false;
            if (JalbetorCentral.isEmptyToken()) {
                register = true;
                JSONObject props = new JSONObject();
                long installDate = JalbetorCentral.getLong(MixPanelConstants.SETTING_INSTALL_DATE, -1);
                if (installDate != -1) {
                    props = MixPanelUtils.appendTimeProperties("SignUp_Time", System.currentTimeMillis() - installDate, props);
                }
                mpu.trackMixPanelEvent("App_Login_Guest", props);
            }
            // Locks the class monitor, the same one used by the static synchronized restoreData
            // and saveData, so a restore cannot run between assigning data and saving it.
            synchronized (JalbetorCentral.class) {
                data = skeleton;
                saveData();
            }
            identify();
            if (register) {
                mpu.trackMixPanelEvent("App_Login", null);
            }

            JalbetorApplication.getABTests();
        }
    }

    public void setUser(User oUser) {
        if (oUser != null) {
            // Replaces the user inside the current data and persists the whole session; a null
            // user throws through handleEmptyUserDataAttempt.
            data.user = oUser;
            saveData();
        } else {
            handleEmptyUserDataAttempt("user");
        }
    }

}
