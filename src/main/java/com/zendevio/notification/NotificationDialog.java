/*
 * Dialog fragment that shows one article (image, title, description) taken from its arguments. It
 * has a button that hands control back to the host through DialogDismissInterface and a share
 * button that sends the article link. onCreateView reads every value from the argument bundle, so
 * the caller must supply those keys; absent strings read as null and mShareClick as false. When
 * mShareClick is set, the share id, flag and title are saved to Sharedpreference as soon as the
 * view is built.
 */
package com.zendevio.notification;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zendevio.R;
import com.zendevio.home.HomeActivity;
import com.zendevio.sessionmanager.Sharedpreference;
import com.zendevio.util.CommonUtills;
import com.zendevio.util.NewsAppUtil;

public class NotificationDialog extends DialogFragment {

    ImageView newsImage, shareImg;
    TextView description, title;
    View view;
    String imageUrl;
    private Sharedpreference myPreference;
    Button goToNews ;
    private boolean UpdatedArticlesAPIAlarm;
    private boolean mShareClick;
    String articleId, txtTitle, articleDesc, articleWebUrl ;
    /**
     * Host callback. It must be set through setDialogDismissInterface before the go-to-news button
     * is tapped, or the click throws NullPointerException.
     */
    public DialogDismissInterface dialogDismissInterface;

    /**
     * The bundle built here holds none of the keys onCreateView reads, so the real values have to
     * be put into the arguments before the dialog is shown.
     */
    public static NotificationDialog newInstance() {
        NotificationDialog fragment = new NotificationDialog();
        Bundle args = new Bundle();
        args.putString("", ""+"");
        args.putString("", ""+"");
        args.putString("", ""+"");

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NewsAppUtil.logMessage("Infor", "Oncreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        NewsAppUtil.logMessage("Log", "On Start");
        // safety check
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // window is resized only when one exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Done in onStart, once the dialog window exists: full screen width, with height
            // fitted to the content.
            dialog.getWindow().setLayout(width, height);
        }
    }

    public void setDialogDismissInterface(DialogDismissInterface dialogDismissInterface) {
        this.dialogDismissInterface = dialogDismissInterface;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // after onCreateView returns. The transparent background lets the inflated layout's own
        // edges show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.notification_dialog, container, false);
        title = view.findViewById(R.id.head_line);
        description = view.findViewById(R.id.content);
        newsImage = view.findViewById(R.id.news_image);
        shareImg = view.findViewById(R.id.share_icon);
        goToNews = view.findViewById(R.id.sendfeedback);
        myPreference = new Sharedpreference(getActivity());


        mShareClick = getArguments().getBoolean("mShareClick");
        articleId = getArguments().getString("shareArticleId");
        txtTitle = getArguments().getString("mShareArticleTitle");
        imageUrl = getArguments().getString("imageUrl");
        articleDesc = getArguments().getString("articleDesc");
        articleWebUrl = getArguments().getString("articleWebUrl");

        CommonUtills.loadImage(getActivity(), imageUrl, R.drawable.default_news_bg, newsImage);
        title.setText(txtTitle);
        description.setText(articleDesc);

        goToNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host callback runs before dismiss(), so the host's navigation has already
                // started when the dialog closes.
                dialogDismissInterface.goToNews();
                dismiss();
            }
        });

        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/html");
                // The shared text is the article URL followed by the fixed promotional text from
                // getSharetext.
                shareIntent.putExtra(Intent.EXTRA_TEXT, articleWebUrl + getSharetext());
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(shareIntent);
            }
        });

        // Saves the share state as soon as the dialog is built, not only when the user navigates.
        if (mShareClick) {
            myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_ID, articleId);
            myPreference.putBoolean(CommonUtills.SHARE_CLICK, mShareClick);
            myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_TITLE, txtTitle);
        }

        return view;
    }

    /**
     * Share-or-plain routing run from the dialog. On share opens it cancels the notification whose
     * id is the parsed articleId. It then dismisses itself, starts HomeActivity in a cleared task
     * and finishes the host activity.
     */
    private void goToHome() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        if (mShareClick) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Integer.parseInt throws NumberFormatException when articleId is null or not numeric.
            notificationManager.cancel(Integer.parseInt(articleId));
            intent.putExtra("shareArticleId", articleId);
            intent.putExtra("shareClick", mShareClick);
            intent.putExtra("shareArticleTitle", txtTitle);
            myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_ID, articleId);
            myPreference.putBoolean(CommonUtills.SHARE_CLICK, mShareClick);
            myPreference.setPrefString(CommonUtills.SHARE_ARTICLE_TITLE, txtTitle);
        } else {
            intent.putExtra("articleId", articleId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        dismiss();
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Returns constant promotional text that starts with two newlines, so it sits below the URL in
     * the shared message.
     */
    public String getSharetext() {
        String msg;
        msg = "\n\nThis is the Best Tamil News APP. Get TFN at   http://news-app.example/download";
        return msg;
    }

}
