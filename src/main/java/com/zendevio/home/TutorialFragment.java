/*
 * Shows a one-image tutorial as a dialog with no title bar and a transparent window background.
 * Tapping the image sets both the tutorial and app-intro flags in shared preferences and closes
 * the dialog. onResume reads the tutorial flag back and opens HomeActivity when it is already set.
 */
package com.zendevio.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

public class TutorialFragment extends DialogFragment {


    private Sharedpreference myPreference;

    /**
     * Creates the dialog with the page number stored in its arguments under the key "currentPage".
     */
    public static TutorialFragment newInstance(Integer page) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentPage", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FEATURE_NO_TITLE has to be requested before the dialog's content view is set, which the
        // DialogFragment does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(R.layout.app_tutorial_scree, container, false);
        myPreference = new Sharedpreference(getActivity());
        ImageView screenImage = rootView.findViewById(R.id.tutorial_screen_image);

        screenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPreference.putBoolean(CommonUtills.TUTORIAL_COMPLETED, true);
                myPreference.putBoolean(CommonUtills.APP_INTRO_COMPLETED, true);
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default is false, so on a fresh install nothing is launched until the image has been
        // tapped.
        if (myPreference.getBoolean(CommonUtills.TUTORIAL_COMPLETED, false)) {
            startActivity(new Intent(getActivity(), HomeActivity.class));
        }

    }
}
