/*
 * Shows a settings page for the selected device with its name, firmware version and icon, plus
 * actions to rename it, log in to or out of Alexa, and factory-reset it. onCreateView inflates the
 * layout once, finds the views, binds listeners and loads images. onActivityCreated then asks the
 * device for its Alexa status. The answer goes through alexaHandler (message 0 or 1) to set the
 * status text and button label, and the loggedIn flag decides whether the log button starts the
 * login flow or asks to log out. A confirmed factory reset calls DeviceResetter, then a
 * ReconnectTimer polls reconnection and closes the page.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.ResKeys;
import com.skin.ResUtils;
import com.skin.StateDrawableFactory;
import com.skin.Theme;
import com.galsaza.NAXA.R;
import com.galsaza.action.DeviceAction;
import com.galsaza.action.DeviceResetter;
import com.galsaza.action.alexa.AlexaApi;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaStatusResponse;
import com.galsaza.model.source.SourceSelector;
import com.galsaza.model.store.DeviceStore;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.ConfirmDialog;
import com.galsaza.view.dialog.RenameDialog;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.AlexaDeviceHolder;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.SpeakerNameItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragFabriqDevSetting extends FragEasyLinkBackBase {
    private View rootView = null;
    private Button prevButton;
    private TextView titleView;
    private Button factoryResetButton = null;
    private TextView logStatusView = null;
    private TextView devNameView;
    private TextView firmwareView;
    private ImageView editNameIcon;
    private ImageView devIconView;
    private Button logButton;
    private Resources resources = null;
    private DeviceItem device;
    /**
     * Created with no Looper argument, so posted runnables run on the thread that constructs the
     * fragment; rename, status and button-lock work is posted here.
     */
    private Handler handler = new Handler();
    /**
     * Set from the Alexa status query and cleared when a logout is confirmed; the log button reads
     * it to choose between logout and login.
     */
    private boolean loggedIn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so later calls look up and rebind views
        // on the same tree.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_dev_setting, null);
        initViews();
        bindListeners();
        refreshLayout();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that alexaHandler writes to already exist when the
        // status answer arrives.
        checkAlexaLogin();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        // Snapshot of the selected device. When it is null, the name and firmware stay unset, and
        // rename, logout, login and the status check all do nothing.
        device = WAApplication.instance.selectedDevice;
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        logButton = (Button) rootView.findViewById(R.id.btn_log);
        factoryResetButton = (Button) rootView.findViewById(R.id.btn_factory_reset);
        titleView = (TextView) rootView.findViewById(R.id.vtxt_title);
        devNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
        firmwareView = (TextView) rootView.findViewById(R.id.tv_firmware_ver);
        logStatusView = (TextView) rootView.findViewById(R.id.tv_log_statu_desc);
        editNameIcon = (ImageView) rootView.findViewById(R.id.iv_edit_dev_name);
        devIconView = (ImageView) rootView.findViewById(R.id.iv_dev_icon);
        factoryResetButton.setText(ResUtils.getString("FACTORY RESET"));
        titleView.setText(ResUtils.capitalize(ResUtils.getString("DASHBOARD")));
        if (device != null) {
            String name = device.friendlyName;
            // Falls back to the SSID name when friendlyName is null or empty, the same rule
            // showRenameDialog uses.
            if (TextUtils.isEmpty(name)) name = device.ssidName;
            devNameView.setText(name);
            // The localized label with ":" appended is the format pattern and firmwareVersion is
            // its argument; this requires device.details to be non-null.
            firmwareView.setText(
                    String.format(ResUtils.getString("devicelist_Firmware_Version") + ":",
                            device.details.firmwareVersion));
        }
    }

    public void bindListeners() {
        prevButton.setOnClickListener(clickListener);
        logButton.setOnClickListener(clickListener);
        factoryResetButton.setOnClickListener(clickListener);
        editNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
    }

    public void refreshLayout() {
        loadImages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the icon bitmap that loadImages put in the shared cache under the same key.
        WAApplication.instance.removeCachedBitmap("devicemanage_devicelist_fabriq_025");
    }

    /**
     * Builds the name choices from the default-name keys, drops any entry equal to the current
     * name so it cannot appear twice, and sorts the rest. The current name is then put first as
     * the selected item. Example: defaults Kitchen, Office, Bedroom with current name Office give
     * Office (selected), Bedroom, Kitchen.
     */
    private void showRenameDialog() {
        if (device != null) {
            String name = device.friendlyName;
            if (TextUtils.isEmpty(name)) {
                name = device.ssidName;
            }

            String defaultNames[] = ResUtils.getStringArray("devicemanage_devicerename_list_002");
            List<String> nameList = new ArrayList<>();
            for (int i = 0; i < defaultNames.length; i++) {
                if (!ResUtils.getString(defaultNames[i]).equals(name))
                    nameList.add(ResUtils.getString(defaultNames[i]));
            }
            // String.compareTo orders by UTF-16 code unit, so the sort is case-sensitive: "Zoo"
            // sorts before "attic".
            Collections.sort(nameList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareStrings(lhs, rhs);
                }

                public int compareStrings(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            // the current name always comes first and is the selected entry
            nameList.add(0, name);
            // Only index 0, the current name, is flagged as selected.
            List<SpeakerNameItem> list = new ArrayList<>();
            for (int i = 0; i < nameList.size(); i++) {
                if (i == 0) {
                    list.add(new SpeakerNameItem(nameList.get(i), true));
                } else {
                    list.add(new SpeakerNameItem(nameList.get(i), false));
                }
            }
            final RenameDialog dialog = new RenameDialog(getActivity(), list);

            dialog.setCurrentName(name);
            dialog.setTitle(ResUtils.getString("Name_your_speaker"));
            dialog.setConfirmText(ResUtils.getString("content_Confirm"));
            dialog.setListener(new RenameDialog.Listener() {
                @Override
                public void onRename(final String name) {
                    // No callback is passed to rename, so the label change and store save run
                    // right away without waiting for a result from the device.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceAction.rename(device, name, null);
                            devNameView.setText(name);
                            DeviceStore.getInstance().save();
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Confirming clears loggedIn before the logout request is sent. The status labels change only
     * when logout succeeds.
     */
    private void showLogoutConfirm() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setButtonLabels(
                ResUtils.getString("adddevice_Cancel").toUpperCase(),
                ResUtils.getString("devicelist_Done").toUpperCase());
        confirmDialog.setMessage(ResUtils.getString("fabriq_txt_057"));
        confirmDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm(Dialog dialog) {
                confirmDialog.dismiss();
                loggedIn = false;
                logoutAlexa();
            }

            @Override
            public void onCancel(Dialog dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void logoutAlexa() {
        if (device != null) {
            // The overlay stays up until the logout callback hides it, or until the 20000 ms
            // fallback below runs. That fallback is not removed when the callback arrives.
            WAApplication.instance.showLoading(getActivity(), true, ResUtils.getString("alexa_Logging_out___"));
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, 20000);
                // On success, message 0 switches the labels to the logged-out wording. On failure
                // only the overlay is hidden and the labels keep their old state.
                AlexaApi.logout(device, new ResultCallback() {
                    @Override
                    public void onSuccess(Object res) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (handler != null)
                            alexaHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(Exception result) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        }
    }

    private void startAlexaLoginFlow() {
        if(device != null) {
            startAlexaLogin(device);
        }
    }

    /**
     * Needs a current MusicContentPagersActivity and an open connection for the device; without
     * either it returns and nothing changes.
     */
    private void startAlexaLogin(DeviceItem device) {
        MusicContentPagersActivity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null) return;
        DeviceConnection connection
            = DeviceServiceManager.getInstance().getConnection(device.id);
        if(connection == null) {
            return;
        }

        // These app-wide values are set before the login fragment is built, because
        // holder.deviceItem reads currentDevice.
        WAApplication.instance.setCurrentConnection(connection);
        WAApplication.instance.currentDevice = device;
        WAApplication.instance.selectedDeviceId = device.id;
        SourceSelector.getInstance().select(device.id);
        SourceSelector.getInstance().setActive(false);

        FragMenuContentCT
                .setSlideEnabled(true);

        FragAmazonAlexaLogin frag = new FragAmazonAlexaLogin();

        AlexaDeviceHolder holder = new AlexaDeviceHolder();
        holder.deviceItem = WAApplication.instance.currentDevice;
        holder.containerId = R.id.vfrag;

        frag.setHolder(holder);
        frag.setFromSetup(false);
        // The login fragment is placed in R.id.vfrag of the tracked activity, not in this
        // fragment's activity, which is finished below.
        ContentNavigator.showFragment(activity,
                R.id.vfrag, frag, false);

        activity.setTitleVisible(true);
        activity.setMenuEnabled(false);
        getActivity().finish();
    }

    private void showFactoryResetConfirm() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setButtonLabels(
                ResUtils.getString("adddevice_Cancel").toUpperCase(),
                ResUtils.getString("devicelist_Done").toUpperCase());
        confirmDialog.setMessage(ResUtils.getString("Are you sure you want to restore this speaker to factory settings?"));
        confirmDialog.setImage(ResKeys.getDrawableId("devicemanage_devicelist_fabriq_026"));
        confirmDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm(Dialog dialog) {
                confirmDialog.dismiss();
                // Reads selectedDevice again at confirm time instead of using the device field
                // captured in initViews.
                DeviceItem item = WAApplication.instance.selectedDevice;
                if (item != null) {
                    // The id is captured before the reset so the timer can reconnect to this
                    // device by id.
                    final String deviceId = item.id;
                    WAApplication.instance.showLoading(getActivity(), true,
                            ResUtils.getString("adddevice_Please_wait"));
                    // On success the loading overlay stays up and the ReconnectTimer hides it on
                    // its third run. On failure the overlay is hidden and the page stays open.
                    DeviceResetter.reset(item, new ResultCallback() {
                        @Override
                        public void onSuccess(Object res) {
                            super.onSuccess(res);
                            ReconnectTimer timer = new ReconnectTimer(deviceId);
                            timer.startPolling();
                        }

                        @Override
                        public void onFailure(Exception result) {
                            super.onFailure(result);
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    });
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }


    /**
     * A single listener serves the back, log and factory-reset buttons, dispatching on the view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.veasy_link_prev: {
                    getActivity().finish();
                    break;
                }
                case R.id.btn_log: {
                    if (loggedIn) {
                        showLogoutConfirm();
                    } else {
                        startAlexaLoginFlow();
                    }
                    break;
                }
                case R.id.btn_factory_reset: {
                    showFactoryResetConfirm();
                    // brief lock against double taps
                    factoryResetButton.setEnabled(false);
                    // The button comes back after 500 ms whether or not the confirm dialog is
                    // still open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            factoryResetButton.setEnabled(true);
                        }
                    }, 500);
                    break;
                }
            }
        }
    };

    private void loadImages() {
        if (rootView != null) {
            // Reuses the shared bitmap cache by key and loads and stores the bitmap on a miss;
            // onDestroy removes the same key.
            Bitmap bitmap = WAApplication.instance.getCachedBitmap("devicemanage_devicelist_fabriq_025");
            if (bitmap == null) {
                bitmap = BitmapUtils.loadBitmap(WAApplication.instance.getResources(), ResKeys.getDrawableId("devicemanage_devicelist_fabriq_025"));
                WAApplication.instance.cacheBitmap("devicemanage_devicelist_fabriq_025", bitmap);
            }
            if (bitmap != null) {
                devIconView.setImageBitmap(bitmap);
            }
            // Replaces the back button's left drawable with the menu-back selector.
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
                // setCompoundDrawables draws with the drawable's current bounds, which start at
                // zero size, so the bounds set above are what make the icon visible.
                prevButton.setCompoundDrawables(drawable, null, null, null);
            }

            // Builds a default/highlighted state drawable from the current theme for the edit
            // icon; if it returns null, the icon from the layout is kept.
            StateDrawableFactory factory = StateDrawableFactory.from(getActivity());
            StateListDrawable d = factory.create(getResources(), Theme.current(),
                    "devicemanage_devicelist_fabriq_024_default",
                    "devicemanage_devicelist_fabriq_024_highlighted");
            if (d != null) editNameIcon.setImageDrawable(d);
        }
    }

    /**
     * Shows the overlay with a 20000 ms fallback hide, then queries the "ALEXA" status. On an
     * answer the overlay hides after 1000 ms and the state is applied on the handler thread:
     * "login" sends message 1 and "not login" sends message 0. Any other status leaves loggedIn
     * and the labels unchanged. An error is treated as logged out.
     */
    private void checkAlexaLogin() {
        if (device != null) {
            WAApplication.instance.showLoading(getActivity(), true, ResUtils.getString("adddevice_Please_wait"));
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, 20000);
                AlexaApi.getStatus(device, "ALEXA", new AlexaApi.StatusListener() {
                    @Override
                    public void onStatus(final AlexaStatusResponse response) {
                        if (handler == null) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            return;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        }, 1000);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.status.equals("login")) {
                                    loggedIn = true;
                                    alexaHandler.sendEmptyMessage(1);
                                } else if (response.status.equals("not login")) {
                                    loggedIn = false;
                                    alexaHandler.sendEmptyMessage(0);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, Exception e) {
                        // alexaHandler delivers the message on its own Looper, so the view updates
                        // do not run on whatever thread calls onError.
                        loggedIn = false;
                        alexaHandler.sendEmptyMessage(0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        }, 1000);
                    }
                });
            }
        }
    }

    // 0: logged out, 1: logged in
    private Handler alexaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what values 0 and 1 change the labels; any other value is ignored.
            switch (msg.what) {
                case 0: {
                    logStatusView.setText(ResUtils.getString("To use Alexa Voice Service. log in with your Amazon account credentials or sign up for an account."));
                    logButton.setText(ResUtils.getString("LOG IN"));
                    break;
                }
                case 1: {
                    logStatusView.setText(ResUtils.getString("You_have_logged_into_Amazon_Alexa"));
                    logButton.setText(ResUtils.getString("alexa_Sign_Out"));
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Polls reconnection after a factory reset. The first run is immediate, then one every 3000
     * ms. Runs 1 and 2 call reconnect, at 0 s and 3 s. Run 3, at 6 s, stops the timer, hides the
     * loading overlay and closes the page if the user has not left it.
     */
    private final class ReconnectTimer extends Timer {
        final int maxAttempts;
        /**
         * Counts timer runs; it is incremented on the Timer's background thread.
         */
        AtomicInteger attempts = new AtomicInteger(0);
        String deviceId;

        public ReconnectTimer(String deviceId) {
            maxAttempts = 3;
            this.deviceId = deviceId;
        }

        public void startPolling() {
            this.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The count is incremented before the comparison, so runs 1 and 2 see 1 and 2
                    // and reconnect, and run 3 sees 3 and stops.
                    if (attempts.addAndGet(1) >= maxAttempts) {
                        // Cancels the Timer, which ends its thread once this run returns.
                        ReconnectTimer.this.cancel();
                        // getActivity returns null once the fragment is detached; in that case the
                        // overlay call still runs, but no activity is finished.
                        Activity activity = getActivity();
                        WAApplication.instance.showLoading(activity, false, null);
                        if (activity != null)
                            activity.finish();
                        return;
                    }
                    // Reconnects by the id captured before the reset, not through the device
                    // object.
                    WAApplication.deviceService.reconnect(deviceId);
                }
            }, 0, 3000);
        }
    }
}
