// Stand-in for the fbreaction library's ReactionView, which no registry serves: the app only
// declares a field of this type, so this is a plain, empty View.
package com.hkv.fbreaction.reactions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ReactionView extends View {

    public ReactionView(Context context) {
        super(context);
    }

    public ReactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
