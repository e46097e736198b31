/*
 * A fragment that shows either one news article or one native ad, chosen by the "isAd" argument
 * read in onCreate. For an article, onCreateView hands off to reLoadNews, which fills the
 * headline, body, author, source link, relative age and media image from the serialized
 * UpdatedArticleTable argument through a chain of set* helpers. Taps then open a video player,
 * audio or album activity, a web view or an author dialog. For an ad, NewsAppUtil.isAdType()
 * selects a Facebook native ad or a Google custom-template ad, while a banner PublisherAdView
 * loads on every page. Analytics go out through the Tracker and the sendFirebaseEvent and
 * sendWebEngageEvents helpers, and shareit renders the root layout to an image file.
 */
package com.zendevio.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.category.CategoryFragment;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.model.Bookmark;
import com.zendevio.model.UpdatedArticleTable;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.settings.SearchActivity;
import com.zendevio.settings.SearchResult;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.IPageSwipe;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.ui.WebViewActivity;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;
import com.thefinestartist.ytpa.enums.Quality;
import com.thefinestartist.ytpa.utils.YouTubeThumbnail;
import com.thefinestartist.ytpa.utils.YoutubeUrlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Several click handlers and reLoadNews cast the host activity to HomeActivity, so under any other
 * host those casts throw ClassCastException; only the category-label lookup catches it. Of the
 * implemented callbacks, only onInitializationSuccess does any work.
 */
public class HomeContentFragment extends Fragment implements PageCountInterface, YouTubeThumbnailView.OnInitializedListener, IPageSwipe {

    String TAG = HomeContentFragment.class.getSimpleName();

    View view;
    TextView headline;
    TextView newsContent;
    Context context;
    /**
     * getMonthName indexes this array with the month number minus one, so it must keep exactly
     * twelve entries in calendar order.
     */
    String[] monthArray = {"Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
    TextView cdateText;
    private TextView authorNameTextView;
    TextView shareTitle;
    private TextView native_ad_social_context;
    /**
     * The article for this page, read from the fragment arguments in onCreateView. Nearly every
     * set* helper and click handler dereferences it, so it must be non-null before reLoadNews
     * runs.
     */
    UpdatedArticleTable updatedArticleTable;
    public ImageView playImg;
    /**
     * shareit assigns this whenever external storage is mounted, even if the write that follows
     * fails. shareit returns the previous value unchanged when storage is not mounted.
     */
    File picFile;
    View playBtnImg;

    boolean multiCategoryHelp;

    private ImageView category_image;
    private Sharedpreference myPreference;

    public ImageView imageViewReadMoreIcon;
    ImageView more;
    ImageView newsImg;
    TextView more_content;
    LinearLayout news_content_footer;
    View line;

    //Video
    YouTubePlayer.PlayerStyle playerStyle;
    /**
     * setNewsImage fills these player options for video articles and playVideo forwards them as
     * intent extras; until a video article sets them they hold Java defaults.
     */
    Orientation orientation;
    boolean showAudioUi;
    boolean showFadeAnim;

    private Animation scaleAnimation;

    private String authorName;
    private String authorDetail;
    private boolean UpdatedArticlesAPIAlarm = false;
    /**
     * Static, so every instance shares it: each onCreateView overwrites it with the bar from the
     * view it just inflated, and only the most recently created page's bar can be reached through
     * it.
     */
    public static ProgressBar progressBarRefreshOldArticle;
    MediaView nativeAdMedia;
    /**
     * ANDROID_ID read in onCreate; every Analytics hit in this class sends it as custom dimension
     * 1.
     */
    private String DEVICE_ID;
    /**
     * Language key passed to the bookmark repository when onCreate loads bookmarkList.
     */
    String language = "Tamil";
    private boolean bookmarked = false;
    private boolean isFbLoginAttempt = false;

    ImageView imgBanner;
    /**
     * Theme flag from the "toggle" argument: true selects the white palette and false the dark
     * gray one in setThemeBasedColors.
     */
    public Boolean toggle;

    ConstraintLayout clRoot;

    PublisherAdView dpfAddView;
    FrameLayout adChoicesContainer;
    AppCompatButton nativeAdCallToAction;

    TextView txtPostContent;
    private List<Bookmark> bookmarkList;
    /**
     * From the "isAd" argument; onCreateView uses it to decide whether this page loads an ad or
     * renders the article.
     */
    public Boolean isAd;
    TextView sponsored_label;

    MotionEvent mEvent;
    boolean isPopupShowing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences wrapper, later read by setNewsImage, triggerEvents and isVbeat.
        myPreference = new Sharedpreference(getActivity());

        multiCategoryHelp = myPreference.getBoolean(CommonUtills.MULTI_CATEGORY_HELP, false);

        DEVICE_ID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        UpdatedArticlesAPIAlarm = myPreference.getBoolean(CommonUtills.UPDATED_ARTICLES_API_ALARM, false);

        NewsAppUtil.logMessage("HomeContentFragment", "onCREATE");

        // getArguments() must be non-null, so the creator has to supply a Bundle. A missing key
        // reads as false, which means an article page with the dark theme.
        toggle = getArguments().getBoolean("toggle");
        isAd = getArguments().getBoolean("isAd");

        NewsAppUtil.logMessage("testingggg", "testing sam");
        // The framework calls onAttach before onCreate, so context already holds the host activity
        // when the repository is looked up here.
        bookmarkList = Repo.getInstance(context).repoBookmarks.getAll(language);
    }



    /**
     * Upper-cases only the first character and keeps the rest. An empty string throws
     * StringIndexOutOfBoundsException, so callers must pass at least one character; setNewsContent
     * passes exactly one.
     */
    private String capitalize(String capString) {
        return Character.toUpperCase(capString.charAt(0)) + capString.substring(1);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onCreate, checkBookmark and checkLike can reach the repository singleton.
        this.context = activity;
    }

