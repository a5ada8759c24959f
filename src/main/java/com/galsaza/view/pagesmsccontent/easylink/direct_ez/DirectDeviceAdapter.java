/*
 * Turns a list of Wi-Fi scan results into list rows, each showing the normalised SSID and a
 * Connect text. A tap on the row and a tap on Connect go to separate listener methods, both with
 * the row's position in the data. setData does not itself ask the list to redraw.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.utils.SsidUtils;
import com.skin.ResUtils;

import java.util.ArrayList;
import java.util.List;

/** The speaker hotspots found: a row each with the network name and a Connect control. */
public class DirectDeviceAdapter extends BaseListAdapter {

    /** Positions index the data given to setData, not the list's rows. */
    public interface OnItemAddListener {
        void onItemClick(int position);

        void onItemAdd(int position);
    }

    private final LayoutInflater inflater;
    private List<ScanResult> data = new ArrayList<>();
    private OnItemAddListener listener;

    public DirectDeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ScanResult> data) {
        // null becomes an empty list, so getCount returns 0 instead of failing. A non-null list is
        // held rather than copied, so later changes to it show on the next redraw.
        this.data = data == null ? new ArrayList<ScanResult>() : data;
    }

    public void setOnItemAddListener(OnItemAddListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused, but each bind sets new listeners, so a recycled row reports its current
        // position, not the one it was first built for.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_direct_device, parent, false);
        ((TextView) row.findViewById(R.id.tv_ssid)).setText(SsidUtils.normalize(data.get(position).SSID));
        TextView add = (TextView) row.findViewById(R.id.btn_add);
        add.setText(ResUtils.getString("adddevice_Connect"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onItemAdd(position);
                }
            }
        });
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
