/*
 * Gathers String constants used across the app, along with static helpers that wrap Glide and
 * WebEngage. The constants are fixed text with no behaviour, so changing a value changes the
 * stored key or the reported name everywhere it is used. loadImage starts a Glide load into an
 * ImageView, and getCurrentDate formats the current clock time. The WebEngage helpers identify the
 * user and forward events and screen views to WebEngage.get(). saveUserInfoInWebEngage reads its
 * values through Sharedpreference and NewsApp, and it sends only the values that are present
 * there.
 */
package com.zendevio.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;
import com.zendevio.NewsApp;
import com.zendevio.sessionmanager.Sharedpreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide keys and names: preference keys (Sharedpreference), event names and event attribute
 * keys (WebEngage and Firebase, so only letters, digits and underscores), and screen names; plus
 * the image loader and the WebEngage helpers.
 */
public class CommonUtills {

    // Preference keys
    public static final String ADS_LOTAME = "ads_lotame";
    public static final String AD_LOADING = "ad_loading";
    public static final String AD_TYPE = "ad_type";
    public static final String APP_INTRO_COMPLETED = "app_intro_completed";
    public static final String ARTICLE_COUNT = "article_count";
    /**
     * ARTICLE_ID and EVENT_ARTICLE_ID both hold "article_id" but are separate constants, one used
     * for a preference key and one for an event attribute. Changing one does not change the other.
     */
    public static final String ARTICLE_ID = "article_id";
    public static final String B_PATH = "b_path";
    public static final String CATEGORY_ICON_LONG_PRESSED = "category_icon_long_pressed";
    public static final String DOWNLOADED_ALL_ARTICLES_APPOPEN = "downloaded_all_articles_appopen";
    public static final String ENABLE = "enable";
    public static final String E_MAIL = "e_mail";
    public static final String E_PATH = "e_path";
    public static final String FINT = "fint";
    public static final String FINTC = "fintc";
    public static final String FNAT = "fnat";
    public static final String FNATC = "fnatc";
    public static final String IS_ACTIVE = "is_active";
    public static final String IS_APP_FIRST_TIME_OPENED = "is_app_first_time_opened";
    public static final String IS_APP_OPENED = "is_app_opened";
    public static final String IS_APP_OPENED_TWO = "is_app_opened_two";
    public static final String IS_FROM_USER_ACT = "is_from_user_act";
    public static final String IS_LONG_PRESSED = "is_long_pressed";
    public static final String LANGUAGE_ARRAY_LIST = "language_array_list";
    public static final String LANGUAGE_SELECTED = "language_selected";
    public static final String LAST_DATE = "last_date";
    public static final String MULTI_CATEGORY = "multi_category";
    public static final String MULTI_CATEGORY_HELP = "multi_category_help";
    public static final String MY_GENERE = "my_genere";
    public static final String NEWS_CATEGORY = "news_category";
    public static final String NORMAL_MESSAGE = "normal_message";
    public static final String SHARE_ARTICLE_ID = "share_article_id";
    public static final String SHARE_ARTICLE_TITLE = "share_article_title";
    public static final String SHARE_CLICK = "share_click";
    public static final String SSID = "ssid";
    public static final String TREND_WORD = "trend_word";
    public static final String TUTORIAL_COMPLETED = "tutorial_completed";
    public static final String TUTORIAL_COMPLETED_NEW = "tutorial_completed_new";
    public static final String UPDATED_ARTICLES = "updated_articles";
    public static final String UPDATED_ARTICLES_API_ALARM = "updated_articles_api_alarm";
    public static final String UPDATED_COUNT = "updated_count";
    public static final String UPDATE_MESSAGE = "update_message";
    public static final String USER_NAME = "user_name";
    public static final String USER_PHONE = "user_phone";
    public static final String VBPATH = "vbpath";
    public static final String V_BEAT = "v_beat";

    // Deep-link share type of an article
    public static final String article = "article";

    // Values of the push on/off event
    public static final String ON = "on";
    public static final String OFF = "off";

    // Event names
    public static final String APP_OPEN = "app_opened";
    public static final String EVENT_DFP_ADD_CLICK = "dfp_ad_click";
    public static final String EVENT_FEEDBACK_CLICK = "feedback_click";
    public static final String EVENT_FEEDBACK_CLOSE = "feedback_close";
    public static final String EVENT_FEEDBACK_SEND = "feedback_send";
    public static final String EVENT_GO_TO_NEWS = "go_to_news";
    public static final String EVENT_HELP_CLICK = "help_click";
    public static final String EVENT_PRIVACY_POLICY_CLICK = "privacy_policy_click";
    public static final String EVENT_PUSH_NOTIFICATION = "push_notification";
    public static final String EVENT_RATE_US_CLICK = "rate_us_click";
    public static final String EVENT_SELECTED_CATEGORY = "selected_category";
    public static final String EVENT_TRENDING = "trending";
    public static final String EVENT_USER_CONTENT_CLICK = "user_content_click";
    public static final String EVENT_USER_CONTENT_SUBMIT = "user_content_submit";

