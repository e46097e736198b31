/*
 * Shows a dialog of up to nine extra categories taken from CategoryFragment's "more" arrays and,
 * when one is tapped, points the home screen's shared pager at that category. onCreateView binds
 * nine text and image slots and fills one pair per category, storing the category id as each
 * view's tag. A tap on either view of a pair calls refreshPagerBasedOnCategory with that id and
 * the name captured for that slot. That method writes straight into HomeActivity's static fields
 * (pager, adapter, current category id and name, position) and then dismisses the dialog, so the
 * home screen must already be set up when a category is tapped.
 */
package com.zendevio.category;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zendevio.R;
import com.zendevio.custom_viewpager.VerticalViewPager;
import com.zendevio.dbhelpers.Repo;
import com.zendevio.home.HomeActivity;
import com.zendevio.model.Bookmark;
import com.zendevio.util.adapters.NewsAdapter;

import java.util.List;

/**
 * This screen get the more categories titles and refresh the category
 */
public class MoreCategories extends DialogFragment {
    public TextView text1, text2, text3, text4, text5, text6, text7, text8, text9;
    public ImageView image1, image2, image3, image4, image5, image6, image7, image8, image9;
    /**
     * Index-aligned with CategoryFragment's more arrays: slot i shows the category at index i, so
     * the layout's nine pairs cap how many categories can be shown.
     */
    public TextView[] textViewArray;
    public ImageView[] imageViewArray;
    public NewsAdapter adapterViewPager;
    /**
     * Static loop counter shared by every instance; once onCreateView returns it has moved past
     * the last index, which is why each click listener uses the captured name instead of indexing
     * the arrays with it.
     */
    public static int m;
    public VerticalViewPager vpPager;
    public View view;
    /**
     * Set in onAttach; the adapter, the toast and the repository lookup all use it.
     */
    public Context context;
    public TextView categoryName;
    public ImageView refresh_icon;

    public MoreCategories() {
    }

    public static MoreCategories newInstance() {
        return new MoreCategories();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Full screen width with height wrapping the content; the dialog's window exists by
            // onStart, so the layout can be applied here.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.more_categories_layout, container, false);

        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        text3 = view.findViewById(R.id.text3);
        text4 = view.findViewById(R.id.text4);
        text5 = view.findViewById(R.id.text5);
        text6 = view.findViewById(R.id.text6);
        text7 = view.findViewById(R.id.text7);
        text8 = view.findViewById(R.id.text8);
        text9 = view.findViewById(R.id.text9);

        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        image4 = view.findViewById(R.id.image4);
        image5 = view.findViewById(R.id.image5);
        image6 = view.findViewById(R.id.image6);
        image7 = view.findViewById(R.id.image7);
        image8 = view.findViewById(R.id.image8);
        image9 = view.findViewById(R.id.image9);

        textViewArray = new TextView[]{text1, text2, text3, text4, text5, text6, text7, text8, text9};
        imageViewArray = new ImageView[]{image1, image2, image3, image4, image5, image6, image7, image8, image9};

        // Expects at most nine entries, and the name and icon arrays at least as long as
        // cidMoreArray; a tenth id would index past the nine-slot view arrays and throw
        // ArrayIndexOutOfBoundsException.
        for (m = 0; m < CategoryFragment.cidMoreArray.length; ++m) {
            final String name = CategoryFragment.cnameMoreArray[m];
            textViewArray[m].setText(CategoryFragment.cnameMoreArray[m]);
            // Category ids arrive as strings and must parse as integers, or NumberFormatException
            // is thrown while the view is being built.
            textViewArray[m].setTag(Integer.parseInt(CategoryFragment.cidMoreArray[m]));
            textViewArray[m].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshPagerBasedOnCategory(Integer.parseInt(v.getTag().toString()), name);
                }
            });

            // An icon value of "0" means no icon and falls back to the newspaper drawable; any
            // other value n is one-based, so "3" selects iconCollection[2].
            if (!CategoryFragment.ciconMoreArray[m].equals("0")) {
                imageViewArray[m].setImageResource(CategoryFragment.iconCollection[Integer.parseInt(CategoryFragment.ciconMoreArray[m]) - 1]);
            } else {
                imageViewArray[m].setImageResource(R.drawable.newspaper);
            }

            imageViewArray[m].setTag(Integer.parseInt(CategoryFragment.cidMoreArray[m]));
            imageViewArray[m].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshPagerBasedOnCategory(Integer.parseInt(v.getTag().toString()), name);
                }
            });

            // Only filled slots are made visible here; slots past the category count keep whatever
            // visibility the layout gives them.
            textViewArray[m].setVisibility(View.VISIBLE);
            imageViewArray[m].setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Update the pager which we are getting from home activity based on category id and categoryname
     *
     * @param id
     * @param name
     */
    public void refreshPagerBasedOnCategory(int id, String name) {
        // Works on HomeActivity's static pager: its views are cleared before a new adapter, built
        // for the tapped id, replaces the old one.
        vpPager = HomeActivity.vpPager;
        vpPager.removeAllViews();
        HomeActivity.present_category_id = String.valueOf(id);
        // Without a theme resource the adapter gets true in that argument position; with one, the
        // theme is passed there instead.
        if (HomeActivity.themeRes == null) {
            HomeActivity.adapterViewPager = new NewsAdapter(context, getActivity().getSupportFragmentManager(), true, false, String.valueOf(id), null);
        } else {
            HomeActivity.adapterViewPager = new NewsAdapter(context, getActivity().getSupportFragmentManager(), HomeActivity.themeRes, false, String.valueOf(id), null);
        }
        vpPager.setAdapter(HomeActivity.adapterViewPager);
        vpPager.getAdapter().notifyDataSetChanged();
        categoryName = getActivity().findViewById(R.id.categoryName);
        // The header text and HomeActivity's stored name are updated together, so both show the
        // chosen category.
        categoryName.setText(name);
        HomeActivity.strCategoryName = name;
        Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
        refresh_icon = getActivity().findViewById(R.id.refresh_icon);
        // The dialog closes before the stored position is reset to 0, which points the home screen
        // at the first page of the new adapter.
        dismiss();
        HomeActivity.currentPosition = 0;
    }


    /**
     * Returns true only when the repository finds at least one bookmark for this category id and
     * article id; a null or empty result gives false.
     */
    public Boolean checkBookmark(String cid, String aid) {
        List<Bookmark> bookmarkList = Repo.getInstance(context).repoBookmarks.getArticleBycIDandaID(cid, aid);

        if (bookmarkList == null || bookmarkList.size() == 0) {
            return false;
        }
        return true;
    }
}
