/*
 * Builds one album's detail page: a header with the album art, a blurred copy of it as backdrop,
 * title, counts and intro, then a track list backed by XmlyAlbumsAdapter, plus subscribe, buy and
 * list/detail tab controls. The album, page, core and track data come in through setters, and
 * onActivityCreated then runs initView, bindSlots and initData in that order, since listeners and
 * data binding need the views found first. The purchase query sets isCanPlayAll and freeTracksId,
 * and the play-all button and list taps read both to decide which copy of the track list goes to
 * XmlyPlayHelper. Image blurring and rich-intro parsing run on their own threads and hand their
 * results back through handlers. A purchase that returns OK to onActivityResult reruns initData
 * and rebuilds the list with fresh play URLs.
 */
package com.galsaza.action.xmly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.JaltalorPlatform;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyAudioUrl;
import com.jaltalor.platform.sdk.XmlyPage;
import com.jaltalor.platform.sdk.XmlyTrack;
import com.jaltalor.platform.sdk.activity.ConfirmPayAlbumActivity;
import com.jaltalor.platform.sdk.burl.GetBurl;
import com.jaltalor.platform.sdk.user.BoughtAlbum;
import com.jaltalor.platform.sdk.user.SubscribedAlbum;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.BlurUtil;
import com.galsaza.NAXA.R;
import com.galsaza.action.log.LogUtil.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.view.pagesmsccontent.FragmentSwitcher;
import com.galsaza.view.pagesmsccontent.PlayerPageHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as an Observer of AlbumInfoManager between onCreateView and onDestroy, so album-info
 * updates from elsewhere redraw the list.
 */
public class XmlyAlbumPage extends Fragment implements Observer {

    private ImageView xmly_albums_details_back;


    /**
     * Bound explicitly to the main looper, so loadmoreCompleted can be called from any thread and
     * still touch the refresh view on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    PullToRefreshLayout refresh_view;
    PullableListViewWithControl xmly_albums_details_plv;
    private ImageView refreshing_icon;
    private TextView state_tv;
    private ImageView loading_icon;
    private TextView loadstate_tv;

    private XmlyAlbumsAdapter xmlyAlbumsAdapter;
    private ImageView img_head_bg;
    private ImageView iv_img_album;
    private TextView tv_title_album;
    private TextView tv_announcer;
    private TextView tv_play_count;
    private TextView tv_episode_count;
    private TextView tv_push_all;
    private RelativeLayout xmly_ablum_subscirbe;
    private ImageView xmly_ablum_subscirbe_iv;
    private TextView xmly_ablum_subscirbe_tv;

    private RelativeLayout xmly_album_buy_btn_rl;
    private TextView xmly_album_buy_price_tv;
    private TextView xmly_album_buy_oldprice_tv;
    private LinearLayout xmly_album_buy_olddprice_ll;

    private LinearLayout layout_channel;
    private RadioGroup layout_channel_pay;
    private View layout_channel_pay_spilt;

    private RadioButton channel_list, channel_detail;
    private RelativeLayout xmly_ablum_details_list_rl;

    private TextView xmly_ablum_channel_detail_tv;
    private ScrollView xmly_ablum_channel_detail_sc;


    /**
     * The page's own track list; the play-all button and item taps copy it, and initData hands it
     * to the adapter.
     */
    private List<XmlyTrackAndAudio> xmlyTrackAndAudios = new ArrayList<>();
    private TextView tv_brief_intro;
    /**
     * Starts as an empty album so initView can call getters on it even if setXmlyAlbum was never
     * called; the setter replaces it.
     */
    private XmlyAlbum album = new XmlyAlbum();
    /**
     * Appends rather than replaces, so passing the same list twice duplicates its rows. The
     * adapter is notified only once initView has created it; before that the rows appear when
     * initData gives the list to the adapter.
     */
    public void setXmlyTrackAndAudios(List<XmlyTrackAndAudio> xmlyTrackAndAudios) {
        this.xmlyTrackAndAudios.addAll(xmlyTrackAndAudios) ;
        if(xmlyAlbumsAdapter!=null){
            xmlyAlbumsAdapter.notifyDataSetChanged();
        }
    }

    public void setXmlyAlbum(XmlyAlbum album) {
        this.album =  album;
    }

    /**
     * Read by the load-more listener without a null check, so it must be set before the user pulls
     * to load more.
     */
    private XmlyPage xmlyPage ;

