/*
 * Gathers shared helpers for the app: building API request URLs, switching debug logging on and
 * off, reading device and network details, and reporting screen views to an analytics endpoint.
 * The constructor, reached through getInstance, stores the Context and the preference wrapper in
 * static fields, and most static helpers read those fields, so an instance must exist before they
 * run. The online screen reports are chained through preferences: each one saves its new session
 * id and timestamp as "pssid" and "pts". The next report, reactions and pause or destroy updates
 * then send those values back. Views recorded offline go into a local repository and are later
 * sent together as one JSON batch.
 */
package com.zendevio.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.securepreferences.SecurePreferences;
import com.zendevio.NewsApp;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.model.BaseRequest;
import com.zendevio.model.NewsAppConstants;
import com.zendevio.model.OfflineScreenAPI;
import com.zendevio.model.VolleyJsonObjectResponder;
import com.zendevio.model.VolleyStringResponder;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;
import com.zendevio.util.network.VolleyRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsAppUtil {

    /**
     * Request code passed to the Play Services error notification in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Typeface font;
    private Typeface roboto_regular;
    /**
     * Static, so every new NewsAppUtil replaces the Context that all static helpers use for system
     * services, assets and ANDROID_ID.
     */
    private static Context mContext;
    private SecurePreferences mSecurePrefs;
    private Typeface font1;
    private Typeface roboto_font;
    private static NewsAppUtil instance;
    private Typeface roboto_regular_italic;
    private static final String TAG = NewsAppUtil.class.getSimpleName();
    /**
     * Defaults to false, so the log helpers below print nothing until something sets this flag.
     */
    public static boolean logSwitch;
    public GoogleAnalytics analytics;
    public Tracker tracker;
    static ApiInterface apiService;
    public static JSONObject fbResponse = null;
    /**
     * Static preference wrapper read by the ad flags and the screen reporting methods. It is set
     * by the constructor, or lazily by getEpath, and is null before either runs.
     */
    private static Sharedpreference myPreference;

    /**
     * Rebuilds the static Retrofit service on every call, even when the singleton already exists.
     * The instance itself is created only once, so later contexts passed here do not replace
     * mContext.
     */
    public static NewsAppUtil getInstance(final Context context) {
        apiService = RetrofitAPIClient.getClient(context).create(ApiInterface.class);
        if (instance == null)
            return instance = new NewsAppUtil(context);
        return instance;
    }


    /**
     * Public, so direct construction bypasses the singleton but still overwrites the shared static
     * apiService, mContext and myPreference.
     */
    public NewsAppUtil(Context context) {
        apiService =
                RetrofitAPIClient.getClient(context).create(ApiInterface.class);
        mContext = context;
        myPreference = new Sharedpreference(mContext);
    }

    /**
     * @return SecurePreferences obj
     */
    public SecurePreferences getSecurePrefs() {
        // Lazily creates the SecurePreferences once from the stored context and reuses it on later
        // calls.
        mSecurePrefs = (mSecurePrefs == null ? new SecurePreferences(mContext) : mSecurePrefs);
        return mSecurePrefs;
    }

    /**
     * Method is used to check network connection is present or not
     *
     * @return true if connect
     */
    public boolean isNetworkConnected() {
        // Returns false when no context has been stored, when there is no active network, when it
        // is not connected, or when the lookup throws.
        if (mContext != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean checkPlayServices(Context context) {
        // A notification is shown only when Play Services is unavailable and the error is one the
        // user can resolve. The boolean result is the same either way.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        boolean success = resultCode == ConnectionResult.SUCCESS;
        if (!success
                && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            GooglePlayServicesUtil.showErrorNotification(
                    PLAY_SERVICES_RESOLUTION_REQUEST, context);
        }

        return success;
    }

    /**
     * Method is used to get the Content font
     *
     * @return SECRobotoLight-Regular Typeface
     */
    public Typeface getContentFontTypeFace() {
        // Returns the field when it is set. Otherwise the typeface is built from the bundled asset
        // file on this call.
        if (font == null) {
            return Typeface.createFromAsset(mContext.getAssets(),
                    "SECRobotoLight-Regular.ttf");
        }
        return font;
    }


    public Typeface getRobotoRegularTypeFace() {
        // Same pattern as the content font: the field is used if it is non-null, otherwise
        // Roboto-Regular.ttf is loaded from assets.
        if (roboto_font == null) {
            return Typeface.createFromAsset(mContext.getAssets(),
                    "Roboto-Regular.ttf");
        }
        return roboto_font;
    }

    /**
     * Method is used to get the Roboto italic font
     *
     * @return Roboto-Italic Typeface
     */
    public Typeface getRobotoRegularItalicTypeFace() {
        if (roboto_regular_italic == null) {
            return Typeface.createFromAsset(mContext.getAssets(),
                    "Roboto-Italic.ttf");
        }
        return roboto_regular_italic;
    }

    /**
     * Method is used to get the Tamil title font
     *
     * @return vijayab Typeface
     */
    public Typeface getTitleFontFace() {
        // Despite the field name, the fallback asset loaded here is vijayab.ttf.
        if (roboto_regular == null) {
            return Typeface.createFromAsset(mContext.getAssets(),
                    "vijayab.ttf");
        }
        return roboto_regular;
    }

    /**
     * creating request url with the module type
     *
     * @param module string value with mod name
     * @return request url with the module type
     */
    public static String getReqUrlWithMod(String module) {
        // The logged text starts from the NewsAppConstants base, but the returned URL is built by
        // getBaseUrl, which also adds the device id.
        logMessage("request url is: ", NewsAppConstants.BASE_URL + "&module=" + module);
        return getBaseUrl() + "&module=" + module;
    }

    /**
     * Only lid is added to the base URL, so for lid "42" the result is base + "&lid=42", whatever
     * module and view are passed.
     */
    public static String getReqUrlWithLastId(String module, String view, String lid) {
        logMessage("request url is date: ", NewsAppConstants.BASE_URL + "&lid=" + lid);
        return getBaseUrl() + "&lid=" + lid;
    }

    /**
     * Adds an update date to the module URL: module "news" with udate "x" gives base +
     * "&module=news&udate=x".
     */
    public static String getReqUrlWithModDate(String module, String udate) {
        logMessage("request url is date: ", getReqUrlWithMod(module) + "&udate=" + udate);
        return getReqUrlWithMod(module) + "&udate=" + udate;
    }

    /**
     * Values are appended as given, without URL encoding, so callers must pass text that is
     * already safe in a query string.
     */
    public static String getReqUrlWithModAndView(String module, String view) {
        return getBaseUrl() + "&module=" + module + "&view=" + view;
    }

    public static String getReqUrlWithModViewAndLid(String module, String view, String lid) {
        return getReqUrlWithModAndView(module, view) + "&lid=" + lid;
    }

    /**
     * Fixed archive listing: base + "&module=newarticle&view=archive".
     */
    public static String getReqUrlWithNewsModuleAndCategory() {
        return getReqUrlWithModAndView("newarticle", "archive");
    }

    /**
     * Fetches articles by update time: base + "&module=newarticle&u_time=" + the given time, which
     * is not encoded.
     */
    public static String getReqUrlWithNewsModuleCategoryAndUpdatedDateTime(String updateTime) {
        return getBaseUrl() + "&module=newarticle&u_time=" + updateTime;

    }

    public static String getReqUrlWithNewsModuleCategoryAndUpdatedDateTimeforPushArticle(String updateTime) {
        return getBaseUrl() + "&module=pusharticle&u_time=" + updateTime;
    }

    /**
     * The cid argument goes into the lid parameter, giving base +
     * "&module=newarticle&view=archive&lid=" + cid.
     */
    public static String getReqUrlWithNewsModuleCategoryAndCID(String cid) {

        return getReqUrlWithModViewAndLid("newarticle", "archive", cid);
    }

    /**
     * Trace for lid "5" and cid "3": base + "&module=newarticle&view=archive&lid=5&cid=3".
     */
    public static String getReqUrlWithNewsModuleCategoryCIDAndLID(String lid, String cid) {
        return getReqUrlWithModViewAndLid("newarticle", "archive", lid) + "&cid=" + cid;
    }


    /**
     * Synchronized so that concurrent first calls do not both build a tracker. Once the tracker is
     * set, the same one is returned.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            registerAnalytics();
        }
        return tracker;
    }

    /**
     * Each direct call replaces both the analytics and tracker fields with new objects.
     * getDefaultTracker calls it only while tracker is null.
     */
    public void registerAnalytics() {
        analytics = GoogleAnalytics.getInstance(mContext);
        // The dispatch period is in seconds, so queued hits are sent every 1800 s, which is 30
        // minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        tracker.setAppVersion("3.3.1");
    }

    /**
     * public static method for logging the message
     *
     * @param message string message to display in logs
     */
    public static void logMessage(String message) {
        // The flag is also checked inside the two-argument overload. This outer check only skips
        // that call.
        if (logSwitch) {
            logMessage(TAG, message);
        }
    }

    /**
     * public static method for logging the message
     *
     * @param tag     tag name
     * @param message string message to display in logs
     */
    public static void logMessage(String tag, String message) {
        if (logSwitch) {
            Log.d(tag, message);
        }
    }

    /**
     * public static method for logging the error message
     *
     * @param message string message to display in logs
     */
    public static void logError(String message) {
        if (logSwitch) {
            logError(TAG, message);
        }
    }

    /**
     * public static method for logging the error message
     *
     * @param tag     tag name
     * @param message string message to display in logs
     */
    public static void logError(String tag, String message) {
        // Errors go to Log.e, but only when logSwitch is on, like the debug messages.
        if (logSwitch) {
            Log.e(tag, message);
        }
    }

    /**
     * Needs mContext set by the constructor. The result is the API root + APP_VERSION +
     * "&platform=android&Device_ID=" + the device's ANDROID_ID, and the other URL builders append
     * their parameters to it.
     */
    public static String getBaseUrl() {
        String provider_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final String BASE_URL = "http://www.portal.example/api/index.php?version=";
        return BASE_URL + BaseRequest.APP_VERSION + "&platform=android&Device_ID=" + provider_id;
    }

    /**
     * Sends one online screen-view hit as a GET request to the B_PATH preference URL. It carries
     * the previous session id and timestamp ("pssid"/"pts") along with a newly generated ones.
     */
    public static void updateScreenDetails(final String articleId, final String screenName, String articleTitle, String keys, final String status) {

        final String VBPATH = myPreference.getPrefString(CommonUtills.B_PATH);
        final String SSID = myPreference.getPrefString(CommonUtills.SSID);
        String PSSID = myPreference.getPrefString("pssid");
        String pts = myPreference.getPrefString("pts");


        // The timestamp is formatted in the fixed GMT+05:30 zone, whatever the device's zone is,
        // using the pattern yyyy-MM-dd HH:mm:ss.SSS.
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));

        // These stay empty if encoding fails, so the request still goes out with blank m, title or
        // cts values.
        String mobileName = "";
        String cts = "";
        String title = "";

        // The new session id is a random positive ten-digit number; see getRndNumber.
        String cssId = String.valueOf(getRndNumber());

        try {
            title = URLEncoder.encode(articleTitle, "UTF-8");
            mobileName = URLEncoder.encode(getMobileDeviceName(), "UTF-8");
            // URL encoding turns the space in the timestamp into "+" and each ":" into "%3A", so
            // the value fits in the query string.
            cts = URLEncoder.encode(sdf.format(currentDate), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only title, device name and timestamp are encoded. screenName, keys, SSID, PSSID, pts
        // and status are appended as stored or given.
        String param = "type=type1&m=" + mobileName + "&uid=" + 0 + "&did=" + Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "&os=" + "android" + "&osv=" + NewsAppConstants.ANDROID_VERSION + "&w=" + getScreenWidth(mContext) + "&h=" + getScreenHeight(mContext)
                + "&appv=" + "3.3.1" + "&ntwk=" + getNetworkType() + "&sname=" + screenName + "&lat=" + getLatitude() + "&lon=" + getLongitude()
                + "&aid=" + articleId + "&mid=" + "" + "&title=" + title + "&keys=" + keys + "&ssid=" + SSID + "&ip=" + getIPAddress() + "&appname=" + "DailyPortal" + "&cssid=" + cssId + "&cts=" + cts + "&pssid=" + PSSID + "&pts=" + pts + "&s=" + status;
        logMessage("updateScreenDetails parameters", VBPATH + "?" + param);
        String encoded = "";
        try {
            // This encoded copy of the whole query is used only in the log line below. The request
            // uses the unencoded param.
            encoded = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        logMessage("updateScreenDetails encode parameters", VBPATH + "?" + encoded);
        VolleyRequester.getInstance(mContext).sendVolleyStringGetRequest("Send page update",
                VBPATH + "?" + param,
                new VolleyStringResponder() {
                    @Override
                    public void onStringResponseSuccess(String response) {
                        logError(" updateScreenDetails respose");
                    }

                    @Override
                    public void onStringResponseFailure(VolleyError error) {
                        logError("Cannot updateScreenDetails" + error);
                    }
                }
        );
        // Runs right after the request is queued, whatever its outcome. The next report, reaction
        // or pause update therefore refers to this cssId and timestamp as the previous session.
        myPreference.setPrefString("pssid", cssId);
        myPreference.setPrefString("pts", cts);

    }


    /**
     * The prefix check is case-sensitive. Manufacturer "Acme" with model "Acme X1" returns "Acme
     * X1", while model "X1" returns "Acme X1" built from both parts, with only the manufacturer
     * run through capitalize.
     */
    public static String getMobileDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves other characters
     * as they are. "4g phone" becomes "4G Phone" because the flag stays set until a letter
     * appears, and "sm-g960f" becomes "Sm-g960f" because a hyphen does not start a new word.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Returns the default display's width in pixels as a string, for the "w" report parameter.
     */
    public static String getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = outMetrics.widthPixels;


        return width + "";
    }

    /**
     * Returns the height in pixels as a string, read from the same default display metrics as the
     * width.
     */
    public static String getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int height = outMetrics.heightPixels;


        return height + "";
    }

    /**
     * Returns the density in dots per inch, such as "480", as a string.
     */
    public static String getScreenDensity(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int dpi = outMetrics.densityDpi;

        return dpi + "";
    }

    /**
     * Formats the Wi-Fi connection's int address into dotted text with Formatter.formatIpAddress.
     * It is read from the Wi-Fi manager even when traffic uses mobile data.
     */
    private static String getIPAddress() {
        int ip;
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        ip = wm.getConnectionInfo().getIpAddress();
        String ipString = Formatter.formatIpAddress(ip);
        return ipString;
    }


    private static String getNetworkType() {
        String networkStatus = "";

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // either network may be absent on the device
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Mobile data is checked first, so a device with both mobile and Wi-Fi connected reports
        // "MobileData".
        if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
            networkStatus = "MobileData";
        } else if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            networkStatus = "WiFiData";
        } else {
            networkStatus = "MobileDATA";
        }
        return networkStatus;
    }

    /**
     * Returns an empty string when fine location permission is missing or the network provider has
     * no last known fix. No new location is requested.
     */
    private static String getLatitude() {
        double latitude = 0.0;

        String lattitude = "";

        LocationManager mLocationManager;

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (mLocation != null) {
                latitude = mLocation.getLatitude();
                lattitude = String.valueOf(latitude);

            }
        }
        return lattitude;
    }

    /**
     * Mirrors getLatitude: the same permission check and last-known network location, giving an
     * empty string when either is unavailable.
     */
    private static String getLongitude() {
        double longitude = 0.0;

        String longitud = "";
        LocationManager mLocationManager;

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (mLocation != null) {
                longitude = mLocation.getLongitude();

                longitud = String.valueOf(longitude);
            }
        }

        return longitud;
    }

    public static int generateRandom() {
        // Seeded with the current time in milliseconds, so two calls within the same millisecond
        // return the same value.
        Random random = new Random(System.currentTimeMillis());
        // Up to Integer.MAX_VALUE, so the id stays a positive ten-digit number.
        return 1000000000 + random.nextInt(Integer.MAX_VALUE - 1000000000 + 1);

    }

    /**
     * Draws from the full int range until the value has ten characters and no sign, so the result
     * lies between 1000000000 and 2147483647. For example -123456789 has ten characters but is
     * rejected for its minus sign. About 27% of draws are accepted.
     */
    private static int getRndNumber() {
        int rnd = 0;
        Random r = new Random();
        boolean isAnyValue = true;
        do {
            rnd = r.nextInt();

            if (Integer.toString(rnd).length() == 10)
                if (!Integer.toString(rnd).startsWith("-"))
                    isAnyValue = false;
        } while (isAnyValue);

        return rnd;
    }

    /**
     * Stores a screen view in the local repository for later batch upload by
     * sendOfflineScreenDetails. Unlike updateScreenDetails, it does not write pssid or pts, so the
     * chain of previous sessions is left unchanged.
     */
    public static void insertOfflineScreenDetails(final String articleId, final String screenName, final String articleTitle, final String articleTag, Context context, final String status) {

        String SSID = myPreference.getPrefString(CommonUtills.SSID);
        String PSSID = myPreference.getPrefString("pssid");
        String pts = myPreference.getPrefString("pts");
        String title = "";
        try {
            title = URLEncoder.encode(articleTitle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the title cannot be encoded, nothing is stored at all. A failure to encode the
            // timestamp below only leaves cts empty.
            return;
        }


        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));

        String cssId = String.valueOf(getRndNumber());
        String cts = "";
        try {
            cts = URLEncoder.encode(sdf.format(currentDate), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OfflineScreenAPI offlineScreenAPI = new OfflineScreenAPI();
        offlineScreenAPI.setScreenName(screenName);
        offlineScreenAPI.setArticalId(articleId);
        offlineScreenAPI.setArticleTitle(title);
        offlineScreenAPI.setArticleTag(articleTag);
        offlineScreenAPI.setSsId(SSID);
        offlineScreenAPI.setCssId(cssId);
        offlineScreenAPI.setCts(cts);
        offlineScreenAPI.setPssId(PSSID);
        offlineScreenAPI.setPts(pts);
        offlineScreenAPI.setStatus(status);


        // Uses the context argument for the repository, while the preferences read above come from
        // the static wrapper set earlier.
        Repo.getInstance(context).repoOffllineScreen.insert(offlineScreenAPI);

        logMessage("insertOfflineScreenDetails", "articalId : " + articleId);

    }

    /**
     * Uploads the stored offline rows in one POST request to the VBPATH preference URL. The device
     * details are sent once under "cparams", and the rows go into a "data" array.
     */
    public static String sendOfflineScreenDetails(List<OfflineScreenAPI> offlineScreenAPIList) {


        // A one-element array lets the anonymous callback write the response, since a captured
        // local variable cannot be reassigned. The method returns whatever that slot holds when it
        // reaches its return.
        final String[] responsesStr = new String[1];

        final String VBPATH = myPreference.getPrefString(CommonUtills.VBPATH);


        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));

        String mobileName = "";
        String cts = "";

        // A session id is generated here, but it is not added to the batch payload.
        String cssId = String.valueOf(getRndNumber());

        try {
            mobileName = URLEncoder.encode(getMobileDeviceName(), "UTF-8");
            cts = URLEncoder.encode(sdf.format(currentDate), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject cparams_jsonObject = new JSONObject();

        try {
            cparams_jsonObject.put("m", mobileName);
            cparams_jsonObject.put("uid", "0");
            cparams_jsonObject.put("did", Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            cparams_jsonObject.put("os", "android");
            cparams_jsonObject.put("osv", NewsAppConstants.ANDROID_VERSION);
            cparams_jsonObject.put("w", getScreenWidth(mContext));
            cparams_jsonObject.put("h", getScreenHeight(mContext));
            cparams_jsonObject.put("appv", "3.3.1");
            cparams_jsonObject.put("ntwk", getNetworkType());
            cparams_jsonObject.put("lat", getLatitude());
            cparams_jsonObject.put("lon", getLongitude());
            cparams_jsonObject.put("mid", "");
            cparams_jsonObject.put("ip", getIPAddress());
            cparams_jsonObject.put("appname", "DailyPortal");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A row whose toJSONObject throws is skipped, and the remaining rows are still added to
        // the batch.
        for (OfflineScreenAPI offlineScreenAPIDetails : offlineScreenAPIList) {
            try {
                jsonArray.put(offlineScreenAPIDetails.toJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject params = new JSONObject();
        try {
            params.put("cparams", cparams_jsonObject);
            params.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON payload is Uri-encoded into a single "param" query value:
        // type=type2&param=<encoded JSON>.
        String param = "type=" + "type2&param=" + Uri.encode(params.toString());


        logMessage("sendOfflineScreenDetails", "sendOfflineScreenDetails : " + params.toString());


        VolleyRequester.getInstance(mContext).sendVolleyJsonObjectPostRequest("Send page update",
                VBPATH + "?" + param,

                new VolleyJsonObjectResponder() {
                    @Override
                    public void onJsonObjectResponseSuccess(JSONObject jsonObject) {
                        logError(" updateOfflineScreenDetails response :" + jsonObject.toString());
                        try {
                            responsesStr[0] = jsonObject.toString();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onJsonObjectResponseFailure(VolleyError error) {
                        logError("Cannot updateOfflineScreenDetails" + error);
                    }
                }
        );


        return responsesStr[0];

    }

    /**
     * Sends a reaction tied to the last screen session. It reads "pssid", which
     * updateScreenDetails last set to its cssId, and sends it as cssid with the reaction name.
     */
    public static void sendReactedScreenDetails(String reactedName) {
        final String VBPATH = myPreference.getPrefString(CommonUtills.VBPATH);
        String PSSID = myPreference.getPrefString("pssid");

        String param = "type=type3&did=" + Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "&cssid=" + PSSID + "&emoji=" + reactedName;

        // The logged URLs add "index.php" after the path, while the request itself goes to VBPATH
        // + "?" + param.
        logMessage("updateScreenDetails parameters", VBPATH + "index.php?" + param);
        String encoded = "";
        try {
            encoded = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        logMessage("updateScreenDetails encode parameters", VBPATH + "index.php?" + encoded);
        VolleyRequester.getInstance(mContext).sendVolleyStringGetRequest("Send page update",
                VBPATH + "?" + param,
                new VolleyStringResponder() {
                    @Override
                    public void onStringResponseSuccess(String response) {
                        logError(" updateScreenDetails respose");
                    }

                    @Override
                    public void onStringResponseFailure(VolleyError error) {
                        logError("Cannot updateScreenDetails" + error);
                    }
                }
        );


    }

    /**
     * Reports a status change, such as pause or destroy, for the most recent screen session. It
     * sends the stored "pssid" as cssid with a new GMT+05:30 timestamp, and unlike
     * updateScreenDetails it does not update the stored session.
     */
    public static void pauseDestroyScreenDetails(String status) {

        final String VBPATH = myPreference.getPrefString(CommonUtills.VBPATH);
        String PSSID = myPreference.getPrefString("pssid");

        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));

        String cts = "";
        try {
            cts = URLEncoder.encode(sdf.format(currentDate), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String param = "type=type1&did=" + Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "&cssid=" + PSSID + "&s=" + status + "&cts=" + cts;
        logMessage("updateScreenDetails parameters", VBPATH + "index.php?" + param);
        String encoded = "";
        try {
            encoded = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        logMessage("updateScreenDetails encode parameters", VBPATH + "index.php?" + encoded);
        VolleyRequester.getInstance(mContext).sendVolleyStringGetRequest("Send page update",
                VBPATH + "?" + param,
                new VolleyStringResponder() {
                    @Override
                    public void onStringResponseSuccess(String response) {
                        logError(" updateScreenDetails respose");
                    }

                    @Override
                    public void onStringResponseFailure(VolleyError error) {
                        logError("Cannot updateScreenDetails" + error);
                    }
                }
        );


    }

    /**
     * Only the crash text is encoded, with Uri.encode. The app version, ANDROID_ID and a fixed app
     * name are appended as plain text.
     */
    public static String getCrashLogApi(String crashLog) {
        String provider_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final String BASE_URL = "http://app.publisher.example/app_crash_log.php?crash_log=";
        return BASE_URL + Uri.encode(crashLog) + "&platform=android&version=" + BaseRequest.APP_VERSION +
                "&platform=android&Device_ID=" + provider_id + "&appname=" + "com.zendevio";

    }

    /**
     * True only when the FNAT preference is exactly "Y". It is false while the preference wrapper
     * has not been created.
     */
    public static boolean fbNativeAdisActive() {
        boolean isActive = false;
        if (myPreference != null) {
            if (myPreference.getPrefString(CommonUtills.FNAT).equals("Y")) {
                isActive = true;
            }
        }
        return isActive;
    }

    /**
     * Same rule as the native ad flag, applied to the FINT preference.
     */
    public static boolean fbInterstitialAdisActive() {
        boolean isActive = false;
        if (myPreference != null) {
            if (myPreference.getPrefString(CommonUtills.FINT).equals("Y")) {
                isActive = true;
            }
        }
        return isActive;
    }

    public static boolean isFbAdLoading() {
        boolean isLoading = false;
        if (myPreference != null) {
            // Reads the AD_LOADING boolean, which defaults to false when absent. The value is also
            // written to the error log regardless of logSwitch.
            isLoading = myPreference.getBoolean(CommonUtills.AD_LOADING, false);
            Log.e("ad isFbAdLoading", " : " + isLoading);
        }
        return isLoading;
    }

    /**
     * Reads name, email, birthday, gender and id from the login response. If any key is missing,
     * getString throws, the JSONException is caught, and no request is sent.
     */
    private static void sendFbLoginDetailstoVA(JSONObject response) {
        try {
            logError("sendFbLoginDetailstoVA" + response);

            // This URL is built only for the log line below. The request is made through the
            // Retrofit apiService, which getInstance or the constructor must have set up first.
            String url = "http://www.portal.example/api/index.php?module=login&" +
                    "auth_source=facebook&auth_type=social&" +
                    "first_name=" + response.getString("name") +
                    "&email_id=" + response.getString("email") +
                    "&dob=" + response.getString("birthday") +
                    "&gender=" + response.getString("gender") +
                    "&fbid=" + response.getString("id");
            logError("sendFbLoginDetailstoVA  URL: " + url);
            Call<String> call = apiService.sendFacebookDetails(
                    response.getString("name"),
                    response.getString("email"),
                    response.getString("birthday"),
                    response.getString("gender"),
                    response.getString("id"),
                    BaseRequest.APP_VERSION);

            // Asynchronous: both callbacks only log, so the caller gets no signal of success or
            // failure.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    logError(" sendFbLoginDetailstoVA respose" + response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    logError("sendFbLoginDetailstoVA failed" + error);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Requires mContext to be set. Returns the ANDROID_ID that the request URLs send as Device_ID
     * and did.
     */
    public static String getDeviceId() {
        String device_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return device_id;
    }

    /**
     * Maps the AD_TYPE preference "1" to 1 and "2" to 2, and any other value to 0. Each branch
     * logs the raw value.
     */
    public static int isAdType() {
        String ad_type = myPreference.getPrefString(CommonUtills.AD_TYPE);
        if (ad_type.equals("1")) {
            Log.e("isAdType : ", ad_type);
            return 1;
        } else if (ad_type.equals("2")) {
            Log.e("isAdType : ", ad_type);
            return 2;
        } else {
            Log.e("isAdType : ", ad_type);
            return 0;
        }

    }

    /**
     * The only helper here that can create the preference wrapper without the constructor. It sets
     * myPreference from the given context but leaves mContext unset.
     */
    public static String getEpath(Context context) {
        if (myPreference == null) {
            myPreference = new Sharedpreference(context);
        }
        String epath = myPreference.getPrefString(CommonUtills.E_PATH);
        return epath;
    }


    /**
     * Builds a new NewsApp on every call and takes its Firebase analytics object to record the
     * current screen for the given activity.
     */
    public void sendFirebaseScreen(Activity activity, String screenName) {
        NewsApp newsApp = new NewsApp();
        newsApp.initFireBaseAnalytics().setCurrentScreen(activity, screenName, null /* class override */);
    }

    /**
     * Like sendFirebaseScreen, this creates a new NewsApp each time and logs the named event with
     * the given parameters bundle.
     */
    public void sendFirebaseEvent(String event, Bundle params) {
        NewsApp newsApp = new NewsApp();
        newsApp.initFireBaseAnalytics().logEvent(event, params);
    }


}
