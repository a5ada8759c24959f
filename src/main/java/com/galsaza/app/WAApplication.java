/*
 * Holds the app-wide state: the static instance and speaker list, the current and selected
 * speakers, and the connection used for playback. It also owns the single loading dialog and
 * single toast, changed only inside Runnables posted to the main thread, so at most one of each is
 * on screen. The bitmap cache is a plain map guarded by this object's lock, and the three SSID
 * helpers all give NameUtils.toDisplayName's result.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galsaza.NAXA.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.galsaza.utils.NameUtils;
import com.galsaza.view.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import theme.ThemeColors;

/**
 * The app's Application: the shared state the screens read and write, and the loading overlay
 * and messages they show. The UI methods may be called from any thread: they post to the main
 * thread and ignore a null or finishing activity.
 */
public class WAApplication extends Application {

    /**
     * instance and app are the same object, set in onCreate, and stay null until it runs.
     */
    public static WAApplication instance;
    public static WAApplication app;
    /** The speakers the app knows. */
    public static DeviceService deviceService;

    /** The speaker the app works with: the one being set up, or the one it plays on. */
    public DeviceItem currentDevice;
    /** The speaker whose settings are open. */
    public DeviceItem selectedDevice;

    public boolean isLoggedIn;
    public boolean skipNetworkSwitch;
    /** SSID name of the speaker hotspot the set-up flow joined. */
    public String deviceSsidName;
    /** Id of the device the app plays on. */
    public String deviceId;
    public String selectedDeviceId;

    /**
     * Every dialog and toast change goes through this handler, so those fields are only touched on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * No size limit: entries stay until removed or replaced by a null bitmap.
     */
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();
    private DeviceConnection currentConnection;
    private LoadingDialog loadingDialog;
    private Toast toast;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run from onCreate can already reach the application.
        instance = this;
        app = this;
        deviceService = new DeviceService();
        // Registered here so the tracker sees every activity the app creates.
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }

    /** Makes connection's speaker the one the app plays on (deviceId, getPlayService). */
    public void setCurrentConnection(DeviceConnection connection) {
        currentConnection = connection;
        // A null connection clears deviceId as well, so the two never disagree.
        deviceId = connection == null ? null : connection.device.id;
    }

    /** Plays on the current connection's speaker; null while there is none. */
    public PlayService getPlayService() {
        // Read once into a local so the null check and the call use the same connection.
        DeviceConnection connection = currentConnection;
        return connection == null ? null : connection.getPlayService();
    }

    /** Shows (show true, with msg) or hides the loading overlay over activity. */
    public void showLoading(final Activity activity, final boolean show, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A show for a missing or closing activity is dropped and leaves any current
                // dialog as it is.
                if (show && (activity == null || activity.isFinishing())) {
                    return;
                }
                // A hide, or a show for another activity, drops the current dialog, as one dialog
                // belongs to one activity.
                if (loadingDialog != null && (!show || loadingDialog.getOwnerActivity() != activity)) {
                    Activity owner = loadingDialog.getOwnerActivity();
                    // Dismissed only while its owner is alive, since dismissing over a destroyed
                    // activity's window can throw.
                    if (loadingDialog.isShowing() && owner != null && !owner.isDestroyed()) {
                        loadingDialog.dismiss();
                    }
                    // Dropped even when not dismissed, so the next show builds a fresh dialog.
                    loadingDialog = null;
                }
                if (!show) {
                    return;
                }
                // A repeated show for the same activity reuses the open dialog and only changes
                // its text.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity, R.style.CustomDialog);
                    // The owner is recorded so later calls can tell which activity the dialog
                    // belongs to.
                    loadingDialog.setOwnerActivity(activity);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                // The message is set each time, so a show with new text updates a dialog already
                // showing.
                loadingDialog.setMessage(msg, ThemeColors.dialogTextColor);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    public void showProgress(Activity activity, boolean show, String msg) {
        showLoading(activity, show, msg);
    }

    public void showProgressDialog(Activity activity, boolean show, String msg) {
        showLoading(activity, show, msg);
    }

    /** Shows text as a short message (show true) or takes the current message away (false). */
    public void showMessage(final Activity activity, final boolean show, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any earlier message goes first, even when the call only hides, so a new message
                // replaces rather than queues.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                // Empty or null text, hiding, or a missing or closing activity shows nothing.
                if (!show || activity == null || activity.isFinishing() || TextUtils.isEmpty(text)) {
                    return;
                }
                toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void showToast(Activity activity, boolean show, String text) {
        showMessage(activity, show, text);
    }

    public synchronized Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    /** A null bitmap leaves nothing under key, so the next read loads it again. */
    public synchronized void cacheBitmap(String key, Bitmap bitmap) {
        // Storing null removes the entry, so getCachedBitmap then gives null, as for a key never
        // cached.
        if (bitmap == null) {
            bitmapCache.remove(key);
        } else {
            bitmapCache.put(key, bitmap);
        }
    }

    public synchronized void removeCachedBitmap(String key) {
        bitmapCache.remove(key);
    }

    /**
     * toDisplayName, formatSsid and normalizeSsid give the same result for the same SSID.
     */
    public static String toDisplayName(String ssid) {
        return NameUtils.toDisplayName(ssid);
    }

    public static String formatSsid(String ssid) {
        return NameUtils.toDisplayName(ssid);
    }

    public static String normalizeSsid(String ssid) {
        return NameUtils.toDisplayName(ssid);
    }
}
