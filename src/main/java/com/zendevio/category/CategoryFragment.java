/*
 * Shows a full-screen dialog menu of up to nine news categories read from the local repository,
 * and switches the home screen's shared vertical pager to the articles of the chosen category or
 * categories. onCreate copies the category list into parallel id, name and icon arrays and reads
 * the saved selection state from preferences. onCreateView builds two icon tables, binds the nine
 * image/label slots in initialize, restores any saved multi-selection, and wires the close, OK and
 * back controls. A tap calls refreshPagerBasedOnCategory; with nine or fewer categories a long
 * press enters a multi-select mode where taps toggle ids in selectedCategoryArrayList and OK
 * passes that list to refreshPagerBasedOnMultiCategory. Both refresh paths replace HomeActivity's
 * static adapter and position and report analytics. With more than nine categories, slot 4 becomes
 * a "More" entry that opens MoreCategories, and the overflow is copied into the static More
 * arrays.
 */
package com.zendevio.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.lotame.android.CrowdControl;
import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.custom_viewpager.VerticalViewPager;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.Bookmark;
import com.zendevio.model.Category;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;
import com.zendevio.util.adapters.NewsAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DialogFragment so the menu floats over HomeActivity; the code casts getActivity() to
 * HomeActivity, so it must be shown from that activity.
 */
public class CategoryFragment extends DialogFragment {
    /**
     * Passed to the CrowdControl constructor in onCreate together with the HTTPS protocol; the
     * same client then receives every segment sent by LotomeTask.
     */
    private static final int CLIENT_ID = 9638;

    private static final int TIMEOUT_MILLIS = 5000;
    /**
     * Looked up from the host activity's layout after each successful pager swap in both refresh
     * methods.
     */
    public ImageView refresh_icon;
    ImageView category_image;
    /**
     * Not owned here: both refresh methods copy HomeActivity.vpPager into this field and then
     * replace that pager's adapter, so the change is visible on the home screen after the dialog
     * closes.
     */
    public VerticalViewPager vpPager;
    /**
     * Size of category_list, fixed in onCreate; it sets the length of the three parallel arrays
     * and decides in initialize whether the More entry is needed (more than nine).
     */
    public Integer category_length;
    /**
     * Every category returned by the repository, in repository order; slot k of the menu shows the
     * category at index k, except that slot 4 turns into "More" when there are more than nine.
     */
    public List<Category> category_list;
    /**
     * Created from the bundled Roboto Light asset on each initialize call and applied to all nine
     * labels.
     */
    public static Typeface font;
    TextView categoryName;
    List<String> selectedCategoryArrayList;
    /**
     * Flags for the nine slots. In this class only the flags for slots 4 to 9 are ever set, to
     * true, when that slot's category is added in multi-select mode, and nothing here sets any of
     * them back to false.
     */
    public static boolean categoryIconImageButtonSelected;
    public static boolean categoryIconImageButton2Selected;
    public static boolean categoryIconImageButton3Selected;
    public static boolean categoryIconImageButton4Selected;
    public static boolean categoryIconImageButton5Selected;
    public static boolean categoryIconImageButton6Selected;
    public static boolean categoryIconImageButton7Selected;
    public static boolean categoryIconImageButton8Selected;
    public static boolean categoryIconImageButton9Selected;

    /*
     * Check if category icon is long pressed, if so multiple category selection can be
     * done
     * */
    public boolean categoryIconLongPressed = false;

    /*
     * Check if categoryIconLongPressed ever pressed by user before.
     * */
    public boolean initialcategoryIconLongPressed = false;

    //variable not in use
    public boolean catgeoryIconSelected = false;

    /**
     * Preferences wrapper created in onCreate; it holds the help flag, the long-press flag, the
     * comma-joined selection and the single category name that this menu reads and writes.
     */
    private Sharedpreference myPreference;
    /**
     * Parallel arrays: index i of cidArray, cnameArray and cicon all describe
     * category_list.get(i). cicon holds "0" for no icon or a 1-based position in the icon tables,
     * so "3" picks the third drawable.
     */
    public String[] cidArray;
    public String[] cnameArray;
    public String[] cicon;
    /**
     * Overflow for the More dialog, each of length cidArray.length - 8: the categories from index
     * 9 onward, followed by the category at index 4 whose slot was taken by the More entry.
     */
    public static String[] cidMoreArray;
    public static String[] cnameMoreArray;
    public static String[] ciconMoreArray;
    /**
     * Both tables hold 25 drawables in the same order and are filled in onCreateView;
     * iconCollection gives the normal look and iconCollectionSelected the highlighted look for the
     * same cicon value.
     */
    public static int[] iconCollection;
    public static int[] iconCollectionSelected;
    private String catSelected;
    private Animation scaleAnimation;
    /**
     * Saved selection split from the MULTI_CATEGORY preference; Arrays.asList gives a fixed-size
     * list that is only read, in multiCategorySelected. It stays null when nothing was saved.
     */
    List<String> selectedList;
    /**
     * Names kept beside selectedCategoryArrayList; ids and names are added together and removed
     * together, and the names feed only the analytics event sent on OK.
     */
    List<String> selectedCategoryNameList;
    /**
     * One client per fragment, created in onCreate; collectAndSendSomethingInteresting adds a
     * segment to it and sends only once it reports itself initialized.
     */
    private CrowdControl ccHttps;
    ImageView imageView;
    ViewPager viewPager;
    /**
     * The nine icon and label slots, filled by initialize in the order of imageidarray and
     * textidarray; slot k of each array belongs to the same category.
     */
    ImageView[] imageArray = new ImageView[9];
    TextView[] textArray = new TextView[9];

    RelativeLayout relativeLayout;
    /**
     * Layout ids of the nine icons and the nine labels, paired by position; the switch statements
     * in the click listeners rely on the icon ids to tell which slot was pressed.
     */
    int[] imageidarray;
    int[] textidarray;
    /**
     * Page index passed in by newInstance and read back in onCreate; nothing else in this class
     * reads it.
     */
    public Integer currentPage;
    /**
     * Static loop counter shared by all three loops in initialize. The listeners created in those
     * loops never read it; they use the captured name and the view's tag, since the counter has
     * moved on by the time they run.
     */
    static int categoryIndex;
    public View view;
    ImageView imgClose;
    ImageView imgOk;

    private String deviceId;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so the Repo lookup in
     * onCreate already has it.
     */
    public Context context;
    /**
     * Cached help flag; every listener re-reads it from preferences because the first tap or long
     * press on an icon stores it as true.
     */
    boolean multiCategoryHelp;

