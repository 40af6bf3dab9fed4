/*
 * Holds process-wide state for the app and runs its startup: onCreate stores the application
 * context, initializes JalbetorCentral's preferences, sets up the image loader, loads A/B tests
 * and applies verbose logging, then links the call flow and call managers. getInterface builds one
 * shared Retrofit interface on first use, and its interceptor adds a User-Agent and a Bearer
 * Authorization header to each request. getABTests serves A/B tests from a preference cache and
 * fetches them again from the S3 endpoint when the cache is absent or older than six hours.
 * setStatusSync and its getters keep sync progress in JalbetorCentral preferences, so
 * JalbetorCentral.init must run before them.
 */
package com.jalbetor.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.callmanager.main.CallManager;
import com.jalbetor.io.AmazonS3RestInterface;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.ABTest;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.LogUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.ApacheClient;
import retrofit.client.Response;

/**
 * Application subclass that holds process-wide state: the app context, the single REST interface,
 * and sync progress kept in the JalbetorCentral preferences.
 */
public class JalbetorApplication extends Application {
    /**
     * Set in onCreate and null before it, so getAppContext and initImageLoader depend on onCreate
     * having run.
     */
    public static Context mContext;
    /**
     * Read by JalbetorCentral to choose between SecurePreferences and plain SharedPreferences for
     * session data; init creates SecurePreferences only when this is true at that moment, so it
     * must not change afterwards.
     */
    private static boolean useSecurePreferences = false;
    /**
     * Cached by getInterface and static, so every caller shares one adapter and its connection
     * manager.
     */
    private static JalbetorRestInterface restInterface;

    public static Context getAppContext() {
        return mContext;
    }

    public static void setUseSecurePreferences(boolean mode) {
        useSecurePreferences = mode;
    }

    public static boolean usesSecurePreferences() {
        return useSecurePreferences;
    }

    /**
     * Records progress only while the signed-in user has more services than the count stored under
     * jalbetor_services_number_v2 and iStep is not 0. The default of -1 makes any list count as
     * new the first time. Otherwise, unless iStep is -1, it clears the message, sets the step to 0
     * and stores the current count. Example: with 3 stored and 4 services, iStep 2 writes the
     * message, step 2 and the percent. A later call with iStep 0 resets the step and stores 4, and
     * after that calls with 4 services reach only the reset branch.
     */
    public static void setStatusSync(String sMsg, int iPercent, int iStep) {
        // Does nothing without a stored token or without a services list; getData also restores
        // the session from preferences.
        if (!JalbetorCentral.isEmptyToken() && JalbetorCentral.getInstance().getData().user != null && JalbetorCentral.getInstance().getData().user.services != null) {
            int number = JalbetorCentral.getInstance().getData().user.services.size();
            if (number > JalbetorCentral.getInt("jalbetor_services_number_v2", -1) && iStep != 0) {
                JalbetorCentral.putString("prefs_sync_message", sMsg);
                JalbetorCentral.putInt("progress_sync_step", iStep);
                JalbetorCentral.putInt("progress_sync_percent", iPercent);
            } else if (iStep != -1) {
                JalbetorCentral.putString("prefs_sync_message", "");
                JalbetorCentral.putInt("progress_sync_step", 0);
                JalbetorCentral.putInt("jalbetor_services_number_v2", number);
            }
        }
    }

    /**
     * setStatusSync never resets the percent, so after a reset the step reads 0 while this keeps
     * its last value.
     */
    public static int getStatusSyncPercent() {
        return JalbetorCentral.getInt("progress_sync_percent", 0);
    }

    public static String getStatusSyncText() {
        return JalbetorCentral.getString("prefs_sync_message", "");
    }

    public static int getStatusSyncStep() {
        return JalbetorCentral.getInt("progress_sync_step", 0);
    }

    public JalbetorApplication() {
    }

    /**
     * Built once and reused. The interceptor captures the version name at build time, so
     * JalbetorCentral.init must already have run, or the PackageManager lookup has nothing to
     * call. Timeouts are 15 s to connect and 20 s to read.
     */
    public static JalbetorRestInterface getInterface() {
        if (restInterface == null) {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            // Registers plain sockets on port 80 and the default SSL factory on 443. The
            // thread-safe connection manager lets concurrent Retrofit calls share this one client.
            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            final ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            final DefaultHttpClient client = new DefaultHttpClient(cm, httpParams);
            // The endpoint is read once, when the interface is first built; the cached interface
            // does not see later changes to the API URL.
            RestAdapter oRestAdapter = new RestAdapter.Builder().setEndpoint(JalbetorConfig.getApiUrl())
                    .setClient(new ApacheClient(client))
                    .setRequestInterceptor(new JalbetorInterceptor(JalbetorCentral.getCurrentVersionName()))
                    .build();
            restInterface = oRestAdapter.create(JalbetorRestInterface.class);
        }
        return restInterface;
    }

