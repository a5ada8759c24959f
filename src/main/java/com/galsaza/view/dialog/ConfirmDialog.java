/*
 * Reuses ErrorDialog's layout and button handling with the subtitle hidden, and shows no icon
 * until setImage gives one.
 */
package com.galsaza.view.dialog;

import android.content.Context;
import android.view.View;

/** Asks to confirm a message, with an optional picture above it. */
public class ConfirmDialog extends ErrorDialog {

    public interface Listener extends ActionListener {
    }

    public ConfirmDialog(Context context) {
        super(context);
        subtitleView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
    }

    public void setButtonLabels(String cancel, String confirm) {
        // Here cancel comes first, but setButtonTexts takes confirm first, so the call swaps them
        // back into that order.
        setButtonTexts(confirm, cancel);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setImage(int resId) {
        iconView.setImageResource(resId);
        // Resource id 0 hides the picture again.
        iconView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }

    public void setListener(Listener listener) {
        setActionListener(listener);
    }
}
