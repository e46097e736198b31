/*
 * Pages one notified article through a pager whose page count comes from imgArray. Each page is a
 * new NotificationFragment built from the title, description, image URL and web URL given to the
 * constructor. The first time the pager makes position 2 the primary page, setPrimaryItem starts
 * HomeActivity from the notification activity, and homeOpened stops later swipes from starting it
 * again. A static helper, separate from the paging, decodes a PNG from the app's assets into a
 * drawable.
 */
package com.zendevio.notification.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zendevio.R;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.Article;
import com.zendevio.notification.NotificationActivity;
import com.zendevio.notification.NotificationFragment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NotificationAdapter extends FragmentStatePagerAdapter {
    /**
     * Only the length of this array is read here. It fixes getCount at 3, and that count is what
     * makes position 2 reachable in setPrimaryItem.
     */
    private Integer[] imgArray = {R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_4};
    private LayoutInflater inflater;
    ImageView img;
    private boolean inDragMode;
    private int selectedImageViewX;
    private int selectedImageViewY;
    Button goToNews;
    private AdapterListener mAdapterListener;
    private String title;
    /**
     * Starts false for each new adapter and is set true once in setPrimaryItem. Nothing sets it
     * back, so HomeActivity opens at most once per adapter instance.
     */
    private boolean homeOpened;

    private String mArticleId;
    private String description;
    private String imgUrl;
    private String webUrl;
 private   Context mContext;
    /**
     * Keeps a single listener, so a second call replaces the first.
     */
    public void setOnAdapterLister(AdapterListener listener) {
        this.mAdapterListener = listener;
    }

    public interface AdapterListener {

        public void onClick();
          }
    public interface AdapterListene {

      }

    /**
     * The activity is kept as the context because setPrimaryItem starts HomeActivity from it. The
     * article fields fill each page; the id is not read anywhere in this class.
     */
    public NotificationAdapter(LayoutInflater inflater, FragmentManager fm, String title, String Id, String description, String web_url, String imgUrl, NotificationActivity notificationActivity) {

        super(fm);
        this.mArticleId = Id;
        this.title = title;
        this.description = description;
        this.imgUrl = imgUrl;
        this.webUrl = web_url;
        this.mContext=notificationActivity;
        this.inflater = inflater;
    }
    @Override
    public Fragment getItem(int position) {
        // Each page shows the article this adapter was made with
        Article article = new Article();
        article.setArticleTitle(title);
        article.setArticleDesc(description);
        article.setArticleImg(imgUrl);
        article.setArticleUrl(webUrl);
        // FragmentStatePagerAdapter drops the fragments of pages that move out of range and calls
        // getItem again when they come back, so each call builds a fresh Article from the stored
        // fields.
        NotificationFragment fragment = NotificationFragment.newInstance(article);
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The base call runs first, so the fragment is marked as the primary item before
        // HomeActivity is started.
        super.setPrimaryItem(container, position, object);
        // Reaching the last page opens the home screen, once; the pager creates page 2 before it
        // is shown. Index 2 is the last page only while imgArray has three entries.
        if (position == 2 && !homeOpened) {
            homeOpened = true;
            Intent intent = new Intent(mContext, HomeActivity.class);
            mContext.startActivity(intent);
        }
    }


    /**
     * Opens assets/drawable/<filename>.png; for example "intro" gives drawable/intro.png. A
     * missing asset makes assets.open throw IOException to the caller, and data that BitmapFactory
     * cannot decode gives a null bitmap inside the returned drawable.
     */
    public static Drawable getAssetImage(Context context, String filename) throws IOException {
        AssetManager assets = context.getResources().getAssets();
        InputStream buffer = new BufferedInputStream(assets.open("drawable/" + filename + ".png"));
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Defers to the base class, which saves the fragment's state before removing it.
        super.destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return super.isViewFromObject(arg0, arg1);
    }


    @Override
    public int getCount() {
        return imgArray.length;
    }


}
