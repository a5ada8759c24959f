/*
 * Wraps dialog_loading, whose dialog_message view setMessage fills. The caller picks the theme and
 * handles showing and dismissing.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galsaza.NAXA.R;

/** A spinner with a message, shown while something is under way. */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.dialog_message);
    }

    /** Shows message in color below the spinner; no message shows the spinner alone. */
    public void setMessage(String message, int color) {
        messageView.setText(message);
        messageView.setTextColor(color);
        // Null and "" both hide the message view, and the text and color are set either way.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