    // Event attribute keys and values
    public static final String EVENT_APP_VERSION = "app_version";
    public static final String EVENT_ARTICLE_ID = "article_id";
    public static final String EVENT_ARTICLE_TITLE = "article_title";
    public static final String EVENT_ARTICLE_TYPE = "article_type";
    public static final String EVENT_AUTHOR = "author";
    public static final String EVENT_AUTHOR_DETAILS = "author_details";
    public static final String EVENT_CATEGORY = "category";
    public static final String EVENT_CATEGORY_ID = "category_id";
    public static final String EVENT_CATEGORY_NAME = "category_name";
    public static final String EVENT_COMMENT = "comment";
    public static final String EVENT_CONTENT = "content";
    public static final String EVENT_CONTENT_TITLE = "content_title";
    public static final String EVENT_DATE = "date";
    public static final String EVENT_DEVICE_ID = "device_id";
    public static final String EVENT_EMAIL = "email";
    public static final String EVENT_LATITUDE = "latitude";
    public static final String EVENT_LONGITUDE = "longitude";
    public static final String EVENT_MOBILE = "mobile";
    public static final String EVENT_NAME = "name";
    public static final String EVENT_STATUS = "status";
    public static final String EVENT_OPENED = "opened";

    // Screen names
    public static final String SCREEN_APP_INTRO = "AppIntroduction";
    public static final String SCREEN_CATEGORY_MENU = "CategoryMenu";
    public static final String SCREEN_DOWNLOADING_ARTICLES = "DownloadingArticles";
    public static final String SCREEN_FEEDBACK = "Feedback";
    public static final String SCREEN_HELP = "Help";
    public static final String SCREEN_PRIVACY_POLICY = "PrivacyPolicy";
    public static final String SCREEN_SETTINGS = "Settings";

    /**
     * Loads url into the view; the placeholder shows while loading and when it fails.
     */
    public static void loadImage(Context context, String url, int placeholderRes, ImageView imageView) {
        // Returns without doing anything when either argument is null, so a caller with no context
        // or view gets no load and no exception from this method.
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        // Uses the same null guard as the overload above but sets no placeholder or error
        // resource, so Glide's own defaults decide what the view shows while loading or after a
        // failure.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String getCurrentDate() {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads. Locale.US keeps the digits and pattern unaffected by the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Identifies the WebEngage user by the stored device id and sets the known user details as
     * attributes.
     */
    public static void saveUserInfoInWebEngage(Context context) {
        // The stored values are read again on every call, so the attributes reflect whatever the
        // preferences hold at that moment.
        Sharedpreference preference = new Sharedpreference(context);
        User weUser = WebEngage.get().user();
        String deviceId = preference.getDeviceId();
        // For a null or empty device id, neither login nor the device_id attribute is sent.
        if (!TextUtils.isEmpty(deviceId)) {
            weUser.login(deviceId);
            weUser.setAttribute(EVENT_DEVICE_ID, deviceId);
        }
        // Sent whenever the static version name is non-null, so an empty version string would
        // still be sent. The three attributes below drop empty values.
        if (NewsApp.tfn_Versionname != null) {
            weUser.setAttribute(EVENT_APP_VERSION, NewsApp.tfn_Versionname);
        }
        // Name, email and mobile go through setIfPresent, so a missing preference never reaches
        // WebEngage as a blank attribute.
        setIfPresent(weUser, EVENT_NAME, preference.getPrefString(USER_NAME));
        setIfPresent(weUser, EVENT_EMAIL, preference.getPrefString(E_MAIL));
        setIfPresent(weUser, EVENT_MOBILE, preference.getPrefString(USER_PHONE));
    }

    private static void setIfPresent(User user, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so neither case is sent as an attribute.
        if (!TextUtils.isEmpty(value)) {
            user.setAttribute(key, value);
        }
    }

    public static void sendWebEngageEvents(String eventName, Map<String, Object> attributes) {
        // Passes the name and the map to WebEngage exactly as given, with no checks here. The
        // event name and attribute key constants above are the names this class provides for it.
        WebEngage.get().analytics().track(eventName, attributes);
    }

    public static void webEngageInAppScreenTracking(String screenName, Map<String, Object> attributes) {
        // Reports a screen view under screenName with the given attributes. The SCREEN_ constants
        // above are the names this class provides for this call.
        WebEngage.get().analytics().screenNavigated(screenName, attributes);
    }
}
