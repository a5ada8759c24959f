/*
 * Hosts the app's main screen: a title bar with a menu button over the fragment container
 * R.id.vfrag. showMusicContent is the way home from any page: it clears the back stack and puts
 * FragTabMyLocalFolder in the container, and goBack, onAlexaBack and onAlexaNext all lead there.
 * The menu lists the devices DeviceService knows when it opens, plus entries for adding a speaker
 * and for favorites. Picking a device makes it the app-wide selection before its settings page
 * opens.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.source.SourceSelector;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;

import java.util.List;

/**
 * The launcher: a title bar over the content container R.id.vfrag, where the music content and
 * the pages opened over it (Alexa, album pages) are shown. The title bar's menu button opens the
 * app's menu while the menu is enabled.
 */
public class MusicContentPagersActivity extends FragmentActivity {

    private View titleBar;
    private View menuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_content_pagers);
        titleBar = findViewById(R.id.vtitlebar);
        menuButton = findViewById(R.id.vmenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        // Starts the speaker search, so that the menu lists what it finds.
        DeviceService.getInstance().getDeviceList();
        // After a re-creation the fragment manager restores the container's page itself, so the
        // music content is added only on a fresh start.
        if (savedInstanceState == null) {
            showMusicContent(true);
        }
    }

    /**
     * Leaves the pages opened over the music content (the back stack, and any other page in the
     * container), shows the music content (the My Playlists page) in the container and brings the
     * title bar back, with the menu enabled when enableMenu is set.
     */
    public void showMusicContent(boolean enableMenu) {
        // Turning slide off first makes the return appear at once. It also stays off for later
        // ContentNavigator calls until something enables it again.
        FragMenuContentCT.setSlideEnabled(false);
        FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate throws IllegalStateException once state is saved, so in that case
        // the back stack is left as it is and only the container page is replaced.
        if (!fm.isStateSaved()) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the page that
            // was in the container before the first one.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment page = fm.findFragmentById(R.id.vfrag);
        // A music page already in place is kept rather than recreated, and any other page is
        // replaced without a back stack entry.
        if (!(page instanceof FragTabMyLocalFolder)) {
            ContentNavigator.replaceFragment(this, R.id.vfrag, new FragTabMyLocalFolder(), false);
        }
        setTitleVisible(true);
        setMenuEnabled(enableMenu);
    }

    public void goBack(boolean enableMenu) {
        showMusicContent(enableMenu);
    }

    public void onAlexaBack(boolean enableMenu) {
        showMusicContent(enableMenu);
    }

    public void onAlexaNext(boolean enableMenu) {
        showMusicContent(enableMenu);
    }

    public void setTitleVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMenuEnabled(boolean enabled) {
        menuButton.setEnabled(enabled);
        // INVISIBLE instead of GONE keeps the button's space, so the title bar layout does not
        // shift.
        menuButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The app's menu: the speakers the app knows, by name (their hotspot SSID when they have
     * none), "Add speaker" (the set-up flow) and "Favorites" (shown over the music content).
     */
    private void showMenu() {
        final List<DeviceItem> devices = DeviceService.getInstance().getDeviceList();
        PopupMenu popup = new PopupMenu(this, menuButton);
        // Item ids encode the choice: with two devices, ids 0 and 1 are the devices, 2 is Add
        // speaker and 3 is Favorites.
        for (int i = 0; i < devices.size(); i++) {
            DeviceItem device = devices.get(i);
            popup.getMenu().add(Menu.NONE, i, Menu.NONE,
                    TextUtils.isEmpty(device.friendlyName) ? device.ssidName : device.friendlyName);
        }
        popup.getMenu().add(Menu.NONE, devices.size(), Menu.NONE, R.string.menu_add_speaker);
        popup.getMenu().add(Menu.NONE, devices.size() + 1, Menu.NONE, R.string.menu_favorites);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int which = item.getItemId();
                // The ids index the devices list read when the menu opened, not a fresh one.
                if (which < devices.size()) {
                    openDeviceSettings(devices.get(which));
                } else if (which == devices.size()) {
                    startActivity(new Intent(MusicContentPagersActivity.this, LinkDeviceAddActivity.class));
                } else {
                    // Favorites goes on the back stack, so back returns to the page under it.
                    ContentNavigator.showFragment(MusicContentPagersActivity.this, R.id.vfrag, new FragQobuzFavorites(), true);
                }
                return true;
            }
        });
        popup.show();
    }

    /** Makes device the speaker the app works with and plays on, and opens its settings. */
    private void openDeviceSettings(DeviceItem device) {
        // Every app-wide selection (connection, current and selected device, its id and the
        // source) is pointed at device before the settings page starts.
        WAApplication app = WAApplication.instance;
        app.setCurrentConnection(DeviceServiceManager.getInstance().getConnection(device.id));
        app.currentDevice = device;
        app.selectedDeviceId = device.id;
        SourceSelector.getInstance().select(device.id);
        app.selectedDevice = device;
        startActivity(new Intent(this, FabriqDevSettingActivity.class));
    }
}
