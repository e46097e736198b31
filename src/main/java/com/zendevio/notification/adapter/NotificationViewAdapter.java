/*
 * Feeds a pager exactly one page: getItem wraps the Article given at construction in a new
 * NotificationFragment.
 */
package com.zendevio.notification.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zendevio.model.Article;
import com.zendevio.notification.NotificationActivity;
import com.zendevio.notification.NotificationFragment;

public class NotificationViewAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private Article article;

    public NotificationViewAdapter(FragmentManager fragmentManage, NotificationActivity notificationActivity, Article article) {
        super(fragmentManage);
        this.mContext = notificationActivity;
        this.article = article;
    }

    @Override
    public Fragment getItem(int position) {

        // The position is ignored, because with a count of 1 the pager only ever asks for position
        // 0.
        return NotificationFragment.newInstance(article);
    }

    @Override
    public int getCount() {
        // A single page showing the notified article
        return 1;
    }



}
