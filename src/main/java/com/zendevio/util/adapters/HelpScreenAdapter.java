/*
 * Pages through a fixed pair of help images in a ViewPager. Each page inflates a layout, gives it
 * a black background and decodes the drawable for its position at full resolution, and destroyItem
 * detaches the page when it leaves the pager's window. A separate static helper loads a PNG from
 * the assets folder as a Drawable.
 */
package com.zendevio.util.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zendevio.R;
import com.zendevio.settings.HelpActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HelpScreenAdapter extends PagerAdapter{
    private Context mContext;

    private HelpAdapterListener mAdapterListener;

    private LayoutInflater inflater;

    /**
     * Page order and count come from this array; getCount returns its length, so adding an ID adds
     * a page.
     */
    private Integer[] imgArray = {R.drawable.help_1, R.drawable.help_2};

    public void setOnAdapterLister(HelpAdapterListener listener){
        mAdapterListener = listener;
    }

    public interface HelpAdapterListener{
        void onClick();
    }

    public HelpScreenAdapter(LayoutInflater inflater, HelpActivity context){
        mContext = context;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return imgArray.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with the inflater passed to the constructor, whose context also supplies the
        // resources for decoding.
        final View itemView = inflater.inflate(R.layout.item_help_screen_images, container, false);
        RelativeLayout layout = itemView.findViewById(R.id.helpScreenRelativeLayout);
        // Both branches set black, so the last page looks the same as the others.
        if(getCount() - 1 == position){

            layout.setBackgroundColor(Color.BLACK);

        } else {
            layout.setBackgroundColor(Color.BLACK);
        }

        ImageView imageView = itemView.findViewById(R.id.help_screen_image);
       Bitmap imageBitmap = BitmapFactory.decodeResource(inflater.getContext().getResources(),imgArray[position]);
        imageView.setImageBitmap(imageBitmap);
        container.addView(itemView);
        return  itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * Reads assets/drawable/<id>.png through a buffered stream, closing it after decoding; a
     * missing file makes open throw IOException before any bitmap is made.
     */
    public static Drawable getAssetImage(Context context, String id) throws IOException {
        AssetManager assets = context.getResources().getAssets();
        InputStream buffer = new BufferedInputStream((assets.open("drawable/" + id + ".png")));
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        buffer.close();
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
