/*
 * Wraps one MixpanelAPI instance in a lazily created singleton and routes analytics events and
 * super properties into it. The getInstance that takes a context builds the instance, identifies
 * the logged-in user and registers version, locale, NPS, install and capability super properties.
 * The no-argument getInstance only returns what was built, so it returns null until the context
 * variant has run once. Events go through trackMixPanelEvent, which runs each send on its own
 * AsyncTask and is gated by an A/B test unless forced. The static helpers build JSONObject
 * property bags that callers pass in as event properties.
 */
package com.jalbetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.model.ABTest;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelUtils {


    private static final String TAG = MixPanelUtils.class.getSimpleName();
    private MixpanelAPI mMixpanelAPI = null;
    private static MixPanelUtils sInstance = null;
    /**
     * Set by the constructor; shouldTrackEvent reads it to reach the ABTestManager.
     */
    private static Context mContext = null;
    /**
     * Becomes true after the first identify that builds its properties, so later identify calls do
     * nothing for the singleton's lifetime.
     */
    private boolean identified = false;
    /**
     * Read once at construction from the default shared preferences. It gates both log helpers and
     * the key:value dumps built in addSuperProperties and in the event task.
     */
    private boolean mixPanelLoggingEnabled = false;


    /**
     * Synchronized, so concurrent first callers create only one instance. The instance is built
     * from the application context, and the passed context is used only for the package lookups.
     * Only the first call does this work; later calls return the stored instance.
     */
    public static synchronized MixPanelUtils getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new MixPanelUtils(JalbetorApplication.getAppContext());

            // The user's id and name are registered only when JalbetorCentral reports a non-empty
            // token, so a session without a token gets no distinct_id here.
            if (!JalbetorCentral.isEmptyToken()) {
                User user = JalbetorCentral.getInstance().getData().user;

                // Concatenating with an empty string gives userId's string form, which identify
                // expects.
                sInstance.identify("" + user.userId, user.username);
            }


            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);


                JSONObject superProperties = new JSONObject()
                        .put("app_version_code", info.versionCode)
                        .put("app_version_name", info.versionName)
                        .put("build_sdk_int", Build.VERSION.SDK_INT)
                        .put("default_locale", Locale.getDefault().getLanguage());

                // -1 is the "no score stored" default, so NPS is added only when a value was
                // saved.
                int npsValue = JalbetorCentral.getInt("NPS_VALUE", -1);
                if (npsValue != -1) {
                    superProperties = superProperties.put("NPS", npsValue);
                }

                //on a version change, store the new version code and the update time
                int lastVersionCode = JalbetorCentral.getInt(MixPanelConstants.SETTING_LAST_APP_VERSION_CODE, -1);
                // This also fires on the very first run, because a missing version code reads as
                // -1. The install date is written only when none is stored yet, so later upgrades
                // keep the first value.
                if(info.versionCode != lastVersionCode) {
                    JalbetorCentral.putInt(MixPanelConstants.SETTING_LAST_APP_VERSION_CODE, info.versionCode);
                    JalbetorCentral.putLong(MixPanelConstants.SETTING_LAST_UPDATED, System.currentTimeMillis());
                    if (JalbetorCentral.getLong(MixPanelConstants.SETTING_INSTALL_DATE, -1) == -1) {
                        JalbetorCentral.putLong(MixPanelConstants.SETTING_INSTALL_DATE, System.currentTimeMillis());
                    }
                }

                // Falls back to 0 when no install date has ever been stored.
                superProperties.put("first_session", JalbetorCentral.getLong(MixPanelConstants.SETTING_INSTALL_DATE, 0));

                // Uses English month names, a two-digit day and a four-digit year whatever the
                // device locale.
                SimpleDateFormat oDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                String installDate = oDateFormat.format(new Date(info.firstInstallTime));
                superProperties.put("install_date", installDate);
                // Unlike install_date, this is left as raw milliseconds.
                superProperties.put("last_update", info.lastUpdateTime);

                // setCapabilitiesSuperProperties reaches the singleton through getInstance(),
                // which works here only because sInstance was assigned above.
                sInstance.addSuperProperties(superProperties);
                setCapabilitiesSuperProperties(context);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return sInstance;
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static MixPanelUtils getInstance(){
        return sInstance;
    }

    /**
     * An app open is counted only when more than 5 seconds have passed since the pause time stored
     * in the "jalbetor_v2" preferences. Users with a token get App_Launched at most once per
     * window kept under LAUNCHED_UNIQUE_V2. Guests get App_Launched_Guest on each qualifying
     * resume.
     */
    public static void trackAppStatusForOnResume(Context context, boolean calledFromCallScreen) {
        final SharedPreferences settings = context.getSharedPreferences("jalbetor_v2", Context.MODE_PRIVATE);
        long lastOnPauseTime = settings.getLong(MixPanelConstants.SETTING_LAST_ON_PAUSE, 0);
        // Within this method, only the guest branch writes the pause timestamp.
        if (System.currentTimeMillis() - lastOnPauseTime > 5000) {//5 seconds
            if (!JalbetorCentral.isEmptyToken()) {
                //App opened
                Calendar timeNextLaunched = Calendar.getInstance();
                // Holds the moment after which the next App_Launched may fire, not the time of the
                // last launch.
                long timeStored = JalbetorCentral.getLong("LAUNCHED_UNIQUE_V2", -1);

                //first time, trigger Launched unique event and update token
                //That date will be used to compare next time if it is a new day or not
                if (timeStored == -1) {
                    // On the first launch the window ends one day and five minutes from now: a
                    // launch at 10:00 sets the expiry to 10:05 the next day.
                    timeNextLaunched.add(Calendar.DAY_OF_YEAR, 1);
                    //we set the date expired, plus 5 minutes to wait
                    timeNextLaunched.add(Calendar.MINUTE, 5);
                    MixPanelUtils.getInstance(context).trackMixPanelEvent("App_Launched", null, true);
                    JalbetorCentral.putLong("LAUNCHED_UNIQUE_V2", timeNextLaunched.getTimeInMillis());
                }
                //not first time and today ist not launched yet
                else if (timeNextLaunched.getTimeInMillis() > timeStored) {
                    Calendar calendarStored = Calendar.getInstance();
                    calendarStored.setTimeInMillis(timeStored);
                    //next expiry: tomorrow at the stored time of day
                    calendarStored.set(Calendar.YEAR, timeNextLaunched.get(Calendar.YEAR));
                    // Worked example: the stored expiry is 10:05 on day 100 and the app resumes at
                    // 08:00 on day 103. The date moves to day 103 and then one day is added, so
                    // the new expiry is 10:05 on day 104.
                    calendarStored.set(Calendar.DAY_OF_YEAR, timeNextLaunched.get(Calendar.DAY_OF_YEAR));
                    calendarStored.add(Calendar.DAY_OF_YEAR, 1);

                    try {
                        // The connected-services list is refreshed once per window. Any exception
                        // while loading the user or services is swallowed, so the launch event
                        // below still fires.
                        MixPanelUtils.getInstance().addConnectedServices(JalbetorCentral.getInstance().getCurrentUser().getAlphabeticallySortedServices());
                    } catch (Exception e) {
                    }
                    // forced=true bypasses the mixpanel_disabled A/B test.
                    MixPanelUtils.getInstance(context).trackMixPanelEvent("App_Launched", null, true);
                    JalbetorCentral.putLong("LAUNCHED_UNIQUE_V2", calendarStored.getTimeInMillis());
                }
            } else {
                MixPanelUtils.getInstance(context).trackMixPanelEvent("App_Launched_Guest", null);
                settings.edit().putLong(MixPanelConstants.SETTING_LAST_ON_PAUSE, System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * Adds the same duration at five units, each found by integer division of the one before, so
     * values are truncated. Example: name "Call" and time 90061000 give Call_Millis 90061000,
     * Call_Seconds 90061, Call_Minutes 1501, Call_Hours 25 and Call_Days 1. A null properties gets
     * a new object; otherwise the passed object is changed and returned.
     */
    public static JSONObject appendTimeProperties(String name, long time, JSONObject properties) {
        if (properties == null)
            properties = new JSONObject();
        try {
            properties.put(name + "_Millis", time);
            long l;
            l = time / 1000;
            properties.put(name + "_Seconds", l);
            l = l / 60;
            properties.put(name + "_Minutes", l);
            l = l / 60;
            properties.put(name + "_Hours", l);
            l = l / 24;
            properties.put(name + "_Days", l);
        } catch (JSONException e) {
        }
        return properties;
    }

    /**
     * Records only the exception's simple class name, not its message or stack trace. Only
     * JSONException is caught, so e must not be null.
     */
    public static JSONObject appendExceptionProperties(Throwable e, JSONObject properties) {
        if (properties == null)
            properties = new JSONObject();
        try {
            String exceptionName = e.getClass().getSimpleName();
            properties.put("Exception Name", exceptionName);
        } catch (JSONException e1) {
            LogUtils.LOGW(TAG, "Error appending exception properties.", e);
        }
        return properties;
    }

    /**
     * Each of the four listed services starts false. A service in the user's list then sets its
     * capitalized name to true, which adds a new key for names outside those four. When the
     * settings are absent, the call management flag defaults to false and the viral flag to true.
     */
    public static JSONObject getServiceEditionScreenProperties() {
        JSONObject properties = new JSONObject();
        try {
            //add all services as false
            properties.put("Facebook", false)
                    .put("LinkedIn", false)
                    .put("Twitter", false)
                    .put("Google", false)
                    .put("Call Management Enabled", JalbetorCentral.getBoolean("contact_handling_enabled_v2", false))
                    .put("Viral Enabled", JalbetorCentral.getBoolean("autopost_services_enabled_v2", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //set services used
        try {
            // If user data cannot be read, the outer catch keeps the defaults set above.
            for (Service s : JalbetorCentral.getInstance().getData().user.services) {

                try {
                    properties.put(Utils.capitalize(s.serviceName), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
        }

        return properties;
    }

    /**
     * A null context leaves mMixpanelAPI null and logging off; flushAll checks for the null.
     */
    private MixPanelUtils(Context context) {
        if (context != null) {
            mMixpanelAPI = MixpanelAPI.getInstance(context, JalbetorConfig.getMixpanelToken());
            mContext = context;
            mixPanelLoggingEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_category_labs_mixpanel_logging", false);
        }
    }

    /**
     * Registering and logging share one try block, so any failure is reported only through log,
     * which prints nothing unless logging is enabled.
     */
    public void addSuperProperties(JSONObject superProperties) {
        try {
            if (superProperties != null) {
                mMixpanelAPI.registerSuperProperties(superProperties);
            }
            if (mixPanelLoggingEnabled) {
                String sLog = "";
                if (superProperties != null) {

                    // Builds entries such as "a:1|b:2", with no separator after the last key.
                    Iterator<String> iter = superProperties.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        sLog += key + ":" + superProperties.get(key);
                        if (iter.hasNext()) {
                            sLog += "|";
                        }
                    }
                }
                log("Add SuperProperties: " + sLog);
            }
        } catch (Exception e) {
            log("Traking Error", e);
        }
    }

    public void setMixPanelLoggingEnabled(boolean mixPanelLoggingEnabled) {
        this.mixPanelLoggingEnabled = mixPanelLoggingEnabled;
    }

    public void trackMixPanelEvent(final String sEvent, final JSONObject properties) {
        trackMixPanelEvent(sEvent, properties, false);
    }

    /**
     * Each event gets a new AsyncTask, so the caller never waits on the send. A
     * NoClassDefFoundError raised while creating the task is logged rather than thrown.
     */
    public void trackMixPanelEvent(final String sEvent, final JSONObject properties, boolean forced) {

        if (forced || shouldTrackEvent()) {
            try {
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // When Mixpanel is inactive the event is not sent, but it is still
                            // logged if logging is enabled.
                            if (JalbetorConfig.getMixpanelActive()) {
                                mMixpanelAPI.track(sEvent, properties);
                            }
                            if (mixPanelLoggingEnabled) {
                                String sLog = "";
                                if (properties != null) {

                                    Iterator<String> iter = properties.keys();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        sLog += key + ":" + properties.get(key);
                                        if (iter.hasNext()) {
                                            sLog += "|";
                                        }
                                    }
                                }
                                log("Track Event " + sEvent + ": " + sLog);
                            }
                        } catch (Exception e) {
                            log("Traking Error", e);
                        }
                        return null;
                    }
                };
                asyncTask.execute();
            } catch (NoClassDefFoundError err) {
                LogUtils.LOGE(TAG, "Error", err);
            }
        }
    }

    /**
     * Pushes queued data to Mixpanel; does nothing when the constructor received a null context.
     */
    public void flushAll() {
        if (mMixpanelAPI != null) {
            mMixpanelAPI.flush();
        }
    }

    private void log(String s) {
        if (mixPanelLoggingEnabled) {
            LogUtils.LOGI(TAG, s);
        }
    }

    private void log(String s, Exception e) {
        if (mixPanelLoggingEnabled) {
            LogUtils.LOGE(TAG, s, e);
        }
    }

    /**
     * Joins the names of services that have not expired, for example "Facebook, Twitter". The
     * counter keeps a separator off the front. An empty or all-expired list still registers an
     * empty string; a null list registers nothing.
     */
    public void addConnectedServices(List<Service> services) {
        if (services != null) {
            JSONObject oSuperProperties = new JSONObject();
            try {
                StringBuilder builder = new StringBuilder();
                int connectedServicesCount = 0;
                for (Service service : services) {
                    if (!service.isExpired()) {
                        if (connectedServicesCount != 0) {
                            builder.append(", ");
                        }
                        builder.append(service.serviceName);
                        connectedServicesCount++;
                    }
                }
                oSuperProperties.put("connected_services", builder.toString());
                addSuperProperties(oSuperProperties);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * The same userName fills both mp_name_tag and user_email.
     */
    public void identify(String userId, String userName) {
        if (!identified) {
            JSONObject oSuperProperties = new JSONObject();
            try {
                oSuperProperties.put("distinct_id", userId);
                oSuperProperties.put("mp_name_tag", userName);
                oSuperProperties.put("user_email", userName);
                addSuperProperties(oSuperProperties);
                identified = true;
                mMixpanelAPI.identify(userId);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Tracking stays on unless the mixpanel_disabled test is enabled; the test defaults to false.
     */
    private boolean shouldTrackEvent(){
        return !ABTestManager.getInstance(mContext).isTestEnabled("mixpanel_disabled", false);
    }

    /**
     * Each test is registered as its own super property call, with user_country repeated each
     * time; a test's value defaults to true. This goes through the static singleton rather than
     * this.
     */
    public void setTestSuperProperties(Context context, List<ABTest> tests, String userCountry) {

        for (ABTest test : tests) {
                try {
                    JSONObject object = new JSONObject();
                    object.put(test.test, ABTestManager.getInstance(context).isTestEnabled(test.test, true));
                    object.put("user_country", userCountry);
                    MixPanelUtils.getInstance().addSuperProperties(object);
                } catch (JSONException e) {

                }
            }
    }

    /**
     * Registers the capability properties produced by CapabilityManager, skipping registration
     * when the result is null. It uses getInstance(), so the singleton must already exist.
     */
    public static void setCapabilitiesSuperProperties(Context context) {
        CapabilityManager cm = CapabilityManager.getInstance();
        JSONObject rJson = cm.parseToMixpanel();
        if(rJson != null) {
            MixPanelUtils.getInstance().addSuperProperties(cm.parseToMixpanel());
        }
    }
}
