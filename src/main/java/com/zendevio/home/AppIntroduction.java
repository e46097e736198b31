/*
 * Shows the app introduction as a swipeable pager whose pages come from AppIntroductionAdapter,
 * and logs a screen-view event to WebEngage each time onCreate runs. The launching intent supplies
 * an article id and a multi-category flag; the id is passed to the adapter together with this
 * activity as its Context. The activity also registers itself as the adapter's listener, so a
 * callback through onClick marks the intro as completed in the shared preferences and replaces
 * this screen with HomeActivity.
 */
package com.zendevio.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

import java.util.HashMap;
import java.util.Map;

public class AppIntroduction extends AppCompatActivity implements AppIntroductionAdapter.AdapterListener {

    /**
     * Comes from the "articleId" extra and is null when the launching intent has no such extra; it
     * is handed to the adapter unchanged.
     */
    private String mArticleId;
    private Sharedpreference myPreference;
    /**
     * Defaults to false when the intent carries no "multiCategoryIntro" extra.
     */
    private boolean mMultiCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);
        Log.e(AppIntroduction.class.getSimpleName(), " oncreate");
        myPreference = new Sharedpreference(this);
        mArticleId = getIntent().getStringExtra("articleId");
        mMultiCategory = getIntent().getBooleanExtra("multiCategoryIntro", false);

        // Device id, app version and current date are collected fresh on each onCreate, so a
        // recreated activity logs the screen again.
        Map<String, Object> webEngageScreeenEventParameters = new HashMap<>();
        webEngageScreeenEventParameters.put(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
        webEngageScreeenEventParameters.put(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
        webEngageScreeenEventParameters.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
        CommonUtills.webEngageInAppScreenTracking(CommonUtills.SCREEN_APP_INTRO, webEngageScreeenEventParameters);

        //Translucent status bar and full screen from KitKat on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Below KitKat only the translucent flag is cleared; fullscreen is not set on those
            // versions.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        AppIntroductionAdapter adapter = new AppIntroductionAdapter(getLayoutInflater(), mArticleId, AppIntroduction.this);
        // The listener must be registered before any callback can reach loadHomeActivity; until
        // then the adapter's listener field is null.
        adapter.setOnAdapterLister(this);
        viewPager.setAdapter(adapter);
    }

    private void loadHomeActivity() {
        // The completion flag is saved before HomeActivity starts, so it is stored even though
        // this activity finishes right after.
        myPreference.putBoolean(CommonUtills.APP_INTRO_COMPLETED, true);
        Intent newsLaunchScreen = new Intent(AppIntroduction.this, HomeActivity.class);
        // setFlags replaces any existing flags, and addFlags then ORs in the other two, so the
        // order matters: calling setFlags last would discard NO_HISTORY and RESET_TASK_IF_NEEDED.
        newsLaunchScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newsLaunchScreen.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(newsLaunchScreen);
        // Finishing removes the intro from the back stack, so Back from the home screen does not
        // return here.
        finish();
    }

    @Override
    public void onClick() {
        loadHomeActivity();
    }
}
