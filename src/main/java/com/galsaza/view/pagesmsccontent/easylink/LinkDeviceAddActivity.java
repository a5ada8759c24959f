/*
 * Hosts the speaker set-up as a series of fragments in android.R.id.content. showStep maps each
 * LinkStep to its page and can be called from any thread. showFragment replaces the shown page
 * and, unless asked to keep history, empties the back stack first. The public statics are state
 * the pages share between steps, and finishSetup hands the joined speaker on to the Alexa sign-in
 * page. Back presses and permission answers are forwarded to the page on screen.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsaza.app.WAApplication;
import com.galsaza.model.mode.ModeItem;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.amazon.AlexaDeviceHolder;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez.FragDirectSelectDevice;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragFabriqEasyLinkAddDev;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fragments.DirectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDeviceMode;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewDeviceWiFiSetting;

/**
 * Sets a new speaker up: one page at a time, each step's page in the window. It starts on the
 * welcome page; started again with the "EASY_RETRY" extra (the failure page's Try again), on the
 * model page. The statics carry what one step chose to the next.
 */
public class LinkDeviceAddActivity extends FragmentActivity {

    /**
     * Several steps share a page: LINK_INPUT_PWD, LINK_DIRECT_CHOOSE_NETWORK and
     * LINK_SET_CONNECT_NETWORK all fall to the network page through page's default branch, and
     * both help steps show FragEasyLinkHelp.
     */
    public enum LinkStep {
        LINK_DEVICES_ADD_STEP1, LINK_DEVICES_HELP, LINK_DEVICES_SEARCH, LINK_INPUT_PWD,
        LINK_DIRECT_CHOOSE_NETWORK, LINK_DIRECT_NO_DEVICE, LINK_SET_CONNECT_NETWORK, LINK_FAILED, LINK_HELP
    }

    /** A Wi-Fi network the speaker is told to join. */
    public static class HomeNetwork {
        public String ssid;
        public String password;
    }

    /** The SSID of the speaker hotspot the phone is on; the pages find the speaker by it. */
    public static String setupSsid;
    public static String setupName;
    /** The speaker model chosen. */
    public static ModeItem selectedItem;
    public static boolean inModeSelection;
    /** The speaker hotspot picked from the scan. */
    public static ScanResult selectedWifi;
    /** The home network, once entered. */
    public static HomeNetwork selectedNetwork;
    public static int speakerIndex;

    /** The step shown; null on the welcome page. */
    LinkStep step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the shown page itself; adding another one
        // here would put a second page on top.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra("EASY_RETRY")) {
                showStep(LinkStep.LINK_DEVICES_ADD_STEP1);
            } else {
                showFragment(new FragFabriqEasyLinkAddDev(), false);
            }
        }
    }

    /**
     * Shows step's page; with addToBackStack, back comes back to the page shown now. May be called
     * from any thread. A poll thread that waits in Looper.loop() after asking for the step has its
     * looper quit once the step is shown, so it ends.
     */
    public void showStep(final LinkStep step, final boolean addToBackStack) {
        // Read on the calling thread, before the hop to the main thread, because Looper.myLooper
        // there would always return the main looper.
        final Looper caller = Looper.myLooper();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no new page, but the caller's looper is still quit so
                // that thread does not wait forever.
                if (!isFinishing()) {
                    LinkDeviceAddActivity.this.step = step;
                    showFragment(page(step), addToBackStack);
                }
                // The main looper must never be quit, and a thread without a looper has nothing to
                // quit. quitSafely lets messages that are already due run first.
                if (caller != null && caller != Looper.getMainLooper()) {
                    caller.quitSafely();
                }
            }
        });
    }

    public void showStep(LinkStep step) {
        showStep(step, false);
    }

    public void gotoStep(LinkStep step) {
        showStep(step);
    }

    /**
     * Every call builds a new page. The default branch covers the network steps, so an enum value
     * without its own case also lands on the network page.
     */
    private static Fragment page(LinkStep step) {
        switch (step) {
            case LINK_DEVICES_ADD_STEP1:
                return new FragEasyLinkNewDeviceMode();
            case LINK_DEVICES_SEARCH:
                return new FragDirectSelectDevice();
            case LINK_DIRECT_NO_DEVICE:
                return new FragEasyLinkNewDeviceWiFiSetting();
            case LINK_FAILED:
                return new DirectFailedFragment();
            case LINK_HELP:
            case LINK_DEVICES_HELP:
                return new FragEasyLinkHelp();
            default:
                return new FragEasyLinkNetwork();
        }
    }

    /**
     * Shows fragment in the window; with addToBackStack, back comes back to the page shown now,
     * without, the pages kept for back are dropped.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        // isStateSaved guards the pop, because popping after onSaveInstanceState throws
        // IllegalStateException. A null name with POP_BACK_STACK_INCLUSIVE clears every entry.
        if (!addToBackStack && !fm.isStateSaved()) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ContentNavigator.replaceFragment(this, android.R.id.content, fragment, addToBackStack);
    }

    /** The speaker has joined the home network: the set-up goes on to its Alexa sign-in. */
    void finishSetup() {
        // containerId stays 0 because, inside this activity, the sign-in page swaps pages through
        // showFragment instead.
        AlexaDeviceHolder holder = new AlexaDeviceHolder();
        holder.deviceItem = WAApplication.instance.currentDevice;
        FragAmazonAlexaLogin login = new FragAmazonAlexaLogin();
        login.setHolder(holder);
        login.setFromSetup(true);
        showFragment(login, false);
    }

    private Fragment currentPage() {
        FragmentManager fm = getSupportFragmentManager();
        // Pending transactions run first, so the fragment found is the one a just-queued replace
        // put there, not the one before it.
        fm.executePendingTransactions();
        return fm.findFragmentById(android.R.id.content);
    }

    /**
     * Back goes to the page's back hook first. A page that went nowhere is left (onLeave) and
     * back does the rest: the page kept for back, or the end of the set-up.
     */
    @Override
    public void onBackPressed() {
        Fragment page = currentPage();
        if (page instanceof FragEasyLinkBackBase) {
            ((FragEasyLinkBackBase) page).onBackPressed();
            // If the page's hook finished the activity or changed the page, the back press is
            // fully handled.
            if (isFinishing() || currentPage() != page) {
                return;
            }
            ((FragEasyLinkBackBase) page).onLeave();
            if (isFinishing()) {
                return;
            }
        }
        // Default back: pops the page kept for back, or finishes the activity when none is kept.
        super.onBackPressed();
    }

    /** The location permission the search page asks for: its answer goes to the page shown. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each result goes to the page shown when it arrives, whichever page asked for the
        // permission.
        Fragment page = currentPage();
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
