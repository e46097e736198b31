/*
 * Shows one article that arrived through a push or share notification in a swipeable pager, then
 * hands off to the home screen. onCreate reads the article fields from the launch intent and
 * builds an Article for NotificationViewAdapter. The first scroll-state change on the pager
 * launches HomeActivity in a cleared task, carrying the article id. Push launches are also
 * reported to Google Analytics and as a "PushClick" event through NewsAppUtil. onResume starts
 * UpdateArticlesService once, guarded by a stored flag. The DialogDismissInterface callbacks
 * either finish the activity or route to home, saving the share or article id in Sharedpreference.
 */
package com.zendevio.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hkv.fbreaction.reactions.ReactionView;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.Article;
import com.zendevio.notification.adapter.NotificationViewAdapter;
import com.zendevio.service.UpdateArticlesService;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.ui.transformer.DepthPageTransformer;

import java.util.regex.Pattern;

public class NotificationActivity extends AppCompatActivity implements DialogDismissInterface {

    /**
     * Matches directory separators
     */
    public final static Pattern DIR_SEPORATOR = Pattern.compile("/");
    private ImageView category_image;

    /**
     * Id from the "shareArticleId" extra. When set, it wins over mArticleId for the home launch,
     * and goToHome parses it as the id of the notification to cancel.
     */
    private String mShareArticleId;
    /**
     * True when the launch came from a share action; it picks which branch goToHome takes.
     */
    private boolean mShareClick;
    private String mArticleId, mShareArticleTitle, mArticleDesc;
    private String imageUrl;
    private String weburl;
    private Sharedpreference myPreference;
    boolean isSdcardAmounted = false;
    /**
     * Copy of the stored flag read in onResume; it is true once UpdateArticlesService has been
     * started.
     */
    private boolean UpdatedArticlesAPIAlarm;
    TextView headline;
    ImageView newsImg, likeImg, shareImg, playImg;
    TextView newsContent;
    TextView more_title, more_content, txtTitle, fbcount, publish_date, cdateText, categoryName;
    private TextView authorNameTextView;
    RelativeLayout authorlayout, contentLayout, titleLayout;
    private ImageView slanting_line;
    public Boolean toggle;
    ImageView more;
    View playBtnImg;
    public LinearLayout linear_layout_footer;
    private Animation scaleAnimation;
    LinearLayout news_content_footer, date_footer;
    TextView date_footer_txt, sponsored_label;
    FrameLayout sponsored_layout;
    View root, line, line1;
    ImageView backArrow;
    MediaView nativeAdMedia;
    AppCompatButton nativeAdCallToAction;
    FrameLayout adChoicesContainer;
    NativeAd ad;
    ImageView native_ad_icon;
    private TextView native_ad_social_context;
    public Boolean isAd;
    public LinearLayout rootLinearLayout;
    public ImageView imageViewReadMoreIcon;
    private ReactionView reactionView;
    /**
     * Settings.Secure.ANDROID_ID, sent as custom dimension 1 with the push screen view.
     */
    private String DEVICE_ID;
    /**
     * True when the activity was launched by tapping a push; only then are analytics hits sent in
     * onCreate.
     */
    private boolean pushClick;
    /**
     * Set after the first scroll-state change, so HomeActivity is started at most once per
     * activity instance.
     */
    private boolean isSrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        myPreference = new Sharedpreference(NotificationActivity.this);
        DEVICE_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = getIntent();

        // getIntent returns the same launch intent, so both variables read the same extras; the
        // share-related keys are read through shareIntent.
        Intent shareIntent = getIntent();
        mArticleId = intent.getStringExtra("articleId");
        mShareArticleTitle = intent.getStringExtra("articleTitle");
        imageUrl = intent.getStringExtra("imageUrl");
        mArticleDesc = intent.getStringExtra("articleDesc");
        weburl = intent.getStringExtra("articleWebUrl");

        mShareArticleId = shareIntent.getStringExtra("shareArticleId");
        // Absent boolean extras default to false, so a plain push open takes the non-share paths.
        mShareClick = shareIntent.getBooleanExtra("shareClick", false);
        pushClick = shareIntent.getBooleanExtra("pushClick", false);

        Article article = new Article();
        article.setArticleTitle(mShareArticleTitle);
        // The "articleId" extra must be a decimal integer string. Integer.valueOf throws
        // NumberFormatException on null or on text such as "abc", ending onCreate before the pager
        // is set up.
        article.setArticleId(Integer.valueOf(mArticleId));
        article.setArticleDesc(mArticleDesc);
        article.setArticleImg(imageUrl);
        article.setArticleUrl(weburl);

        final ViewPager viewPager = findViewById(R.id.viewPager);
        final NotificationViewAdapter adapter = new NotificationViewAdapter(getSupportFragmentManager(), NotificationActivity.this, article);

