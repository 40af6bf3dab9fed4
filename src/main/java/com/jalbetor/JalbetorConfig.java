package com.jalbetor;

/**
 * The app's settings. The backend (its REST API, its web pages and the A/B test file) is one
 * server URL: the system property "jalbetor.server", else http://localhost:8080/; tests and the
 * start point it at the server they run with setServerUrl.
 */
public class JalbetorConfig {

    public static final String[] APP_FACEBOOK_PERMISSIONS = {"public_profile", "email", "user_friends"};

    /** Broadcast action of the sync progress messages. */
    public static final String HOME_BROADCAST_UPLOAD_INFO = "com.jalbetor.HOME_BROADCAST_UPLOAD_INFO";

    private static String sServerUrl = withSlash(System.getProperty("jalbetor.server", "http://localhost:8080/"));

    /**
     * Read when the REST interface is first built, so set it before.
     */
    public static void setServerUrl(String serverUrl) {
        sServerUrl = withSlash(serverUrl);
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /** Ends with '/'. */
    public static String getApiUrl() {
        return sServerUrl;
    }

    public static String getAmazons3Url() {
        return sServerUrl;
    }

    public static String getUrlPrivacy() {
        return sServerUrl + "privacy";
    }

    public static String getUrlTerms() {
        return sServerUrl + "terms";
    }

    public static String getPackage() {
        return "com.jalbetor";
    }

    public static String getAppType() {
        return "jalbetor";
    }

    /** Sent as the bearer token before the user signs in. */
    public static String getAppKey() {
        return "jalbetor-android";
    }

    public static String getEnvironment() {
        return "local";
    }

    /** The sync account. */
    public static String getAccountName() {
        return "Jalbetor";
    }

    public static String getAccountType() {
        return "com.jalbetor";
    }

    public static String getAppGooglePlayUrlNoParams() {
        return "https://play.google.com/store/apps/details?id=" + getPackage();
    }

    public static String getFacebookAppSecret() {
        return "";
    }

    public static String getServerClientId() {
        return "";
    }

    public static String getScope() {
        return "https://www.googleapis.com/auth/plus.login";
    }

    public static String getDebugEmail() {
        return "debug@localhost";
    }

    /** No crash reporting: null turns HockeyApp off. */
    public static String getHockeyAppId() {
        return null;
    }

    public static boolean getHockeyAppBeta() {
        return false;
    }

    public static String getMixpanelToken() {
        return "";
    }

    /** Events are not sent to Mixpanel. */
    public static boolean getMixpanelActive() {
        return false;
    }

    public static boolean getOfferToVerifyInDialogs() {
        return true;
    }

    public static boolean getShowInviteProfileModule() {
        return true;
    }
}
