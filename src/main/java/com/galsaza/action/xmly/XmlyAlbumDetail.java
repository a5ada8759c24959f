/*
 * Shows an album's introduction: cover, title, announcer and intro text over a blurred copy of the
 * cover. setXmlyAlbum has to be called before the activity is created, because onActivityCreated
 * reads the album into the views once. The cover URL is loaded twice: straight into iv_img, and as
 * a Bitmap that BlurBgThread blurs off the main thread. refreshVShadow then posts the blurred
 * Bitmap to uiHandler so iv_background is set there. The back button returns through
 * FragmentSwitcher.
 */
package com.galsaza.action.xmly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.BlurUtil;
import com.galsaza.NAXA.R;
import com.galsaza.view.pagesmsccontent.FragmentSwitcher;

/**
 * 喜马拉雅 专辑详情 介绍
 */
public class XmlyAlbumDetail extends Fragment {

    private View rootView;

    /**
     * Replaced by setXmlyAlbum. initView reads it only once, so a later call does not change views
     * that are already filled.
     */
    private XmlyAlbum album=new XmlyAlbum();
    private ImageView xmly_albums_detail_intro_back;
    private ImageView iv_background;
    private ImageView iv_img;
    private TextView tv_title;
    private TextView tv_author;
    private TextView tv_intro;

    public void setXmlyAlbum(XmlyAlbum album){
        this.album=album;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up every child view from it in onActivityCreated.
        rootView = inflater.inflate(R.layout.xmly_album_detail_intro, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: bindSlots dereferences xmly_albums_detail_intro_back, which initView
        // assigns.
        initView();
        bindSlots();
        initData();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        xmly_albums_detail_intro_back = (ImageView) rootView.findViewById(R.id.xmly_albums_detail_intro_back);
        iv_background = (ImageView) rootView.findViewById(R.id.iv_background);
        // Built from GlideMgtUtil.defConfig. It loads as a Bitmap so the listener gets something
        // to blur, and uses the default loading drawable as both placeholder and error image.
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.xmly_default_loading)
                .setErrorResId(R.drawable.xmly_default_loading)
                .build();
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), album.getAlbumImgUrl(), imageLoadConfig, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Blurring runs on its own thread so the load callback returns at once. onError
                // leaves the background as it is.
                new BlurBgThread(bitmap).start();
            }

            @Override
            public void onError() {
            }
        });
        iv_img = (ImageView) rootView.findViewById(R.id.iv_img);
        Glide.with(getActivity()).load(album.getAlbumImgUrl()).into(iv_img);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText(album.getAlbumName());
        tv_author = (TextView)rootView. findViewById(R.id.tv_author);
        tv_author.setText("主播:"+album.getAnnouncerName());
        tv_intro = (TextView)rootView. findViewById(R.id.tv_intro);
        tv_intro.setText(album.getAlbumIntro());
    }



    private void bindSlots(){
        xmly_albums_detail_intro_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.goBack(getActivity());
            }
        });
    }

    /* 显示模糊后的背景图 */
    private void refreshVShadow(final Bitmap bitmap) {
        // The fragment may be detached by the time the blur ends, and then nothing is shown.
        if(getActivity()==null) return;
        if(uiHandler!=null&& iv_background !=null) {
            // uiHandler comes from the no-argument Handler constructor, so it is bound to the looper of
            // the thread that built the fragment. The image view is set on that thread, not on the
            // blur thread.
            uiHandler.post(() -> {
                iv_background.setImageBitmap(bitmap);
            });

        }
    }

    /* 刷新顶层界面 */
    Handler uiHandler = new Handler() {
        // Only defers to the base class; the handler is used only through post().
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    class BlurBgThread extends Thread {
        private Bitmap bitmap;

        BlurBgThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            // Stops on a null Bitmap, and also when the fragment has no activity to give BlurUtil
            // a Context.
            if(bitmap==null)return;
            Context context = getActivity();
            if(context==null) return;
            // The blurred result replaces the field before it is handed to refreshVShadow.
            bitmap = BlurUtil.blur(bitmap, context);
            refreshVShadow(bitmap);
        }
    }


    /**
     * Empty, so the fragment's content comes entirely from initView.
     */
    private void initData() {

    }
}
