/*
 * Scans for nearby device hotspots, lets the user pick one, joins the phone to it and waits until
 * the device turns up in the device list before moving to the network-choice step. A scan runs
 * from startScan after the location permission is settled or when the step is entered, and one
 * batch of results goes through a one-shot receiver and filterScanResults into the adapter.
 * Picking an item either goes straight to the ready check or through checkSecurityAndConnect and
 * connectToDevice. The handler's numbered messages form a small state machine: 1 re-polls the
 * current SSID, 2 checks the device link, 3 resets retries and hides the loading dialog, and 4
 * does the same and then rescans. The state shared across these steps is scanResults, the static
 * selection fields on LinkDeviceAddActivity, retryCount and connectFailed, which onResume reads
 * after a failed join.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez;

import theme.ThemeColors;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.ResUtils;
import com.skin.ViewTextUtils;
import com.galsaza.NAXA.R;
import com.galsaza.action.log.debug.WifiLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiNameUtils;
import com.galsaza.utils.WifiSetupHelper;
import com.galsaza.utils.WifiStatusHelper;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.dialog.ErrorDialog;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.dialog.PasswordDialog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.wiimusoftapsdklibrary.WifiSdkUtils;

import java.util.ArrayList;
import java.util.List;

public class FragDirectSelectDevice extends FragEasyLinkBackBase {
	ListView deviceList;
	private DirectDeviceAdapter deviceAdapter;

	private View rootView = null;
	Resources resources = WAApplication.app.getResources();
	TextView titleView, cancelView;
	Button settingsButton;
	LoadingDialog loadingDialog = null;
	WifiManager wifiManager = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated once and kept, so a later call reuses the same view tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_select_device, null);
		}
		initViews();
		setListeners();
		initTheme();
		return rootView;
	}

	/**
	 * Handles the location permission result
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 2 matches the one passed in requestLocationPermission; only the first
		// result, the fine-location grant, is checked, and a denial leaves the screen without a
		// scan.
		switch (requestCode) {
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startScan();
			}
			break;
		}
	}

	/**
	 * Requests location permission if needed, otherwise starts the scan
	 */
	private void requestLocationPermission() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Only the coarse permission is checked here, but both fine and coarse are requested.
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[] {
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						2);

			} else {
				// Permission already granted, start scan
				startScan();
			}
		} else {
			// Version < M, permission not needed, start scan
			startScan();
		}
	}

	public void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.tv_label1);
		deviceList = (ListView) rootView.findViewById(R.id.vlist);
		cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
		settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
		if (settingsButton != null) {
			settingsButton.setText(ResUtils.getString("adddevice_Settings"));
		}

		ViewTextUtils.setText(cancelView,
			ResUtils.formatText(ResUtils.getString("adddevice_Cancel_setup")),-1);
		// Empty header and footer stubs pad the list without adding any data rows.
		deviceList.addHeaderView(new ViewStub(getActivity()));
		deviceList.addFooterView(new ViewStub(getActivity()));

		deviceAdapter = new DirectDeviceAdapter(getActivity());

		deviceList.setAdapter(deviceAdapter);
		updateFoundCount(0);
		setHeaderTitle(rootView, ResUtils.getString("adddevice_Please_select_your_device").toUpperCase());
		setBackButtonVisible(rootView, true);
		StateListDrawable stateDrawable = ResUtils.createStateDrawable(
				resources.getDrawable(R.drawable.setup_002_default), resources.getDrawable(R.drawable.setup_002_highlighted));
		setBackButtonDrawable(rootView, stateDrawable);
		setNextButtonVisible(rootView, true);
		setHeaderVisible(rootView, true);
		setHeaderTextColor(rootView, ThemeColors.headerTextColor);
		initHeaderStyle(rootView);
		loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
		loadingDialog.setMessage(ResUtils.getString("adddevice_Checking_Wi_Fi_status") + "...", ThemeColors.dialogTextColor);

		// Both helpers are built here, and later code builds them again only if they are still
		// null.
		wifiStatusHelper = new WifiStatusHelper(getActivity());
		wifiSetupHelper = new WifiSetupHelper(WAApplication.app);

		// The filter holds only the scan-results action, and startScan registers scanReceiver with
		// it.
		scanFilter = new IntentFilter();
		scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		// Request location permission before scanning
		requestLocationPermission();
	}

	/**
	 * The count is passed as a string, so the format resource must take a %s placeholder; for
	 * example, 3 found devices fills it with "3".
	 */
	private void updateFoundCount(int count) {
		if (titleView != null) {
			String msg = String.format(
					ResUtils.getString("adddevice_We_have_found_the_following____devices__n_Select_your_device_and_continue_"),
					count + "");
			ViewTextUtils.setText(titleView, msg,0);
		}
	}

	/**
	 * This also covers a null list, which can happen if the filter hands back null.
	 */
	private void goToNoDeviceIfEmpty() {
		if (scanResults == null || scanResults.size() <= 0) {
			showNoDeviceScreen();
		}
	}

	private void showNoDeviceScreen() {
		((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_DIRECT_NO_DEVICE);
	}

	private IntentFilter scanFilter;
	/**
	 * The current filtered hotspots. The receiver replaces this list, the adapter shows it, and
	 * onItemAdd indexes into it, so an item's position must match its place here.
	 */
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();

	/**
	 * Guards registration so the receiver is never registered twice, and never unregistered when
	 * not registered, which would throw IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!StringUtils.isEmpty(action)) {
					if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
						// The receiver removes itself on the first results broadcast, so each
						// startScan yields exactly one batch.
						unregisterScanReceiver();

						// If the platform returns null, scanResults keeps its previous contents
						// and the adapter shows those again.
						List<ScanResult> list = wifiManager.getScanResults();
						if (list != null) {
							// Only speaker hotspots whose saved config is absent or valid stay
							// in the list; a secured one asks for its password when picked.
							scanResults = WifiUtils.filterResults(list, null);
							filterScanResults();
						}
						deviceAdapter.setData(scanResults);
						deviceAdapter.notifyDataSetChanged();

						updateFoundCount(scanResults == null ? 0 : scanResults.size());

						goToNoDeviceIfEmpty();

						// This hides the loading indicator from startScan before its 15-second
						// fallback runs.
						WAApplication.app.showLoading(getActivity(), false, null);
					}
				}
			}
		}
	};

	private void unregisterScanReceiver() {
		if (receiverRegistered) {
			WifiLogger.log("DIRECT-LINK", "FragDirectSelectDevice unregisterScanReceiver");
			receiverRegistered = false;
			getActivity().unregisterReceiver(scanReceiver);
		}
	}

	/**
	 * Shows a wait indicator that hides itself after 15 s in any case, then after 3 s checks that
	 * Wi-Fi is on, starts a scan and listens for the results.
	 */
	private void startScan() {
		WAApplication.app.showLoading(getActivity(), true, ResUtils.getString("content_Please_wait"));
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.app.showLoading(getActivity(), false, null);
			}
		}, 15000);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// With Wi-Fi off no scan is attempted and the user goes straight to the no-device
				// screen.
				if (!WifiUtils.isWifiEnabled()) {
					WAApplication.app.showLoading(getActivity(), false, null);
					unregisterScanReceiver();
					showNoDeviceScreen();
					return;
				}

				wifiManager = WifiUtils.getWifiManager();
				wifiManager.startScan();

				if (!receiverRegistered) {
					receiverRegistered = true;
					getActivity().registerReceiver(scanReceiver, scanFilter);
				}
			}
		}, 3000);

	}

	/**
	 * Keeps a hotspot when no saved configuration exists for its normalized SSID, or when the
	 * saved one passes isConnfigValid; a null or empty list is left as it is.
	 */
	private void filterScanResults() {
		if (scanResults == null || scanResults.size() <= 0) {
			return;
		}
		List<ScanResult> validResults = new ArrayList<ScanResult>();
		int total = scanResults.size();
		for (int i = 0; i < total; i++) {
			ScanResult result = scanResults.get(i);
			String normalizedSsid = SsidUtils.normalize(result.SSID);
			WifiConfiguration config = WifiSdkUtils.getWifiConfig(WAApplication.app, normalizedSsid);
			if ((config == null || wifiSetupHelper.isConfigValid(config, false))) {
				validResults.add(result);
			}
		}
		// Replacing the list rather than editing it means the adapter still holds the old list
		// until onReceive passes it the new one.
		scanResults = validResults;
	}

	public void setListeners() {
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelSetup();
			}
		});
		

		// The click callback is left empty; only the add action starts a connection.
		deviceAdapter.setOnItemAddListener(new DirectDeviceAdapter.OnItemAddListener() {

			@Override
			public void onItemClick(int position) {

			}

			@Override
			public void onItemAdd(int position) {
				// The chosen hotspot is stored on the activity's static field, which the connect
				// path and the handler read later.
				LinkDeviceAddActivity.selectedWifi = scanResults.get(position);
				// The retry budget restarts for every pick, so message 1 can run up to 14 times
				// before it gives up.
				retryCount = 1;
				String currSSID = WifiUtils.getCurrentSsid();
				// If the phone is already on the chosen hotspot, the join is skipped and the ready
				// check (message 2) runs after 200 ms.
				if (LinkDeviceAddActivity.selectedWifi.SSID.equals(currSSID)) {
					WifiLogger.log("DIRECT-LINK",
							"FragDirectSelectDevice setOnItemAddListener--- choose speaker, ssid same:" + currSSID);
					handler.sendEmptyMessageDelayed(2, 200);
				} else {

					WifiLogger.log("DIRECT-LINK",
							"FragDirectSelectDevice setOnItemAddListener--- choose speaker, ssid diff: phone connect to " + currSSID
									+ " and user choose " + LinkDeviceAddActivity.selectedWifi.SSID);
					checkSecurityAndConnect();
				}
			}
		});
	}

	public void initTheme() {
		applyColors();
	}

	/**
	 * The views bound in initViews must already exist, which is why onCreateView calls this after
	 * initViews.
	 */
	private void applyColors() {
		titleView.setTextColor(ThemeColors.textColor);
		cancelView.setTextColor(ThemeColors.accentColor);
		setHeaderBackground(rootView, new ColorDrawable(ThemeColors.backgroundColor));
	}

	private WifiStatusHelper wifiStatusHelper;
	private WifiSetupHelper wifiSetupHelper;

	/**
	 * The normalized SSID of the picked hotspot, which connectToDevice passes to WifiConnector and
	 * writes to the log.
	 */
	String selectedSsid = "";

	private void checkSecurityAndConnect() {
		if (wifiStatusHelper == null) {
			wifiStatusHelper = new WifiStatusHelper(getActivity());
		}
		selectedSsid = SsidUtils.normalize(LinkDeviceAddActivity.selectedWifi.SSID);
		if (StringUtils.isEmpty(selectedSsid)) {
			WifiLogger.log("DIRECT-LINK", "FragDirectSelectDevice checkSecurityAndConnect--- selectedSsid is empty");
		} else if (LinkDeviceAddActivity.selectedWifi == null) {
			WifiLogger.log("DIRECT-LINK", "FragDirectSelectDevice checkSecurityAndConnect--- LinkDeviceAddActivity.selectedWifi == null");
		} else {
            // Empty capabilities only get logged, so the pick does nothing visible; a capabilities
            // string containing "PSK" asks for a password first, and any other value joins with an
            // empty password.
            if (StringUtils.isEmpty(LinkDeviceAddActivity.selectedWifi.capabilities)) {
                WifiLogger.log("DIRECT-LINK", "FragDirectSelectDevice checkSecurityAndConnect--- LinkDeviceAddActivity.selectedWifi.capabilities is empty");
            } else if (LinkDeviceAddActivity.selectedWifi.capabilities.contains("PSK")) {
                PasswordDialog passwordDialog = new PasswordDialog(getActivity(), R.style.CustomDialog);
                passwordDialog.show();
                passwordDialog.setTitle(ResUtils.getString("adddevice_Please_enter_the_password"));
                passwordDialog.setPasswordRequired(true);
                passwordDialog.setCanceledOnTouchOutside(false);
                passwordDialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                    @Override
                    public void onConfirm(String password) {
                        connectToDevice(password);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                connectToDevice("");
            }
		}
	}

	private void connectToDevice(String password) {
		if (wifiSetupHelper == null) {
			wifiSetupHelper = new WifiSetupHelper(WAApplication.app);
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
		}
		// The loading dialog stays up while the join runs, and message 3 dismisses it later.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// The security type is only logged; the join uses the SSID and password alone.
		int security = WifiSdkUtils.getSecurityType(LinkDeviceAddActivity.selectedWifi);
		WifiLogger.log("DIRECT-LINK",
			"FragDirectSelectDevice connectToDevice--- " + selectedSsid + " security = " + security);
		
		WifiConnector.Callback callback = new WifiConnector.Callback() {
			@Override
			public void onSuccess() {
				// On success the failure flag is cleared, and the ready check runs 5 s later to
				// let the link settle.
				connectFailed = false;
				handler.sendEmptyMessageDelayed(2, 5000);
			}

			@Override
			public void onFailure() {
				WAApplication.app.showMessage(getActivity(), true,
						String.format(ResUtils.getString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), ""));
				// The flag makes onResume re-check the connection after the user comes back from
				// the system Wi-Fi settings.
				connectFailed = true;
				// The dialog must be shown on the main thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						showConnectionFailedDialog();
					}
				});
			}
		};
		new WifiConnector(WAApplication.app, selectedSsid, password, callback).connect();
	}

	/**
	 * Counts message-1 polls for the current pick; it starts at 1, and at 15 the poll stops.
	 */
	private int retryCount = 1;

	/**
	 * This Handler is bound to the looper of the thread that creates the fragment, so the UI work
	 * in its messages runs on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				retryCount++;
				// For example, starting at 1, the fourteenth message 1 raises the count to 15,
				// about 14 s of 1-second polls. It then shows a failure message and sends message
				// 4, which rescans after 3 s.
				if (retryCount >= 15) {
					retryCount = 1;
					WAApplication.app.showMessage(getActivity(), true,
							ResUtils.getString("adddevice__connect_fail") + " " + ResUtils.getString("adddevice_Please_try_again"));
					sendEmptyMessageDelayed(4, 3000);
					return;
				}
				String currSSID = WifiUtils.getCurrentSsid();
				// Once the phone reports the chosen SSID, message 2 runs after 5 s; otherwise the
				// SSID is polled again every second.
				if (!StringUtils.isEmpty(currSSID) && LinkDeviceAddActivity.selectedWifi.SSID.equals(currSSID)) {
					sendEmptyMessageDelayed(2, 5000);
				} else {
					sendEmptyMessageDelayed(1, 1000);
				}
				break;
			case 2://speaker's Wifi Ready
				onSpeakerWifiReady();
				break;
			case 3:
				// Resetting the count here means the next poll sequence starts with its full
				// budget.
				retryCount = 1;
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 4:
				// Message 3 runs first, so the loading dialog is gone and the count is reset
				// before the new scan's indicator appears.
				handler.sendEmptyMessage(3);
				startScan();
				break;
			}
		};
	};

	/**
	 * If the link is confirmed, a fresh DeviceItem is built from the current connection and its
	 * display SSID is stored as setupSsid, which WifiStatusThread then matches against. Otherwise
	 * SSID polling resumes.
	 */
	private void onSpeakerWifiReady() {
		if (WifiUtils.isConnectedToWiimu()) {
			WAApplication.app.currentDevice = new DeviceItem();
			WAApplication.app.currentDevice.deviceName = WifiNameUtils.getDeviceName(getActivity());
			String ssidName = WAApplication.toDisplayName(WifiUtils.getConnectionInfo().getSSID());
			WAApplication.app.currentDevice.ssidName = ssidName;
			WAApplication.app.currentDevice.friendlyName = ssidName;
			LinkDeviceAddActivity.setupSsid = ssidName;
			LinkDeviceAddActivity.setupName = ssidName;
			
			new WifiStatusThread().start();
		} else {
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * Leaving the step drops the scan receiver and the pending scan steps and cancels setup.
	 */
	@Override
	public void onLeave() {
		super.onLeave();
		// Clearing the queue also drops the 15 s and 3 s scan runnables and any pending retry
		// messages.
		handler.removeCallbacksAndMessages(null);
		unregisterScanReceiver();
		cancelSetup();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending scan steps need the activity, so they go with the page.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		startScan();
	}

	boolean connectFailed = false;

	@Override
	public void onResume() {
		super.onResume();
		WifiLogger.log("DIRECT-LINK", "FragDirectSelectDevice onResume connectFailed : " + connectFailed);
		// The re-check runs only after a failed join, normally when the user returns from the
		// Wi-Fi settings opened by the failure dialog.
		if (connectFailed) {
			checkWifiStatus();
		}

	}

	private void showConnectionFailedDialog() {
		// Message 3 dismisses the loading dialog and resets retries, so only the error dialog
		// stays on screen.
		handler.sendEmptyMessage(3);

		final ErrorDialog failedDialog = new ErrorDialog(getActivity());
		failedDialog.show();

		final Drawable signalIcon = ResUtils.loadDrawable(WAApplication.app, 0, "setup_005");
		final Drawable tintedIcon = ResUtils.tintDrawable(WAApplication.app, signalIcon, ThemeColors.accentColor);
		failedDialog.iconView.setVisibility(View.VISIBLE);
		failedDialog.iconView.setImageDrawable(tintedIcon);

		failedDialog.subtitleView.setVisibility(View.GONE);

		failedDialog.messageView
				.setText(ResUtils.getString("Connection Failed\nPlease go to your Wi-Fi Settings and connect to KS Voice ONE_XXXX"));
		failedDialog.actionButton.setText(ResUtils.getString("Go to Wi-Fi Setting"));
		failedDialog.setCancelButtonVisible(false);
		failedDialog.setButtonListener(new ErrorDialog.OnActionListener() {
			@Override
			public void onConfirm(Dialog dialog) {
				// This opens the system Wi-Fi settings, and onResume takes over when the user
				// comes back.
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
			}

			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Repeats the ready check from onSpeakerWifiReady, but if the link is not confirmed it rescans
	 * (message 4 after 3 s) rather than polling the SSID.
	 */
	private void checkWifiStatus() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		if (WifiUtils.isConnectedToWiimu()) {
			WifiLogger.log("DIRECT-LINK", "FragDirectSelectDevice checkWifiStatus: isWiimuWifi");
			WAApplication.app.currentDevice = new DeviceItem();
			WAApplication.app.currentDevice.deviceName = WifiNameUtils.getDeviceName(getActivity());
			String ssidName = WAApplication.toDisplayName(WifiUtils.getConnectionInfo().getSSID());
			WAApplication.app.currentDevice.ssidName = ssidName;
			WAApplication.app.currentDevice.friendlyName = ssidName;
			LinkDeviceAddActivity.setupSsid = ssidName;
			LinkDeviceAddActivity.setupName = ssidName;
			new WifiStatusThread().start();
		} else {
			WifiLogger.log("DIRECT-LINK", "FragDirectSelectDevice checkWifiStatus: is Not WiimuWifi");
			handler.sendEmptyMessageDelayed(4, 3000);
		}

	}

	/**
	 * Polls the device list until the device on the setup SSID shows up or the time runs out
	 */
	class WifiStatusThread extends Thread {
		/**
		 * A flag local to this thread, used to end the poll loop.
		 */
		boolean finished = false;
		/**
		 * With a 15000 ms budget and 2000 ms steps, the budget reads 13000, 11000 and so on down
		 * to 1000, then -1000 on the eighth sleep (about 16 s). That allows at most seven
		 * device-list checks.
		 */
		int total = 15000;
		int period = 2000;

		@Override
		public void run() {
			super.run();

			while (!finished) {

				try {
					Thread.sleep(period);
				} catch (InterruptedException e) {
					// An interrupted sleep still counts a full period against the budget.
					e.printStackTrace();
				}
				total -= period;
				if (total <= 0) {
					finished = true;
					handler.sendEmptyMessage(3);
					WAApplication.app.showMessage(getActivity(), true, ResUtils.getString("adddevice_Fail"));
					break;
				}

				List<DeviceItem> list = DeviceManager.getInstance().getDevices();
				boolean found = false;
				for (DeviceItem dev : list) {
					// Matching is on display names, so a device whose display SSID equals
					// setupSsid becomes the current device.
					if (WAApplication.toDisplayName(dev.ssidName).equals(LinkDeviceAddActivity.setupSsid)) {
						WAApplication.app.currentDevice = dev;
						found = true;
						break;
					}

				}
				if (!found) {
					continue;
				}
				// If the fragment is no longer attached there is no activity to move forward, so
				// the poll just stops.
				if (getActivity() == null) {
					break;
				}
				Looper.prepare();
				handler.sendEmptyMessage(3);
				unregisterScanReceiver();
				((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_DIRECT_CHOOSE_NETWORK);

				// The looper quits once the queued messages have run, so Looper.loop() returns and
				// finished ends the poll.
				Looper.myLooper().quitSafely();
				Looper.loop();
				// Setting the flag after the loop returns ends the poll after the single
				// successful match.
				finished = true;

			}
		}
	}
}
