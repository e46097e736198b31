/*
 * Full-screen album viewer. It reads a comma-separated string of image URLs and an article title
 * from the launching Intent, and splits the string into one ViewPager page per image. Whenever
 * pageCount is called through PageCountInterface, it rewrites the "Photos n of m" caption and the
 * title. The close text is the only view given this click listener, so a click on it finishes the
 * screen.
 */
package com.zendevio.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendevio.R;
import com.zendevio.util.adapters.ImageAlbumAdapter;

public class ImageAlbumActivity extends AppCompatActivity implements PageCountInterface, View.OnClickListener {
    private ViewPager imageAlbumViewPager;
    private Intent homeContentIntent;
    private String imageAlbumUrl;
    private String articleTitle;
    private String[] albumUrls;
    private TextView txtImageCount, txtClose, txtArticleTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_album_activity);
        homeContentIntent = getIntent();
        imageAlbumUrl = homeContentIntent.getStringExtra("imageAlbumUrl");
        articleTitle = homeContentIntent.getStringExtra("articleTitle");
        albumUrls = imageAlbumUrls(imageAlbumUrl);
        imageAlbumViewPager = findViewById(R.id.image_album_view_pager);
        txtImageCount = findViewById(R.id.textview_image_count);
        txtClose=findViewById(R.id.textview_close);
        txtArticleTitle=findViewById(R.id.textview_article_title);
        txtClose.setOnClickListener(this);
        // With no URLs, for example a missing extra, the pager gets no adapter and stays empty.
        if (albumUrls != null && albumUrls.length > 0) {
            ImageAlbumAdapter imageAlbumAdapter = new ImageAlbumAdapter(this, albumUrls);
            imageAlbumViewPager.setAdapter(imageAlbumAdapter);
        }

    }

    public String[] imageAlbumUrls(String imageAlbumUrls) {
        try {
            // For example, "a.jpg,b.jpg" gives two pages; a null string throws inside the try and
            // yields an empty array.
            return imageAlbumUrls.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[0];
    }
    @Override
    public void pageCount() {
        int position = imageAlbumViewPager.getCurrentItem();
        // The pager position counts from zero, so the third of five pages shows "Photos 3 of 5".
        txtImageCount.setText("Photos " + (position + 1) + " of " + albumUrls.length);
        txtArticleTitle.setText(articleTitle);

    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
