/*
 * Shows album images as ViewPager pages, one per relative URL in the array. Each page joins the
 * base path stored in shared preferences with its album entry and hands the full URL to
 * CommonUtills.loadImage for its ImageView. The hosting activity also serves as the
 * PageCountInterface, and getCount calls it each time the pager asks for the count.
 */
package com.zendevio.util.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendevio.R;
import com.zendevio.home.ImageAlbumActivity;
import com.zendevio.home.PageCountInterface;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;

public class ImageAlbumAdapter extends PagerAdapter {

    private ImageAlbumActivity mContext;

    private String[] albumUrls;
    private PageCountInterface pageCountInterface;
    private Sharedpreference myPreference;
    public ImageAlbumAdapter(ImageAlbumActivity context,
                             String[] urls) {
        mContext = context;
        albumUrls = urls;
        // The activity doubles as the page-count listener, so only ImageAlbumActivity instances
        // that implement PageCountInterface can be passed in.
        pageCountInterface = context;
         myPreference = new Sharedpreference(context);
    }

    @Override
    public int getCount() {
        // Runs on every count query, so the activity's pageCount callback fires repeatedly, not
        // once.
        pageCountInterface.pageCount();
        return albumUrls.length;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.image_album_view, container, false);
        ImageView imageViewUserImage =  imageLayout.findViewById(R.id.imageview_album) ;

        // The stored base path is prefixed to each relative entry; with a base of "base/" and
        // entry "p1.jpg" the request is "base/p1.jpg".
        String url =  myPreference.getPrefString(CommonUtills.B_PATH) + albumUrls[position];
        CommonUtills.loadImage(mContext, url,imageViewUserImage);

        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated page layout is its own key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
