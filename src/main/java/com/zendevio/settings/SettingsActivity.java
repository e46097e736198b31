/*
 * Runs the settings screen: it binds its views, logs a screen view, loads trending words into a
 * chip cloud, and wires the night-mode and push switches plus the help, feedback, rating and
 * privacy entries. Tapping a chip stores the word in preferences, then looks up matching articles
 * online (saving them to the article repository and a preference) or locally when offline. When
 * any article exists, the screen returns result code 3 with a "trendword" extra and finishes. The
 * toggle field holds the night-mode state and must be set before setThemeBasedColors runs.
 * labStrings is filled by the trending-words callback and read by the chip listener.
 */
package com.zendevio.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.dbhelpers.RepoArticles;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.pojo.ArticleDetails;
import com.zendevio.pojo.NewsArticle;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.fcm.RegistrationIntentService;
import com.zendevio.util.network.ApiInterface;
import com.zendevio.util.network.RetrofitAPIClient;
import com.zendevio.util.ui.progress.RotatingPlane;
import com.zendevio.util.ui.progress.SpinKitView;
import com.zendevio.util.ui.progress.Sprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    /**
     * day_night drives the dark palette and push_switch the news-alert subscription; both get
     * their start-up state in onCreate before their listeners are attached.
     */
    SwitchCompat push_switch, day_night;
    /**
     * ANDROID_ID of the device, sent as custom dimension 1 on every Google Analytics hit built in
     * this class.
     */
    private String DEVICE_ID;
    ApiInterface apiService, apiElasticService;
    /**
     * Night-mode state read by setThemeBasedColors, where true selects the dark palette. It is a
     * boxed Boolean, so it must be assigned before that method runs or unboxing throws.
     */
    public Boolean toggle;
    public TextView categoryName;
    /**
     * Taken from the launching intent's "categoryid" extra; null when the extra is absent.
     */
    public String category_id;
    SpinKitView spinKitView, progressbar;
    ChipCloud chipCloud;
    /**
     * Progress sprite created by getTrending and unscheduled when the trending-article reply is
     * handled; getTrendingWords uses its own local sprite instead of this field.
     */
    Sprite drawable;
    TextView trendingtxt, settingstxt, newsAlerttxt, nightModetxt, rateUstxt, feedbacktxt, helptxt, contributeNewstxt, privacyPolicytxt;
    ImageView imgNewsAlert, imgNightmode, imgRateUs, imgFeedback, imgHelp, imgContribute, imgPrivacyPolicy;
    LinearLayout trendingLayout, menuLayout;
    RelativeLayout rlBack;
    NestedScrollView nestedScroll;
    Sharedpreference myPreference;
    LinearLayout rateus, feedback, helpTextView, privacyPolicy;

    /**
     * Filled in onCreate by splitting the LANGUAGE_ARRAY_LIST preference on commas; stays null
     * when that preference is absent, and Arrays.asList makes the list fixed-size.
     */
    List<String> languageArrayList;
    String languageDataSerialiazed;
    private boolean languageEnable = false;
    /**
     * Language passed to the repository queries for offline trending articles and for finding the
     * oldest stored article; it is not reassigned anywhere in this class.
     */
    String language = "Tamil";
    /**
     * From the "currentPage" intent extra, 0 when the extra is absent.
     */
    public Integer currentPage;

    /**
     * Chip labels, each a trend word with a leading "#". It starts as an empty array so the chip
     * listener can test its length before the network reply arrives.
     */
    String[] labStrings = {};
    /**
     * Comma-split MULTI_CATEGORY preference, or null when that preference is absent.
     */
    List<String> selectedList;
    TextView tfnVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        myPreference = new Sharedpreference(SettingsActivity.this);

        // Screen-view attributes for WebEngage: device id, app version and current date, the same
        // three values that triggerEvents sends.
        Map<String, Object> attribs = new HashMap<String, Object>();
        attribs.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
        attribs.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
        attribs.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
        CommonUtills.webEngageInAppScreenTracking(CommonUtills.SCREEN_SETTINGS, attribs);

        languageEnable = myPreference.getBoolean(CommonUtills.ENABLE, false);
        languageDataSerialiazed = myPreference.getPrefString(CommonUtills.LANGUAGE_ARRAY_LIST);
        if (languageDataSerialiazed != null)
            languageArrayList = Arrays.asList(TextUtils.split(languageDataSerialiazed, ","));
        String multiCategory = myPreference.getPrefString(CommonUtills.MULTI_CATEGORY);
        if (multiCategory != null)
            selectedList = Arrays.asList(TextUtils.split(multiCategory, ","));
        DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        apiService = RetrofitAPIClient.getClient(this.getApplicationContext()).create(ApiInterface.class);
        apiElasticService = RetrofitAPIClient.getElasticClient(this.getApplicationContext()).create(ApiInterface.class);
        progressbar = findViewById(R.id.progressbar);
        progressbar.setColor(R.color.colorAccent);
        spinKitView = findViewById(R.id.progressbar1);
        spinKitView.setColor(R.color.colorAccent);
        chipCloud = findViewById(R.id.chip_cloud);
        // Chip indexes line up with labStrings because the chips are built from that array. A tap
        // logs the trend to WebEngage and Firebase, starts the article lookup, then sends the
        // Google Analytics and Firebase click event with the action "Trending".
        chipCloud.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                if (labStrings != null && labStrings.length > 0) {
                    triggerTrendingEvents(labStrings[index]);
                    getTrending(labStrings[index]);
                    sendTrendingClickEventToGA(labStrings[index], "Trending");
                }
            }

            @Override
            public void chipDeselected(int index) {

            }
        });
        rlBack = findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // When the V_BEAT preference is "Y", the visit to this screen is reported at once if the
        // network is up, otherwise it is stored through insertOfflineScreenDetails.
        if (myPreference.getPrefString(CommonUtills.V_BEAT).equals("Y")) {
            if (NewsAppUtil.getInstance(getApplicationContext()).isNetworkConnected()) {
                NewsAppUtil.updateScreenDetails("", "Settings", "Settings", "", "1");
            } else {
                NewsAppUtil.insertOfflineScreenDetails("", "Settings", "Settings", "", getApplicationContext(), "1");
            }
        }
        currentPage = getIntent().getIntExtra("currentPage", 0);
        category_id = getIntent().getStringExtra("categoryid");
        day_night = findViewById(R.id.nighton);
        boolean push_manage = myPreference.getBoolean(CommonUtills.IS_ACTIVE, false);
        nestedScroll = findViewById(R.id.nested_scroll);
        trendingLayout = findViewById(R.id.trending_layout);
        menuLayout = findViewById(R.id.menu_layout);
        trendingtxt = findViewById(R.id.trending_text);
        settingstxt = findViewById(R.id.setting_text);
        newsAlerttxt = findViewById(R.id.txt_news_alert);
        nightModetxt = findViewById(R.id.txt_night_mode);
        rateUstxt = findViewById(R.id.txt_rate_us);
        feedbacktxt = findViewById(R.id.txt_feedback);
        helptxt = findViewById(R.id.txt_help);
        contributeNewstxt = findViewById(R.id.txt_contribute);
        privacyPolicytxt = findViewById(R.id.txt_privacy_policy);

        imgNewsAlert = findViewById(R.id.img_news_alert);
        imgNightmode = findViewById(R.id.img_night_mode);
        imgRateUs = findViewById(R.id.img_rate_us);
        imgFeedback = findViewById(R.id.img_feedback);
        imgHelp = findViewById(R.id.img_help);
        imgContribute = findViewById(R.id.img_contribute);
        imgPrivacyPolicy = findViewById(R.id.img_privacy_policy);

        tfnVersion = findViewById(R.id.txt_version);
        tfnVersion.setText(getResources().getString(R.string.version) + " " + NewsApp.tfn_Versionname);

        // Trending words are requested only with a connection; without one the user gets a toast
        // and the trending heading and chip area are hidden, so no chip can be tapped.
        if (NewsAppUtil.getInstance(this).isNetworkConnected())
            getTrendingWords();
        else {
            Toast.makeText(this,
                    "Please check your internet connection", Toast.LENGTH_SHORT).show();
            trendingtxt.setVisibility(View.GONE);
            trendingLayout.setVisibility(View.GONE);
        }

        push_switch = findViewById(R.id.push_manage);

        // The checked state is set before push_switch gets its listener, so the start-up value
        // does not trigger push registration or analytics.
        if (push_manage) {
            push_switch.setChecked(true);


        } else push_switch.setChecked(false);

        // Night mode comes from the "toggle" key of the secure preferences, false (light) by
        // default; day_night has no listener yet, so setting it here writes nothing back.
        Boolean curr_theme = NewsAppUtil.getInstance(SettingsActivity.this.getApplicationContext()).getSecurePrefs().getBoolean("toggle", false);

        day_night.setChecked(curr_theme);

        toggle = curr_theme;

        // Every view this call colours is bound above, so it must stay after those findViewById
        // calls.
        setThemeBasedColors();

        helpTextView = findViewById(R.id.help_text);
        // Help and privacy policy each open their own activity and finish this one, so pressing
        // back there does not return to settings.
        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                triggerEvents(CommonUtills.EVENT_HELP_CLICK);
                Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(helpIntent);
                finish();

            }
        });

        // Persists the choice, sets HomeActivity.themeRes to the opposite value (false when dark
        // is on), commits synchronously, then recolours this screen at once.
        day_night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SecurePreferences.Editor editor = NewsAppUtil.getInstance(SettingsActivity.this.getApplicationContext()).getSecurePrefs().edit();
                editor.putBoolean("toggle", isChecked);
                HomeActivity.themeRes = !isChecked;
                editor.commit();
                toggle = isChecked;
                setThemeBasedColors();

            }
        });

        // Keeps two records of the choice: IS_ACTIVE in the plain preferences, read back on the
        // next start, and "pushEnabled" as "set" or "unset" in the secure preferences. It then
        // sends a Google Analytics event labelled On or Off with the device id, updates the push
        // registration, and logs the change to WebEngage and Firebase.
        push_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                myPreference.putBoolean(CommonUtills.IS_ACTIVE, isChecked);

                SecurePreferences.Editor editor = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs().edit();
                editor.putString("pushEnabled", isChecked ? "set" : "unset");
                editor.commit();


                NewsApp application = (NewsApp) getApplicationContext();
                Tracker mTracker = application.tracker();

                if (isChecked) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Android")
                            .setAction("PushNotification")
                            .setLabel("On")
                            .setCustomDimension(1, DEVICE_ID)
                            .build());

                    registerForPushNotification();
                    triggerPushEvents(CommonUtills.ON);
                } else {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Android")
                            .setAction("PushNotification")
                            .setLabel("Off")
                            .setCustomDimension(1, DEVICE_ID)
                            .build());
                    unRegisterForPushNotification();
                    triggerPushEvents(CommonUtills.OFF);
                }
            }
        });
        feedback = findViewById(R.id.feedback);
        // Shows FeedbackFragment as a dialog with the tag "Feed"; this screen stays open
        // underneath.
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerEvents(CommonUtills.EVENT_FEEDBACK_CLICK);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                FeedbackFragment feedFrag = new FeedbackFragment();
                feedFrag.show(trans, "Feed");
            }
        });

        rateus = findViewById(R.id.rateus);
        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerEvents(CommonUtills.EVENT_RATE_US_CLICK);
                // Both links append the same play_store_id to a different prefix string resource:
                // market for the store app, playlink for the browser.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                String playStoreId = getResources().getString(R.string.play_store_id);
                String storeLink = getResources().getString(R.string.market) + playStoreId;
                String playStoreLink = getResources().getString(R.string.playlink) + playStoreId;
                rateIntent.setData(Uri.parse(storeLink));
                // Fall back to the web link when no store app handles the market link
                if (!MyStartActivity(rateIntent)) {
                    rateIntent.setData(Uri.parse(playStoreLink));
                    MyStartActivity(rateIntent);
                }
            }
        });

        privacyPolicy = findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerEvents(CommonUtills.EVENT_PRIVACY_POLICY_CLICK);
                Intent i = new Intent(getApplicationContext(), PrivacyPolicy.class);
                startActivity(i);
                finish();
            }
        });


        // Hides the soft keyboard; the trending heading only supplies this window's token.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(trendingtxt.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with result code 2 is passed on to this screen's caller as result code 3
        // with the same "trendword" extra, matching a chip tap, and the screen closes. Null data
        // makes getStringExtra throw; the catch only prints it and the screen stays open.
        if (requestCode == 1) {
            if (resultCode == 2) {
                try {
                    String result = data.getStringExtra("trendword");
                    Intent i = new Intent();
                    i.putExtra("trendword", result);
                    setResult(3, i);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu); }

    /**
     * Shows the trending section and a spinner, then requests the word list asynchronously. The
     * spinner uses a local RotatingPlane, which is the drawable the callback unschedules, not the
     * field.
     */
    private void getTrendingWords() {
        trendingtxt.setVisibility(View.VISIBLE);
        trendingLayout.setVisibility(View.VISIBLE);
        spinKitView.setVisibility(View.VISIBLE);
        spinKitView.bringToFront();
        Sprite drawable = new RotatingPlane();
        drawable.setColor(R.color.colorAccent);
        spinKitView.setIndeterminateDrawable(drawable);
        spinKitView.setColor(getResources().getColor(R.color.colorAccent));

        apiService.getTrendingWords().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    Log.e("response.body() : ", " array : " + response.body().get("trend_words"));
                    // Each word becomes a chip label with a leading "#", so a reply of
                    // ["election","cricket"] yields "#election" and "#cricket", and those labels
                    // are the trend words later sent with the article request. An empty array
                    // leaves labStrings and the chips unchanged.
                    JsonArray array = response.body().getAsJsonArray("trend_words");
                    if (array.size() > 0) {
                        labStrings = new String[array.size()];
                        for (int i = 0; i < array.size(); i++) {
                            labStrings[i] = "#" + array.get(i).getAsString();
                        }
                        chipCloud.addChips(labStrings);
                        chipCloud.notify();
                    }
                    spinKitView.setVisibility(View.GONE);
                    spinKitView.unscheduleDrawable(drawable);


                } catch (Exception e) {
                    // A missing body or "trend_words" array makes the calls above throw; this path
                    // only hides the spinner, so the trending area stays visible but empty.
                    spinKitView.setVisibility(View.GONE);
                    spinKitView.unscheduleDrawable(drawable);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On network failure only the spinner is hidden; its drawable is not unscheduled
                // here.
                spinKitView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Recolours backgrounds, text and icons from toggle: true gives cod_gray backgrounds, white
     * text and the _dark icons; false gives white backgrounds, settings_text coloured text and the
     * light icons. It reads only the field, so callers update toggle first.
     */
    private void setThemeBasedColors() {

        if (toggle) {
            trendingLayout.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            menuLayout.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            nestedScroll.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            trendingtxt.setTextColor(Color.WHITE);
            settingstxt.setTextColor(Color.WHITE);
            newsAlerttxt.setTextColor(Color.WHITE);
            nightModetxt.setTextColor(Color.WHITE);
            rateUstxt.setTextColor(Color.WHITE);
            feedbacktxt.setTextColor(Color.WHITE);
            helptxt.setTextColor(Color.WHITE);
            contributeNewstxt.setTextColor(Color.WHITE);
            privacyPolicytxt.setTextColor(Color.WHITE);
            imgNewsAlert.setImageResource(R.drawable.img_news_alert_dark);

            imgNightmode.setImageResource(R.drawable.img_night_mode_dark);
            imgRateUs.setImageResource(R.drawable.img_rate_us_dark);
            imgFeedback.setImageResource(R.drawable.img_feedback_dark);
            imgHelp.setImageResource(R.drawable.img_help_dark);
            imgContribute.setImageResource(R.drawable.img_contribute_dark);
            imgPrivacyPolicy.setImageResource(R.drawable.img_privacy_policy_dark);

        } else {
            trendingLayout.setBackgroundColor(Color.WHITE);
            menuLayout.setBackgroundColor(getResources().getColor(R.color.white));
            nestedScroll.setBackgroundColor(getResources().getColor(R.color.white));
            trendingtxt.setTextColor(getResources().getColor(R.color.settings_text));
            settingstxt.setTextColor(getResources().getColor(R.color.settings_text));
            newsAlerttxt.setTextColor(getResources().getColor(R.color.settings_text));
            nightModetxt.setTextColor(getResources().getColor(R.color.settings_text));
            rateUstxt.setTextColor(getResources().getColor(R.color.settings_text));
            feedbacktxt.setTextColor(getResources().getColor(R.color.settings_text));
            helptxt.setTextColor(getResources().getColor(R.color.settings_text));
            contributeNewstxt.setTextColor(getResources().getColor(R.color.settings_text));
            privacyPolicytxt.setTextColor(getResources().getColor(R.color.settings_text));

            imgNewsAlert.setImageResource(R.drawable.ic_news_alert_grey);
            imgNightmode.setImageResource(R.drawable.ic_night_mode);
            imgRateUs.setImageResource(R.drawable.ic_rate_us);
            imgFeedback.setImageResource(R.drawable.ic_feed_back);
            imgHelp.setImageResource(R.drawable.ic_help);
            imgContribute.setImageResource(R.drawable.ic_contribute_news);
            imgPrivacyPolicy.setImageResource(R.drawable.ic_privacy_policy);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the colours on every return to the screen, using the toggle value held in the
        // field.
        setThemeBasedColors();
    }

    /**
     * Starts RegistrationIntentService only when a "push_news_key" is stored and the Play Services
     * check passes; with no stored key it does nothing.
     */
    private void unRegisterForPushNotification() {
        String pushKey = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs().getString("push_news_key", "");
        if (!pushKey.isEmpty()) {
            if (NewsAppUtil.checkPlayServices(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                startService(intent);
            }
        }
    }

    /**
     * The opposite case: the service is started only while no "push_news_key" is stored (empty by
     * default) and Play Services are available, so an existing key is not requested again.
     */
    private void registerForPushNotification() {
        String pushKey = NewsAppUtil.getInstance(getApplicationContext()).getSecurePrefs().getString("push_news_key", "");
        if (pushKey.isEmpty()) {
            if (NewsAppUtil.checkPlayServices(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                startService(intent);
            }
        }
    }

    /**
     * Lets callers try a fallback: true when an activity was started, false only when no activity
     * handles the intent; any other exception still propagates.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches articles for trendWord, writes each one to the article repository, and when at least
     * one was handled returns result 3 with the word and finishes. The progress sprite that
     * getTrending stored in the drawable field is stopped once the reply is handled.
     */
    private void getTrendingArticles(final String trendWord) {

        apiService.getTrendingArticles(trendWord).enqueue(new Callback<NewsArticle>() {
            @Override
            public void onResponse(Call<NewsArticle> call, Response<NewsArticle> response) {
                try {
                    // A null article list, or no body (an error status), ends the same way as an
                    // empty one: a toast, and the activity stays open.
                    if (response.body() != null && response.body().getAlist() != null) {
                        List<UpdatedArticleTable> dataTablesArray = new ArrayList<>();
                        RepoArticles repoArticles = Repo.getInstance(SettingsActivity.this).repoArticles;
                        for (ArticleDetails details : response.body().getAlist()) {
                            // Each ArticleDetails goes through Gson to a JSON string and then into
                            // an org.json JSONObject, the type UpdatedArticleTable.fromJSON takes;
                            // the category id is copied over separately and insert_type is set to
                            // "0".
                            Gson gson = new Gson();
                            String json = gson.toJson(details, new TypeToken<ArticleDetails>() {
                            }.getType());
                            JSONObject jsonObject = new JSONObject(json);
                            UpdatedArticleTable dataTable = new UpdatedArticleTable().fromJSON(jsonObject);
                            dataTable.setCategoryId(details.getCategoryId());
                            dataTable.setInsert_type("0");
                            dataTablesArray.add(dataTable);
                            // Keeps the table near 1000 rows: the count is checked before every
                            // update, so with 1001 rows stored the oldest is deleted before the
                            // next article is written.
                            if (repoArticles.getCount() > 1000) {
                                UpdatedArticleTable lastRecord =
                                        getFirstArticleInserted();
                                Repo.getInstance(getApplicationContext()).repoArticles.delete(lastRecord);
                            }
                            Repo.getInstance(getApplicationContext()).repoArticles.update(dataTable);
                        }
                        Log.e(" trending ", " word : " + trendWord + " , article count " + dataTablesArray.size());
                        // The whole list is also serialised into the UPDATED_ARTICLES preference
                        // before finishing, so it stays readable from preferences after this
                        // screen closes.
                        if (dataTablesArray.size() > 0) {
                            Gson gson = new Gson();
                            String updatedArticles = gson.toJson(dataTablesArray);
                            myPreference.setPrefString(CommonUtills.UPDATED_ARTICLES, updatedArticles);
                            Intent i = new Intent();
                            i.putExtra("trendword", trendWord);
                            setResult(3, i);
                            finish();
                        } else
                            Toast.makeText(getApplicationContext(), "No Trending Articles to display", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(getApplicationContext(), "No Trending Articles to display", Toast.LENGTH_SHORT).show();
                    // Reached on both toast paths and after finish(), hiding the spinner either
                    // way.
                    if (progressbar.getVisibility() == View.VISIBLE) {

                        Log.e("progressbar ", " visible");
                        progressbar.setVisibility(View.GONE);
                    }
                    progressbar.unscheduleDrawable(drawable);

                } catch (JSONException e) {
                    // Only a JSONException from building the JSONObject lands here; it stops the
                    // spinner and shows no message.
                    if (progressbar.getVisibility() == View.VISIBLE) {

                        Log.e("progressbar ", " visible");
                        progressbar.setVisibility(View.GONE);
                    }
                    progressbar.unscheduleDrawable(drawable);
                }
            }

            @Override
            public void onFailure(Call<NewsArticle> call, Throwable t) {
                // A failed request only hides the spinner; the drawable stays scheduled and no
                // toast is shown.
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    // Oldest stored article: last entry of the list sorted by descending date
    private UpdatedArticleTable getFirstArticleInserted() {
        List<UpdatedArticleTable> dataTables = Repo.getInstance(getApplicationContext()).repoArticles.getAllArticlesByDescenDateTime(language);
        // Null when the language-filtered query returns no rows.
        return dataTables.size() == 0 ? null : dataTables.get(dataTables.size() - 1);
    }

    /**
     * Stores NEWS_CATEGORY as "TrendingArticle" and the trend word first, so both preferences
     * change even when no article is found. Online, it shows a fresh RotatingPlane in progressbar,
     * keeps it in the drawable field for the callback, and calls getTrendingArticles.
     */
    private void getTrending(String trendWord) {
        myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "TrendingArticle");
        myPreference.setPrefString(CommonUtills.TREND_WORD, trendWord);
        if (NewsAppUtil.getInstance(getApplicationContext()).isNetworkConnected()) {
            progressbar.setVisibility(View.VISIBLE);
            progressbar.bringToFront();
            drawable = new RotatingPlane();
            drawable.setColor(R.color.colorAccent);
            progressbar.setIndeterminateDrawable(drawable);
            progressbar.setColor(getResources().getColor(R.color.colorAccent));
            getTrendingArticles(trendWord);
        } else {
            // Offline, matching articles are read from the repository for the fixed language; if
            // any exist the screen returns result 3 with the word and finishes without touching
            // UPDATED_ARTICLES, otherwise a toast is shown.
            List<UpdatedArticleTable> dataTables = Repo.getInstance(getApplicationContext()).repoArticles.getTrendingArticles(language, trendWord);
            Log.e(" trending ", " word : " + trendWord + " , article count " + dataTables.size());
            if (dataTables.size() > 0) {
                Intent i = new Intent();
                i.putExtra("trendword", trendWord);
                setResult(3, i);
                finish();
            } else
                Toast.makeText(getApplicationContext(), "No Trending Articles to display", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a Google Analytics event (category Android, the given action, keyword as label, device
     * id as dimension 1) and a Firebase event of the same name carrying the keyword as SearchWord.
     */
    private void sendTrendingClickEventToGA(String keyword, String eventName) {
        NewsApp application = (NewsApp) getApplication();
        application.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android")
                .setAction(eventName)
                .setLabel(keyword)
                .setCustomDimension(1, DEVICE_ID)
                .build());
        Bundle params = new Bundle();
        params.putString("SearchWord", keyword);
        NewsAppUtil.getInstance(SettingsActivity.this).sendFirebaseEvent(eventName, params);
    }

    /**
     * Sends eventName to WebEngage and Firebase with device id, app version and date; any
     * exception is printed and dropped, so the click handler still goes on to open its screen.
     */
    private void triggerEvents(String eventName) {
        try {
            Map<String, Object> attribs = new HashMap<String, Object>();
            attribs.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            attribs.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            attribs.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            CommonUtills.sendWebEngageEvents(eventName, attribs);

            Bundle bundle = new Bundle();
            bundle.putString(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            bundle.putString(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            bundle.putString(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            NewsAppUtil.getInstance(this).sendFirebaseEvent(eventName, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like triggerEvents, but the event name is fixed to EVENT_PUSH_NOTIFICATION and the state,
     * CommonUtills.ON or OFF, is added under that same key.
     */
    private void triggerPushEvents(String triggerType) {
        try {
            Map<String, Object> attribs = new HashMap<String, Object>();
            attribs.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            attribs.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            attribs.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            attribs.put(CommonUtills.EVENT_PUSH_NOTIFICATION, triggerType);
            CommonUtills.sendWebEngageEvents(CommonUtills.EVENT_PUSH_NOTIFICATION, attribs);

            Bundle bundle = new Bundle();
            bundle.putString(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            bundle.putString(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            bundle.putString(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            bundle.putString(CommonUtills.EVENT_PUSH_NOTIFICATION, triggerType);
            NewsAppUtil.getInstance(this).sendFirebaseEvent(CommonUtills.EVENT_PUSH_NOTIFICATION, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for EVENT_TRENDING, carrying the tapped chip label, "#" included, under the
     * EVENT_TRENDING key.
     */
    private void triggerTrendingEvents(String triggerType) {
        try {
            Map<String, Object> attribs = new HashMap<String, Object>();
            attribs.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            attribs.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            attribs.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            attribs.put(CommonUtills.EVENT_TRENDING, triggerType);
            CommonUtills.sendWebEngageEvents(CommonUtills.EVENT_TRENDING, attribs);

            Bundle bundle = new Bundle();
            bundle.putString(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            bundle.putString(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            bundle.putString(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            bundle.putString(CommonUtills.EVENT_TRENDING, triggerType);
            NewsAppUtil.getInstance(this).sendFirebaseEvent(CommonUtills.EVENT_TRENDING, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
