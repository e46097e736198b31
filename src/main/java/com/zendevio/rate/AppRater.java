/*
 * Decides on each app launch whether to show a full-screen rate prompt or a share prompt. It keeps
 * its state in Sharedpreference under string keys, so the decision survives restarts. app_launched
 * counts launches, records the first-launch time and calls showRateDialog once seven days have
 * passed since then. showRateDialog alternates between the rate and share dialogs through the
 * DIALOG_SELECTION key, and initWidgets wires the rate dialog's buttons. The state is held in
 * static fields, and showRateDialog reads myPreference, so app_launched must run before it.
 */
package com.zendevio.rate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;

public class AppRater {

    private static final String APP_TITLE = "ZendeVio";// App Name
    /**
     * Used as the store id in both the market URI and the web fallback.
     */
    private static final String APP_NAME = "com.zendevio";
    private static boolean remindLater;
    static Button btnRate, btnNoThanks, btnLater;
    /**
     * Null before any prompt, then "SHARE" after a rate dialog and "RATE" after a share dialog.
     */
    private static String DIALOG_SELECTION;

    /**
     * Lives for the whole process. It is set true when the stored selection is null or "RATE", and
     * set false only after a rate dialog is shown, so a "SHARE" selection keeps whatever the last
     * call left.
     */
    private static boolean rateSelection;

    /* App Launch */
    private static int DAYS_UNTIL_PROMPT = 7;// Min number of days
    /**
     * launch_count is at least 1 after the increment, so with 0 here this check passes on every
     * launch.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 0;
    /**
     * Two days: 2*24*60*60*1000 = 172,800,000 ms.
     */
    private static final int REMIND_LATER = 2;
    private static int REMIND_LATER_NEW;
    private static Long date_remind_later;
    private static Sharedpreference myPreference;

    public static void app_launched(Context mContext) {
        myPreference = new Sharedpreference(mContext);
        remindLater = myPreference.getBoolean("REMAIN_LATER",false);
        // Incremented and written back before any check, so every call is counted, including calls
        // that show nothing.
        long launch_count = myPreference.getLong("launch_count") + 1;
        myPreference.setLong("launch_count", launch_count);
        /** Get date of first launch */
        Long date_firstLaunch = myPreference.getLong("date_firstlaunch");
        // 0 means no start time is recorded. showRateDialog writes 0 after some prompts, so the
        // next launch restarts the wait from that launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            myPreference.setLong("date_firstlaunch", date_firstLaunch);
        }
        /** Wait at least n days before opening */
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // With 7 days the offset is 604,800,000 ms, which fits in an int. A first launch at T
            // prompts on the first launch at or after T+604,800,000.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext);
            }
        }
    }

    /** Build And Show Dialog */
    public static void showRateDialog(final Context mContext) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DIALOG_SELECTION = myPreference.getPrefString("DIALOG_SELECTION", null);
        boolean RATE_SELECTED = myPreference.getBoolean("RATE_SELECTED", false);
        boolean DONT_SHOW_AGAIN = myPreference.getBoolean("DONT_SHOW_AGAIN", false);
        /*
          Handle Rate dialog logics
        */
        remindLater=myPreference.getBoolean("REMAIN_LATER", false);
        date_remind_later=myPreference.getLong("DATE_REMIND_LATER");
        if(DIALOG_SELECTION == null){
            rateSelection = true;
        }else{
            if(DIALOG_SELECTION.equals("RATE")){
                rateSelection = true;
            }
        }
        // Once either RATE_SELECTED or DONT_SHOW_AGAIN is stored, this test fails, and every later
        // prompt is the share dialog.
        if (rateSelection && RATE_SELECTED == false && DONT_SHOW_AGAIN == false) {
            // While remind-later is pending, nothing is shown and no key changes until the two-day
            // wait ends.
            if(remindLater) {
                // For example, a Later tap at R shows the dialog again on the first call at or
                // after R+172,800,000.
                if (System.currentTimeMillis() >= date_remind_later + (REMIND_LATER * 24 * 60 * 60 * 1000)) {
                    myPreference.putBoolean("REMAIN_LATER", false);
                    // Clearing the stored date lets a later Later tap write a new one.
                    myPreference.setLong("DATE_REMIND_LATER", 0L);
                    dialog.setContentView(R.layout.rate_dialog);
                    initWidgets(dialog, mContext);
                    // Resetting the first-launch time makes the next prompt wait another seven
                    // days.
                    myPreference.setLong("date_firstlaunch", 0L);
                    myPreference.setPrefString("DIALOG_SELECTION","SHARE");
                    rateSelection = false;
                    dialog.show();
                }
            }else {
                // This branch leaves date_firstlaunch as it is, so the next launch still passes
                // the seven-day check and gets the share dialog.
                dialog.setContentView(R.layout.rate_dialog);
                initWidgets(dialog, mContext);
                dialog.show();
                myPreference.setPrefString("DIALOG_SELECTION","SHARE");
                rateSelection = false;
            }
        } else {

            /*
              Handle Share dialog logics
            */
            if(!remindLater){
                myPreference.setLong("date_firstlaunch", 0L);
            }
            dialog.setContentView(R.layout.share_dialog);
            Button button_share = dialog.findViewById(R.id.button_share);
            TextView textClose = dialog.findViewById(R.id.textview_close);
            textClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                 dialog.dismiss();
                }
            });
            button_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,"Check out the app at: "+" http://link.example/newsapp");

                    sendIntent.setType("text/plain");
                    mContext.startActivity(sendIntent);
                    dialog.dismiss();
                }
            });
            // Stores "RATE" so the next prompt switches back to the rate dialog.
            myPreference.setPrefString("DIALOG_SELECTION","RATE");
            dialog.show();

        }

    }

    /** Initialise button widgets listeners */
    private static void initWidgets(final Dialog dialog, final Context mContext) {

        /* Initialize widgets */
        btnRate = dialog.findViewById(R.id.button_rate_now);
        btnNoThanks = dialog.findViewById(R.id.button_no_thanks);
        btnLater = dialog.findViewById(R.id.button_later);
        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the store page through the market scheme with the package name as the id,
                // or the store's web page when no app handles that scheme.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_NAME)));
                } catch (ActivityNotFoundException e) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.playlink) + APP_NAME)));
                }
                // Stored after the store page is opened, so later prompts go to the share dialog.
                myPreference.putBoolean("RATE_SELECTED", true);
                dialog.dismiss();
            }
        });

        /** Handle button dont show dialog Again */
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != myPreference)
                    myPreference.putBoolean("DONT_SHOW_AGAIN", true);
                dialog.dismiss();
            }
        });

        /** Handle button remind me later */
        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myPreference.putBoolean("REMAIN_LATER", true);
                // A date is recorded only when the value read at the last showRateDialog call is
                // 0, so the two-day wait counts from the first Later tap since that read.
                if(date_remind_later == 0){
                    date_remind_later = System.currentTimeMillis();
                    myPreference.setLong("DATE_REMIND_LATER", date_remind_later);
                }
                dialog.dismiss();
            }
        });
    }



}