    /**
     * super is not called and nothing is put into outState, so this fragment saves no state of its
     * own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NewsAppUtil.logMessage("likeclick", "check creation frequency");
        NewsAppUtil.logMessage("likeclick", "-----------------------------");

        // The inflated root is kept in a field because the custom-template ad callback looks up
        // ad_view_layout through it after loading finishes, long after this method returns.
        view = inflater.inflate(R.layout.news_content_fragment, container, false);
        // The article is stored in the arguments under the class name of UpdatedArticleTable as
        // its key.
        updatedArticleTable = (UpdatedArticleTable) getArguments().getSerializable(UpdatedArticleTable.class.getName());

        nativeAdMedia = view.findViewById(R.id.native_ad_media);
        native_ad_social_context = view.findViewById(R.id.native_ad_social_context);
        sponsored_label = view.findViewById(R.id.sponsored_label);
        adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
        imgBanner = view.findViewById(R.id.img_banner);
        clRoot = view.findViewById(R.id.cl_root);

        dpfAddView = view.findViewById(R.id.dpf_add_view);

        // The banner accepts either size. Its request goes out here on every page, ad or article,
        // before the branch below.
        dpfAddView.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        dpfAddView.loadAd(adRequest);

        newsImg = view.findViewById(R.id.image_view_news_area);

        playImg = view.findViewById(R.id.play_icon);
        playBtnImg = view.findViewById(R.id.videoClick);
        category_image = view.findViewById(R.id.categories_image);
        imageViewReadMoreIcon = view.findViewById(R.id.more);
        news_content_footer = view.findViewById(R.id.news_content_footer);
        more_content = view.findViewById(R.id.more_content);

        shareTitle = view.findViewById(R.id.TFN_link);

        shareTitle.setVisibility(View.INVISIBLE);
        more = view.findViewById(R.id.more);

        // Assigning the static bar replaces whatever an earlier page stored in it.
        progressBarRefreshOldArticle = view.findViewById(R.id.progressbar_refresh_old_article);

        this.authorNameTextView = view.findViewById(R.id.author_name_tv);
        this.cdateText = view.findViewById(R.id.cdate);
        this.newsContent = view.findViewById(R.id.content);
        this.headline = view.findViewById(R.id.head_line);
        this.line = view.findViewById(R.id.line);
        this.scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom);

        txtPostContent = view.findViewById(R.id.txt_post_content);

        // Tapping the post-content label logs the user-content event with this page's article and
        // opens UserContentActivity. reLoadNews makes the label visible; the ad branch hides it.
        txtPostContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerEvents(CommonUtills.EVENT_USER_CONTENT_CLICK, updatedArticleTable);
                Intent userContentActivityIntent = new Intent(getActivity(), UserContentActivity.class);
                startActivity(userContentActivityIntent);
            }
        });

        // Ad mode: hide the post label and read-more icon, and show the ad media, AdChoices
        // container, call-to-action button, social context and an empty sponsored label, before a
        // loader fills them.
        if (isAd) {
            txtPostContent.setVisibility(View.GONE);
            nativeAdMedia.setVisibility(View.VISIBLE);
            imageViewReadMoreIcon.setVisibility(View.INVISIBLE);
            setThemeBasedColors();
            adChoicesContainer.setVisibility(View.VISIBLE);
            nativeAdCallToAction.setVisibility(View.VISIBLE);
            native_ad_social_context.setVisibility(View.VISIBLE);
            sponsored_label.setVisibility(View.VISIBLE);
            sponsored_label.setText("");
            Log.e("fbad", " Calling NativeAd ");

            // isAdType 1 loads a Facebook native ad and 2 a Google custom-template ad. For any
            // other value the page stays in ad layout and nothing is loaded.
            if (NewsAppUtil.isAdType() == 1) {
                NativeAd nativeAd = new NativeAd(getActivity(), getResources().getString(R.string.fb_native_ad_id));
                // Each callback in this listener only writes a log line.
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("fbad", " onError  Message: " + adError.getErrorMessage());
                        Log.e("fbad", " onError code: " + adError.getErrorCode());
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e("fbad", " onAdLoaded");
                        // Ad loaded callback
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("fbad", " onAdClicked");
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.e("fbad", " onLoggingImpression");
                        // Ad impression logged callback
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }
                };
                nativeAd.setAdListener(nativeAdListener);
                nativeAd.loadAd();


            } else if (NewsAppUtil.isAdType() == 2) {

                // Custom-template ads rely on their own click handling below, so the
                // call-to-action button is hidden.
                nativeAdCallToAction.setVisibility(View.GONE);

                AdLoader adLoader = new AdLoader.Builder(getActivity(), "YOUR_DFP_AD_UNIT_ID")
                        .forCustomTemplateAd("11725240", new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                            @Override
                            public void onCustomTemplateAdLoaded(final NativeCustomTemplateAd ad) {

                                Log.e("DFP", "" + ad.getAvailableAssetNames());
                                // The template's "Headline" and "Caption" text assets replace the
                                // article headline and body.
                                headline.setText(ad.getText("Headline"));
                                newsContent.setText(ad.getText("Caption"));

                                VideoController mediaController = ad.getVideoController();

                                // Video content wins over the image. The ad's video media view is
                                // added into ad_view_layout and brought to the front. Otherwise,
                                // when a "MainImage" asset exists, it replaces the article image,
                                // and taps on the image, headline or body are forwarded to
                                // performClick.
                                if (mediaController.hasVideoContent()) {
                                    Log.e("DFP", " : hasVideoContent");
                                    final FrameLayout frameLayout =
                                            view.findViewById(R.id.ad_view_layout);
                                    frameLayout.addView(ad.getVideoMediaView());
                                    frameLayout.setVisibility(View.VISIBLE);
                                    frameLayout.bringToFront();
                                    mediaController.setVideoLifecycleCallbacks(
                                            new VideoController.VideoLifecycleCallbacks() {
                                                @Override
                                                public void onVideoEnd() {
                                                    super.onVideoEnd();
                                                }
                                            });
                                } else if (ad.getImage("MainImage") != null) {

                                    newsImg.setImageDrawable(ad.getImage("MainImage").getDrawable());

                                    newsImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // HomeActivity's isAddAllowToClick gates every
                                            // forwarded ad click; while it is false, taps are
                                            // ignored.
                                            if (((HomeActivity) getActivity()).isAddAllowToClick) {
                                                ad.performClick("MainImage");
                                            }
                                        }
                                    });

                                    headline.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (((HomeActivity) getActivity()).isAddAllowToClick) {
                                                ad.performClick("MainImage");
                                            }
                                        }
                                    });

                                    newsContent.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (((HomeActivity) getActivity()).isAddAllowToClick) {
                                                ad.performClick("MainImage");
                                            }
                                        }
                                    });

                                }

                            }
                        }, new NativeCustomTemplateAd.OnCustomClickListener() {
                            // Handles custom clicks on the template's assets. The "URL" text asset
                            // is opened with ACTION_VIEW, then an impression is recorded.
                            @Override
                            public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {

                                try {
                                    Log.e("DFP", " : onCustomClick : " + assetName);
                                    Log.e("DFP", " : onCustomClick URI : " + ad.getText("URL"));

                                    // A missing "URL" asset makes toString throw. The catch below
                                    // swallows that and any failure to start the activity, so such
                                    // a click only prints a stack trace.
                                    String mUrl = ad.getText("URL").toString();

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(mUrl));
                                    startActivity(intent);
                                    // Runs only after startActivity returns, so a launch that
                                    // throws records no impression.
                                    ad.recordImpression();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.e("DFP", " onAdFailedToLoad" + errorCode);
                                super.onAdFailedToLoad(errorCode);
                            }

                            @Override
                            public void onAdLoaded() {
                                Log.e("DFP", " onAdLoaded");
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdClicked() {
                                Log.e("DFP", " onAdClicked");
                                super.onAdClicked();
                            }

                        })
                        .build();

                // A fresh request is built; a loaded ad is delivered to the template listener
                // registered above.
                adLoader.loadAd(new PublisherAdRequest.Builder().build());
            }
        } else {
            // Article page: render the article from updatedArticleTable.
            reLoadNews();
        }

        // Tints the spinner's indeterminate drawable with a fixed color using SRC_IN, which keeps
        // the drawable's alpha and replaces its color.
        progressBarRefreshOldArticle.getIndeterminateDrawable().setColorFilter(0xFFFF3366, PorterDuff.Mode.SRC_IN);

        return view;
    }

    /**
     * Renders the article and reverses the ad-mode visibility changes. It runs from onCreateView
     * after every view field and updatedArticleTable are assigned.
     */
    private void reLoadNews() {
        txtPostContent.setVisibility(View.VISIBLE);
        nativeAdMedia.setVisibility(View.GONE);
        imageViewReadMoreIcon.setVisibility(View.VISIBLE);
        adChoicesContainer.setVisibility(View.GONE);
        nativeAdCallToAction.setVisibility(View.GONE);
        native_ad_social_context.setVisibility(View.GONE);

        this.authorNameTextView.setText("");

        // The author fields are cached before the set* calls, because setAuthorNameAndDetails and
        // showAuthorDetailDialog read these fields, not the table.
        this.authorName = updatedArticleTable.getAuthor();
        this.authorDetail = updatedArticleTable.getAuthorDetails();

        try {
            // Shows the host's current category name. String.valueOf turns a null name into the
            // text "null". A host that is not HomeActivity throws ClassCastException, which is
            // caught here and falls back to an empty label.
            sponsored_label.setText(String.valueOf(((HomeActivity) getActivity()).strCategoryName));
        } catch (Exception e) {
            e.printStackTrace();
            sponsored_label.setText("");
        }

        this.registerCategoryClick();

        setThemeBasedColors();
        // Only updates the bookmarked field; no view changes here.
        setBookmarkIcon();
        setNewsContent();
        setHeadlineContent();
        setAuthorNameAndDetails();
        setMoreContent();
        setArticleTimeDifferenceContent();
        setNewsImage();

        // This listener is attached only on article pages, so only here does a banner click send
        // the DFP click event for this article.
        dpfAddView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.v("dpfAddView", "onAdLoaded : ");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.v("dpfAddView", "onAdFailedToLoad : " + i);
            }

