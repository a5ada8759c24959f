/*
 * List adapter that shows an album's tracks with a 1-based number, title, duration and play count,
 * and marks which rows can be played. setCurrList stores the caller's list reference as it is.
 * isFree and freeTrackIds decide per row whether it is enabled, shows the try-listen tag, or shows
 * the cannot-play marker. A click passes the position and the whole current list to
 * OnAdapterItemClickListener. The row matching the current device's album info is coloured as the
 * highlight.
 */
package com.galsaza.action.xmly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;

import java.util.ArrayList;
import java.util.List;

public class XmlyAlbumsAdapter extends BaseListAdapter {

    /**
     * 上下文
     */
    private Context context = null;
    /**
     * setCurrList can set this to null, and getCount then reports 0 rows.
     */
    private List<XmlyTrackAndAudio> mList = new ArrayList<>();
    /**
     * Searched as plain text for each track id; the empty string marks no track as free.
     */
    private String freeTrackIds="";
    /**
     * When true, every row is playable and freeTrackIds is ignored.
     */
    private boolean isFree=true;

    public XmlyAlbumsAdapter(Context context) {
        this.context = context;
    }

    public void setCurrList(List<XmlyTrackAndAudio> mList){
        this.mList=mList;
    }

    public List<XmlyTrackAndAudio> getCurrList(){
        return mList;
    }

    public void setFreeTrackIds(String freeTrackIds){
        this.freeTrackIds=freeTrackIds;
    }

    public void setIsFree(boolean isFree){
        this.isFree=isFree;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        View v = null;
        // A new row is inflated only when there is no recycled view. Recycled views reuse the
        // HolderView stored as their tag.
        if (convertView == null) {
            holder = new HolderView();
            v = LayoutInflater.from(context).inflate(R.layout.xmly_item_track, null);

            holder.vtitle = (TextView) v.findViewById(R.id.tv_title);
            holder.tv_duration = (TextView) v.findViewById(R.id.tv_duration);
            holder.tv_state_number = (TextView) v.findViewById(R.id.tv_state_number);
            // This id comes from the platform library's R class, not the app's.
            holder.tag_try_listen = (TextView) v.findViewById(com.jaltalor.platform.R.id.tag_try_listen);
            holder.tv_play_count = (TextView) v.findViewById(R.id.tv_play_count);
            holder.xmly_item_track_cannot_play = v.findViewById(R.id.xmly_item_track_cannot_play);

            holder.vcontainer = v;
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (HolderView) v.getTag();
        }

        XmlyTrackAndAudio track = mList.get(position);
        if(isFree){
            //免费的不设置试听

            holder.tag_try_listen.setVisibility(View.GONE);
            holder.xmly_item_track_cannot_play.setVisibility(View.GONE);
            holder.vcontainer.setEnabled(true);
        }else{
            //部分免费的需要设置试听
            if((!freeTrackIds.isEmpty())&&(freeTrackIds.contains(""+track.getId()))) {
                holder.tag_try_listen.setVisibility(View.VISIBLE);
                holder.vcontainer.setEnabled(true);
                holder.xmly_item_track_cannot_play.setVisibility(View.GONE);
            }else {
                holder.tag_try_listen.setVisibility(View.GONE);
                holder.vcontainer.setEnabled(false);
                holder.xmly_item_track_cannot_play.setVisibility(View.VISIBLE);
            }
        }
        holder.tv_play_count.setText(XmlyPlayHelper.ConvertCount(track.getPlayCount()));

        // Position 0 shows "1".
        holder.tv_state_number.setText(""+(position+1));

        holder.vtitle.setTag(position);
        holder.vtitle.setText(track.getTitle());
        holder.tv_duration.setText(XmlyPlayHelper.ConvertTime(track.getDuration()));
        // Set again on every bind so that a recycled row reports its current position.
        holder.vcontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAdapterItemClickListener!=null)onAdapterItemClickListener.onAdapterItemClick(position,getCurrList());
            }
        });

        // Run on every bind so a recycled row loses a highlight it held for an earlier track.
        updateView(track, holder.vtitle);
        return v;
    }

    /**
     * While null, row clicks do nothing.
     */
    OnAdapterItemClickListener onAdapterItemClickListener;
    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener){
        this.onAdapterItemClickListener=onAdapterItemClickListener;
    }
    public interface OnAdapterItemClickListener{
        void onAdapterItemClick(int which,List<XmlyTrackAndAudio> currList);
    }


    static class HolderView {
        public View vcontainer = null;
        public TextView vtitle = null;
        public TextView tv_duration;
        public TextView tv_state_number;

        //试听
        public TextView tag_try_listen;
        public TextView tv_play_count;

        public View xmly_item_track_cannot_play;
    }


    private void updateView(XmlyTrackAndAudio music, TextView v) {

        // Highlights only when title, album title and artist all equal the current device's album
        // info.
        DeviceInfoExt device = WAApplication.instance.currentDevice.devInfoExt;
        String artist = device.albumInfo.artist;
        String albumTitle = device.albumInfo.album;
        String title = device.albumInfo.title;
        int highlightColor = context.getResources().getColor(R.color.color_fd703f);
        if (title.equals(music.getTitle())
        && albumTitle.equals(music.getAlbumTitle())
                && artist.equals(music.getArtist())
                ) {
            v.setTextColor(highlightColor);
        } else {
            v.setTextColor(context.getResources().getColor(R.color.color_000000));
        }
    }


}
