/*
 * Presents the help pages in a swipeable ViewPager with a circle indicator and a depth transition,
 * after logging a screen-view event with the device id, app version and date. The page adapter
 * reports a click back through the HelpAdapterListener interface, and onClick then opens
 * HomeActivity and closes this screen.
 */
package com.zendevio.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.home.HomeActivity;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CircleIndicator;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.adapters.HelpScreenAdapter;
import com.zendevio.util.ui.transformer.DepthPageTransformer;

import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends AppCompatActivity implements HelpScreenAdapter.HelpAdapterListener {
    private CircleIndicator mCircleIndicator;
    private Sharedpreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        myPreference = new Sharedpreference(this);
        ViewPager mViewpager = findViewById(R.id.helpScreenViewPager);
        mCircleIndicator = findViewById(R.id.indicator_help_activity);
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put(CommonUtills.EVENT_DEVICE_ID,
                myPreference.getDeviceId());
        eventParams.put(CommonUtills.EVENT_APP_VERSION,
                NewsApp.tfn_Versionname);
        eventParams.put(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());

        CommonUtills.webEngageInAppScreenTracking(
                CommonUtills.SCREEN_HELP, eventParams);

        HelpScreenAdapter helpScreenAdapter = new HelpScreenAdapter(getLayoutInflater(), this);
        // Registers this activity so that the adapter's click reaches onClick below.
        helpScreenAdapter.setOnAdapterLister(this);
        mViewpager.setAdapter(helpScreenAdapter);
        mCircleIndicator.setViewPager(mViewpager);
        // The true argument makes the ViewPager draw its pages in reverse order while this
        // transformer animates them.
        mViewpager.setPageTransformer(true, new DepthPageTransformer());

    }

    @Override
    public void onClick() {
        Intent intent = new Intent(HelpActivity.this, HomeActivity.class);
        startActivity(intent);
        // finish removes help from the back stack, so pressing back on the home screen does not
        // return here.
        finish();
    }
}
