/*
 * Collects the home network's name and password and, once a speaker is found, makes it join that
 * network and waits for proof. Connect stores the entry in LinkDeviceAddActivity.selectedNetwork,
 * then either moves on to the search step or calls DeviceAction.joinNetwork. A successful join
 * starts a poll: checkJoined asks the speaker which network it joined, and checkAgain counts down
 * and reschedules on the main-thread handler. A match ends in finishSetup; a join error or running
 * out of checks ends in failed. onDestroyView drops any pending check.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.action.DeviceAction;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.ResultCallback;
import com.galsaza.utils.http.ResultData;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.LinkStep;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.skin.ResUtils;

/**
 * The network steps (LINK_INPUT_PWD, LINK_DIRECT_CHOOSE_NETWORK, LINK_SET_CONNECT_NETWORK): the
 * home network's name and password. Before the speaker is found (LINK_INPUT_PWD) Connect keeps
 * them and goes on to the hotspot search. With the speaker found (WAApplication.currentDevice) it
 * hands them to the speaker, asks every 2 s until the speaker reports that network joined, and
 * goes on to the Alexa sign-in (finishSetup); a failure, or 15 answers without it, shows
 * LINK_FAILED.
 */
public class FragEasyLinkNetwork extends FragEasyLinkBackBase {

    /**
     * The first check runs at once and up to 14 more follow, 2 s apart, so the worst case is about
     * 28 s of waiting plus the answers' own time.
     */
    private static final int CHECK_MS = 2000;
    private static final int CHECKS = 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText ssidEdit;
    private EditText passwordEdit;
    private int checksLeft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_link_network, container, false);
        ssidEdit = (EditText) root.findViewById(R.id.et_ssid);
        passwordEdit = (EditText) root.findViewById(R.id.et_pwd);
        // A network entered earlier wins. Otherwise the phone's current SSID is offered, unless
        // isDirectLink is true; the password is left empty in both of those cases.
        LinkDeviceAddActivity.HomeNetwork network = LinkDeviceAddActivity.selectedNetwork;
        if (network != null) {
            ssidEdit.setText(network.ssid);
            passwordEdit.setText(network.password);
        } else if (!WifiUtils.isDirectLink()) {
            ssidEdit.setText(WifiUtils.getCurrentSsid());
        }
        ((TextView) root.findViewById(R.id.vtxt1)).setText(ResUtils.getString("adddevice_Enter_your_home_Wi_Fi"));
        TextView connectButton = (TextView) root.findViewById(R.id.btn_connect);
        connectButton.setText(ResUtils.getString("adddevice_Connect"));
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        setHeaderTitle(root, ResUtils.getString("adddevice_Wi_Fi_network").toUpperCase());
        setNextVisible(root, false);
        applySkin(root);
        initHeader(root);
        return root;
    }

    private void connect() {
        LinkDeviceAddActivity.HomeNetwork network = new LinkDeviceAddActivity.HomeNetwork();
        // The SSID is trimmed but the password is kept as typed, since spaces can be part of a
        // Wi-Fi password.
        network.ssid = ssidEdit.getText().toString().trim();
        network.password = passwordEdit.getText().toString();
        LinkDeviceAddActivity.selectedNetwork = network;
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        // Before a speaker is found there is nothing to send the network to, so the entry waits in
        // selectedNetwork for the later steps.
        if (activity.step == LinkStep.LINK_INPUT_PWD) {
            activity.showStep(LinkStep.LINK_DEVICES_SEARCH);
            return;
        }
        WAApplication.instance.showLoading(activity, true, ResUtils.getString("adddevice_Please_wait"));
        // currentDevice must already be set whenever this is reached from a step other than
        // LINK_INPUT_PWD.
        DeviceAction.joinNetwork(WAApplication.instance.currentDevice, network.ssid, network.password, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The counter is reset on every successful join, so a second Connect starts a
                // fresh budget of 15 answers.
                checksLeft = CHECKS;
                checkJoined();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                failed();
            }
        });
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkJoined();
        }
    };

    private void checkJoined() {
        // A check that fires after the page has left does nothing; onDestroyView also removes the
        // queued callback.
        if (!isAdded()) {
            return;
        }
        DeviceAction.requestJoinedNetwork(WAApplication.instance.currentDevice, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // Success means the speaker reports exactly the entered SSID as its joined
                // network. Anything else, including a null body, counts as not yet joined.
                if (isAdded() && LinkDeviceAddActivity.selectedNetwork.ssid.equals(((ResultData) result).body)) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    ((LinkDeviceAddActivity) getActivity()).finishSetup();
                } else {
                    checkAgain();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                checkAgain();
            }
        });
    }

    private void checkAgain() {
        // Pre-decrement: starting from 15, the 15th unsuccessful answer brings the count to 0 and
        // fails instead of posting another check.
        if (--checksLeft <= 0) {
            failed();
        } else {
            handler.postDelayed(check, CHECK_MS);
        }
    }

    private void failed() {
        // The loading dialog is closed and the step changed only while the page is attached,
        // because getActivity is null otherwise.
        if (isAdded()) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkStep.LINK_FAILED);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a pending check so no new poll starts after the view is gone. A request already
        // in flight still answers, and checkJoined returns at once when the page is no longer
        // added.
        handler.removeCallbacks(check);
    }
}
