/*
 * Binds each search-suggestion row of a cursor: the row's "atag" value goes into the search_txt
 * view, and every case-insensitive occurrence of the typed text is colored red over a black base.
 */
package com.zendevio.util.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zendevio.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends SimpleCursorAdapter {

    String textToSearch;

    public SearchAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String textToSearch) {
        super(context, layout, c, from, to);
        this.textToSearch = textToSearch;
    }

    /**
     * bindView does not call the superclass, so the from and to mappings passed to the constructor
     * bind nothing and only search_txt is set. With null or empty search text, the raw value is
     * shown without spans.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SpannableString spannableStr = null;

        int name_position = cursor.getColumnIndex("atag");
        String name_value = cursor.getString(name_position);

        Log.e("textToSearch ", ": " + textToSearch);
        if (textToSearch != null && !textToSearch.isEmpty()) {
            spannableStr = new SpannableString(name_value);
            // The search text is matched literally, not as a regular expression
            Pattern p = Pattern.compile(Pattern.quote(textToSearch), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(name_value);
            // The black base span covers the whole text, and each match then gets its own red
            // span; searching "ab" in "Abc cab" colors characters 0 to 2 and 5 to 7 red.
            spannableStr.setSpan(
                    new ForegroundColorSpan(Color.BLACK),
                    0,
                    spannableStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            while (m.find()) {
                spannableStr.setSpan(
                        new ForegroundColorSpan(Color.RED),
                        m.start(),
                        m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        TextView nameTextView = view.findViewById(R.id.search_txt);
        if (spannableStr != null)
            nameTextView.setText(spannableStr);
        else
            nameTextView.setText(name_value);

    }
}
