/*
 * Builds the three intro pages for a ViewPager by inflating one layout per position and decoding
 * that position's drawable from imgArray. Only position 2 shows a button; it saves the
 * intro-completed flag, opens DownloadingArticles and then sends a "go to news" event to WebEngage
 * and Firebase. The pager adds and removes the page views through instantiateItem and destroyItem.
 * Each page view also serves as its own key, which is why isViewFromObject can compare by
 * identity.
 */
package com.zendevio.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendevio.NewsApp;
import com.zendevio.R;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AppIntroductionAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private String mArticleId;
    private Context mContext;
    /**
     * This field and img are overwritten on every instantiateItem call, so they refer to the most
     * recently built page, which need not be the visible one.
     */
    Button goToNews;
    ImageView img;
    private boolean inDragMode;
    private int selectedImageViewX;
    private int selectedImageViewY;
    private AdapterListener mAdapterListener;
    private Sharedpreference myPreference;
    /**
     * getCount follows this array's length, and index 2 (the third entry) is the page that shows
     * the button; adding an entry without changing that check moves the button off the last page.
     */
    private Integer[] imgArray = {R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_4};

    public void setOnAdapterLister(AdapterListener onAdapterLister) {
        mAdapterListener = onAdapterLister;
    }

    /**
     * The context parameter is typed as AppIntroduction, so only that activity can build this
     * adapter; it is stored as a plain Context for starting activities and reading preferences.
     */
    public AppIntroductionAdapter(LayoutInflater inflater,
                                  String articleId, AppIntroduction context) {
        mArticleId = articleId;
        this.mContext = context;
        this.inflater = inflater;
        myPreference = new Sharedpreference(mContext);
    }

    @Override
    public int getCount() {
        return imgArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_intro_screen_images, container, false);
        img = itemView.findViewById(R.id.intro_screen_image);
        goToNews = itemView.findViewById(R.id.gotonews);
        // The full bitmap is decoded on the calling thread each time a page is built, so a page
        // rebuilt after destroyItem is decoded again.
        Bitmap bitmap = BitmapFactory.decodeResource(inflater.getContext().getResources(),
                imgArray[position]);
        img.setImageBitmap(bitmap);
        // The literal 2 is the last valid position for the three-entry imgArray.
        if(position==2){
            goToNews.setVisibility(View.VISIBLE);
            goToNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike loadHomeActivity in AppIntroduction, this path sets no intent flags
                    // and does not finish the intro activity; it only saves the flag and starts
                    // the next screen.
                    myPreference.putBoolean(CommonUtills.APP_INTRO_COMPLETED, true);
                    Intent newsLaunchScreen = new Intent(mContext, DownloadingArticles.class);
                    mContext.startActivity(newsLaunchScreen);
                    // Events are sent after startActivity has been called, so navigation is
                    // already requested even if analytics fails.
                    triggerEvents();
                }
            });

        }else{
            // The button is hidden explicitly on the other positions, whatever the layout's
            // default visibility is.
            goToNews.setVisibility(View.GONE);
        }
        // The pager expects instantiateItem to attach the page to the container itself; the
        // returned view is the key later passed to destroyItem and isViewFromObject.
        container.addView(itemView);

        return itemView;
    }
    /**
     * Opens the asset at "drawable/<filename>.png" (for example "intro" opens drawable/intro.png),
     * decodes it and wraps it with the context's resources. An IOException from a missing asset
     * reaches the caller.
     */
    public static Drawable getAssetImage(Context context, String filename) throws IOException {
        AssetManager assets = context.getResources().getAssets();
        InputStream buffer = new BufferedInputStream(assets.open("drawable/" + filename + ".png"));
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        buffer.close();
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the view returned by instantiateItem, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because each page's key is the page view itself.
        return view == o;
    }

    public interface AdapterListene{
    }

    /**
     * Implemented by AppIntroduction, whose onClick opens HomeActivity.
     */
    public interface AdapterListener{
        void onClick();
    }

    /**
     * Sends the same three attributes twice, as a Map for WebEngage and as a Bundle for Firebase.
     * Any exception is printed and swallowed, so an analytics failure does not disturb the screen
     * that was just started.
     */
    private void triggerEvents(){
        try {
            Map<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put( CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            eventAttributes.put( CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            eventAttributes.put( CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            CommonUtills.sendWebEngageEvents(CommonUtills.EVENT_GO_TO_NEWS,eventAttributes);

            Bundle bundle = new Bundle();
            bundle.putString(CommonUtills.EVENT_DEVICE_ID, myPreference.getDeviceId());
            bundle.putString(CommonUtills.EVENT_APP_VERSION, NewsApp.tfn_Versionname);
            bundle.putString(CommonUtills.EVENT_DATE, CommonUtills.getCurrentDate());
            NewsAppUtil.getInstance(mContext).sendFirebaseEvent(CommonUtills.EVENT_GO_TO_NEWS, bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