        // Keeps one page on each side of the current one alive, so the neighbouring page is
        // already built when a swipe starts.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // With reverseDrawingOrder true, the pager draws pages from last to first, so earlier
        // pages are drawn over later ones while DepthPageTransformer animates them.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(NotificationActivity.class.getSimpleName(), "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(NotificationActivity.class.getSimpleName(), "onPageSelected");
            }

            // This fires on every state change (dragging, settling, idle), so the very first drag
            // already triggers the hand-off below; later changes only log.
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(NotificationActivity.class.getSimpleName(), "onPageScrollStateChanged");
                // The first swipe opens the home screen
                if(!isSrolled) {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    // The shared article id, or on a plain push the article id, goes under
                    // "articleId".
                    intent.putExtra("articleId", mShareArticleId != null ? mShareArticleId : mArticleId);
                    // NEW_TASK with CLEAR_TASK empties the task that will host HomeActivity before
                    // it starts, so home becomes that task's root.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // Must follow startActivity directly to replace the default transition with
                    // the enter/exit animations.
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                // Set after the check on every call, so later state changes fall through without
                // relaunching home.
                isSrolled = true;
            }
        });

        adapter.notifyDataSetChanged();

        // Analytics are sent only for push taps; share launches and other entries skip them.
        if(pushClick) {
            NewsAppUtil.logError("push click Analytics");
            // The application object must be NewsApp, otherwise this cast throws
            // ClassCastException.
            NewsApp application = (NewsApp) getApplicationContext().getApplicationContext();
            Tracker mTracker = application.tracker();
            // The screen name is the article id with a "-Push" suffix; for example, id "42" gives
            // "42-Push".
            mTracker.setScreenName(mArticleId+"-Push");
            mTracker.setTitle("Title - "+mShareArticleTitle);
            mTracker.send( new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, DEVICE_ID)
                    .build());
            Bundle bundle = new Bundle();
            bundle.putString("ArticleId", mArticleId);
            bundle.putString("ArticleTitle", mShareArticleTitle);
            // The same article id and title also go out as a "PushClick" event.
            NewsAppUtil.getInstance(NotificationActivity.this).sendFirebaseEvent("PushClick", bundle);
            NewsAppUtil.logError("push click Analytics 1");
        }

    }


    /**
     * Routes to HomeActivity either as a share open or as a normal open. The chosen ids are stored
     * in Sharedpreference as well as in the intent extras, and then this activity finishes.
     * Reached through goToNews.
     */
    private void goToHome() {
        Intent intent = new Intent(NotificationActivity.this, HomeActivity.class);
        if (mShareClick) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is taken to be the share article id. Integer.parseInt throws
            // NumberFormatException if that id is null or not numeric, for example "12a".
            notificationManager.cancel(Integer.parseInt(mShareArticleId));
            intent.putExtra("shareArticleId", mShareArticleId);
            intent.putExtra("shareClick", mShareClick);
            intent.putExtra("shareArticleTitle", mShareArticleTitle);
            myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_ID, mShareArticleId);
            myPreference.putBoolean(CommonUtills.SHARE_CLICK, mShareClick);
            myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_TITLE, mShareArticleTitle);
            NewsAppUtil.logMessage("push message shareclick", "message received is: " + mArticleId + mShareArticleId);
        } else {
            intent.putExtra("articleId", mArticleId);
            myPreference.setPrefString(CommonUtills.ARTICLE_ID, mArticleId);
            NewsAppUtil.logMessage("push message normal", "message received is: " + mArticleId + mShareArticleId);
        }
        // Clearing the task makes HomeActivity the root; the finish() below closes this screen
        // explicitly as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    private void setThemeBasedColors() {
        if (toggle = true) {
            titleLayout.setBackgroundResource(0);
            contentLayout.setBackgroundResource(0);
            authorlayout.setBackgroundResource(0);
            news_content_footer.setBackgroundResource(0);
            sponsored_layout.setBackgroundResource(0);
            slanting_line.setImageResource(R.drawable.slantlinewhite1);
            newsContent.setTextColor(getResources().getColor(R.color.news_content));
            headline.setTextColor(getResources().getColor(R.color.news_header));
            line.setBackgroundColor(getResources().getColor(R.color.line_border));
            shareImg.setImageResource(R.mipmap.ic_share);
            imageViewReadMoreIcon.setImageResource(R.mipmap.ic_read_more_icon);
        } else {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            authorlayout.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            news_content_footer.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            sponsored_layout.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            slanting_line.setImageResource(R.drawable.slantingline_black);
            newsContent.setTextColor(Color.WHITE);
            headline.setTextColor(Color.WHITE);
            line.setBackgroundColor(Color.WHITE);
            imageViewReadMoreIcon.setImageResource(R.drawable.ic_read_more_icon_white);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume; it defaults to false, so the first resume with no stored flag
        // starts the service.
        UpdatedArticlesAPIAlarm = myPreference.getBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM, false);
        if (!UpdatedArticlesAPIAlarm) {
            Intent alarmUpdateArticle = new Intent(NotificationActivity.this, UpdateArticlesService.class);
            startService(alarmUpdateArticle);
            // Stored only after startService, so later resumes, including those in later launches,
            // skip the service while the flag stays true.
            myPreference.putBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM, true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.e(NotificationActivity.class.getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void dialogDismiss() {
        // Called by the dialog to close this screen without navigating anywhere.
        finish();
    }

    @Override
    public void goToNews() {
       // Delegates to goToHome, which navigates and then finishes this activity.
       goToHome();
    }
}
