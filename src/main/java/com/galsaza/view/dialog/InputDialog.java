/*
 * Shows a title, a text field and two buttons. The clicks go through the overridable
 * onConfirmClicked and onCancelClicked, so ErrorDialog and PasswordDialog change behaviour there
 * instead of rewiring the buttons. A confirm with no listener does nothing and leaves the dialog
 * open.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.NAXA.R;

/**
 * Asks for a line of text. Confirm hands the text to the listener, which dismisses the dialog
 * when it takes it; cancel closes the dialog.
 */
public class InputDialog extends Dialog {

    public interface Listener {
        void onConfirm(Dialog dialog, String text);
    }

    protected final TextView titleView;
    protected final EditText editText;
    protected final TextView cancelButton;
    protected final TextView confirmButton;
    private Listener listener;

    public InputDialog(Context context) {
        this(context, R.style.CustomDialog, R.layout.dialog_input);
    }

    /**
     * Subclasses pass their own theme and layout. The layout must hold all four ids, or the
     * setOnClickListener calls below throw a NullPointerException.
     */
    InputDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
        titleView = findViewById(R.id.dialog_title);
        editText = findViewById(R.id.dialog_edit);
        cancelButton = findViewById(R.id.dialog_cancel);
        confirmButton = findViewById(R.id.dialog_confirm);
        cancelButton.setOnClickListener(v -> onCancelClicked());
        confirmButton.setOnClickListener(v -> onConfirmClicked());
    }

    protected void onConfirmClicked() {
        if (listener != null) listener.onConfirm(this, editText.getText().toString());
    }

    protected void onCancelClicked() {
        dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's own title view instead of the window title that Dialog.setTitle
        // would set.
        titleView.setText(title);
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the given text, ready for editing from the end.
        editText.setSelection(editText.length());
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
