/*
 * Shows a tutorial screen with a hand animation GIF and sets the TUTORIAL_COMPLETED_NEW preference
 * to true when the user leaves, either through the submit button or the Back key.
 */
package com.zendevio.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

public class DemoActivity extends AppCompatActivity  {


    Sharedpreference myPreference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        myPreference = new Sharedpreference(this);
        ImageView swipable = findViewById(R.id.swipable);
        Button nextbtn = findViewById(R.id.submit_btn);
        // Glide decodes the resource as an animated GIF and plays it in the image view.
        Glide
                .with(this)
                .asGif()
                .load(R.drawable.hand_anim_bottom_to_top)
                .into(swipable);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before finish, so the tutorial counts as completed on this
                // path.
                myPreference.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW,true);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is written after super.onBackPressed starts closing the screen; it still runs
        // within the same call, so leaving with Back also marks the tutorial completed.
        myPreference.putBoolean(CommonUtills.TUTORIAL_COMPLETED_NEW,true);
    }
}
