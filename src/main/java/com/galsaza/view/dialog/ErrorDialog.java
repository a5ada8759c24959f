/*
 * Extends InputDialog with the dialog_error layout and exposes its icon, subtitle and message
 * views, with the confirm button doubling as actionButton. Button taps go to the ActionListener,
 * which receives the dialog and must dismiss it itself. With no listener, each button dismisses
 * the dialog. In input mode, a confirm first passes the entered text to the InputDialog listener
 * and then runs the same action handling.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.NAXA.R;

/**
 * A message with an icon and an action button, or (input mode) a line of text to enter. The
 * action listener gets the button taps; without one the dialog closes itself.
 */
public class ErrorDialog extends InputDialog {

    public interface ActionListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    /**
     * Same contract as ActionListener, for callers of setButtonListener.
     */
    public interface OnActionListener extends ActionListener {
    }

    public final ImageView iconView;
    public final View subtitleView;
    public final TextView messageView;
    public final TextView actionButton;
    private boolean inputMode;
    private ActionListener actionListener;

    public ErrorDialog(Context context) {
        // dialog_error must carry the four InputDialog ids as well as dialog_icon, dialog_subtitle
        // and dialog_message.
        super(context, R.style.CustomDialog, R.layout.dialog_error);
        iconView = findViewById(R.id.dialog_icon);
        subtitleView = findViewById(R.id.dialog_subtitle);
        messageView = findViewById(R.id.dialog_message);
        actionButton = confirmButton;
    }

    public void setCancelButtonVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** In input mode the text field takes the message's place. */
    public void setInputMode(boolean input) {
        inputMode = input;
        editText.setVisibility(input ? View.VISIBLE : View.GONE);
        messageView.setVisibility(input ? View.GONE : View.VISIBLE);
    }

    public void setButtonTexts(String confirm, String cancel) {
        setConfirmText(confirm);
        setCancelText(cancel);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Setting a title always makes the title view visible, whatever state the layout gave it.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setButtonListener(OnActionListener listener) {
        setActionListener(listener);
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the text field's window, so it closes the keyboard opened for this dialog's field.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Puts activity back to a keyboard that stays hidden until a field is tapped. */
    public void restoreInputMode(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onConfirmClicked() {
        // InputDialog's handling only passes the text on and never dismisses, so the action step
        // below still decides whether the dialog closes.
        if (inputMode) super.onConfirmClicked();
        if (actionListener != null) {
            actionListener.onConfirm(this);
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCancelClicked() {
        if (actionListener != null) {
            actionListener.onCancel(this);
        } else {
            dismiss();
        }
    }
}
