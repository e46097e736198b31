/*
 * Shows captured photos as swipeable pages of a ViewPager, one page per file path in the list
 * passed in by the activity. Each page decodes its file at reduced size, rotates it on Samsung
 * devices according to the EXIF orientation tag, and has a delete icon. Tapping the icon removes
 * the path from the shared list, detaches the page and reports the position to the
 * ImageOnclickInterface listener. Because getItemPosition returns POSITION_NONE, every add or
 * delete makes the pager rebuild all pages from the updated list.
 */
package com.zendevio.util.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendevio.R;
import com.zendevio.home.ImageOnclickInterface;
import com.zendevio.home.UserContentActivity;

import java.io.IOException;
import java.util.ArrayList;

public class CameraPreviewAdapter extends PagerAdapter {


    private UserContentActivity mContext;

    /**
     * The caller's list object itself, so changeDataSet and deleteDataSet change the activity's
     * list as well.
     */
    private ArrayList<String> mCapturedImagePaths;

    /**
     * Only the three-argument constructor sets this, and it is only logged.
     */
    ArrayList<Uri> uris;

    public CameraPreviewAdapter(UserContentActivity context, ArrayList<String> capturedImagePaths){
        mContext = context;
        mCapturedImagePaths = capturedImagePaths;
    }

    public CameraPreviewAdapter(UserContentActivity context, ArrayList<String> capturedImagePaths, ArrayList<Uri> uris){
        mContext = context;
        mCapturedImagePaths = capturedImagePaths;
        this.uris = uris;
    }

    @Override
    public int getCount() {
        return mCapturedImagePaths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to drop and re-create every page on notifyDataSetChanged, so pages
        // after a deleted one rebind to their shifted paths.
        return POSITION_NONE;
    }

    ImageOnclickInterface imageOnclickInterface;
    /**
     * Must be set before a delete icon is tapped, because the click handler calls it.
     */
    public void setImageOnclickInterface(ImageOnclickInterface imageOnclickInterface) {
        this.imageOnclickInterface = imageOnclickInterface;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.user_content_image_view, container, false);
        ImageView imageViewUserImage =  imageLayout.findViewById(R.id.userContentImageView) ;

        ImageView imgDeleteIcon = imageLayout.findViewById(R.id.img_delete);
        imgDeleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Order is list removal (which triggers the rebuild), then detaching this page,
                // then notifying the listener with the page's index.
                deleteDataSet(position);
                container.removeView(imageLayout);
                imageOnclickInterface.onDeleteImage(position);
            }
        });

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes a subsampled bitmap, so each dimension is divided down and a full camera photo
        // costs far less memory per page.
        options.inSampleSize = 3;
        Bitmap bitmap;
        // The two-argument constructor leaves uris unset.
        if (uris != null) Log.e("uris.get(position) "," : "+uris.get(position)+": "+uris.size());

        bitmap = BitmapFactory.decodeFile(mCapturedImagePaths.get(position), options);

        for (String str : mCapturedImagePaths){
            Log.i("Test", str + "\n");
        }

        // Samsung cameras store the rotation in EXIF instead of rotating the pixels
        String make = Build.MANUFACTURER;
        Log.i("Sam", "Samsung " + make);
        if (make.equals("samsung")) {
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(mCapturedImagePaths.get(position));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An unreadable file leaves ei null; the UNDEFINED fallback then reaches the default
            // branch and the photo is shown unrotated.
            int orientation = ei != null
                    ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    : ExifInterface.ORIENTATION_UNDEFINED;



            // Turns the EXIF tag into a clockwise rotation; for example ROTATE_90 on a 4000x3000
            // landscape decode yields a 3000x4000 portrait bitmap.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    imageViewUserImage.setImageBitmap(rotateImage(bitmap, 90));
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    imageViewUserImage.setImageBitmap(rotateImage(bitmap, 180));
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    imageViewUserImage.setImageBitmap(rotateImage(bitmap, 270));
                    break;

                // NORMAL, UNDEFINED and the mirrored orientations are all shown as decoded.
                default:
                    imageViewUserImage.setImageBitmap(bitmap);
                    break;

            }

        } else {
            imageViewUserImage.setImageBitmap(bitmap);
        }

        imageViewUserImage.setAdjustViewBounds(true);
        imageViewUserImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        container.addView(imageLayout);
        return imageLayout;
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering on; 90 or 270 swaps width and
     * height, while the source is left unchanged.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),matrix, true);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own inflated layout, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void changeDataSet(String imagePath){
        mCapturedImagePaths.add(imagePath);
        this.notifyDataSetChanged();
    }

    /**
     * Later paths shift down one index; deleting 1 from [a, b, c] leaves [a, c].
     */
    public void deleteDataSet(int pos){
        mCapturedImagePaths.remove(pos);
        this.notifyDataSetChanged();
    }


}
