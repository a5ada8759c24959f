/*
 * Builds on the dialog_input layout with a masked text field. It replaces InputDialog's confirm
 * and cancel handling with its own listener, which is told only after the dialog is dismissed.
 */
package com.galsaza.view.dialog;

import android.content.Context;
import android.text.InputType;

import com.galsaza.NAXA.R;

/** Asks for a Wi-Fi password; closes on confirm or cancel and tells the listener which. */
public class PasswordDialog extends InputDialog {

    public interface OnPasswordListener {
        void onConfirm(String password);

        void onCancel();
    }

    private boolean passwordRequired;
    private OnPasswordListener listener;

    public PasswordDialog(Context context, int theme) {
        super(context, theme, R.layout.dialog_input);
        // TYPE_TEXT_VARIATION_PASSWORD masks the characters, and it takes effect only combined
        // with TYPE_CLASS_TEXT.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** When set, confirm does nothing while the password is empty. */
    public void setPasswordRequired(boolean required) {
        passwordRequired = required;
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirmClicked() {
        String password = editText.getText().toString();
        // The text is not trimmed, so a password of spaces counts as given. A refused confirm
        // leaves the dialog open with no callback.
        if (passwordRequired && password.isEmpty()) return;
        dismiss();
        if (listener != null) listener.onConfirm(password);
    }

    @Override
    protected void onCancelClicked() {
        dismiss();
        if (listener != null) listener.onCancel();
    }
}
