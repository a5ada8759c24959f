/*
 * Callbacks that the host app implements so the library can drive loading, dialogs, navigation,
 * playback, purchase and explicit-content settings. The presenter reads it from
 * AMConfig.mOnPrimeMusicListener and skips it when it is null.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

public interface OnPrimeMusicListener {

    void indexBack(FragmentActivity activity);

    void showLoading(FragmentActivity activity);

    void hideLoading(FragmentActivity activity);

    void showErrorReports(FragmentActivity activity, String dbError);

    void showDialog(FragmentActivity activity, String zoneName, String message, String string, String cancle, int type, OnGetCheckListener listener);

    /**
     * param is the colon-separated username/token/refreshToken/expires_in string built at login.
     * deviceuuid is the full UUID whose first 16 characters keyed the token encryption.
     */
    void gotoDeviceLogin(FragmentActivity activity, int framid, String param, String deviceuuid);

    void gotoLogout(FragmentActivity activity, int framid);



    void hideMiniBar(boolean isHide);

    void GotoBuy(FragmentActivity activity, String number);

    void gotoPlay(FragmentActivity activity, NodeInfo nodeInfo, boolean isNew, int size, int type, String code, int page, String cookie);

    void setExplicit(Context context, int explicit);

    void showCloseExplicit(FragmentActivity activity, NodeItemAdapter search);

}
