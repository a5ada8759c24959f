package com.galsaza.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.NAXA.R;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MusicContentPagersActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MusicContentPagersActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MusicContentPagersActivity.class, launch).setup().get();
    }

    @Test
    public void launcherComesUpUnderTheApplication() {
        MusicContentPagersActivity activity = start();
        assertTrue(WAApplication.instance == RuntimeEnvironment.getApplication() && WAApplication.app == WAApplication.instance);
        assertTrue(activity.findViewById(R.id.vtitlebar).isShown());
        assertTrue(activity.findViewById(R.id.vfrag).isShown());
        assertSame(activity, ActivityTracker.getInstance().getCurrentActivity());
    }

    @Test
    public void leavingPagesShowsTheContentAgain() {
        MusicContentPagersActivity activity = start();
        Fragment first = new Fragment();
        ContentNavigator.replaceFragment(activity, R.id.vfrag, first, false);
        ContentNavigator.showFragment(activity, R.id.vfrag, new Fragment(), true);
        shadowOf(Looper.getMainLooper()).idle();
        ContentNavigator.popBack(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, activity.getSupportFragmentManager().findFragmentById(R.id.vfrag));

        activity.setTitleVisible(false);
        activity.setMenuEnabled(false);
        activity.onAlexaBack(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragTabMyLocalFolder);
        assertTrue(activity.findViewById(R.id.vtitlebar).isShown());
        assertTrue(activity.findViewById(R.id.vmenu).isEnabled());
    }

    @Test
    public void loadingAndMessagesFromWorkerThreads() throws Exception {
        MusicContentPagersActivity activity = start();
        WAApplication app = WAApplication.instance;
        Thread worker = new Thread(() -> {
            app.showLoading(activity, true, "Please wait");
            app.showProgress(null, true, "ignored");
            app.showToast(activity, true, "Saved");
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Please wait", ((TextView) loading.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        app.showProgressDialog(activity, false, null);
        activity.finish();
        app.showLoading(activity, true, "too late");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog());
    }
}
