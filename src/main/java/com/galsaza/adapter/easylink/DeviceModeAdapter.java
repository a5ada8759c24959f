/*
 * Lists speaker models for the set-up from a ModeItem list given through setItems, and reports row
 * taps to one listener by position. Rows are recycled, and each bind sets the icon, name,
 * background colour and a fresh click handler for that position.
 */
package com.galsaza.adapter.easylink;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.model.mode.ModeItem;

import java.util.ArrayList;
import java.util.List;

/** The speaker models of the set-up: a row each with the icon and name on its colour. */
public class DeviceModeAdapter extends BaseListAdapter {

    public interface OnModeClickListener {
        /** position indexes the items. */
        void onItemClick(int position);
    }

    private final LayoutInflater inflater;
    /**
     * Starts empty so getCount works before setItems; setItems keeps the caller's list itself.
     */
    private List<? extends ModeItem> items = new ArrayList<>();
    private OnModeClickListener listener;

    public DeviceModeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<? extends ModeItem> items) {
        // Redraws the list at once; later changes to the same list need another setItems or
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnModeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; everything it shows is overwritten below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_link_device_mode, parent, false);
        ModeItem item = items.get(position);
        ((ImageView) row.findViewById(R.id.img_icon)).setImageResource(item.image);
        ((TextView) row.findViewById(R.id.tv_name)).setText(item.name);
        row.setBackgroundColor(item.bgColor);
        // Set on every bind because a recycled row would otherwise report the position it had
        // before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return row;
    }
}
