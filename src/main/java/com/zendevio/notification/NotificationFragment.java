/*
 * One page of the notification pager, showing a single article with a share button. newInstance
 * copies the Article's fields into the argument bundle as strings. onCreateView reads them back to
 * fill the title, description and image. Because of this, the FragmentManager can recreate the
 * page from its arguments alone.
 */
package com.zendevio.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendevio.R;
import com.zendevio.model.Article;
import com.zendevio.util.CommonUtills;

public class NotificationFragment extends Fragment {
    String articleTitle, articleDesc, articleImg, articleUrl;

    ImageView newsImage, shareImg;
    TextView description, title;

    public static NotificationFragment newInstance(Article article) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        // The int id becomes a string by concatenation (for example, 42 becomes "42");
        // onCreateView does not read it back.
        args.putString("articleId", article.getArticleId() +"");
        args.putString("articleTitle", article.getArticleTitle());
        args.putString("articleDesc", article.getArticleDesc());
        args.putString("articleImg", article.getArticleImg());
        args.putString("articleUrl", article.getArticleUrl());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        title = v.findViewById(R.id.head_line);
        description = v.findViewById(R.id.content);
        newsImage = v.findViewById(R.id.news_image);
        shareImg = v.findViewById(R.id.share_icon);

        // Missing keys read as null, and the text views then show empty text.
        articleTitle = getArguments().getString("articleTitle");
        articleDesc = getArguments().getString("articleDesc");
        articleImg = getArguments().getString("articleImg");
        articleUrl = getArguments().getString("articleUrl");

        title.setText(articleTitle);
        description.setText(articleDesc);

        CommonUtills.loadImage(getActivity(), articleImg, R.drawable.default_news_bg, newsImage);

        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/html");
                // Shares the article URL followed by the same promotional text the dialog uses.
                shareIntent.putExtra(Intent.EXTRA_TEXT, articleUrl + getSharetext());
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(shareIntent);
            }
        });

        return v;
    }

    /**
     * Constant text appended after the URL; the two leading newlines separate it from the link.
     */
    public String getSharetext() {
        String msg;
        msg = "\n\nThis is the Best Tamil News APP. Get TFN at   http://news-app.example/download";
        return msg;
    }

}
