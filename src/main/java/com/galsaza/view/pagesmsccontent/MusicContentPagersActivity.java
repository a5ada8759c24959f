package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsaza.NAXA.R;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;

/**
 * The launcher: a title bar over the content container R.id.vfrag, where the music content and
 * the pages opened over it (Alexa, album pages) are shown.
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
        FragMenuContentCT.setSlideEnabled(false);
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment page = fm.findFragmentById(R.id.vfrag);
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
        menuButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
