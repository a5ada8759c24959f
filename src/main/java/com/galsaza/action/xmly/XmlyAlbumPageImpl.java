/*
 * Receives album page results from the SDK and turns each one into the on-screen album detail. For
 * a paid album, onPageSuccess goes on only when the login query reports a logged-in user.
 * Otherwise it starts the login activity with request code 1000. gotoDetailPage brings
 * MusicContentPagersActivity forward and feeds tracks and page info into the single XmlyAlbumPage
 * owned here. getBurls then asks in one batch for playable URLs, pairs them with the tracks and
 * hands them to that same page. The loading indicator is hidden on page failure, on the login
 * redirect, and once the detail page is reached.
 */
package com.galsaza.action.xmly;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.jaltalor.platform.JaltalorPlatform;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyAudioUrl;
import com.jaltalor.platform.sdk.XmlyPage;
import com.jaltalor.platform.sdk.XmlyResource;
import com.jaltalor.platform.sdk.XmlyTrack;
import com.jaltalor.platform.sdk.burl.GetBurl;
import com.galsaza.NAXA.R;
import com.galsaza.action.log.LogUtil.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentSwitcher;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;

public class XmlyAlbumPageImpl implements XmlyResource.AlbumDetailPage {

    private AlbumCore albumCore;
    private FragmentActivity fragmentActivity;
    private Activity activity;
    /**
     * Created once and reused for every page result, so later pages update the fragment already on
     * screen.
     */
    private XmlyAlbumPage xmlyAlbumPage=new XmlyAlbumPage();

    public XmlyAlbumPageImpl(AlbumCore albumCore, FragmentActivity fragmentActivity, Activity activity){
        this.fragmentActivity=fragmentActivity;
        this.albumCore=albumCore;
        this.activity=activity;
    }

    @Override
    public void onPageSuccess(XmlyAlbum xmlyAlbum, List<XmlyTrack> xmlyTracks, XmlyPage xmlyPage) {

        //专辑是否为付费的, 付费的先需要登录，非付费的不做判断

        if(xmlyAlbum.isShouldPaid()){//如果是付费
            JaltalorPlatform.queryLoginState(()->{//已登录
                gotoDetailPage(xmlyAlbum, xmlyTracks, xmlyPage);
            },()->{//未登录
                // Logged-out users of a paid album get no detail page here, only the login screen
                // and a hidden loader.
                JaltalorPlatform.startLoginActivityForResult(fragmentActivity,1000);
                WAApplication.instance.showLoading(activity, false, null);
            });
        }else{
            gotoDetailPage(xmlyAlbum, xmlyTracks, xmlyPage);
        }

    }

    @Override
    public void onPageFailure(Exception e) {
        WAApplication.instance.showLoading(activity, false, null);
        AppLog.d("PushTAG","onPageFailure e="+e);
        WAApplication.instance.showMessage(fragmentActivity, true, "专辑信息获取失败");
    }




    /**
     * Every call starts MusicContentPagersActivity (singleTask: the running one comes forward), but
     * the fragment is replaced only for page 1.
     * Later pages update tracks and page on the same xmlyAlbumPage.
     */
    private void gotoDetailPage(XmlyAlbum xmlyAlbum, List<XmlyTrack> xmlyTracks, XmlyPage xmlyPage) {
        //打开专辑详情
        Intent intent=new Intent(fragmentActivity, MusicContentPagersActivity.class);
        fragmentActivity.startActivity(intent);

        xmlyAlbumPage.setXmlyTracks(xmlyTracks);
        xmlyAlbumPage.setXmlyPage(xmlyPage);

        // Only page 1 sets album and core and swaps the fragment in. For example, a page 2
        // response changes only the tracks and page info.
        if(xmlyPage.getCurrentPage()==1) {
            xmlyAlbumPage.setXmlyAlbum(xmlyAlbum);
            xmlyAlbumPage.setAlbumCore(albumCore);
            FragmentSwitcher.replaceFragment(fragmentActivity, R.id.vfrag, xmlyAlbumPage, true);
        }

        WAApplication.instance.showLoading(activity, false, null);
        //智能设备批量处理
        getBurls(xmlyAlbum,xmlyTracks,xmlyPage);
    }
    /**
     * 智能设备批量处理
     */
    private void getBurls(XmlyAlbum xmlyAlbum, List<XmlyTrack> xmlyTracks, XmlyPage xmlyPage) {
        // parseIds keeps track order, which the pairing loop below relies on. The request also
        // carries the paid flag, the Linux device type and the application's deviceId.
        JaltalorPlatform.getBatchAudioUrl(XmlyPlayHelper.parseIds(xmlyTracks), xmlyAlbum.isShouldPaid(), GetBurl.PlayDeviceType.Linux, null,
                WAApplication.instance.deviceId,

                new GetBurl.BatchAudioUrlCallback() {


                    @Override
                    public void onBatchAudioUrlSuccess(List<XmlyAudioUrl> audioUrls) {
                        AppLog.d("PushTAG","xmlyPage.getCurrentPage()="+xmlyPage.getCurrentPage());
                        // A fresh list is built per response, holding only the tracks of this
                        // page.
                        List<XmlyTrackAndAudio> currList=new ArrayList<>();
                        // Pairs tracks and URLs by index. This requires audioUrls to be at least
                        // as long as xmlyTracks, or get(i) throws IndexOutOfBoundsException.
                        for(int i=0;i<xmlyTracks.size();i++){
                            XmlyTrackAndAudio xmlyTrackAndAudio=new XmlyTrackAndAudio();
                            xmlyTrackAndAudio.setXmlyTrack(xmlyTracks.get(i));
                            XmlyAudioUrl xmlyAudioUrl=audioUrls.get(i);
                            xmlyTrackAndAudio.setPlayUrl(xmlyAudioUrl.getPlayUrl());
                            xmlyTrackAndAudio.setPlayUrlm4a(xmlyAudioUrl.getPlayUrlm4a());
                            currList.add(xmlyTrackAndAudio);
                        }
                        // Adds this page's tracks to the list the page already holds.
                        xmlyAlbumPage.setXmlyTrackAndAudios(currList);
                    }

                    @Override
                    public void onBatchAudioUrlFailure(Exception e) {
                        AppLog.d("PushTAG", "onAlbumDetailPageStart onBatchAudioUrlFailure()=" + e);

                        // On failure the page keeps the tracks set earlier but gets no paired URLs
                        // for them.
                        WAApplication.instance.showMessage(fragmentActivity, true, "专辑信息获取失败");
                    }
                });
    }
}
