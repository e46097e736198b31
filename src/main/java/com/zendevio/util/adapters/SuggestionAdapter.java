/*
 * Shows a list of suggestion strings in one of two row layouts, chosen by the search text given at
 * construction. When that text is non-empty, each row uses the search_list layout: the suggestion
 * is drawn in black, and every case-insensitive match of the search text is drawn in red.
 * Otherwise each row uses the trending_items layout with plain text. The list is read in place on
 * every call, so changes to it show after the next redraw.
 */
package com.zendevio.util.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendevio.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestionAdapter extends BaseAdapter {

    private String searchText;
    private ArrayList<String> suggestionList;
    private Context context;

    /**
     * The search text is fixed for the adapter's lifetime and decides which layout every row uses;
     * null or "" selects the trending layout.
     */
    public SuggestionAdapter(Context context, String searchText, ArrayList<String> suggestionList) {
        this.context = context;
        this.searchText = searchText;
        this.suggestionList = suggestionList;
    }

    /**
     * Leaves searchText null, so getView always takes the trending branch; context also stays
     * null, which getView does not need because it inflates from the parent's context.
     */
    public SuggestionAdapter(ArrayList<String> suggestionList) {
        this.suggestionList = suggestionList;
    }

    @Override
    public int getCount() {
        return suggestionList.size();
    }

    @Override
    public String getItem(int position) {
        return suggestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;

        // A new row view is inflated on every call and convertView is not reused, so each row is
        // built from scratch.
        if (this.searchText != null && this.searchText.length() > 0) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list, parent, false);

            final String suggestion = suggestionList.get(position);

            SpannableString spannableString = null;
            Log.e("searchText ", ": " + this.searchText);
            if (this.searchText != null && !this.searchText.isEmpty()) {
                spannableString = new SpannableString(suggestion);
                // Highlight every case-insensitive occurrence of the typed text
                Matcher m = Pattern.compile(Pattern.quote(this.searchText), Pattern.CASE_INSENSITIVE).matcher(suggestion);
                // The black span covers the whole text first, and the red spans added after it
                // cover only the matched ranges. Pattern.quote makes characters such as "." or "+"
                // in the typed text match literally instead of as regex syntax.
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // find() resumes after the previous match, so matches do not overlap: search "an"
                // in "Banana" matches at 1–3 and 3–5, and "AN" matches the same ranges.
                while (m.find()) {
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            TextView tv = rowView.findViewById(R.id.search_txt);

            if (spannableString != null) {
                tv.setText(spannableString);
            } else {
                tv.setText(suggestion);
            }
        } else {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_items, parent, false);
            final String suggestion = suggestionList.get(position);
            TextView tv = rowView.findViewById(R.id.trend_word);
            tv.setText(suggestion);
        }

        return rowView;
    }
}
