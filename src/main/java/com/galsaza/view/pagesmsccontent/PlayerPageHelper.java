/*
 * Shows the title, artist and album of what the current device plays, and keeps them current while
 * the page is started. openPlayer swaps the page into R.id.vfrag. On start the page subscribes to
 * AlbumInfoManager, shows the values the device already holds, and then asks for a refresh. Each
 * TYPE_UPDATE_ALBUMINFO notification redraws the three texts from
 * WAApplication.instance.currentDevice.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;

import java.util.Observable;
import java.util.Observer;

/** Opens the player page, which shows what the current speaker plays. */
public class PlayerPageHelper {

    /**
     * Shows the player page in the activity's content container (R.id.vfrag); with
     * addToBackStack, back returns to the page that opened it.
     */
    public static void openPlayer(FragmentActivity activity, boolean addToBackStack) {
        FragmentSwitcher.replaceFragment(activity, R.id.vfrag, new FragSpeakerPlayer(), addToBackStack);
    }

    /**
     * The title, artist and album the current speaker plays, as AlbumInfoManager reads them from
     * it. The page asks the speaker each time it shows and follows AlbumInfoManager's updates.
     */
    public static class FragSpeakerPlayer extends Fragment implements Observer {

        /**
         * Set in onCreateView and read by show, which only runs between onStart and onStop, after
         * the views exist.
         */
        private TextView vtitle;
        private TextView vartist;
        private TextView valbum;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.frag_speaker_player, container, false);
            vtitle = root.findViewById(R.id.vplayer_title);
            vartist = root.findViewById(R.id.vplayer_artist);
            valbum = root.findViewById(R.id.vplayer_album);
            return root;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Subscribing before refresh means an update caused by that refresh is not missed. The
            // show call in between fills the texts with the last known values while the page
            // waits.
            AlbumInfoManager.getInstance().addObserver(this);
            show();
            AlbumInfoManager.getInstance().refresh();
        }

        @Override
        public void onStop() {
            // Pairs with the subscription in onStart, so a stopped page is not redrawn and the
            // shared manager instance keeps no reference to it.
            AlbumInfoManager.getInstance().deleteObserver(this);
            super.onStop();
        }

        /** AlbumInfoManager notifies on the main thread. */
        @Override
        public void update(Observable o, Object arg) {
            // Other message types from the manager are ignored; a null arg fails instanceof and is
            // ignored too.
            if (arg instanceof AlbumInfoMessage
                    && ((AlbumInfoMessage) arg).getType() == MessageAlbumType.TYPE_UPDATE_ALBUMINFO) {
                show();
            }
        }

        private void show() {
            DeviceItem device = WAApplication.instance.currentDevice;
            // With no current device, a fresh AlbumInfo supplies the texts, so show never
            // dereferences a null device.
            AlbumInfo info = device == null ? new AlbumInfo() : device.devInfoExt.albumInfo;
            vtitle.setText(info.title);
            vartist.setText(info.artist);
            valbum.setText(info.album);
        }
    }
}