    public void setXmlyPage(XmlyPage xmlyPage) {
        this.xmlyPage =  xmlyPage;
    }

    /**
     * The handle passed to every subscribe, unsubscribe and has-bought query on JaltalorPlatform.
     */
    private AlbumCore albumCore;

    public void setAlbumCore(AlbumCore albumCore) {
        this.albumCore =  albumCore;
    }

    /**
     * Source for queryAlbums; its order must match the order of the audio URLs returned for it,
     * since the two are paired by index.
     */
    private List<XmlyTrack> tracks ;
    public void setXmlyTracks(List<XmlyTrack> tracks) {
        this.tracks =  tracks;
    }

    /**
     * One request code serves both the login screen and the pay screen, so both results reach the
     * same case in onActivityResult.
     */
    public static final int BUY_STATE_CODE = 1000;
    /**
     * Local subscribe toggle; stays false until hasSubscribe gets an answer.
     */
    private boolean isSubscribe;
    /**
     * Filled from the album's pay info only when the purchase query reports the album as not
     * bought.
     */
    private String freeTracksId = "";
    /**
     * True by default; only hasBoughtAlbum sets it false, and only for a paid album the user has
     * not bought.
     */
    private boolean isCanPlayAll = true;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xmly_albums_details, container, false);
        // Registration here is paired with deleteObserver in onDestroy.
        AlbumInfoManager.getInstance().addObserver(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: bindSlots and initData both dereference the views and the
        // adapter it creates.
        initView();
        bindSlots();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
    }




    @SuppressLint("SetTextI18n")
    private void initView(){

        refresh_view = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view) ;
        xmly_albums_details_plv = (PullableListViewWithControl) rootView.findViewById(R.id.xmly_albums_details_plv) ;
        xmlyAlbumsAdapter = new XmlyAlbumsAdapter(getActivity());
        xmly_albums_details_plv.setAdapter(xmlyAlbumsAdapter);
        img_head_bg = (ImageView)rootView.findViewById(R.id.img_head_bg) ;
        iv_img_album = (ImageView)rootView.findViewById(R.id.iv_img_album) ;
        // The cover goes straight into the small album image; the same URL is loaded again below
        // as a bitmap for the blurred backdrop.
        Glide.with(getActivity()).load(album.getAlbumImgUrl()).into(iv_img_album);
        tv_title_album = (TextView) rootView.findViewById(R.id.tv_title_album);
        tv_title_album.setText(album.getAlbumName());
        tv_announcer = (TextView)rootView.findViewById(R.id.tv_announcer) ;
        tv_announcer.setText(album.getAnnouncerName());

        tv_play_count = (TextView)rootView.findViewById(R.id.tv_play_count) ;
        // The raw play count is formatted by XmlyPlayHelper.ConvertCount before it is shown.
        tv_play_count.setText("播放量 "+XmlyPlayHelper.ConvertCount(album.getPlayCount()));

        tv_episode_count = (TextView)rootView.findViewById(R.id.tv_episode_count) ;
        tv_episode_count.setText("（共"+album.getTotalTracks()+"首）");

        tv_push_all = (TextView)rootView.findViewById(R.id.tv_push_all) ;
        layout_channel = (LinearLayout)rootView.findViewById(R.id.layout_channel) ;

        xmly_albums_details_back = (ImageView) rootView.findViewById(R.id.xmly_albums_details_back);

        // Memory cache on, bitmap output, source kept on disk, and one drawable used both as
        // placeholder and as error image.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.xmly_default_loading)
                .setErrorResId(R.drawable.xmly_default_loading).build();
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), album.getAlbumImgUrl(), config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap resource) {
                // Blurring is done off the main thread. The result is posted back through uiHandler in
                // refreshVShadow.
                new BlurBgThread(resource).start();
            }

            // On a load error the header backdrop is left unchanged.
            @Override
            public void onError() {
            }
        });
        tv_brief_intro = (TextView) rootView.findViewById(R.id.tv_brief_intro);
        // The intro row is shown only for a non-null, non-empty intro; when hidden, its click
        // listener that opens the detail fragment cannot be reached.
        if(album.getAlbumIntro()!=null&&!album.getAlbumIntro().equals("")){
            tv_brief_intro.setVisibility(View.VISIBLE);
            tv_brief_intro.setText(album.getAlbumIntro() );
        }else{
            tv_brief_intro.setVisibility(View.GONE);
        }

        refreshing_icon = (ImageView) rootView.findViewById(R.id.refreshing_icon);
        // One drawable instance is tinted and set on both the pull-down and load-more icons.
        Drawable refreshingDrawable = WAApplication.app.getResources().getDrawable(R.drawable.ptr_refreshing_zanhao);
        updatePicColor(refreshingDrawable, refreshing_icon);
        state_tv = (TextView) rootView.findViewById(R.id.state_tv);
        state_tv.setTextColor(getActivity().getResources().getColor(R.color.color_5e5e5e));
        loading_icon = (ImageView) rootView.findViewById(R.id.loading_icon);
        updatePicColor(refreshingDrawable, loading_icon);
        loadstate_tv = (TextView) rootView.findViewById(R.id.loadstate_tv);
        loadstate_tv.setTextColor(getActivity().getResources().getColor(R.color.color_5e5e5e));

        xmly_ablum_subscirbe = (RelativeLayout) rootView.findViewById(R.id.xmly_ablum_subscirbe);
        xmly_ablum_subscirbe_tv = (TextView) rootView.findViewById(R.id.xmly_ablum_subscirbe_tv);
        xmly_ablum_subscirbe_iv = (ImageView) rootView.findViewById(R.id.xmly_ablum_subscirbe_iv);

        xmly_album_buy_btn_rl = (RelativeLayout) rootView.findViewById(R.id.xmly_album_buy_btn_rl);
        xmly_album_buy_price_tv = (TextView) rootView.findViewById(R.id.xmly_album_buy_price_tv);

        xmly_album_buy_olddprice_ll = (LinearLayout) rootView.findViewById(R.id.xmly_album_buy_olddprice_ll);
        xmly_album_buy_oldprice_tv = (TextView) rootView.findViewById(R.id.xmly_album_buy_oldprice_tv);

        layout_channel_pay = (RadioGroup) rootView.findViewById(R.id.layout_channel_pay);
        channel_list = (RadioButton) rootView.findViewById(R.id.channel_list);
        channel_detail = (RadioButton) rootView.findViewById(R.id.channel_detail);
        xmly_ablum_details_list_rl = (RelativeLayout) rootView.findViewById(R.id.xmly_ablum_details_list_rl);

        xmly_ablum_channel_detail_tv = (TextView) rootView.findViewById(R.id.xmly_ablum_channel_detail_tv);
        xmly_ablum_channel_detail_sc = (ScrollView)rootView.findViewById(R.id.xmly_ablum_channel_detail_sc);
        layout_channel_pay_spilt = rootView.findViewById(R.id.layout_channel_pay_spilt);


    }


    /**
     * Builds a ColorStateList whose two colours are the same grey, so the icon keeps one colour in
     * every state, then sets the tinted wrapper as the view's background, not its image. If either
     * the list or the wrapper comes back null, the view keeps its old background.
     */
    private void updatePicColor(Drawable drawable, ImageView imageView) {
        ColorStateList csl = SkinStrings.createColorStateList(
                getActivity().getResources().getColor(R.color.color_5e5e5e),
                getActivity().getResources().getColor(R.color.color_5e5e5e));
        Drawable wrappedDrawable = SkinStrings.wrapDrawable(drawable);
        if (csl != null && wrappedDrawable != null) {
            imageView.setBackground(SkinStrings.tintDrawable(wrappedDrawable, csl));
        }
    }

    /**
     * Wires every listener; it needs the views and the adapter that initView created.
     */
    private void bindSlots(){
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down only closes the refresh header at once; nothing is reloaded.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The load-more spinner is stopped straight after loadNextPage is called, through
                // a post to the main looper.
                xmlyPage.loadNextPage();
                //加载完毕
                loadmoreCompleted();
            }
        });
        tv_push_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no tracks the player is not opened and a toast is shown instead.
                if (xmlyTrackAndAudios != null && xmlyTrackAndAudios.size() > 0) {
                    List<XmlyTrackAndAudio> playable = new ArrayList<>(xmlyTrackAndAudios);
                    if (!isCanPlayAll) {
                        // This filter removes the tracks that are not free from a copy, so the
                        // page's own list stays. The check is a substring test against the
                        // freeTracksId string, not an exact id match.
                        Iterator<XmlyTrackAndAudio> it = playable.iterator();
                        while (it.hasNext()) {
                            XmlyTrackAndAudio x = it.next();
                            if (!freeTracksId.contains(x.getId())) {
                                it.remove();
                            }
                        }
                    }
                    AppLog.info("XMLY_PLAY", "xmlyTrackAndAudios=" + playable.size());
                    // Playback starts at index 0 of the filtered copy. Example: tracks A, B, C
                    // with only B free and the album not bought leaves [B], so B plays first.
                    XmlyPlayHelper.playXmly(album, playable, 0);
                    PlayerPageHelper.openPlayer(getActivity(), true);
                } else {
                    WAApplication.app.showToast(getActivity(), true, "播放信息有误");
                }
                // This log runs on both branches, including the empty-list toast.
                AppLog.info("XMLY_PLAY", "isCanPlayAll=" + isCanPlayAll);
            }
        });

        // The back arrow hands the pop to FragmentSwitcher for the host activity.
        xmly_albums_details_back.setOnClickListener(view -> FragmentSwitcher.back(getActivity()));

        xmlyAlbumsAdapter.setOnAdapterItemClickListener((position,o)->{


            List<XmlyTrackAndAudio> playable = new ArrayList<>(xmlyTrackAndAudios);
            if (!isCanPlayAll) {
                // Same filter of a copy as the play-all button. The tapped track is then started
                // at its place in that copy.
                Iterator<XmlyTrackAndAudio> it = playable.iterator();
                while (it.hasNext()) {
                    XmlyTrackAndAudio x = it.next();
                    if (!freeTracksId.contains(x.getId())) {
                        it.remove();
                    }
                }
            }

            AppLog.info("XMLY_PLAY","pos="+position);

            // The start index is the tapped track's place in the filtered copy. Example: tracks A,
            // B, C, only B free, tap on position 1 gives playable [B] and index 0. A tapped track
            // the filter removed gives -1, which is passed on as is.
            XmlyPlayHelper.playXmly(album,playable,playable.indexOf(xmlyTrackAndAudios.get(position)));


            // Rows are redrawn after playback is handed off, before the player page opens.
            xmlyAlbumsAdapter.notifyDataSetChanged();
            PlayerPageHelper.openPlayer(getActivity(),true);
        });

        //专辑详情点击
        tv_brief_intro.setOnClickListener(view -> {
            // Each tap builds a new detail fragment with the same album and shows it in the
            // R.id.vfrag container.
            XmlyAlbumDetail xmlyAlbumDetail = new XmlyAlbumDetail();
            xmlyAlbumDetail.setXmlyAlbum(album);
            FragmentSwitcher.showFragment(getActivity(),R.id.vfrag,xmlyAlbumDetail,true);
        });


        //订阅
        xmly_ablum_subscirbe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle runs inside the Runnable given to checkLogin, so nothing changes
                // unless that call runs it.
                JaltalorPlatform.checkLogin(getActivity(),new Runnable(){

                    @Override
                    public void run() {
                        // The icon, text and flag flip before the server answers; a failed
                        // request flips them back.
                        if (isSubscribe) {
                            updateSubscribeStyle(false);
                            isSubscribe = false;
                            JaltalorPlatform.unsubscribeAlbum(albumCore, new SubscribedAlbum.SubscribeCallback() {

                                @Override
                                public void onSuccess(boolean b) {// 取消订阅成功回调
                                    AppLog.info("XMLY_PAY", "取消订阅状态 b=" + b);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // 取消订阅失败回调
                                    AppLog.info("XMLY_PAY", "取消订阅异常e=" + e);
                                    updateSubscribeStyle(true);
                                    isSubscribe = true;
                                }

                            });

                        } else {
                            updateSubscribeStyle(true);
                            isSubscribe = true;
                            JaltalorPlatform.subscribeAlbum(albumCore, new SubscribedAlbum.SubscribeCallback() {


                                @Override
                                public void onSuccess(boolean b) {// 取订阅成功回调
                                    AppLog.info("XMLY_PAY", "订阅状态 b=" + b);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // 取订阅失败回调
                                    AppLog.info("XMLY_PAY", "订阅异常e=" + e);
                                    updateSubscribeStyle(false);
                                    isSubscribe = false;
                                }

                            });

                        }
                    }
                });

            }
        });

        // Buying goes through gotoBuy, which sends the user to log in first if needed.
        xmly_album_buy_btn_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBuy();
            }
        });


        // The two tabs set the same three views to opposite states: the detail tab shows the
        // rich-intro scroll view and hides the list and layout_channel, and the list tab restores
        // them.
        channel_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xmly_ablum_channel_detail_sc.setVisibility(View.VISIBLE);
                xmly_ablum_details_list_rl.setVisibility(View.GONE);

                layout_channel.setVisibility(View.GONE);
            }
        });
        channel_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xmly_ablum_channel_detail_sc.setVisibility(View.GONE);
                xmly_ablum_details_list_rl.setVisibility(View.VISIBLE);

                layout_channel.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Runs once after binding and again after a successful purchase, so every view it touches is
     * set on both paths and the subscribe and bought state is queried again.
     */
    private void initData() {
        AppLog.info("XMLY_DETAIL", "album.isShouldSubscribe()" + album.isShouldSubscribe());
        // The subscribe button is shown, and the server asked for its state, only when the album
        // says it can be subscribed.
        if (album.isShouldSubscribe()) {
            xmly_ablum_subscirbe.setVisibility(View.VISIBLE);
            hasSubscribe();
        } else {
            xmly_ablum_subscirbe.setVisibility(View.GONE);
        }

        // For a paid album the buy button is shown up front; hasBoughtAlbum then hides it if the
        // album is already owned or the query fails.
        if (album.isShouldPaid()) {
            xmly_album_buy_btn_rl.setVisibility(View.VISIBLE);


            layout_channel_pay.setVisibility(View.VISIBLE);
            layout_channel_pay_spilt.setVisibility(View.VISIBLE);


            // The tab row stays only when the pay info carries a rich intro, which is then parsed
            // on a background thread.
            if (album.getPayInfo() != null && album.getPayInfo().getAlbumRichIntro() != null) {
                setChannelDetail(album.getPayInfo().getAlbumRichIntro());
            } else {
                layout_channel_pay.setVisibility(View.GONE);
                layout_channel_pay_spilt.setVisibility(View.GONE);
            }
            hasBoughtAlbum();
        } else {
            // A free album can always play every track, and the adapter is told it is free.
            isCanPlayAll = true;
            layout_channel_pay.setVisibility(View.GONE);
            layout_channel_pay_spilt.setVisibility(View.GONE);
            xmly_album_buy_btn_rl.setVisibility(View.GONE);
            xmlyAlbumsAdapter.setIsFree(true);
            xmlyAlbumsAdapter.setFreeTrackIds(freeTracksId);
        }

        // The adapter gets the page's list on each run, including the rerun after purchase.
        xmlyAlbumsAdapter.setCurrList(xmlyTrackAndAudios);
        xmlyAlbumsAdapter.notifyDataSetChanged();


    }

    /**
     * Posted to the main looper so it can be called from any thread; the null check covers a call
     * made before initView found the refresh view.
     */
    protected void loadmoreCompleted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (refresh_view!=null)
                refresh_view.loadmoreCompleted();
            }
        });
    }

    /**
     * Made with the no-argument constructor, so it uses the looper of the thread that builds the
     * fragment; the posts in update and refreshVShadow touch views and so need that thread to be
     * the main one. handleMessage only calls super, and the handler is used only for post.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Observable calls this on whatever thread notifies, so the adapter refresh is posted through
     * uiHandler. Only TYPE_UPDATE_ALBUMINFO messages act; any other argument is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof AlbumInfoMessage) {
            if (((AlbumInfoMessage) arg).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                uiHandler.post(()->xmlyAlbumsAdapter.notifyDataSetChanged());
            }
        }
    }

    /**
     * Called from BlurBgThread; it returns when the fragment is no longer attached, and posts the
     * bitmap to the header only if the handler and image view exist.
     */
    private void refreshVShadow(Bitmap resource) {
        if (getActivity() == null) {
            return;
        }
        if (uiHandler != null && img_head_bg != null) {
            uiHandler.post(()->img_head_bg.setImageBitmap(resource));
        }
    }

    /**
     * Holds one bitmap and blurs it off the main thread; a null bitmap or a detached fragment ends
     * the run before BlurUtil is called.
     */
    class BlurBgThread extends Thread {
        private Bitmap bitmap;

        BlurBgThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            if (bitmap == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            Bitmap blurBitmap = BlurUtil.blur(bitmap, getActivity());
            refreshVShadow(blurBitmap);
        }
    }


    /**
     * Login and pay both return here under BUY_STATE_CODE. RESULT_OK reruns initData, which asks
     * for subscribe and bought state again, then queryAlbums for fresh play URLs. Any other
     * result, including a cancelled login, shows the payment-cancelled toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("XMLY_DETAIL", "requestCode=" + requestCode + "    resultCode=" + resultCode + "data=" + data);
        switch (requestCode) {
            case BUY_STATE_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    AppLog.info("XMLY_PAY", "用户支付成功");
                    initData();
                    queryAlbums();
                } else {
                    AppLog.info("XMLY_PAY", "用户支付失败或者取消");
                    Toast.makeText(getActivity(), "付款取消~", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Changes only the icon and label; callers set isSubscribe themselves.
     */
    private void updateSubscribeStyle(boolean isSubscribe) {
        if (isSubscribe) {
            xmly_ablum_subscirbe_iv.setImageResource(R.drawable.jaltalor_album_detail_ic_subscribed);
            xmly_ablum_subscirbe_tv.setText("已订");
        } else {
            xmly_ablum_subscirbe_iv.setImageResource(R.drawable.jaltalor_album_detail_ic_subscribe);
            xmly_ablum_subscirbe_tv.setText("订阅");
        }

    }


    // 判断用户是否已经有权限播放和下载该专辑
