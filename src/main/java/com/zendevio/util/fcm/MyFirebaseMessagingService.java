/*
 * Turns incoming Firebase data messages into article notifications. A new token is passed to the
 * WebEngage SDK together with the push opt-in flag, and RegistrationIntentService is started.
 * onMessageReceived routes each data message. Messages whose source is "webengage" are handled in
 * one of two ways: if their custom key/value pairs are present, setNotificationWebEngage builds
 * the notification; otherwise the SDK renders the message. Every other message goes to
 * sendNotification as JSON. Each article path stores the article through Repo before showing
 * anything, so a message that can't be parsed or stored shows no notification. The expanded view's
 * image is fetched from the B_PATH preference plus the image name.
 */
package com.zendevio.util.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendevio.R;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.KeyValuePojo;
import com.zendevio.model.NotificationWebEngage;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.webengage.sdk.android.Channel;
import com.webengage.sdk.android.WebEngage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Shared preference wrapper; onNewToken creates it only when it is missing, and both article
     * notification paths create a new one each time they run.
     */
    Sharedpreference myPreference;

    /**
     * The opt-in flag comes from IS_ACTIVE, which defaults to true when never set. It is passed to
     * WebEngage before the new registration ID is.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("FirebaseID", "Refreshed token: " + token);
        if (myPreference == null) {
            myPreference = new Sharedpreference(getApplicationContext());
        }
        WebEngage.get().user().setOptIn(Channel.PUSH, myPreference.getBoolean(CommonUtills.IS_ACTIVE, true));
        WebEngage.get().setRegistrationID(token);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (null == message)
            return;
        // Messages carrying this key end here with no notification. An exception from reading the
        // data is only printed, and processing continues.
        try {
            if (message.getData().containsKey("af-uinstall-tracking")) {
                return;
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        // Only data payloads are handled; a message with an empty data map produces nothing.
        if (message.getData() != null && message.getData().size() > 0) {

            if (message.getData().containsKey("source") && "webengage".equals(message.getData().get("source"))) {

                NotificationWebEngage mNotificationWebEngage = null;

                Map<String, String> mKeyMap = new HashMap<>();

                try {

                    JsonParser parser = new JsonParser();
                    // message_data must be a JSON object string. If it is absent or malformed, the
                    // exception lands in the outer catch, and neither a notification nor the SDK
                    // hand-off happens.
                    JsonObject jsonObject = parser.parse(message.getData().get("message_data")).getAsJsonObject();

                    try {
                        if (jsonObject.get("cta").getAsJsonObject() != null) {
                            jsonObject.get("cta").getAsJsonObject().get("actionLink").getAsString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (jsonObject.get("title").getAsString() != null) {
                        jsonObject.get("title").getAsString();
                    }


                    if (jsonObject.get("message").getAsString() != null) {
                        jsonObject.get("message").getAsString();
                    }

                    try {

                        // Gson maps the whole object onto NotificationWebEngage, and its custom
                        // list is flattened into mKeyMap. A repeated key keeps the value of its
                        // last entry, because HashMap.put overwrites. For example,
                        // [{key:"article_id",value:"5"},{key:"article_id",value:"7"}] leaves "7".
                        Gson gson = new Gson();
                        String inputString = jsonObject.toString();
                        mNotificationWebEngage = gson.fromJson(inputString, NotificationWebEngage.class);

                        if (mNotificationWebEngage != null && mNotificationWebEngage.getCustom() != null && mNotificationWebEngage.getCustom().size() > 0) {

                            for (int i = 0; i < mNotificationWebEngage.getCustom().size(); i++) {
                                KeyValuePojo mKeyValuePojo = mNotificationWebEngage.getCustom().get(i);
                                mKeyMap.put(mKeyValuePojo.getKey(), mKeyValuePojo.getValue());
                            }

                            Log.v(TAG, "Key Map Size : " + mKeyMap.size());
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    // With at least one custom pair the app draws its own notification; otherwise
                    // the raw data map is handed to WebEngage, which renders the message itself.
                    if (mNotificationWebEngage != null && mKeyMap.size() > 0) {
                        setNotificationWebEngage(mKeyMap);
                    } else {

                        WebEngage.get().receive(message.getData());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // All non-WebEngage payloads are converted to org.json so that
                    // sendNotification can test for keys and read nested strings.
                    sendNotification(new JSONObject(message.getData()), message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an article notification from WebEngage custom pairs. Each field defaults to "" when
     * its key is missing. The keys are article_id, article_title, aimg, adesc, wurl, cdate, udate,
     * cid and atype.
     */
    private void setNotificationWebEngage(Map<String, String> mKeyMap) {

        String strArticleId = "";
        String strArticleTitle = "";
        String imageUrl = "";
        String strArticleDesc = "";
        String strArticleUrl = "";

        try {

            if (mKeyMap.containsKey("article_id"))
                strArticleId = mKeyMap.get("article_id");

            if (mKeyMap.containsKey("article_title"))
                strArticleTitle = mKeyMap.get("article_title");


            if (mKeyMap.containsKey("aimg"))
                imageUrl = mKeyMap.get("aimg");

            if (mKeyMap.containsKey("adesc"))
                strArticleDesc = mKeyMap.get("adesc");


            if (mKeyMap.containsKey("wurl"))
                strArticleUrl = mKeyMap.get("wurl");

            String articleCreatedDate = "";
            if (mKeyMap.containsKey("cdate"))
                articleCreatedDate = mKeyMap.get("cdate");

            String articleUpdatedDate = "";
            if (mKeyMap.containsKey("udate"))
                articleUpdatedDate = mKeyMap.get("udate");

            String cid = "";
            if (mKeyMap.containsKey("cid"))
                cid = mKeyMap.get("cid");

            String type = "";
            if (mKeyMap.containsKey("atype"))
                type = mKeyMap.get("atype");

            // article_id must parse as an int. If it is missing ("") or non-numeric, such as
            // "abc", Integer.valueOf throws, the catch below returns, and no notification is
            // shown.
            UpdatedArticleTable repoUpdatedArticle = new UpdatedArticleTable();
            repoUpdatedArticle.setArticleId(Integer.valueOf(strArticleId));
            repoUpdatedArticle.setArticleDate("");
            repoUpdatedArticle.setCdate(articleCreatedDate);
            repoUpdatedArticle.setArticleUpdatedDate(articleUpdatedDate);
            repoUpdatedArticle.setCategoryId(cid);
            repoUpdatedArticle.setArticleTitle(strArticleTitle);
            repoUpdatedArticle.setArticleTag("");
            repoUpdatedArticle.setArticleDesc(strArticleDesc);
            repoUpdatedArticle.setArticleImg(imageUrl);
            repoUpdatedArticle.setArticleUrl(strArticleUrl);
            repoUpdatedArticle.setArticleType(type);
            repoUpdatedArticle.setData("");
            repoUpdatedArticle.setRef_source("");
            repoUpdatedArticle.setRef_url("");
            repoUpdatedArticle.setLanguage("Tamil");
            repoUpdatedArticle.setAuthor("");
            repoUpdatedArticle.setAuthorDetails("");
            repoUpdatedArticle.setInsert_type("1");
            // The article is saved through Repo before any notification work, so a failure later
            // in this method still leaves the record stored.
            Repo.getInstance(this).repoArticles.updateNotification(repoUpdatedArticle);

        } catch (Exception e) {
            return;
        }

        try {

            // The channel id is the package name, the same id used when the channel is created
            // further down for Android O and later.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName());
            Intent intent = new Intent(this, HomeActivity.class);
            NewsAppUtil.logMessage("push message1", "message received is: " + strArticleId);
            intent.putExtra("articleId", strArticleId);
            intent.putExtra("pushClick", true);
            intent.putExtra("articleTitle", strArticleTitle);
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("articleDesc", strArticleDesc);
            intent.putExtra("articleWebUrl", strArticleUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The article id is the request code, so notifications for different articles get
            // separate PendingIntents. FLAG_ONE_SHOT lets this one fire only once.
            PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(strArticleId), intent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pIntent);
            mBuilder.setTicker("Tamil Flash News");
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound));
            mBuilder.setAutoCancel(true);

            // The notification is built first, and then contentView and bigContentView are
            // assigned on the built object, replacing whatever layout the builder would have used.
            final Notification notification = mBuilder.build();
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
            String dateTimeString = DateFormat.getTimeInstance().format(new Date());//current time shown in the notification
            contentView.setTextViewText(R.id.timeTextView, dateTimeString);
            contentView.setTextViewText(R.id.contentTextView, strArticleTitle);
            notification.contentView = contentView;

            RemoteViews notificationLayoutExpanded = new RemoteViews(getPackageName(), R.layout.custom_notification_expanded);
            // The image name is prefixed with the B_PATH preference, which OnUpdateReceiver
            // stores: bpath "B" and aimg "a.jpg" give "B/a.jpg". If aimg was absent, the URL ends
            // in "/".
            myPreference = new Sharedpreference(getApplicationContext());
            if (null != myPreference) {
                String bpath = myPreference.getPrefString(CommonUtills.B_PATH);
                imageUrl = bpath + "/" + imageUrl;
            }
            Bitmap bitmap = null;
            try {
                // This download blocks the calling thread. On any failure, or if the stream can't
                // be decoded, bitmap stays null and the expanded layout's image view receives
                // null.
                bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openConnection().getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent shareIntent = new Intent(this, HomeActivity.class);
            NewsAppUtil.logMessage("push message2", "message received is: " + strArticleId);
            shareIntent.putExtra("shareArticleId", strArticleId);
            shareIntent.putExtra("shareClick", true);
            shareIntent.putExtra("shareArticleTitle", strArticleTitle);
            shareIntent.putExtra("pushClick", true);
            shareIntent.putExtra("articleDesc", strArticleDesc);
            shareIntent.putExtra("articleWebUrl", strArticleUrl);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // This PendingIntent is attached only to the share image view of the expanded layout.
            // Its extras carry shareClick and the share-prefixed article fields for HomeActivity.
            final PendingIntent shareIntentPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(strArticleId), shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationLayoutExpanded.setTextViewText(R.id.txt_article_title, strArticleTitle);
            notificationLayoutExpanded.setTextViewText(R.id.time_text_view, dateTimeString);
            notificationLayoutExpanded.setImageViewBitmap(R.id.richImageView, bitmap);
            notificationLayoutExpanded.setOnClickPendingIntent(R.id.shareImageView, shareIntentPendingIntent);
            notification.bigContentView = notificationLayoutExpanded;

            NotificationManager mNotifyManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));

            // Android O and later require the channel to exist before notify. Creating a channel
            // with an existing id does not create a duplicate.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(getPackageName(), "ZendeVio", NotificationManager.IMPORTANCE_HIGH);
                mNotifyManager.createNotificationChannel(mChannel);
            }
            // The id is the current time in milliseconds truncated to 32 bits, which can be
            // negative. Successive notifications therefore normally get different ids and do not
            // replace one another.
            int m = (int) System.currentTimeMillis();
            mNotifyManager.notify(m, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles two payload shapes. If the data has fb_push_payload, a plain title/body notification
     * is shown, with the whole data map as a Bundle extra. Otherwise "message" must hold a JSON
     * string whose "aps_data" field is itself a JSON string with the article fields.
     */
    private void sendNotification(JSONObject json, RemoteMessage message) {
        String strArticleId = "", strArticleTitle = "", imageUrl = "", strArticleDesc = "", strArticleUrl = "";
        NewsAppUtil.logMessage("push message", "message received is: " + json);

        try {
            if (json.has("fb_push_payload")) {
                if (json.getString("fb_push_payload") != null) {
                    // The data map is copied into a Bundle, so HomeActivity receives every key
                    // under the single "data" extra.
                    Bundle notificationData = new Bundle();
                    for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                        notificationData.putString(entry.getKey(), entry.getValue());
                    }
                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName());
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("data", notificationData);
                    // Every notification of this shape uses request code 2, so they share one
                    // PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with the latest
                    // data.
                    PendingIntent pIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setTicker("Tamil Flash News");
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound));
                    mBuilder.setAutoCancel(true);

                    final Notification notification = mBuilder.build();
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
                    String dateTimeString = DateFormat.getTimeInstance().format(new Date());//current time shown in the notification
                    contentView.setTextViewText(R.id.timeTextView, dateTimeString);
                    // title and body are required: getString throws JSONException when either is
                    // missing, the outer catch handles it, and nothing is shown.
                    contentView.setTextViewText(R.id.titleTextView, json.getString("title"));
                    contentView.setTextViewText(R.id.contentTextView, json.getString("body"));
                    notification.contentView = contentView;

                    NotificationManager mNotifyManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(getPackageName(), "ZendeVio", NotificationManager.IMPORTANCE_HIGH);
                        mNotifyManager.createNotificationChannel(mChannel);
                    }

                    int m = (int) System.currentTimeMillis();
                    mNotifyManager.notify(m, notification);
                }
            } else {
                try {

                    // The decode happens twice: "message" is a string containing JSON, and its
                    // "aps_data" is again a string containing JSON, so each level is passed to new
                    // JSONObject.
                    JSONObject pushMessage = new JSONObject(json.getString("message"));
                    NewsAppUtil.logMessage("push message", "data received is: " + pushMessage);
                    JSONObject data = new JSONObject(pushMessage.getString("aps_data"));
                    NewsAppUtil.logMessage("push message", "message received is: " + data);
                    // article_id and article_title are required, and getString throws without
                    // them. Each later field uses isNull, so a missing key or a JSON null both
                    // become "".
                    strArticleId = data.getString("article_id");
                    strArticleTitle = data.getString("article_title");

                    if (!data.isNull("aimg")) {
                        imageUrl = data.getString("aimg");
                    } else {
                        imageUrl = "";
                    }

                    if (!data.isNull("adesc")) {
                        strArticleDesc = data.getString("adesc");
                    } else {
                        strArticleDesc = "";
                    }

                    if (!data.isNull("wurl")) {
                        strArticleUrl = data.getString("wurl");
                    } else {
                        strArticleUrl = "";
                    }

                    String articleCreatedDate = "";
                    if (!data.isNull("cdate")) {
                        articleCreatedDate = data.getString("cdate");
                    } else {
                        articleCreatedDate = "";
                    }

                    String articleUpdatedDate = "";
                    if (!data.isNull("udate")) {
                        articleUpdatedDate = data.getString("udate");
                    } else {
                        articleUpdatedDate = "";
                    }

                    String cid = "";
                    if (!data.isNull("cid")) {
                        cid = data.getString("cid");
                    } else {
                        cid = "";
                    }

                    String type = "";
                    if (!data.isNull("atype")) {
                        type = data.getString("atype");
                    } else {
                        type = "";
                    }

                    UpdatedArticleTable repoUpdatedArticle = new UpdatedArticleTable();
                    // A non-numeric article id throws here, and the generic catch below returns
                    // without logging or notifying.
                    repoUpdatedArticle.setArticleId(Integer.valueOf(strArticleId));
                    repoUpdatedArticle.setArticleDate("");
                    repoUpdatedArticle.setCdate(articleCreatedDate);
                    repoUpdatedArticle.setArticleUpdatedDate(articleUpdatedDate);
                    repoUpdatedArticle.setCategoryId(cid);
                    repoUpdatedArticle.setArticleTitle(strArticleTitle);
                    repoUpdatedArticle.setArticleTag("");
                    repoUpdatedArticle.setArticleDesc(strArticleDesc);
                    repoUpdatedArticle.setArticleImg(imageUrl);
                    repoUpdatedArticle.setArticleUrl(strArticleUrl);
                    repoUpdatedArticle.setArticleType(type);
                    repoUpdatedArticle.setData("");
                    repoUpdatedArticle.setRef_source("");
                    repoUpdatedArticle.setRef_url("");
                    repoUpdatedArticle.setLanguage("Tamil");
                    repoUpdatedArticle.setAuthor("");
                    repoUpdatedArticle.setAuthorDetails("");
                    repoUpdatedArticle.setInsert_type("1");
                    Repo.getInstance(this).repoArticles.updateNotification(repoUpdatedArticle);

                } catch (JSONException e) {
                    Log.e("push message", "unexpected JSON exception", e);
                    return;
                } catch (Exception e) {
                    return;
                }

                // From here the steps match setNotificationWebEngage: content intent keyed by
                // article id, custom layouts, B_PATH image fetch, share PendingIntent, channel and
                // time-based id. A change to one path likely belongs in both.
                try {
                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName());
                    Intent intent = new Intent(this, HomeActivity.class);
                    NewsAppUtil.logMessage("push message1", "message received is: " + strArticleId);
                    intent.putExtra("articleId", strArticleId);
                    intent.putExtra("pushClick", true);
                    intent.putExtra("articleTitle", strArticleTitle);
                    intent.putExtra("imageUrl", imageUrl);
                    intent.putExtra("articleDesc", strArticleDesc);
                    intent.putExtra("articleWebUrl", strArticleUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(strArticleId), intent, PendingIntent.FLAG_ONE_SHOT);
                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setTicker("Tamil Flash News");
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound));
                    mBuilder.setAutoCancel(true);

                    final Notification notification = mBuilder.build();
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
                    String dateTimeString = DateFormat.getTimeInstance().format(new Date());//current time shown in the notification
                    contentView.setTextViewText(R.id.timeTextView, dateTimeString);
                    contentView.setTextViewText(R.id.contentTextView, strArticleTitle);
                    notification.contentView = contentView;

                    RemoteViews notificationLayoutExpanded = new RemoteViews(getPackageName(), R.layout.custom_notification_expanded);
                    myPreference = new Sharedpreference(getApplicationContext());
                    if (null != myPreference) {
                        String bpath = myPreference.getPrefString(CommonUtills.B_PATH);
                        imageUrl = bpath + "/" + imageUrl;
                    }

                    Bitmap bitmap = null;
                    try {

                        // The fetch runs on the calling thread; if it fails, bitmap stays null and
                        // the expanded view shows no image.
                        bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openConnection().getInputStream());

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Intent shareIntent = new Intent(this, HomeActivity.class);
                    NewsAppUtil.logMessage("push message2", "message received is: " + strArticleId);
                    shareIntent.putExtra("shareArticleId", strArticleId);
                    shareIntent.putExtra("shareClick", true);
                    shareIntent.putExtra("shareArticleTitle", strArticleTitle);
                    shareIntent.putExtra("pushClick", true);
                    shareIntent.putExtra("articleDesc", strArticleDesc);
                    shareIntent.putExtra("articleWebUrl", strArticleUrl);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    final PendingIntent shareIntentPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(strArticleId), shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationLayoutExpanded.setTextViewText(R.id.txt_article_title, strArticleTitle);
                    notificationLayoutExpanded.setTextViewText(R.id.time_text_view, dateTimeString);
                    notificationLayoutExpanded.setImageViewBitmap(R.id.richImageView, bitmap);
                    notificationLayoutExpanded.setOnClickPendingIntent(R.id.shareImageView, shareIntentPendingIntent);
                    notification.bigContentView = notificationLayoutExpanded;
                    NotificationManager mNotifyManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(getPackageName(), "ZendeVio", NotificationManager.IMPORTANCE_HIGH);
                        mNotifyManager.createNotificationChannel(mChannel);
                    }

                    int m = (int) System.currentTimeMillis();
                    mNotifyManager.notify(m, notification);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