    public static void getABTests() {
        // TypeToken keeps the generic List<ABTest> type so Gson can read the cached list; the
        // callback reuses the same type to write it.
        final Type listType = new TypeToken<List<ABTest>>() {
        }.getType();

        boolean needUpdate = true;

        // -1 means no fetch has ever succeeded. The cached JSON is only parsed once a time is
        // stored, because success writes both together.
        long previousCheckTime = JalbetorCentral.getLong("previous_abtests_check_time", -1);
        if (previousCheckTime != -1) {
            List<ABTest> cachedTests = new Gson().fromJson(JalbetorCentral.getString("ab_tests", ""), listType);
            ABTestManager.getInstance(getAppContext()).setTests(cachedTests);

            // Cached tests are applied first either way. 21600000 ms is six hours: a check 5 hours
            // ago gives a diff of 18000000, so no request is made.
            long diff = new Date().getTime() - previousCheckTime;
            if (diff < 21600000L) {
                needUpdate = false;
            }
        }

        if (needUpdate) {
            // A separate client with no request interceptor, so the S3 request carries none of the
            // headers that getInterface adds.
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            final DefaultHttpClient client = new DefaultHttpClient(httpParams);
            RestAdapter externalAdapter = new RestAdapter.Builder().setEndpoint(JalbetorConfig.getAmazons3Url()).setClient(new ApacheClient(client)).build();
            final AmazonS3RestInterface oAmazonS3Interface = externalAdapter.create(AmazonS3RestInterface.class);
            // Asynchronous, so getABTests returns before the list arrives; until then
            // ABTestManager holds the cached list, or nothing on a first run.
            oAmazonS3Interface.getABTests("abtest.json", new retrofit.Callback<List<ABTest>>() {
                @Override
                public void success(List<ABTest> abTests, Response response) {
                    // Storing the JSON and the time lets calls within the next six hours use the
                    // cache.
                    JalbetorCentral.putString("ab_tests", new Gson().toJson(abTests, listType));
                    JalbetorCentral.putLong("previous_abtests_check_time", new Date().getTime());

                    ABTestManager.getInstance(JalbetorApplication.getAppContext()).setTests(abTests);
                }

                // No time is stored on failure, so the next call tries the network again.
                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }
    }

    /**
     * Order matters: mContext must be set before the image loader uses it. The secure-preferences
     * flag must be set before JalbetorCentral.init reads it. A/B tests read preferences, so they
     * come after init.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        loadAsyncTaskClass();

        mContext = getApplicationContext();
        // With false, session data lives in the plain jalbetor_v2 preferences.
        setUseSecurePreferences(false);
        JalbetorCentral.getInstance().init(this);
        // Passes a custom downloader built with this application in place of the library's default
        // one.
        initImageLoader(new JalbetorImageDownloader(this, 10000, 15000));
        JalbetorApplication.getABTests();
        // applies the stored verbose logging preference
        initVerboseLogMode();

        // Makes CallManager the event listener of CallFlowManager, so call flow events reach the
        // call manager from process start.
        CallFlowManager.getInstance(mContext).setEventListener(CallManager.getInstance(mContext));
    }

    /**
     * Each class is loaded in its own try, so a missing support class does not stop the other from
     * loading.
     */
    private void loadAsyncTaskClass() {
        // Forces the AsyncTask classes to be loaded early, on the calling thread.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class.forName("android.support.v4.content.ModernAsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the default shared preferences, not the "jalbetor_v2" file; unset means off.
     */
    public void initVerboseLogMode() {
        SharedPreferences oSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        LogUtils.setForcedVerboseLogging(oSharedPref.
                getBoolean(getApplicationContext().getString(com.jalbetor.R.string.prefs_category_labs_verbose_logging), false));
    }

    /**
     * Sets up the global ImageLoader singleton. Disk cache lives under a Cache folder named by app
     * type, with MD5-hashed file names and no size limit; the memory cache holds only weak
     * references. Two threads below normal priority serve requests in LIFO order, so the newest
     * requests load before older queued ones.
     */
    protected void initImageLoader(ImageDownloader oImageDownloader) {
        File oCacheDir = StorageUtils.getOwnCacheDirectory(mContext, JalbetorConfig.getAppType() + "/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .discCacheExtraOptions(0, 0, Bitmap.CompressFormat.JPEG, 80, null)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(oCacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(oImageDownloader)
                .build();

        ImageLoader.getInstance().init(config);
        // Silences the image library's own log output.
        L.disableLogging();
    }

    /**
     * Attached to the shared REST interface; runs once per outgoing request.
     */
    static class JalbetorInterceptor implements RequestInterceptor {
        private final String TOKEN = "Bearer %1$s";
        private String sVersion = null;

        public JalbetorInterceptor(String sCurrentVersion) {
            // Fixed at construction. Example: app type X and version 2.3 give
            // "android-X-http/2.3".
            sVersion = String.format("android-" + JalbetorConfig.getAppType() + "-http/%s", sCurrentVersion);

        }

        /**
         * Evaluated on every request, so a token saved after the adapter was built is used without
         * rebuilding it. It falls back to the app key when no session is stored or the session has
         * no access token. Example: token abc gives "Bearer abc". getData restores the session and
         * calls identify each time.
         */
        private String getToken() {
            String sToken;
            if (JalbetorCentral.isEmptyToken()) {
                sToken = String.format(TOKEN, JalbetorConfig.getAppKey());
            } else {
                String sTokenInData = JalbetorCentral.getInstance().getData().accessToken;
                if (sTokenInData != null) {
                    sToken = String.format(TOKEN, sTokenInData);
                } else {
                    sToken = String.format(TOKEN, JalbetorConfig.getAppKey());
                }
            }
            return sToken;
        }

        private String getVersion() {
            return sVersion;
        }

        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", getVersion());
            request.addHeader("Authorization", getToken());
        }
    }

}
