/*
 * A FrameLayout title bar built in code: a back TextView at the start and a centred single-line
 * title, over a ColorDrawable background that the view keeps a reference to. A style change
 * recolours that drawable and both texts. setTitleAlpha fades the same drawable and the title, but
 * leaves the back button at full opacity. The back button calls onBackPressed on the activity
 * given to setActivity and does nothing until one is set. Pages set it up either directly through
 * setTitle or with a Builder passed to setup.
 */
package com.jaltalor.platform.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltalor.platform.R;

/**
 * The title bar of the platform's pages: a back button and the title. Its background and title
 * fade together (setTitleAlpha); the back button always shows.
 */
public class CommonTitleView extends FrameLayout {

    /** What setup shows: the title, and the bar style (0: light bar, dark text; else dark bar). */
    public static class Builder {
        final String title;
        /**
         * Public and 0 by default, which is the light style. Set it before calling setup.
         */
        public int style;

        Builder(String title) {
            this.title = title;
        }
    }

    private final TextView backView;
    private final TextView titleView;
    /**
     * Kept as a field so that applyStyle and setTitleAlpha change the very background the view
     * already shows.
     */
    private final ColorDrawable background = new ColorDrawable(Color.WHITE);
    private Activity activity;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);
        backView = new TextView(context);
        backView.setId(R.id.jaltalor_title_back);
        backView.setText(R.string.jaltalor_back);
        backView.setGravity(Gravity.CENTER);
        // 12 dp of side padding in pixels, for example 36 px at density 3.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        backView.setPadding(pad, 0, pad, 0);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        titleView = new TextView(context);
        titleView.setId(R.id.jaltalor_title_text);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The bar starts in the light style until setup picks another.
        applyStyle(0);
    }

    public static Builder createBuilder(String title) {
        return new Builder(title);
    }

    public void setup(Builder builder) {
        applyStyle(builder.style);
        setTitle(builder.title);
    }

    private void applyStyle(int style) {
        int text = style == 0 ? 0xff333333 : Color.WHITE;
        // Any style other than 0 gives the dark bar: a 0xff333333 background with white texts.
        background.setColor(style == 0 ? Color.WHITE : 0xff333333);
        titleView.setTextColor(text);
        backView.setTextColor(text);
    }

    /** The back button goes back in activity. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** 0 (bar and title unseen) to 255 (fully shown). */
    public void setTitleAlpha(int alpha) {
        background.setAlpha(alpha);
        // The drawable takes 0 to 255 while the view takes 0 to 1, so 128 gives the title a view
        // alpha of about 0.5.
        titleView.setAlpha(alpha / 255f);
    }
}