    /**
     * Stores the page under "currentPage", which onCreate reads from getArguments(); a fragment
     * created without these arguments has no bundle to read.
     */
    public static CategoryFragment newInstance(Integer page) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt("currentPage", page);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        myPreference = new Sharedpreference(getActivity());
        multiCategoryHelp = myPreference.getBoolean(CommonUtills.MULTI_CATEGORY_HELP, false);
        // Both fields start from the saved long-press flag. initialcategoryIconLongPressed never
        // changes afterwards, so close and back can tell that multi-select was on when the menu
        // opened but has since been turned off.
        initialcategoryIconLongPressed = categoryIconLongPressed = myPreference.getBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED, false);
        //Get previous selected items from shared preference
        String previousSelected = myPreference.getPrefString(CommonUtills.MULTI_CATEGORY);

        //Adding event names to the event map for passing event details to webEngage.
        Map<String, Object> event = new HashMap<>();
        // Same device id, version and date fields that triggerEvents sends, here for the screen
        // view of this menu.
        event.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
        event.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
        event.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());

        CommonUtills.webEngageInAppScreenTracking(CommonUtills.SCREEN_CATEGORY_MENU, event);

        // Created before any category is chosen so that refreshPagerBasedOnCategory can hand
        // segments to LotomeTask straight away.
        ccHttps = new CrowdControl(getContext(), CLIENT_ID, CrowdControl.Protocol.HTTPS);

        // "3,12" becomes ["3", "12"]; when nothing was saved, selectedList keeps its default null.
        if (previousSelected != null)
            selectedList = Arrays.asList(TextUtils.split(previousSelected, ","));
        currentPage = getArguments().getInt("currentPage");
        // Uses the context stored in onAttach; the size read on the next line comes from this
        // list.
        category_list = Repo.getInstance(context).repoCategories.getAll();
        category_length = category_list.size();
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Arrays sized by category_length, so with an empty repository all three are empty and
        // initialize binds no category to any slot.
        cidArray = new String[category_length];
        cnameArray = new String[category_length];
        cicon = new String[category_length];
        selectedCategoryArrayList = new ArrayList<>();
        selectedCategoryNameList = new ArrayList<>();
        if (category_list != null) {
            // Copies id, name and icon of each category into the same index of the three arrays,
            // which every later lookup by slot relies on.
            for (int i = 0; i < category_length; i++) {
                cidArray[i] = category_list.get(i).getCategoryId();
                cnameArray[i] = category_list.get(i).getCategoryName();
                cicon[i] = category_list.get(i).getIcon();
            }
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the Repo lookup, the font asset, the adapters and the toasts.
        context = activity;

    }

    /*
     * Set windows width and height
     * */
    @Override
    public void onStart() {
        super.onStart();
        NewsAppUtil.logMessage("Log", "On Start");
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is used as an embedded view rather than a dialog,
        // so the window size is set only when a dialog exists.
        if (dialog != null) {

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions makes the dialog window cover the whole screen.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NewsAppUtil.logMessage("Infor", "OnActivityCreatedCalled");


    }

    /**
     * Shows a short toast naming the category and logs it; it does not touch the pager or
     * preferences.
     */
    public void category(String category) {
        Toast.makeText(getActivity().getApplicationContext(), "Clicked " + category, Toast.LENGTH_SHORT).show();
        NewsAppUtil.logMessage("CategoryClicked", "Selected Category" + category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the inflated layout is drawn over the home screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.category_widget_fragment, container, false);
        scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refreshing);


        // Icon table indexed by cicon value minus one: cicon "3" gives index 2, the army drawable,
        // and "25" gives index 24, the travel drawable. A cicon of "0" never reaches this table.
        int[] tempIconCollection = {
                R.drawable.agri,
                R.drawable.all,
                R.drawable.army,
                R.drawable.astrology,
                R.drawable.automobile,
                R.drawable.blog,
                R.drawable.ic_cat_business_white,
                R.drawable.ic_cat_cinema_white,
                R.drawable.crime,
                R.drawable.editorspage,
                R.drawable.enter,
                R.drawable.environment,
                R.drawable.finance,
                R.drawable.fun,
                R.drawable.health,
                R.drawable.info,
                R.drawable.ic_cat_international_white,
                R.drawable.ic_cat_all_news_white,
                R.drawable.ic_cat_trending_white,
                R.drawable.newspaper,
                R.drawable.ic_cat_politics_white,
                R.drawable.ic_cat_spiritual_white,
                R.drawable.ic_cat_sports_white,
                R.drawable.ic_cat_technology_white,
                R.drawable.travel,
        };
        // Stored in a static field so iconOf and initialize can look icons up by the same index
        // later.
        iconCollection = tempIconCollection;
        // Same 25 positions as the normal table; where a red variant exists it replaces the white
        // one, and the other entries are identical, so those icons look the same whether selected
        // or not.
        int[] tempIconCollectionSelected = {

                R.drawable.agri,
                R.drawable.all,
                R.drawable.army,
                R.drawable.astrology,
                R.drawable.automobile,
                R.drawable.blog,
                R.drawable.ic_cat_business_red,
                R.drawable.ic_cat_cinema_red,
                R.drawable.crime,
                R.drawable.editorspage,
                R.drawable.enter,
                R.drawable.environment,
                R.drawable.finance,
                R.drawable.fun,
                R.drawable.health,
                R.drawable.info,
                R.drawable.ic_cat_international_red,
                R.drawable.ic_cat_all_news_white,
                R.drawable.ic_cat_trending_red,
                R.drawable.newspaper,
                R.drawable.ic_cat_politics_red,
                R.drawable.ic_cat_spiritual_red,
                R.drawable.ic_cat_sports_red,
                R.drawable.ic_cat_technology_red,
                R.drawable.travel
        };
        iconCollectionSelected = tempIconCollectionSelected;

        // Lookups run against the freshly inflated view, before it is returned and attached.
        viewPager = view.findViewById(R.id.FlashViewpager);
        imgClose = view.findViewById(R.id.img_close);
        imgOk = view.findViewById(R.id.img_ok);
        // Must run before multiCategorySelected and before the close and back listeners, because
        // those use textArray and imageArray that initialize fills.
        initialize(view);
        // OK is shown only in multi-select mode (updateBtn(true)); pressing it applies, reports
        // and saves the current selection and closes the menu.
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).storiesCountInVisible("0");
                // Swaps the home pager to the articles of the selected ids; if none are found it
                // only shows a toast, and the dismiss below still closes the menu.
                refreshPagerBasedOnMultiCategory(selectedCategoryArrayList);
                //send to GA
                StringBuilder category = null;
                StringBuilder categoryComma = null;
                // Builds two forms of the ids: ["3", "12"] gives "312" and "3-12-".
                if (selectedCategoryArrayList != null) {
                    category = new StringBuilder();
                    categoryComma = new StringBuilder();
                    for (String cID : selectedCategoryArrayList) {
                        category.append(cID);
                        categoryComma.append(cID + "-");
                    }
                }
                Log.i("GA Analytics", "category " + category.toString());
                Log.i("GA Analytics", "category comma  " + categoryComma.toString());

                // Sends the concatenated ids as the event value and the dashed form as label and
                // dimension.
                sendCategoryIdsToGA(category, categoryComma);

                // Saving the joined ids ("3,12") and the long-press flag makes the next onCreate
                // start in multi-select mode with selectedList ["3", "12"], which
                // multiCategorySelected highlights again.
                myPreference.setPrefString(CommonUtills.IS_LONG_PRESSED, "longPressed");
                myPreference.setPrefString(CommonUtills.ARTICLE_COUNT, "counts");
                myPreference.setPrefString(CommonUtills.MULTI_CATEGORY, TextUtils.join(",", selectedCategoryArrayList));
                myPreference.putBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED, true);
                // Sends the selection to the event helpers as comma-joined names and comma-joined
                // ids.
                triggerEvents(CommonUtills.EVENT_SELECTED_CATEGORY, TextUtils.join(",", selectedCategoryNameList), TextUtils.join(",", selectedCategoryArrayList));
                dismiss();
            }
        });
        // Runs after initialize so the slots exist; it re-highlights the saved selection only when
        // the saved long-press flag is on.
        multiCategorySelected();
        // Hides the home menu icon while the dialog is shown; onDetach makes it visible again.
        HomeActivity.imgMenu.setVisibility(View.INVISIBLE);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Multi-select was on when the menu opened but the user has cleared every
                // selection: instead of closing, it clicks the first label, which shows the first
                // category and dismisses if it has articles.
                if (initialcategoryIconLongPressed && !categoryIconLongPressed) {
                    textArray[0].performClick();
                } else {
                    dismiss();
                }
            }
        });

        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Only the key release is handled, so one back press acts once instead of on
                    // both down and up.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (initialcategoryIconLongPressed && !categoryIconLongPressed) {
                                textArray[0].performClick();
                            } else {
                                dismiss();
                            }
                        }
                    }
                    // Returns true for every key, so the dialog consumes all key events and the
                    // default back handling never runs.
                    return true;
                }
            });
        }

        return view;

    }

    /**
     * The label and custom dimension 2 get the dashed string; the value is the concatenated ids
     * parsed as a long, e.g. "312" gives 312. If parsing fails, as for an empty string or a number
     * too large for a long, the exception is printed and the Firebase calls after it in the same
     * try are skipped.
     */
    private void sendCategoryIdsToGA(StringBuilder category, StringBuilder categoryComma) {
        try {
            NewsApp.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android")
                    .setAction("MultiCategory")
                    .setLabel(categoryComma.toString())
                    .setValue(Long.parseLong(category.toString()))
                    .setCustomDimension(2, categoryComma.toString())
                    .build());

            // The dashed id string is also sent to Firebase under the key "Category", after a
            // screen view named "MultiCategory".
            Bundle bundle = new Bundle();
            bundle.putString("Category", categoryComma.toString());
            NewsAppUtil.getInstance(getActivity()).sendFirebaseScreen(getActivity(), "MultiCategory");
            NewsAppUtil.getInstance(getActivity()).sendFirebaseEvent("MultiCategory",bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the nine slots to categories. With nine or fewer categories each slot gets tap,
     * label-tap and long-press handlers with multi-select; with more, slot 4 becomes "More" and
     * the other slots get plain single-category taps.
     */
    void initialize(View view) {
        imageidarray = new int[]{R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8, R.id.imageButton9};
        textidarray = new int[]{R.id.Settings, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.bookmarksText, R.id.textView8, R.id.textView9};
        // The typeface is loaded from assets through the context set in onAttach.
        font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        // All nine slots are looked up and styled regardless of how many categories exist; slots
        // without a category keep the layout's own text and image.
        for (int l = 0; l < 9; l++) {
            imageArray[l] = view.findViewById(imageidarray[l]);
            textArray[l] = view.findViewById(textidarray[l]);
            textArray[l].setTypeface(font);
        }

        // Nine or fewer categories: every category has its own slot, so no More entry and no
        // overflow arrays are built.
        if (cidArray.length <= 9) {
            for (categoryIndex = 0; categoryIndex < cidArray.length; categoryIndex++) {

                // Captured per iteration so each listener keeps its own category name even though
                // categoryIndex keeps changing.
                final String name = cnameArray[categoryIndex];
                textArray[categoryIndex].setText(name);
                // The id is stored as an Integer tag and parsed back from its string form in the
                // listeners, so category ids must be decimal integers.
                textArray[categoryIndex].setTag(Integer.parseInt(cidArray[categoryIndex]));
                // The label reacts only outside multi-select mode and only once the help flag is
                // set, so in multi-select mode labels never change the pager.
                textArray[categoryIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        multiCategoryHelp = myPreference.getBoolean(CommonUtills.MULTI_CATEGORY_HELP, false);
                        if (!categoryIconLongPressed && multiCategoryHelp) {
                            refreshPagerBasedOnCategory(Integer.parseInt(view.getTag().toString()), name);
                        }

                    }
                });
                // A cicon of "5" shows iconCollection[4]; "0" means no icon and shows the
                // newspaper drawable.
                if (!cicon[categoryIndex].equals("0")) {
                    Log.d("iconCollection size :", " " + iconCollection.length);
                    Log.d("imageArray[l] ", "  current size : " + imageArray[categoryIndex]);
                    imageArray[categoryIndex].setImageResource(iconCollection[Integer.parseInt(cicon[categoryIndex]) - 1]);
                    Log.d("cicon", " " + (Integer.parseInt(cicon[categoryIndex]) - 1));
                    Log.d("ciconcalues", "" + cicon[categoryIndex]);
                } else
                    imageArray[categoryIndex].setImageResource(R.drawable.newspaper);
                // Same integer id tag as the label; the single-tap path parses it to pick the
                // category.
                imageArray[categoryIndex].setTag(Integer.parseInt(cidArray[categoryIndex]));
                // Three outcomes per tap: in multi-select mode the slot is toggled; otherwise,
                // once the help flag is set, the pager switches to this category; before that, the
                // first tap only stores the help flag and does nothing else.
                imageArray[categoryIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewsAppUtil.logMessage("category clicked", "clicked clicked 1!!");


                        // Re-read because an earlier tap or long press on any icon may have just
                        // stored the flag.
                        multiCategoryHelp = myPreference.getBoolean(CommonUtills.MULTI_CATEGORY_HELP, false);
                        if (categoryIconLongPressed && multiCategoryHelp) {
                            switch (view.getId()) {
                                // Slot 0 cannot be toggled: tapping it only drops the saved list,
                                // and selectedCategoryArrayList is left as it was.
                                case R.id.imageButton:
                                    selectedList = null;
                                    break;
                                case R.id.imageButton2:
                                    // Toggle: if the id is already selected, the slot reverts to
                                    // the normal icon, black text and white background and the id
                                    // and name are removed; otherwise the highlighted icon, white
                                    // text and red background are applied and both are added. E.g.
                                    // with ["3"] selected, tapping slot 1 with id "5" gives ["3",
                                    // "5"], and tapping it again gives ["3"].
                                    if (selectedCategoryArrayList.contains(cidArray[1])) {
                                        imageArray[1].setImageResource(iconOf(iconCollection, 1));
                                        /*
                                         * Removing category id and name from selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.remove(selectedCategoryArrayList.indexOf(cidArray[1]));
                                        // The name is removed only if present, so a missing name
                                        // cannot make indexOf return -1 for the remove call.
                                        if (selectedCategoryNameList.contains(cnameArray[1]))
                                            selectedCategoryNameList.remove(selectedCategoryNameList.indexOf(cnameArray[1]));
                                        textArray[1].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        textArray[1].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                    } else {
                                        // Add path: highlighted icon plus id and name appended at
                                        // the end of the lists, so ids stay in tap order for the
                                        // OK button.
                                        imageArray[1].setImageResource(iconOf(iconCollectionSelected, 1));
                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                        selectedCategoryArrayList.add(cidArray[1]);
                                        selectedCategoryNameList.add(cnameArray[1]);
                                        textArray[1].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        textArray[1].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    }
                                    break;
                                case R.id.imageButton3:
                                    if (selectedCategoryArrayList.contains(cidArray[2])) {
                                        imageArray[2].setImageResource(iconOf(iconCollection, 2));

                                        /*
                                         * Removing category id and name from selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.remove(selectedCategoryArrayList.indexOf(cidArray[2]));
                                        if (selectedCategoryNameList.contains(cnameArray[2]))
                                            selectedCategoryNameList.remove(selectedCategoryNameList.indexOf(cnameArray[2]));
                                        textArray[2].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        textArray[2].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                    } else {
                                        imageArray[2].setImageResource(iconOf(iconCollectionSelected, 2));

                                        /*
                                         * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.add(cidArray[2]);
                                        selectedCategoryNameList.add(cnameArray[2]);
                                        textArray[2].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        textArray[2].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));

                                    }
                                    break;
                                case R.id.imageButton4:
                                    if (selectedCategoryArrayList.contains(cidArray[3])) {
                                        imageArray[3].setImageResource(iconOf(iconCollection, 3));
                                    /*
                                     * Removing category id and name from selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                        selectedCategoryArrayList.remove(selectedCategoryArrayList.indexOf(cidArray[3]));
                                        if (selectedCategoryNameList.contains(cnameArray[3]))
                                            selectedCategoryNameList.remove(selectedCategoryNameList.indexOf(cnameArray[3]));
                                        textArray[3].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        textArray[3].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                    } else {
                                        imageArray[3].setImageResource(iconOf(iconCollectionSelected, 3));
                                        /*
                                         * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.add(cidArray[3]);
                                        selectedCategoryNameList.add(cnameArray[3]);
                                        // Only this and the following slots set their static flag
                                        // on selection; the flags are left set when the slot is
                                        // deselected.
                                        categoryIconImageButton4Selected = true;
                                        textArray[3].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        textArray[3].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    }
                                    break;
                                case R.id.imageButton5:
                                    if (selectedCategoryArrayList.contains(cidArray[4])) {
                                        imageArray[4].setImageResource(iconOf(iconCollection, 4));
                                        /*
                                         * Removing category id and name from selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.remove(selectedCategoryArrayList.indexOf(cidArray[4]));
                                        if (selectedCategoryNameList.contains(cnameArray[4]))
                                            selectedCategoryNameList.remove(selectedCategoryNameList.indexOf(cnameArray[4]));
                                        textArray[4].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        textArray[4].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                    } else {
                                        imageArray[4].setImageResource(iconOf(iconCollectionSelected, 4));
                                        /*
                                         * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.add(cidArray[4]);
                                        selectedCategoryNameList.add(cnameArray[4]);
                                        categoryIconImageButton5Selected = true;
                                        textArray[4].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        textArray[4].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    }
                                    break;
                                case R.id.imageButton6:
                                    if (selectedCategoryArrayList.contains(cidArray[5])) {
                                        imageArray[5].setImageResource(iconOf(iconCollection, 5));
                                        /*
                                         * Removing category id and name from selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.remove(selectedCategoryArrayList.indexOf(cidArray[5]));
                                        if (selectedCategoryNameList.contains(cnameArray[5]))
                                            selectedCategoryNameList.remove(selectedCategoryNameList.indexOf(cnameArray[5]));
                                        textArray[5].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        textArray[5].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                    } else {
                                        imageArray[5].setImageResource(iconOf(iconCollectionSelected, 5));
/*
* Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
* */
                                        selectedCategoryArrayList.add(cidArray[5]);
                                        selectedCategoryNameList.add(cnameArray[5]);
                                        categoryIconImageButton6Selected = true;
                                        textArray[5].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        textArray[5].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    }
                                    break;
                                case R.id.imageButton7:
                                    if (selectedCategoryArrayList.contains(cidArray[6])) {
                                        imageArray[6].setImageResource(iconOf(iconCollection, 6));
                                        /*
                                         * Removing category id and name from selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.remove(selectedCategoryArrayList.indexOf(cidArray[6]));
                                        if (selectedCategoryNameList.contains(cnameArray[6]))
                                            selectedCategoryNameList.remove(selectedCategoryNameList.indexOf(cnameArray[6]));
                                        textArray[6].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        textArray[6].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                    } else {
                                        imageArray[6].setImageResource(iconOf(iconCollectionSelected, 6));
                                        /*
                                         * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.add(cidArray[6]);
                                        selectedCategoryNameList.add(cnameArray[6]);
                                        categoryIconImageButton7Selected = true;
                                        textArray[6].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        textArray[6].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    }
                                    break;
                                case R.id.imageButton8:
                                    if (selectedCategoryArrayList.contains(cidArray[7])) {
                                        imageArray[7].setImageResource(iconOf(iconCollection, 7));
                                        /*
                                         * Removing category id and name from selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.remove(selectedCategoryArrayList.indexOf(cidArray[7]));
                                        if (selectedCategoryNameList.contains(cnameArray[7]))
                                            selectedCategoryNameList.remove(selectedCategoryNameList.indexOf(cnameArray[7]));
                                        textArray[7].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        textArray[7].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                    } else {
                                        imageArray[7].setImageResource(iconOf(iconCollectionSelected, 7));
/*
* Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
* */
                                        selectedCategoryArrayList.add(cidArray[7]);
                                        selectedCategoryNameList.add(cnameArray[7]);
                                        categoryIconImageButton8Selected = true;
                                        textArray[7].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        textArray[7].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    }
                                    break;
                                case R.id.imageButton9:
                                    if (selectedCategoryArrayList.contains(cidArray[8])) {
                                        imageArray[8].setImageResource(iconOf(iconCollection, 8));
                                        /*
                                         * Removing category id and name from selectedCategoryArrayList and selectedCategoryNameList
                                         * */
                                        selectedCategoryArrayList.remove(selectedCategoryArrayList.indexOf(cidArray[8]));
                                        if (selectedCategoryNameList.contains(cnameArray[8]))
                                            selectedCategoryNameList.remove(selectedCategoryNameList.indexOf(cnameArray[8]));
                                        textArray[8].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                        textArray[8].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                    } else {
                                        imageArray[8].setImageResource(iconOf(iconCollectionSelected, 8));
/*
* Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
* */
                                        selectedCategoryArrayList.add(cidArray[8]);
                                        selectedCategoryNameList.add(cnameArray[8]);
                                        categoryIconImageButton9Selected = true;
                                        textArray[8].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                        textArray[8].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Removing the last selected id leaves multi-select mode: slot 0 gets
                            // its normal look, Close replaces OK, and the long-press flag and
                            // saved selection are cleared in memory and in preferences, so later
                            // taps switch a single category again.
                            if (selectedCategoryArrayList.isEmpty()) {
                                imageArray[0].setImageResource(iconOf(iconCollection, 0));
                                textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                textArray[0].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_white_curve));
                                updateBtn(false);
                                categoryIconLongPressed = false;
                                myPreference.putBoolean(CommonUtills.CATEGORY_ICON_LONG_PRESSED, false);
                                myPreference.setPrefString(CommonUtills.MULTI_CATEGORY, "");

                                /*
                                 * Clearing All the lists since no icon selected
                                 */
                                selectedCategoryArrayList.clear();
                                selectedCategoryNameList.clear();
                            }
                        } else if (multiCategoryHelp) {
                            refreshPagerBasedOnCategory(Integer.parseInt(view.getTag().toString()), name);

                            ((HomeActivity) getActivity()).storiesCountInVisible("0");
                            // Logs the tapped category id from the view tag.
                            Log.e("Value", "" + view.getTag().toString());
                        } else
                            myPreference.putBoolean(CommonUtills.MULTI_CATEGORY_HELP, true);

                    }
                });
                // A long press starts multi-select only when it is not already on and the help
                // flag is set; otherwise it just stores the help flag. Returning true consumes the
                // event, so the tap handler does not also run for the same press.
                imageArray[categoryIndex].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        multiCategoryHelp = myPreference.getBoolean(CommonUtills.MULTI_CATEGORY_HELP, false);
                        if (!categoryIconLongPressed && multiCategoryHelp) {
                            // Clears the stored single category name, since the menu is leaving
                            // single-category mode.
                            myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
                            switch (view.getId()) {
                                // Slot 0 does not start multi-select; a long press on it only
                                // drops the saved list.
                                case R.id.imageButton:
                                    selectedList = null;
                                    break;
                                case R.id.imageButton2:
                                    // Entering multi-select: slot 0 is greyed, OK replaces Close,
                                    // and the pressed slot becomes the first selected id, e.g. a
                                    // long press on slot 1 with id "5" gives ["5"].
                                    textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
                                    updateBtn(true);
                                    imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
                                    imageArray[1].setImageResource(iconOf(iconCollectionSelected, 1));
                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                    selectedCategoryArrayList.add(cidArray[1]);
                                    selectedCategoryNameList.add(cnameArray[1]);
                                    // Set only after the id is added, so the next tap on any slot
                                    // goes through the toggle branch.
                                    categoryIconLongPressed = true;
                                    textArray[1].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                    textArray[1].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    break;
                                case R.id.imageButton3:
                                    textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
                                    updateBtn(true);
                                    imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
                                    imageArray[2].setImageResource(iconOf(iconCollectionSelected, 2));
                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                    selectedCategoryArrayList.add(cidArray[2]);
                                    selectedCategoryNameList.add(cnameArray[2]);
                                    categoryIconLongPressed = true;
                                    textArray[2].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                    textArray[2].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    break;
                                case R.id.imageButton4:
                                    textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
                                    updateBtn(true);
                                    imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
                                    imageArray[3].setImageResource(iconOf(iconCollectionSelected, 3));
                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                    selectedCategoryArrayList.add(cidArray[3]);
                                    selectedCategoryNameList.add(cnameArray[3]);
                                    categoryIconLongPressed = true;
                                    textArray[3].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                    textArray[3].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    break;
                                case R.id.imageButton5:
                                    textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
                                    updateBtn(true);
                                    imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
                                    imageArray[4].setImageResource(iconOf(iconCollectionSelected, 4));

                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                    selectedCategoryArrayList.add(cidArray[4]);
                                    selectedCategoryNameList.add(cnameArray[4]);
                                    categoryIconLongPressed = true;
                                    textArray[4].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                    textArray[4].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    break;
                                case R.id.imageButton6:
                                    textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
                                    updateBtn(true);
                                    imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
                                    imageArray[5].setImageResource(iconOf(iconCollectionSelected, 5));

                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                    selectedCategoryArrayList.add(cidArray[5]);
                                    selectedCategoryNameList.add(cnameArray[5]);
                                    categoryIconLongPressed = true;
                                    textArray[5].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                    textArray[5].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    break;
                                case R.id.imageButton7:
                                    textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
                                    updateBtn(true);
                                    imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
                                    imageArray[6].setImageResource(iconOf(iconCollectionSelected, 6));

                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                    selectedCategoryArrayList.add(cidArray[6]);
                                    selectedCategoryNameList.add(cnameArray[6]);
                                    categoryIconLongPressed = true;
                                    textArray[6].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                    textArray[6].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    break;
                                case R.id.imageButton8:
                                    textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
                                    updateBtn(true);
                                    imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
                                    imageArray[7].setImageResource(iconOf(iconCollectionSelected, 7));

                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                    selectedCategoryArrayList.add(cidArray[7]);
                                    selectedCategoryNameList.add(cnameArray[7]);
                                    categoryIconLongPressed = true;
                                    textArray[7].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                    textArray[7].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    break;
                                case R.id.imageButton9:
                                    textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
                                    updateBtn(true);
                                    imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
                                    imageArray[8].setImageResource(iconOf(iconCollectionSelected, 8));

                                    /*
                                     * Adding category id and name to selectedCategoryArrayList and selectedCategoryNameList
                                     * */
                                    selectedCategoryArrayList.add(cidArray[8]);
                                    selectedCategoryNameList.add(cnameArray[8]);
                                    categoryIconLongPressed = true;
                                    textArray[8].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                    textArray[8].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
                                    break;
                                default:
                                    break;
                            }
                        } else
                            myPreference.putBoolean(CommonUtills.MULTI_CATEGORY_HELP, true);
                        return true;
                    }
                });


            }
            // all categories fit on the menu, so no "More" entry is built
            return;
        }
        // load more category
        for (categoryIndex = 0; categoryIndex < 9; categoryIndex++) {
            if (categoryIndex != 4) {
                final String name = cnameArray[categoryIndex];
                textArray[categoryIndex].setText(name);
                // Same integer id tag as the short layout; the tap handlers parse it back to
                // choose the category.
                textArray[categoryIndex].setTag(Integer.parseInt(cidArray[categoryIndex]));
                textArray[categoryIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Exceptions from the label tap are caught and logged, so a failing
                        // refresh leaves the menu open instead of crashing; the icon tap below has
                        // no such guard.
                        try {
                            NewsAppUtil.logMessage("category clicked", "clicked clicked 2!!");
                            refreshPagerBasedOnCategory(Integer.parseInt(view.getTag().toString()), name);
                        } catch (Exception e) {
                            NewsAppUtil.logMessage("category clicked", "inside 0" + e.toString());
                        }

                    }
                });
                // Same icon rule as the short layout: "0" shows the newspaper drawable, any other
                // value is a 1-based index into iconCollection.
                if (!cicon[categoryIndex].equals("0"))
                    imageArray[categoryIndex].setImageResource(iconCollection[Integer.parseInt(cicon[categoryIndex]) - 1]);
                else
                    imageArray[categoryIndex].setImageResource(R.drawable.newspaper);
                imageArray[categoryIndex].setTag(Integer.parseInt(cidArray[categoryIndex]));
                imageArray[categoryIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewsAppUtil.logMessage("category clicked", "clicked clicked 3!!");
                        refreshPagerBasedOnCategory(Integer.parseInt(view.getTag().toString()), name);

                    }
                });
            } else {
                // Slot 4 opens the overflow dialog instead of a category; both its image and its
                // label do the same thing.
                textArray[categoryIndex].setText("More");
                imageArray[categoryIndex].setImageResource(R.drawable.miscellenous);
                imageArray[categoryIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This menu is dismissed first, then MoreCategories is shown on the
                        // activity's fragment manager.
                        CategoryFragment.this.dismiss();
                        new MoreCategories().show(getActivity().getSupportFragmentManager(), "More");

                    }
                });
                textArray[categoryIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CategoryFragment.this.dismiss();
                        new MoreCategories().show(getActivity().getSupportFragmentManager(), "More");

                    }
                });
            }
        }
        // One entry for each category from index 9 on, plus one for the category at index 4: with
        // 12 categories the arrays have 4 entries, indices 9, 10 and 11 followed by 4.
        cidMoreArray = new String[cidArray.length - 8];
        cnameMoreArray = new String[cidArray.length - 8];
        ciconMoreArray = new String[cidArray.length - 8];
        int j = 0;
        // j counts copied entries in step with categoryIndex, so it ends at cidArray.length - 9,
        // the last free position.
        for (categoryIndex = 9; categoryIndex < cidArray.length; categoryIndex++, j++) {
            cidMoreArray[j] = cidArray[categoryIndex];
            cnameMoreArray[j] = cnameArray[categoryIndex];
            ciconMoreArray[j] = cicon[categoryIndex];
        }
        // The category displaced by the More entry takes the last position of the overflow arrays.
        cidMoreArray[j] = cidArray[4];
        cnameMoreArray[j] = cnameArray[4];
        ciconMoreArray[j] = cicon[4];

    }

    /**
     * Places the category icons and their labels along a quarter circle
     * (180 to 270 degrees) around the given center, starting at index i.
     *
     * @param n  number of slices the quarter circle is divided into, minus one
     * @param cx center x
     * @param cy center y
     * @param r  radius
     * @param i  index of the first icon to place
     */

    public void generate4Points(int n, int cx, int cy, int r, int i) {
        // Integer division: n = 2 gives 30 degrees, placing icons at 180, 210, 240 and 270; n = 3
        // gives 22, placing them at 180, 202, 224, 246 and 268. n = -1 divides by zero, and any n
        // above 89 gives 0, so the angle never advances and every remaining icon up to index 8
        // lands on the same point.
        float slice = 90 / (n + 1);
        // Offsets are chosen by exact density bucket; a density that matches none of the checks
        // below takes the last branch with zero offsets.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        float imageDiffPx = 95;
        float textDiffDpDiff = 20;
        float imageDiffDpDiff = 5;
        float textAlignDiff = -5;
        // Declared without a value, so every branch below must assign it; each one does.
        float textDiffPx;
        // Per-density pixel offsets that shift icons and labels away from the computed arc point;
        // values not set in a branch keep their defaults from above.
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            imageDiffPx = 10;
            textDiffPx = 40;
            textDiffDpDiff = 15;
            textAlignDiff = 20;
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM
                && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            textDiffDpDiff = 30;
            textDiffPx = 75;
            imageDiffPx = 35;
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM
                && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            imageDiffPx = 55;
            textDiffPx = 100;
            textAlignDiff = -8;
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            textDiffDpDiff = 25;
            textDiffPx = 70;
            imageDiffPx = 40;
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            // Extra-high density splits on screen size: large screens get bigger offsets than the
            // others.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                textDiffPx = 155;
                imageDiffPx = 90;
            } else {
                textDiffPx = 95;
                imageDiffPx = 60;
            }
            textDiffDpDiff = 35;
            imageDiffDpDiff = 0;
        } else if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            textDiffPx = 140;
            textDiffDpDiff = 40;
            imageDiffDpDiff = 0;
        } else if (densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
            textDiffDpDiff = 45;
            textDiffPx = 190;
            imageDiffPx = 125;
            imageDiffDpDiff = 0;
        } else {
            textDiffPx = 0;
            imageDiffPx = 0;
            textDiffDpDiff = 0;
            imageDiffDpDiff = 0;
            textAlignDiff = 20;
        }

        /*
         * degree for half circle: 0-180
         * degree for full circle: 0-360
         * */
        for (float degree = 180; degree <= 270 && i < 9; i++, degree += slice) {
            Point point = new Point();
            double radians = degree * Math.PI / 180;
            point.x = (int) (cx + Math.cos(radians) * r);
            point.y = (int) (cy + Math.sin(radians) * r);
            relativeLayout.invalidate();
            relativeLayout.requestLayout();
            // Icons are shifted by the density offsets from the arc point, and labels are placed
            // textDiffPx below their icon.
            imageArray[i].setX(point.x - 10 + imageDiffDpDiff);
            imageArray[i].setY(point.y - imageDiffPx);
            textArray[i].setX(point.x + 10 - textDiffDpDiff - textAlignDiff);
            textArray[i].setY(point.y - imageDiffPx + textDiffPx);
        }
    }

    /**
     * The event and the stored category name are written before the article check, so they change
     * even when the category turns out to have no articles and the menu stays open.
     */
    public void refreshPagerBasedOnCategory(int cid, String name) {

        triggerEvents(CommonUtills.EVENT_SELECTED_CATEGORY, name, String.valueOf(cid));
        myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, name);
        NewsAppUtil.logMessage("category clicked", "cid is: " + cid);
        NewsAppUtil.logMessage("category clicked", "category name is: " + name);

        vpPager = HomeActivity.vpPager;
        boolean all_categories = false;

        // An id of 1000 sets the all-categories flag passed to the adapter; any other id is passed
        // as the single category.
        if (cid == 1000) { //all_categories
            all_categories = true;

        }

        NewsAdapter adapter;
        // Without a theme resource the adapter gets the boolean true; otherwise it gets the theme.
        // The multi-category list argument is null here.
        if (HomeActivity.themeRes == null)
            adapter = new NewsAdapter(context, getActivity().getSupportFragmentManager(), true, all_categories, String.valueOf(cid), null);
        else
            adapter = new NewsAdapter(context, getActivity().getSupportFragmentManager(), HomeActivity.themeRes, all_categories, String.valueOf(cid), null);
        // With no articles the pager, its adapter and the dialog stay as they are and only a toast
        // is shown. The stored category above has already changed.
        if (adapter.updatedArticleTableList.size() == 0) {
            Toast.makeText(context, "There are no article to display in this category", Toast.LENGTH_SHORT).show();
        } else {
            // Order matters: the new adapter is published on HomeActivity first, the old pages are
            // removed and the position reset to 0, then the pager takes the adapter, so the home
            // screen starts at the first article of the new category.
            HomeActivity.present_category_id = String.valueOf(cid);
            HomeActivity.adapterViewPager = adapter;
            vpPager.removeAllViews();
            HomeActivity.currentPosition = 0;
            vpPager.setAdapter(HomeActivity.adapterViewPager);
            vpPager.getAdapter().notifyDataSetChanged();
            // The home header shows the chosen name, and HomeActivity keeps it in its static name
            // field.
            categoryName = getActivity().findViewById(R.id.categoryName);
            categoryName.setText(name);
            HomeActivity.strCategoryName = name;
            // Segment sending is on by default; with the preference off no segment is sent. A
            // category named Sports would send "News:Sports" on a background thread.
            if (myPreference.getBoolean(CommonUtills.ADS_LOTAME, true)) {
                new LotomeTask().execute("News:" + name);
            }
            Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
            refresh_icon = getActivity().findViewById(R.id.refresh_icon);
            // Screen details are sent for position 0, matching the reset position above.
            HomeActivity.sendScreenDetails(0, context, "1");

            // Dismissed only when articles were found; otherwise the user stays in the menu and
            // can pick again.
            dismiss();
        }
    }

    /**
     * Same swap as the single-category path, but with a list of ids instead of one id, the header
     * set to "My Genre", no segment sent, and present_category_id left unchanged. The stored
     * single category name is cleared first.
     */
    public void refreshPagerBasedOnMultiCategory(List<String> cidMultiCategory) {
        boolean all_categories = false;
        myPreference.setPrefString(CommonUtills.NEWS_CATEGORY, "");
        vpPager = HomeActivity.vpPager;
        NewsAdapter adapter;
        if (HomeActivity.themeRes == null)
            adapter = new NewsAdapter(context, getActivity().getSupportFragmentManager(), true, all_categories, null, cidMultiCategory);
        else
            adapter = new NewsAdapter(context, getActivity().getSupportFragmentManager(), HomeActivity.themeRes, all_categories, null, cidMultiCategory);
        // An empty result leaves the pager and its adapter as they were and shows only a toast;
        // the caller still dismisses the menu.
        if (adapter.updatedArticleTableList.size() == 0) {
            Toast.makeText(context, "There are no article to display in this category", Toast.LENGTH_SHORT).show();
        } else {
            HomeActivity.adapterViewPager = adapter;
            vpPager.removeAllViews();
            HomeActivity.currentPosition = 0;
            vpPager.setAdapter(HomeActivity.adapterViewPager);
            vpPager.getAdapter().notifyDataSetChanged();
            categoryName = getActivity().findViewById(R.id.categoryName);
            categoryName.setText("My Genre");
            HomeActivity.strCategoryName = "My Genre";
            Toast.makeText(context, "My Genre", Toast.LENGTH_SHORT).show();
            refresh_icon = getActivity().findViewById(R.id.refresh_icon);
            HomeActivity.sendScreenDetails(0, context, "1");
            dismiss();
        }
    }

    /**
     * True when the repository returns at least one bookmark for this category and article pair; a
     * null or empty result gives false.
     */
    public Boolean checkBookmark(String cid, String aid) {
        List<Bookmark> articleData = Repo.getInstance(context).repoBookmarks.getArticleBycIDandaID(cid, aid);
        if (articleData != null && articleData.size() != 0)
            return true;
        else
            return false;
    }

    /**
     * Restores the previously saved multi-category selection on the menu
     */
    private void multiCategorySelected() {
        // Runs only when the saved long-press flag is on: slot 0 is greyed and OK replaces Close,
        // then each slot whose id is in the saved list is highlighted and added again to both
        // selection lists. This reads selectedList, which onCreate fills from the MULTI_CATEGORY
        // preference.
        if (categoryIconLongPressed) {
            updateBtn(true);
            textArray[0].setTextColor(ContextCompat.getColor(getActivity(), R.color.fade_gray));
            imageArray[0].setImageResource(iconOf(iconCollectionSelected, 0));
            // The length check keeps the lookup inside cidArray when there are fewer categories
            // than slots; e.g. with three categories only slots 1 and 2 are checked.
            if (cidArray.length > 1 && selectedList.contains(cidArray[1])) {
                selectedCategoryArrayList.add(cidArray[1]);
                selectedCategoryNameList.add(cnameArray[1]);
                imageArray[1].setImageResource(iconOf(iconCollectionSelected, 1));
                textArray[1].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textArray[1].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
            }
            if (cidArray.length > 2 && selectedList.contains(cidArray[2])) {
                selectedCategoryArrayList.add(cidArray[2]);
                selectedCategoryNameList.add(cnameArray[2]);
                imageArray[2].setImageResource(iconOf(iconCollectionSelected, 2));
                textArray[2].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textArray[2].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
            }
            if (cidArray.length > 3 && selectedList.contains(cidArray[3])) {
                selectedCategoryArrayList.add(cidArray[3]);
                selectedCategoryNameList.add(cnameArray[3]);
                imageArray[3].setImageResource(iconOf(iconCollectionSelected, 3));
                textArray[3].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textArray[3].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
            }
            if (cidArray.length > 4 && selectedList.contains(cidArray[4])) {
                selectedCategoryArrayList.add(cidArray[4]);
                selectedCategoryNameList.add(cnameArray[4]);
                imageArray[4].setImageResource(iconOf(iconCollectionSelected, 4));
                textArray[4].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textArray[4].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
            }
            if (cidArray.length > 5 && selectedList.contains(cidArray[5])) {
                selectedCategoryArrayList.add(cidArray[5]);
                selectedCategoryNameList.add(cnameArray[5]);
                imageArray[5].setImageResource(iconOf(iconCollectionSelected, 5));
                textArray[5].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textArray[5].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
            }
            if (cidArray.length > 6 && selectedList.contains(cidArray[6])) {
                selectedCategoryArrayList.add(cidArray[6]);
                selectedCategoryNameList.add(cnameArray[6]);
                imageArray[6].setImageResource(iconOf(iconCollectionSelected, 6));
                textArray[6].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textArray[6].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
            }
            if (cidArray.length > 7 && selectedList.contains(cidArray[7])) {
                selectedCategoryArrayList.add(cidArray[7]);
                selectedCategoryNameList.add(cnameArray[7]);
                imageArray[7].setImageResource(iconOf(iconCollectionSelected, 7));
                textArray[7].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textArray[7].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
            }
            if (cidArray.length > 8 && selectedList.contains(cidArray[8])) {
                selectedCategoryArrayList.add(cidArray[8]);
                selectedCategoryNameList.add(cnameArray[8]);
                imageArray[8].setImageResource(iconOf(iconCollectionSelected, 8));
                textArray[8].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textArray[8].setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_bg_red_curve));
            }
        }
    }

    /**
     * Set Visibility of Close and Ok image
     *
     * @param show true shows the Ok image and hides the Close image
     */
    private void updateBtn(boolean show) {
        // Close and OK share one position: exactly one of them is visible, OK in multi-select mode
        // and Close otherwise.
        if (show) {
            imgClose.setVisibility(View.GONE);
            imgOk.setVisibility(View.VISIBLE);
        } else {
            imgClose.setVisibility(View.VISIBLE);
            imgOk.setVisibility(View.GONE);
        }
    }

    /**
     * The slot's icon from the given collection. Icon value "0" (no icon) gives the newspaper
     * drawable, as when the menu is built.
     */
    private int iconOf(int[] icons, int slot) {
        // cicon "7" gives icons[6]; "0" gives the newspaper drawable, the same rule initialize
        // uses when it first sets the icon.
        return cicon[slot].equals("0") ? R.drawable.newspaper : icons[Integer.parseInt(cicon[slot]) - 1];
    }

    /**
     * The segment is always added to the client, but it is sent only once the client reports
     * itself initialized. The call does network work, so it runs from LotomeTask's background
     * thread.
     */
    public void collectAndSendSomethingInteresting(String value) throws IOException {


        ccHttps.add("seg", value);
        if (ccHttps.isInitialized()) {
            Log.e(CategoryFragment.class.getSimpleName(), "Lotome : " + value);
            ccHttps.bcp();
        }
    }

    /**
     * Sends one segment, params[0], off the main thread; an IOException is printed and the task
     * ends without retrying.
     */
    public class LotomeTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {


            try {
                collectAndSendSomethingInteresting(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    @Override
    public void onDetach() {
        // Undoes the hide done in onCreateView, so the home menu icon reappears however the dialog
        // is closed.
        HomeActivity.imgMenu.setVisibility(View.VISIBLE);
        super.onDetach();

    }

    /**
     * Sends the same five fields (device id, version, date, category names, category ids) first to
     * the event helper and then to Firebase. Any exception is printed and swallowed, so the caller
     * goes on with the pager change, but a failure in the first send skips the Firebase one.
     */
    private void triggerEvents(String eventName, String category, String category_id) {
        try {
            Map<String, Object> event = new HashMap<>();
            event.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            event.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            event.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            event.put(CommonUtills.EVENT_CATEGORY, category);
            event.put(CommonUtills.EVENT_CATEGORY_ID, category_id);
            CommonUtills.sendWebEngageEvents(eventName, event);

            Bundle bundle = new Bundle();
            bundle.putString(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            bundle.putString(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            bundle.putString(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            bundle.putString(CommonUtills.EVENT_CATEGORY, category);
            bundle.putString(CommonUtills.EVENT_CATEGORY_ID, category_id);
            NewsAppUtil.getInstance(getActivity()).sendFirebaseEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