            @Override
            public void onAdOpened() {
                Log.v("dpfAddView", "onAdOpened : ");
            }

            @Override
            public void onAdClicked() {
                Log.v("dpfAddView", "onAdClicked : ");

                triggerEvents(CommonUtills.EVENT_DFP_ADD_CLICK, updatedArticleTable);
            }

            @Override
            public void onAdLeftApplication() {
                Log.v("dpfAddView", "onAdLeftApplication : ");
            }

            @Override
            public void onAdClosed() {
                Log.v("dpfAddView", "onAdClosed : ");
            }
        });
    }


    private int getDeviceWidth() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    private int getDeviceHeight() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Fills a new DisplayMetrics from the host's default display. It dereferences getActivity(),
     * so the fragment must be attached.
     */
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    private int getResourceDimensionValue(int resourceId) {
        // Converts the dimension to pixels and rounds to the nearest int, for example 12.5 px
        // becomes 13.
        return Math.round(getResources().getDimension(resourceId));
    }

    private void registerCategoryClick() {
        // The category icon opens CategoryFragment as a dialog, built with the host's currentPos.
        this.category_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsAppUtil.logMessage("categoryClick", "category clicked 2");
                int currentPos = ((HomeActivity) HomeContentFragment.this.getActivity()).currentPos;
                CategoryFragment.newInstance(currentPos).show(HomeContentFragment.this.getActivity().getSupportFragmentManager(), "Categories Fragment");
            }
        });
    }

    /**
     * Two fixed palettes. toggle true gives white backgrounds, black text, a red divider and the
     * dark read-more icon; false gives cod_gray backgrounds with white text, divider and icons.
     * Both branches of onCreateView call this before any content is set.
     */
    private void setThemeBasedColors() {
        if (toggle) {
            clRoot.setBackgroundResource(R.color.white);
            news_content_footer.setBackgroundResource(R.color.white);
            imgBanner.setImageResource(R.drawable.img_banner_bottom);
            newsContent.setTextColor(getResources().getColor(R.color.black));
            headline.setTextColor(getResources().getColor(R.color.black));
            line.setBackgroundColor(getResources().getColor(R.color.txt_red));
            imageViewReadMoreIcon.setImageResource(R.mipmap.ic_read_more_icon);
            more_content.setTextColor(getResources().getColor(R.color.black));
            shareTitle.setTextColor(getResources().getColor(R.color.black));


        } else {

            clRoot.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            news_content_footer.setBackgroundColor(getResources().getColor(R.color.cod_gray));
            imgBanner.setImageResource(R.drawable.img_banner_bottom_grey);
            newsContent.setTextColor(Color.WHITE);
            headline.setTextColor(Color.WHITE);
            line.setBackgroundColor(Color.WHITE);
            imageViewReadMoreIcon.setImageResource(R.drawable.ic_read_more_icon_white);
            more_content.setTextColor(Color.WHITE);
            shareTitle.setTextColor(Color.WHITE);
            // Reads updatedArticleTable, so a dark-theme call needs the article to be present.
            Log.e("getEmoji_id() ", " updatedArticleTable.getEmoji_id() : " + updatedArticleTable.getEmoji_id());

        }
    }

    /**
     * Looks up whether the pair of category id and article id is bookmarked and stores the answer
     * in bookmarked. Appending "" turns a null article id into the text "null" for the lookup.
     */
    public void setBookmarkIcon() {

        String aID = updatedArticleTable.getArticleId() + "";

        String catID = updatedArticleTable.getCategoryId();

        // The emoji id is only logged.
        String emoji_id = updatedArticleTable.getEmoji_id() + "";

        NewsAppUtil.logMessage("checkArticleAlreadyLiked ", "emoji_id ::: " + emoji_id);

        bookmarked = checkBookmark(catID, aID);
    }

    private void setNewsContent() {
        // Doubles every single space, so "a b c" becomes "a  b  c", and the first character is
        // then upper-cased to give "A  b  c". A null description throws here.
        String articleDesc = updatedArticleTable.getArticleDesc().replace(" ", "  ");
        // An empty description skips both calls, leaving the TextView with its existing text.
        if (articleDesc.length() != 0) {
            String content = String.valueOf(articleDesc.charAt(0));
            if (content != null)
                this.newsContent.setText(capitalize(content));
            // setText must run first so that append builds on the capitalized first letter.
            this.newsContent.append(articleDesc.substring(1));
        }
    }

    private void setAuthorNameAndDetails() {
        // A null or empty author clears the name label.
        if (this.authorName == null || this.authorName.equals("")) {
            this.authorNameTextView.setText("");
        } else {
            this.authorNameTextView.setText(this.authorName);
        }

        // The detail dialog's click listener is attached only when the author details are
        // non-empty; otherwise tapping the name does nothing.
        if(this.authorDetail !=null && !this.authorDetail.equals("")) {
            this.authorNameTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HomeContentFragment.this.showAuthorDetailDialog();
                }
            });
        }
    }

    private void setHeadlineContent() {
        this.headline.setText(updatedArticleTable.getArticleTitle());
    }

    private void setMoreContent() {
        // getRef_source must not be null. A non-empty source becomes the link text, and both that
        // text and the read-more icon open the reference URL. An empty source hides the icon,
        // clears the text and attaches no listener.
        if (!updatedArticleTable.getRef_source().equals("")) {
            this.more_content.setText(updatedArticleTable.getRef_source());
            this.more.setVisibility(View.VISIBLE);
            this.more_content.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // getMoreLink runs at tap time, so every tap sends a read event, even when the
                    // URL is empty and more() only shows a toast.
                    HomeContentFragment.this.more(HomeContentFragment.this.getMoreLink());
                }
            });

            this.more.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HomeContentFragment.this.more(HomeContentFragment.this.getMoreLink());
                }
            });
        } else {
            this.more.setVisibility(View.INVISIBLE);
            this.more_content.setText("");
        }
    }

    private String getMoreLink() {
        // The read analytics go out before the reference URL is returned. The URL may be null or
        // empty, and more() handles both.
        sendReadEventToGA();

        String link = updatedArticleTable.getRef_url();
        Log.e("more_link ", " article ID: " + updatedArticleTable.getArticleId() + ", link : " + link);
        return link;
    }

    private void setArticleTimeDifferenceContent() {

        // cdate must follow the yyyy-MM-dd HH:mm:ss pattern below and is read in the +05:30 zone.
        // If parsing fails, the catch sets an empty age label.
        String cDate = updatedArticleTable.getCdate();
        String cTimetoTime;

        Date startDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        // "Now" is formatted in the same zone and parsed back with the same formatter, so both
        // dates share a zone and lose sub-second precision before they are compared.
        String cTime = simpleDateFormat.format(startDate);

        Date cDatetoDate = null;
        try {
            cDatetoDate = simpleDateFormat.parse(cDate);
            cTimetoTime = getcalculatedTimeDifference(cDatetoDate, simpleDateFormat.parse(cTime));
        } catch (ParseException e) {
            cTimetoTime = "";
            e.printStackTrace();
        }

        this.cdateText.setTypeface(NewsAppUtil.getInstance(getActivity()).getRobotoRegularTypeFace());
        this.cdateText.setText(cTimetoTime);
        Log.e("isSearchResult", " : " + SearchActivity.isSearchResult);
        // isSearchResult is a static flag on SearchActivity. In search results the share title is
        // left as it is; otherwise it is cleared and hidden.
        if (SearchActivity.isSearchResult) {
            SimpleDateFormat sofd = new SimpleDateFormat("dd-MMM-yyyy");
            sofd.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            String formattedDate = cDatetoDate == null ? "" : sofd.format(cDatetoDate);
        } else {
            shareTitle.setText("");
            shareTitle.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Turns the gap from startDate to endDate into one label with a single unit. A gap of exactly
     * zero seconds reaches the final else and returns null, which setText shows as empty text. A
     * negative gap gives a fixed label.
     */
    private String getcalculatedTimeDifference(Date startDate, Date endDate) {

        String cTimetoTime = "";

        // Integer division truncates toward zero, so a 999 ms gap and a -500 ms gap both become 0
        // seconds; only a full -1 s or less counts as negative.
        long timeDifference = (endDate.getTime() - startDate.getTime()) / 1000;
        long timeDifferenceinSeconds = timeDifference;
        long timeDifferenceinMinutes = timeDifference / 60;
        long timeDifferenceinHours = timeDifferenceinMinutes / 60;
        long timeDifferenceinDays = timeDifferenceinHours / 24;

        // Gaps of 1 to 59 seconds: 30 s gives "30 Seconds ago" and 1 s gives "1 Second ago".
        boolean result = timeDifference < 60 && timeDifference > 0;

        if (result) {

            if (timeDifferenceinSeconds != 0) {
                if (timeDifferenceinSeconds > 1) {
                    cTimetoTime = timeDifferenceinSeconds + " Seconds ago";
                } else {
                    cTimetoTime = timeDifferenceinSeconds + " Second ago";
                }
            }

        } else if (timeDifference >= 60 && timeDifference < 3600) {

            // Gaps of 60 to 3599 seconds: 150 s is 2 minutes, which gives "2 Minutes ago"; 60 to
            // 119 s gives "1 Minute ago".
            if (timeDifferenceinMinutes != 0) {
                if (timeDifferenceinMinutes > 1) {
                    cTimetoTime = timeDifferenceinMinutes + " Minutes ago";
                } else {
                    cTimetoTime = timeDifferenceinMinutes + " Minute ago";
                }

            }


        } else if (timeDifference >= 3600 && timeDifference < 86400) {
            // rounds up when more than half of the hour has passed
            if (timeDifferenceinMinutes % 60 > 30) {
                // For example, 5460 s is 91 minutes, and 91 % 60 = 31 > 30. Here long + int is
                // added before the string is joined, so 1 + 1 gives "2 Hours ago". At 23 h 31 min
                // this branch gives "24 Hours ago".
                if (timeDifferenceinHours != 0) {
                    if (timeDifferenceinHours >= 1) {
                        cTimetoTime = timeDifferenceinHours + 1 + " Hours ago";
                    } else {
                        cTimetoTime = timeDifferenceinHours + " Hours ago";
                    }
                }
            } else {
                // For example, 5400 s is 90 minutes, and 90 % 60 = 30 is not > 30, so the label is
                // "1 Hour ago".
                if (timeDifferenceinHours != 0) {
                    if (timeDifferenceinHours > 1) {
                        cTimetoTime = timeDifferenceinHours + " Hours ago";
                    } else {
                        cTimetoTime = timeDifferenceinHours + " Hour ago";
                    }

                }
            }
        } else if (timeDifference < 0) {
            // Reached when the article time is later than now. The word "seconds" is lowercase
            // here, unlike the other labels.
            cTimetoTime = "0 seconds ago";

        } else if (timeDifference >= 86400) {
            // rounds up when more than half of the day has passed
            if (timeDifferenceinHours % 24 > 12) {
                // For example, 133200 s is 37 hours, and 37 % 24 = 13 > 12, so 1 day + 1 gives "2
                // Days ago".
                if (timeDifferenceinDays != 0) {
                    if (timeDifferenceinDays >= 1) {
                        cTimetoTime = timeDifferenceinDays + 1 + " Days ago";
                    } else {
                        cTimetoTime = timeDifferenceinDays + " Days ago";
                    }
                }
            } else {
                // For example, 129600 s is 36 hours, and 36 % 24 = 12 is not > 12, so the label is
                // "1 Day ago".
                if (timeDifferenceinDays != 0) {
                    if (timeDifferenceinDays > 1) {
                        cTimetoTime = timeDifferenceinDays + " Days ago";
                    } else {
                        cTimetoTime = timeDifferenceinDays + " Day ago";
                    }
                }
            }
        } else {
            // Only a gap of exactly 0 seconds reaches this branch.
            cTimetoTime = null;
        }

        return cTimetoTime;
    }

    private void setNewsImage() {

        if (myPreference != null) {
            // The image URL is the stored B_PATH prefix, then "/", then the article's image file
            // name; default_news_bg is passed as the fallback image.
            String articleImageURL = myPreference.getPrefString(CommonUtills.B_PATH) + "/" + updatedArticleTable.getArticleImg();
            Log.v(TAG, "articleImageURL : " + articleImageURL);
            CommonUtills.loadImage(getActivity(), articleImageURL, R.drawable.default_news_bg, newsImg);
        }

        // Clears any earlier listener on the video tap area; only type "3" attaches a new one.
        playBtnImg.setOnClickListener(null);

        // Article type "3" is video, "5" is audio and "4" is an image album. Any other type leaves
        // the play icon's image, visibility and listener as the layout defines them.
        if (updatedArticleTable.getArticleType().equals("3")) {

            // Each call decodes the resource into a new bitmap before wrapping it as a drawable.
            Bitmap mbitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.rsz_youtube);
            final Drawable d = new BitmapDrawable(getActivity().getResources(), mbitmap);

            playImg.setImageDrawable(d);

            // The video id is parsed from the article's data field and may be null or empty;
            // playVideo reports that case with a toast.
            final String videoId = YoutubeUrlParser.getVideoId(updatedArticleTable.getData());
            NewsAppUtil.logMessage("video test", "video id is: " + videoId);

            playImg.setVisibility(View.VISIBLE);

            ////////youtube player///////////

            playerStyle = YouTubePlayer.PlayerStyle.DEFAULT;
            orientation = Orientation.AUTO;
            showAudioUi = true;
            showFadeAnim = true;

            try {
                // Requests the high-quality thumbnail into the same image view as the article
                // image above, with the app logo as placeholder. Failures while building the URL
                // are caught and only printed.
                CommonUtills.loadImage(getActivity(), YouTubeThumbnail.getUrlFromVideoId(videoId, Quality.HIGH), R.drawable.news_app_logo_high_res, newsImg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.playBtnImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HomeContentFragment.this.playVideo(videoId);
                }
            });

            this.playImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HomeContentFragment.this.playVideo(videoId);
                }
            });


        } else if (updatedArticleTable.getArticleType().equals("5")) {

            Bitmap mbitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.audio);
            final Drawable d = new BitmapDrawable(getActivity().getResources(), mbitmap);

            playImg.setImageDrawable(d);

            this.playImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The URL is read when the icon is tapped and passed under the "soundCloudUrl"
                    // extra.
                    String url = HomeContentFragment.this.updatedArticleTable.getScloud();
                    startActivity(new Intent(HomeContentFragment.this.getActivity(), SoundCloudWebviewActivity.class).putExtra("soundCloudUrl", url));
                }
            });

        } else if (updatedArticleTable.getArticleType().equals("4")) {

            Bitmap mbitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.image_album);
            final Drawable d = new BitmapDrawable(getActivity().getResources(), mbitmap);

            playImg.setImageDrawable(d);

            this.playImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = HomeContentFragment.this.updatedArticleTable.getImage_album();
                    String articleTitle = HomeContentFragment.this.updatedArticleTable.getArticleTitle();
                    // The album URL and the title go under the "imageAlbumUrl" and "articleTitle"
                    // extras.
                    startActivity(new Intent(HomeContentFragment.this.getActivity(), ImageAlbumActivity.class).putExtra("imageAlbumUrl", url).putExtra("articleTitle", articleTitle));
                }
            });

        }
    }

    /**
     * The play is logged to Analytics and Firebase before the id is checked, so the events go out
     * even when the toast reports that the video is missing.
     */
    private void playVideo(final String videoId) {
        String aID;
        // A null article id is reported as "0". A non-numeric id makes Integer.parseInt throw
        // NumberFormatException before anything is sent.
        if (updatedArticleTable.getArticleId() == null) {
            aID = "0";
        } else {
            aID = updatedArticleTable.getArticleId() + "";
        }

        Tracker mTracker = NewsApp.tracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Android")
                .setAction("Video")
                .setLabel(aID)
                .setValue(Integer.parseInt(aID))
                .setCustomDimension(1, DEVICE_ID)
                .build());

        Bundle firebase_bundle = new Bundle();
        firebase_bundle.putString("ArticleId", aID);
        NewsAppUtil.getInstance(getActivity()).sendFirebaseEvent("Video", firebase_bundle);

        if (videoId != null && !TextUtils.isEmpty(videoId)) {
            Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
            intent.putExtra("video_id", videoId);
            intent.putExtra("player_style", playerStyle);
            intent.putExtra("orientation", orientation);
            intent.putExtra("show_audio_ui", showAudioUi);
            intent.putExtra("handle_error", true);
            // setNewsImage sets showFadeAnim to true before it attaches the listeners that call
            // this method, so the fade pair is what gets sent; the popup pair applies only when
            // the flag is false.
            if (showFadeAnim) {
                intent.putExtra("anim_enter", R.anim.abc_fade_in);
                intent.putExtra("anim_exit", R.anim.abc_fade_out);
            } else {
                intent.putExtra("anim_enter", R.anim.abc_popup_enter);
                intent.putExtra("anim_exit", R.anim.abc_popup_exit);
            }
            // NEW_TASK plus CLEAR_TOP: if the player activity is already in the task, the
            // activities above it are cleared instead of another copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Video does not exist!", Toast.LENGTH_SHORT).show();
        }
    }

    public Boolean checkBookmark(String cID, String aID) {
        // Returns true when the repository has at least one bookmark row for the category and
        // article pair, and false for a null or empty list.
        List<Bookmark> savedList = Repo.getInstance(context).repoBookmarks.getArticleBycIDandaID(cID, aID);
        if (savedList == null || savedList.size() == 0) {
            return false;
        }
        return true;
    }

    public Boolean checkLike(String cID, String aID) {

        NewsAppUtil.logMessage("likeclick", "checking category id is: " + cID);
        NewsAppUtil.logMessage("likeclick", "checking updatedArticleTable id is: " + aID);

        // Same lookup as checkBookmark, made against the like table.
        List likeList = Repo.getInstance(context).repoLike.getArticleBycIDandaID(cID, aID);
        NewsAppUtil.logMessage("likeclick", "size is: " + likeList.size());
        if (likeList == null || likeList.size() == 0) {
            return false;
        }
        return true;
    }


    private void sendShareEventToGA(String articleId, String shareType) {

        Tracker mTracker = NewsApp.tracker();

        // shareType is both the Analytics action and the Firebase event name. articleId must be
        // numeric, or Integer.parseInt throws NumberFormatException.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Android")
                .setAction(shareType)
                .setLabel(articleId)
                .setValue(Integer.parseInt(articleId))
                .setCustomDimension(1, DEVICE_ID)
                .build());

        Bundle firebase_bundle = new Bundle();
        firebase_bundle.putString("ArticleId", articleId);
        NewsAppUtil.getInstance(getActivity()).sendFirebaseEvent(shareType, firebase_bundle);
    }

    /**
     * Reports this page's own article.
     */
    private void sendReadEventToGA() {

        Tracker mTracker = NewsApp.tracker();
        String id = updatedArticleTable.getArticleId() + "";
        String articleTitle = updatedArticleTable.getArticleTitle();

        NewsAppUtil.logMessage("analytics", "send event article id is: " + id);

        // The screen name "Read - <id>" and the title are set on the shared tracker object, not
        // built into this hit.
        mTracker.setScreenName("Read" + " - " + id);
        mTracker.setTitle("Title" + " - " + articleTitle);
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, DEVICE_ID)
                .build());

        // The Firebase "Read" event carries both the article id and the article title.
        Bundle firebase_bundle = new Bundle();
        firebase_bundle.putString("ArticleId", id);
        firebase_bundle.putString("ArticleTitle", articleTitle);
        NewsAppUtil.getInstance(getActivity()).sendFirebaseEvent("Read", firebase_bundle);
    }

    private String formatDate(String cDatetoDate) {
        // Takes the date part before the first space, splits it on "-" as year, month and day, and
        // returns "day monthName year"; month "03" becomes "March". Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] subDateArray = cDatetoDate.split(" ")[0].split("-");
        return subDateArray[2] + " " + getMonthName(subDateArray[1]) + " " + subDateArray[0];
    }

    private String formatcDate(String day, String cTime) {

        // cTime must contain at least two space-separated words. For example, day "1" with "Hours
        // ago" gives "1 Hour ago", and day "3" gives "3 Hours ago".
        String[] dateArray = cTime.split(" ");

        // singular unit for a count of one
        if (day.equals("1")) {
            dateArray[0] = dateArray[0].substring(0, dateArray[0].length() - 1);
        }

        return day + " " + dateArray[0] + " " + dateArray[1];
    }

    private String getMonthName(String sMonth) {
        try {
            // Strips one leading zero and then converts the 1-based month to an index, so "09"
            // becomes 9, then index 8, then "Sep". A non-numeric value or an out-of-range one such
            // as "13" is caught, and the input is returned unchanged.
            int monthIndex = Integer.parseInt(sMonth.startsWith("0") ? sMonth.substring(1) : sMonth) - 1;
            sMonth = monthArray[monthIndex];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sMonth;
    }

    @Override
    public void pageCount() {
    }

    private void more(String link) {
        // A null or empty link shows a toast; otherwise the link opens in WebViewActivity under
        // the "url" extra.
        if (link == null || link.equals("")) {
            Toast.makeText(getActivity(), "Nothing more to read!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", link);
            startActivity(intent);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
        // Uses the same parse of the article's data field as setNewsImage to choose the
        // thumbnail's video.
        youTubeThumbnailLoader.setVideo(YoutubeUrlParser.getVideoId(updatedArticleTable.getData()));
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

    }


    private void showAuthorDetailDialog() {
        // Shows a title-less dialog with the cached author details; the OK button dismisses it.
        // The fragment must be attached, because getActivity() supplies the dialog's context.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.author_detail_dialog);
        ((TextView) dialog.findViewById(R.id.about_author)).setText(this.authorDetail);
        dialog.findViewById(R.id.ok_aboutAuthor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean isVbeat() {
        // True only when the V_BEAT preference is exactly "Y"; a null preference value throws
        // here.
        return this.myPreference.getPrefString(CommonUtills.V_BEAT).equals("Y");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public File shareit() {

        // Before the capture, the footer, the share title and the category icon are shown and the
        // banner is hidden, so the image carries the branding and no ad. The banner is made
        // visible again on every path before returning.
        news_content_footer.setVisibility(View.VISIBLE);
        shareTitle.setText("Example Daily");
        shareTitle.setVisibility(View.VISIBLE);
        this.category_image.setVisibility(View.VISIBLE);
        dpfAddView.setVisibility(View.GONE);

        // "mounted" is the value of Environment.MEDIA_MOUNTED. When storage is not mounted, no
        // file is written and the category icon is hidden again.
        if ("mounted".equals(Environment.getExternalStorageState())) {

            // The myPic directory under the external storage root is created when it is missing.
            File direct = new File(Environment.getExternalStorageDirectory() + "/myPic");
            if (!direct.exists()) {
                direct.mkdir();
            }

            // The file name is fixed, so each share overwrites the previous image.
            picFile = new File(direct + "/news_share.png");

            try {
                // The bitmap is copied while the drawing cache is enabled, and the cache is turned
                // off only afterwards.
                clRoot.setDrawingCacheEnabled(true);
                Bitmap screenshot = Bitmap.createBitmap(clRoot.getDrawingCache());
                clRoot.setDrawingCacheEnabled(false);

                // The target width and height equal the source's, so this scales the bitmap to its
                // own size.
                Bitmap rescaledBitmap = Bitmap.createScaledBitmap(screenshot, screenshot.getWidth(), screenshot.getHeight(), false);

                FileOutputStream fileOutputStream = new FileOutputStream(picFile);
                // Written as JPEG at quality 40 out of 100.
                rescaledBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);

                fileOutputStream.flush();
                fileOutputStream.close();

                // Runs only after a successful write. If an exception occurs, the category icon
                // stays visible along with the footer and the share title.
                this.category_image.setVisibility(View.INVISIBLE);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.category_image.setVisibility(View.INVISIBLE);
        }


        dpfAddView.setVisibility(View.VISIBLE);
        // Returns picFile whatever happened. When storage is not mounted, it is the previous
        // share's file, or null if there was none.
        return picFile;
    }

    /**
     * Builds one payload of ten fields and sends it under customEventName to both
     * sendWebEngageEvents and sendFirebaseEvent. A null table leaves every article field empty,
     * and each null sub-field also becomes "". Any exception is swallowed, so a failed analytics
     * call never reaches the click handler that triggered it.
     */
    private void triggerEvents(String customEventName, UpdatedArticleTable updatedArticleTable) {
        try {
            String articleId = "";
            String articleCategoryId = "";
            String articleCategoryName = "";
            String articleTitle = "";
            String articleType = "";
            String articleAuthor = "";
            String articleAuthorDetails = "";

            if (updatedArticleTable != null) {
                // String.valueOf turns a null article id into the text "null", not an empty
                // string.
                articleId = String.valueOf(updatedArticleTable.getArticleId());

                if (updatedArticleTable.getCategoryId() != null) {
                    articleCategoryId = updatedArticleTable.getCategoryId();
                }

                if (updatedArticleTable.getCategoryName() != null) {
                    articleCategoryName = updatedArticleTable.getCategoryName();
                }

                if (updatedArticleTable.getArticleTitle() != null) {
                    articleTitle = updatedArticleTable.getArticleTitle();
                }

                if (updatedArticleTable.getArticleType() != null) {
                    articleType = updatedArticleTable.getArticleType();
                }

                if (updatedArticleTable.getAuthor() != null) {
                    articleAuthor = updatedArticleTable.getAuthor();
                }

                if (updatedArticleTable.getAuthorDetails() != null) {
                    articleAuthorDetails = updatedArticleTable.getAuthorDetails();
                }

            }

            Map<String, Object> eventMap = new HashMap<>();
            // The map and the bundle below must carry the same keys and values, so both back ends
            // receive the same event.
            eventMap.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            eventMap.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            eventMap.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            eventMap.put(CommonUtills.EVENT_ARTICLE_ID, articleId);
            eventMap.put(CommonUtills.EVENT_CATEGORY_ID, articleCategoryId);
            eventMap.put(CommonUtills.EVENT_CATEGORY_NAME, articleCategoryName);
            eventMap.put(CommonUtills.EVENT_ARTICLE_TITLE, articleTitle);
            eventMap.put(CommonUtills.EVENT_ARTICLE_TYPE, articleType);
            eventMap.put(CommonUtills.EVENT_AUTHOR, articleAuthor);
            eventMap.put(CommonUtills.EVENT_AUTHOR_DETAILS, articleAuthorDetails);

            CommonUtills.sendWebEngageEvents(customEventName, eventMap);


            Bundle bundle = new Bundle();
            bundle.putString(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            bundle.putString(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            bundle.putString(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            bundle.putString(CommonUtills.EVENT_ARTICLE_ID, articleId);
            bundle.putString(CommonUtills.EVENT_CATEGORY_ID, articleCategoryId);
            bundle.putString(CommonUtills.EVENT_CATEGORY_NAME, articleCategoryName);
            bundle.putString(CommonUtills.EVENT_ARTICLE_TITLE, articleTitle);
            bundle.putString(CommonUtills.EVENT_ARTICLE_TYPE, articleType);
            bundle.putString(CommonUtills.EVENT_AUTHOR, articleAuthor);
            bundle.putString(CommonUtills.EVENT_AUTHOR_DETAILS, articleAuthorDetails);
            NewsAppUtil.getInstance(getActivity()).sendFirebaseEvent(customEventName, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSwipe() {
    }

    /**
     * Estimates the screen's diagonal in inches to choose a banner size. For example, 1080x1920 px
     * at density 3.0 gives 480 dpi, 2.25 x 4.0 inches and a diagonal of about 4.59 inches, which
     * yields BANNER. Any exception also falls back to BANNER.
     */
    private AdSize getAdSize() {

        try {
            // This starting value is replaced in every branch below.
            AdSize adSize = AdSize.SMART_BANNER;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Density 1.0 corresponds to 160 dpi, so density times 160 gives dots per inch.
            double densityDpi = metrics.density * 160.0F;

            double widthInches = metrics.widthPixels / densityDpi;
            double heightInches = metrics.heightPixels / densityDpi;

            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0));

            // A diagonal above 8 inches gives LEADERBOARD, above 6 inches MEDIUM_RECTANGLE, and
            // anything else BANNER.
            if (diagonalInches > 8) {
                adSize = AdSize.LEADERBOARD;
            } else if (diagonalInches > 6) {
                adSize = AdSize.MEDIUM_RECTANGLE;
            } else {
                adSize = AdSize.BANNER;
            }

            return adSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return AdSize.BANNER;
    }



}