// 针对付费专辑
    private void hasBoughtAlbum() {
        // Asks the platform whether the user owns this paid album and sets play rights and the buy
        // button from the answer.
        JaltalorPlatform.hasBoughtAlbum(albumCore, new BoughtAlbum.HasBoughtAlbumCallback() {


            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(boolean b) {// 该专辑用户是否购买的回调


                // Owning the album unlocks every track in the play filters and in the adapter.
                isCanPlayAll = b;
                xmlyAlbumsAdapter.setIsFree(b);
                if (b) {
                    xmly_album_buy_btn_rl.setVisibility(View.GONE);
                } else {

                    // Price and free-track data are read only when both pay info and price type
                    // exist; otherwise the buy button keeps whatever initData set.
                    if (album.getPayInfo() != null && album.getPayInfo().getPriceType() != null) {
                        freeTracksId = album.getPayInfo().getFreeTrackIds();
                        xmlyAlbumsAdapter.setFreeTrackIds(freeTracksId);
                        xmlyAlbumsAdapter.notifyDataSetChanged();

                        xmly_album_buy_btn_rl.setVisibility(View.VISIBLE);

                        xmly_album_buy_price_tv.setText("购买 - " + album.getPayInfo().getPriceType().getDiscountedPrice() + "喜点");

                        xmly_album_buy_oldprice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        xmly_album_buy_oldprice_tv.setText("" + album.getPayInfo().getPriceType().getPrice());


                        // Equal prices hide the struck-through old price. Example: price 30 and
                        // discounted 30 hides the row, while price 30 and discounted 20 shows "30"
                        // struck through beside the 20 in the button.
                        if (album.getPayInfo().getPriceType().getDiscountedPrice() == (album.getPayInfo().getPriceType().getPrice())) {
                            xmly_album_buy_olddprice_ll.setVisibility(View.GONE);
                        } else {
                            xmly_album_buy_olddprice_ll.setVisibility(View.VISIBLE);
                            xmly_album_buy_oldprice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            xmly_album_buy_oldprice_tv.setText("" + album.getPayInfo().getPriceType().getPrice());
                        }

                    }

                }


                AppLog.info("XMLY_PAY", "用户购买状态b=" + b);
            }

            // A failed query hides the buy button and leaves isCanPlayAll as it was.
            @Override
            public void onFailure(Exception e) {// 取购买状态失败回调
                AppLog.info("XMLY_PAY", "用户购买状态e=" + e);
                xmly_album_buy_btn_rl.setVisibility(View.GONE);
            }

        });
    }

    // 购买专辑
    private void gotoBuy() {
        // A logged-in user goes straight to confirmPay; otherwise login starts for a result under
        // BUY_STATE_CODE, and showLoading is called with false.
        JaltalorPlatform.queryLoginState(() -> confirmPay(), () -> {
            JaltalorPlatform.startLoginActivityForResult(getActivity(), BUY_STATE_CODE);
            WAApplication.app.showLoading(getActivity(), false, null);
        });
    }

    /**
     * Opens the platform's confirm-pay screen with the album under the "album" extra; its result
     * returns to onActivityResult.
     */
    private void confirmPay() {
        Intent intent = new Intent(getActivity(), ConfirmPayAlbumActivity.class);
        intent.putExtra("album", album);
        startActivityForResult(intent, BUY_STATE_CODE);
    }

    //订阅
    // 根据用户是否已经订阅专辑
    private void hasSubscribe() {
        // Sets the subscribe toggle and its look from the server's answer.
        JaltalorPlatform.hasSubscribeAlbum(albumCore, new SubscribedAlbum.SubscribeCallback() {


            @Override
            public void onSuccess(boolean b) {
                // The server answer sets the local toggle; the album's flag (whether it can be
                // subscribed) stays. A failed query leaves the default of false.
                isSubscribe = b;
                updateSubscribeStyle(b);
            }

            @Override
            public void onFailure(Exception e) {
            }

        });
    }

    /**
     * Requests play URLs for all ids in tracks and builds a fresh list by pairing tracks.get(i)
     * with list.get(i), so the returned list must be at least as long as tracks and in the same
     * order. Example: three tracks use entries 0, 1 and 2.
     */
    private void queryAlbums() {
        AppLog.info("XMLY_DETAIL",  "queryAlbums  刷新数据了");
        // Arguments are the parsed track ids, whether the album is paid, the Linux device type,
        // null, and the app's device id.
        JaltalorPlatform.getBatchAudioUrl(XmlyPlayHelper.parseIds(tracks), album.isShouldPaid(), GetBurl.PlayDeviceType.Linux, null, WAApplication.app.deviceId, new GetBurl.BatchAudioUrlCallback() {

            @Override
            public void onBatchAudioUrlSuccess(List<XmlyAudioUrl> list) {// 音频Url 获取成功回调

                AppLog.debug("PushTAG", "xmlyPage.getCurrentPage()=" + xmlyPage.getCurrentPage());

                // This local list shadows the field, so the adapter shows the new list while
                // play-all and item taps still copy the page's own list.
                List<XmlyTrackAndAudio> xmlyTrackAndAudios = new ArrayList<>();
                for (int i = 0; i < tracks.size(); i++) {
                    XmlyTrackAndAudio xmlyTrackAndAudio = new XmlyTrackAndAudio();
                    xmlyTrackAndAudio.setXmlyTrack(tracks.get(i));

                    XmlyAudioUrl xmlyAudioUrl = list.get(i);
                    xmlyTrackAndAudio.setPlayUrl(xmlyAudioUrl.getPlayUrl());
                    xmlyTrackAndAudio.setPlayUrlm4a(xmlyAudioUrl.getPlayUrlm4a());
                    xmlyTrackAndAudios.add(xmlyTrackAndAudio);
                }
                xmlyAlbumsAdapter.setCurrList(xmlyTrackAndAudios);
                xmlyAlbumsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBatchAudioUrlFailure(Exception e) {// 音频Url 获取失败回调
                // On failure only a log is written; the adapter keeps its previous list.
                AppLog.debug("PushTAG",  "onAlbumDetailPageStart onBatchAudioUrlFailure()=" + e);
            }

        });
    }


    /**
     * Parsing runs on a new thread because the image getter downloads each embedded image
     * synchronously through getImageNetwork. The result goes to mHandler as message 1.
     */
    private void setChannelDetail(final String xmlyAlbumRichIntro) {
        new Thread(() -> {
            Html.ImageGetter imgGetter = src -> {
                Drawable drawable = getImageNetwork(src);
                if (drawable != null) {
                    // Bounds come from the drawable's minimum size; a null drawable is returned
                    // without bounds.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                return drawable;
            };
            // The HTML is trimmed first, and no tag handler is passed.
            Spanned span = Html.fromHtml(xmlyAlbumRichIntro.trim(), imgGetter, null);
            Message m = Message.obtain();
            m.what = 1;
            m.obj = span;
            mHandler.sendMessage(m);
        }).start();
    }

    /**
     * Made with the no-argument constructor, so it runs on the looper of the thread that built the
     * fragment. Only message 1 is handled: it sets the parsed intro and adds LinkMovementMethod so
     * links in it can be tapped.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CharSequence str = (CharSequence) msg.obj;
                    if (str != null) {
                        xmly_ablum_channel_detail_tv.setText(str);
                        xmly_ablum_channel_detail_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    break;

            }
        }
    };


    /**
     * A blocking HTTP GET of the image, meant for the background parsing thread. Any exception is
     * printed and null is returned.
     */
    public Drawable getImageNetwork(String path) {
        Drawable drawable = null;
        try {
            final URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

}
