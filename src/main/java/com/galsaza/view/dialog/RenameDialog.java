/*
 * Shows the items' names as a single-choice list and keeps each item's selected flag in step with
 * the checked row, writing into the caller's own SpeakerNameItem objects. Rows follow the items
 * order, so a list position is also an index into items. Confirm dismisses the dialog and reports
 * the name of the checked row, if there is one.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.SpeakerNameItem;

import java.util.ArrayList;
import java.util.List;

/** Lets the user pick a speaker name from a list; confirm hands the picked name on. */
public class RenameDialog extends Dialog {

    public interface Listener {
        void onRename(String name);
    }

    private final List<SpeakerNameItem> items;
    private final TextView titleView;
    private final TextView confirmButton;
    private final ListView listView;
    private Listener listener;

    public RenameDialog(Context context, List<SpeakerNameItem> items) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_rename);
        this.items = items;
        titleView = findViewById(R.id.dialog_title);
        confirmButton = findViewById(R.id.dialog_confirm);
        listView = findViewById(R.id.dialog_list);
        List<String> names = new ArrayList<>();
        // The adapter gets a list of names built here, so later changes to an item's name are not
        // shown.
        for (SpeakerNameItem item : items) names.add(item.name);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> check(position));
        // If several items arrive selected, the last of them ends up checked and is the only one
        // still flagged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) check(i);
        }
        confirmButton.setOnClickListener(v -> {
            int position = listView.getCheckedItemPosition();
            dismiss();
            // getCheckedItemPosition is -1 when no row is checked. The dialog still closes, but no
            // name is reported.
            if (listener != null && position >= 0) listener.onRename(items.get(position).name);
        });
    }

    private void check(int position) {
        for (int i = 0; i < items.size(); i++) items.get(i).selected = i == position;
        listView.setItemChecked(position, true);
    }

    /** Checks the row holding name. */
    public void setCurrentName(String name) {
        for (int i = 0; i < items.size(); i++) {
            // Every match is checked in turn, so with duplicate names the last one wins. An
            // unknown name changes nothing.
            if (items.get(i).name.equals(name)) check(i);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
