/*
 * Plays a playlist through one MediaPlayer subclass at a time. The player is rebuilt whenever the
 * selected track's URL differs from the one it was built for. Control calls (play, next, prev,
 * skipTo) end in startPlayback on the main thread, which asks the listener before starting and
 * then starts the player or marks it to start once prepared. Preparation is asynchronous, so the
 * player carries flags (preparing, startWhenPrepared, pendingSeekPosition) that record pause, play
 * and seek requests made early; onPrepared and startPlayback apply them later. Progress,
 * buffering, errors, completion and track changes go back through the listener.
 */
package com.jaltalor.platform.player.audio.core.local;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.jaltalor.platform.data.download.DownloadStore;
import com.jaltalor.platform.player.audio.ResolveCallback;
import com.jaltalor.platform.player.audio.TrackUrlResolver;
import com.jaltalor.platform.player.audio.cache.PlayerCache;
import com.jaltalor.platform.player.audio.core.PlayerEngine;
import com.jaltalor.platform.player.audio.core.PlayerListener;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaybackMode;
import com.jaltalor.platform.player.audio.entity.Playlist;
import com.jaltalor.platform.util.ContextHolder;
import com.jaltalor.platform.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放器引擎
 */
public class LocalPlayerEngine implements PlayerEngine {

    /**
     * Gatekeeper and sink for events: startPlayback refuses to play unless this is set and
     * onTrackStart returns true, and onTrackCompletion decides whether a finished track advances.
     */
    private PlayerListener listener;
    private boolean playbackEnabled = false;//播放器是否启用
    /**
     * At most one player exists; null when none is built, after stop or after a failed build.
     */
    private TrackMediaPlayer mediaPlayer; //播放器
    private PlaybackMode playbackMode = PlaybackMode.NORMAL;//播放模式
    private Playlist playlist = null;
    /**
     * startPlayback calls onPlay on this whenever a playlist is set, so setCache must be called
     * before playing.
     */
    private PlayerCache cache;//缓存
    /**
     * Start of the current one-second window for what = -1 errors; it moves only when the window
     * resets, so the window is measured from its first error.
     */
    private long lastErrorTime; //记录错误发生时间
    /**
     * Count of what = -1 errors in the current window. Errors at 0, 400 and 800 ms give counts 1,
     * 2 and 3, and the third stops playback. Errors at 0, 900 and 1500 ms give 1, 2 and then 1
     * again, because 1500 - 0 > 1000.
     */
    private long errorCount;    //记录错误次数
    /**
     * Built with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the engine; posts from play and the progress loop run there.
     */
    private Handler handler;
    /**
     * When set, the data source is set in the resolver callback rather than directly in
     * createPlayer.
     */
    private TrackUrlResolver urlResolver; //URL提供者

    /**
     * The mode given here is handed to each Playlist that setPlaylist builds.
     */
    public LocalPlayerEngine(PlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
        lastErrorTime = 0;
        errorCount = 0;
        handler = new Handler();
    }

    public void setCache(PlayerCache cache) {
        this.cache = cache;
    }

    @Override
    public void setUrlResolver(TrackUrlResolver urlResolver) {
        this.urlResolver = urlResolver;
    }

    /**
     * Selects the next entry, and play rebuilds the player only if the new entry's URL differs
     * from the current player's.
     */
    @Override
    public void next() {
        //下一首
        if (playlist != null) {
            playlist.selectNext();
            play();
        }
    }

    @Override
    public int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        return 0;
    }

    /**
     * The list must not be null and must be an ArrayList because of the cast. An empty list clears
     * the playlist. The current player is not released here; it keeps going until the next
     * startPlayback compares URLs.
     */
    @Override
    public void setPlaylist(List<Playable> playList) {
        Logger.verbose("PlayerServiceTAG", "setPlaylist() playList = " + playList.size());
        if (!playList.isEmpty()) {
            this.playlist = new Playlist((ArrayList<Playable>) playList, playbackMode);     //重新设置播放列表
        } else {
            this.playlist = null;
        }
    }

    /**
     * While the player is preparing, this only cancels the pending auto-start. onTrackPause fires
     * only when a playing player was actually paused.
     */
    @Override
    public void pause() {
        //暂停
        if (mediaPlayer == null) {
            return;
        }
        //正在准备中
        if (mediaPlayer.preparing) {
            mediaPlayer.startWhenPrepared = false;
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onTrackPause();
            }
        }
    }

    /**
     * Returns the state before the toggle, so true means it was playing and is now paused. A
     * preparing player counts as not playing, so the toggle calls play, which arms
     * startWhenPrepared.
     */
    @Override
    public boolean playOrPause() {
        boolean isPlaying = isPlaying();
        if (isPlaying) {
            pause();
        } else {
            play();
        }
        return isPlaying;
    }

    /**
     * Off the main thread, startPlayback is posted to the handler, so the call returns before
     * playback begins.
     */
    @Override
    public void play() {
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        Logger.verbose("PlayerEngineImpl", "play() mainThread", isMainThread);
        if (isMainThread) {
            startPlayback(true);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startPlayback(true);
                }
            });
        }
    }

    /**
     * 开始播放
     *
     * @param startWhenPrepared 准备时是否开始播放
     */
    public void startPlayback(boolean startWhenPrepared) {
        // A missing listener or a veto also releases any existing player, so a refused start ends
        // with no player at all.
        if (listener == null || !listener.onTrackStart()) {
            Logger.verbose("PlayerEngineImpl", "play() mPlayerEngineListener.onTrackStart() is false.");
            //释放MediaPlayer
            releasePlayer();
            return;
        }
        // With no playlist, nothing happens beyond the listener check.
        if (playlist != null) {
            cache.onPlay();
            if (mediaPlayer == null) {
                mediaPlayer = createPlayer(playlist.getSelectedTrack());
            }
            // Matching is by URL, not object identity. After next or prev selects a different URL,
            // the old player is released and a new one is built for the new selection.
            if (mediaPlayer != null && !mediaPlayer.track.getUrl().equals(playlist.getSelectedTrack().getUrl())) {
                releasePlayer();    //释放MediaPlayer
                mediaPlayer = createPlayer(playlist.getSelectedTrack());//重新构建MediaPlayer
            }
            // createPlayer returns null for an empty path or a setup exception; there is nothing
            // to start then.
            if (mediaPlayer == null) {
                return;
            }
            //播放器正在准备
            if (mediaPlayer.preparing) {
                if (startWhenPrepared) {
                    mediaPlayer.startWhenPrepared = true;
                }
            } else if (!mediaPlayer.isPlaying()) {
                Logger.debug("PlayerEngineImpl", "Player [playing] " + mediaPlayer.track.getTitle());
                // Removing first keeps repeated starts from stacking several one-second progress
                // loops.
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 1000);
                mediaPlayer.start();
                // A seek requested during preparation is applied right after start; 0 means no
                // pending seek, so a seek to 0 made while preparing has no effect.
                if (mediaPlayer.pendingSeekPosition > 0) {
                    //Support seek before prepared
                    mediaPlayer.seekTo(mediaPlayer.pendingSeekPosition);
                    mediaPlayer.pendingSeekPosition = 0;
                }
            }
        }

    }

    @Override
    public void prev() {
        //上一首
        if (playlist != null) {
            playlist.selectPrev();
            play();
        }
    }

    @Override
    public void setAutoSkip(boolean autoSkip) {

    }

    /**
     * The index goes to Playlist.select unchecked here. With autoplay false, the old player keeps
     * running until the next play.
     */
    @Override
    public void skipTo(int index, boolean autoplay) {
        if (playlist != null) {
            playlist.select(index);
            if (autoplay) play();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // The volume is not stored, so a player built later does not receive it.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Also reached from the error handler and from createPlayer on an empty path, so onTrackStop
     * follows every such failure.
     */
    @Override
    public void stop() {
        //释放MediaPlayer
        releasePlayer();
        if (listener != null) {
            listener.onTrackStop();
        }
    }

    /**
     * 释放MediaPlayer
     */
    private void releasePlayer() {
        //播放器是否不为空
        if (mediaPlayer != null) {
            //移除进度回调
            handler.removeCallbacks(progressUpdater);
            //停止并释放
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            } finally {
                mediaPlayer.release();//释放
                mediaPlayer = null;
            }
        }
    }

    /**
     * 播放器状态刷新
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                if (mediaPlayer != null) {
                    listener.onTrackProgress(mediaPlayer.bufferingPercent, mediaPlayer.getCurrentPosition() / 1000);
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 构建MediaPlayer
     */
    private TrackMediaPlayer createPlayer(final Playable track) {
        final TrackMediaPlayer trackPlayer = new TrackMediaPlayer();
        //相关信息
        String localPath = resolveSource(track);    //获取本地文件路径
        //获取播放地址 是否为本地文件
        final boolean isLocalFile = localPath != null;
        String path = localPath == null ? track.getUrl() : localPath;
        // On an empty path it reports error (-1, -1) and the track change, and stop() releases the
        // engine's current player and fires onTrackStop before the unused new player is released.
        if (path == null || path.length() == 0) {
            if (listener != null) {
                listener.onTrackStreamError(-1, -1);
                listener.onTrackChanged(playlist.getSelectedTrack(), isLocalFile);
            }
            stop();//释放MediaPlayer
            trackPlayer.release();
            return null;
        }
        try {
            //设置是否为本地文件
            trackPlayer.isLocalFile = isLocalFile;
            // The path is kept so that the resolver callback can use it for local files.
            trackPlayer.path = path;
            //设置播放的Track
            trackPlayer.track = track;
            /********************************************设置监听器*****************************************************/
            //当播放完成时调用 OnCompletionListener.onCompletion()
            trackPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    Logger.verbose("PlayerEngineImpl", "build() onCompletion()");
                    //mediaPlayer处于非加载状态
                    if (!trackPlayer.preparing) {
                        //监听器存在 判断是否完成
                        if (listener != null) {
                            if (listener.onTrackCompletion()) {
                                // In SINGLE_REPEAT the URL is unchanged, so play keeps this
                                // player; it is completed and not preparing, so start() plays it
                                // again from the beginning.
                                if (getPlaybackMode() == PlaybackMode.SINGLE_REPEAT) {
                                    Logger.verbose("PlayerEngineImpl", "build() onCompletion() SINGLE_REPEAT");
                                    play();//重新播放
                                    return;
                                } else {
                                    next();//下一首
                                }
                            }
                        } else {
                            //直接下一首
                            next();
                        }
                    } else {
                        Logger.verbose("PlayerEngineImpl", "build() mediaPlayer is preparing");
                    }
                }
            });
            //当mediaPlayer加载完成时 OnPreparedListener.onPrepared()
            trackPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    //设置mediaPlayer加载完成
                    trackPlayer.preparing = false;
                    Logger.verbose("PlayerEngineImpl", "PlayerEngineImpl onPrepared()");
                    //mediaPlayer正在播放的音频为此player[正在准备] 并且 需要主动开始播放
                    // Matched by URL, as startPlayback keeps the player: a playlist set again holds
                    // new objects for the same tracks.
                    if (trackPlayer.track.getUrl().equals(playlist.getSelectedTrack().getUrl()) && trackPlayer.startWhenPrepared) {
                        //加载好即可播放
                        trackPlayer.startWhenPrepared = false;
                        play();
                    }
                }
            });
            trackPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer player, int percent) {
                    Logger.verbose("PlayerEngineImpl", "PlayerEngineImpl onBufferingUpdate() percent = " + percent);
                    // Stored so that progressUpdater can report it with each tick.
                    trackPlayer.bufferingPercent = percent;
                    if (listener != null) {
                        listener.onTrackBuffering(percent);
                    }
                }
            });
            //设置播放是否出问题的监听器 OnErrorListener.onError()
            trackPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Logger.error("PlayerEngineImpl", "PlayerEngineImpl fail, what (" + what
                            + ") extra (" + extra + ")");
                    // An unknown error, or any error while preparing (onCompletion ignores a
                    // preparing player), stops playback at once. Returning true marks it handled,
                    // so onCompletion is not called.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || trackPlayer.preparing) {
                        if (listener != null) {
                            listener.onTrackStreamError(what, extra);
                        }
                        stop();//释放MediaPlayer
                        return true;
                    } else if (what == -1) {
                        long now = System.currentTimeMillis();
                        //判断时间差 1秒
                        if (now - lastErrorTime > 1000) {
                            //记录错误次数为1
                            errorCount = 1;
                            //记录错误时间
                            lastErrorTime = now;
                            Logger.error("PlayerEngineImpl", "PlayerEngineImpl " + errorCount + " fail within FAIL_TIME_FRAME");
                        } else {//两次之间间隔小于1秒 认为是多次失败
                            errorCount++;
                            if (errorCount > 2) {
                                Logger.error("PlayerEngineImpl", "PlayerEngineImpl too many fails, aborting playback");
                                if (listener != null) {
                                    listener.onTrackStreamError(what, extra);
                                }
                                stop();//释放MediaPlayer
                                return true;
                            }
                        }
                    }
                    if (what == 1193046) {
                        Logger.debug("PlayerEngineImpl", "mediaPlayer.setOnErrorListener() CUSTOM_ERROR_GET_URL_FAILURE");
                        return false;
                    }
                    return false;
                }
            });
            Logger.info("PlayerEngineImpl", "Player [buffering] " + trackPlayer.track.getTitle());
            //设置mediaPlayer为加载状态
            trackPlayer.preparing = true;
            // Without a resolver the player plays path itself.
            if (urlResolver == null) {
                trackPlayer.setDataSource(path);
            }
            //异步准备 当准备完成时 OnPreparedListener.onPrepared() 被调用
            trackPlayer.prepareAsync();
            if (listener != null) {
                // Reported once preparation starts, before the track is ready.
                listener.onTrackChanged(playlist.getSelectedTrack(), isLocalFile);
            }
        } catch (Exception e) {
            Logger.error("PlayerEngineImpl", "build() path = " + path, e);
            trackPlayer.release();
            return null;
        }
        return trackPlayer;
    }

    /**
     * 解析播放地址 本地文件
     */
    private String resolveSource(Playable track) {
        String path = null;
        switch (track.getType()) {
            case 0:
            case 4096:
                DownloadStore downloadStore = DownloadStore.getInstance(ContextHolder.getContext());
                String filePath = downloadStore.getFilePath(track.getAlbum().getId(), track.getId());
                boolean isFile = false;
                if (filePath != null) {
                    isFile = new File(filePath).exists();
                }
                if (isFile) {
                    path = filePath;
                }
                break;
            case 8192:
                path = track.getUrl();
                break;
        }
        return path;
    }

    /**
     * Needs a playlist; there is no null check here.
     */
    @Override
    public List<Playable> getTrackList() {
        return playlist.getAllTrackList();
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        // A preparing player counts as not playing even if start has been requested.
        if (mediaPlayer.preparing) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlaybackMode(PlaybackMode playbackMode) {
        //播放模式
        this.playbackMode = playbackMode;
        // The mode is stored here and also passed to the playlist, if one is set.
        if (playlist != null) {
            playlist.setPlaylistPlaybackMode(playbackMode);
        }
    }

    @Override
    public PlaybackMode getPlaybackMode() {
        return playbackMode;
    }

    @Override
    public Playable getSelectedTrack() {
        if (playlist != null) {
            return playlist.getSelectedTrack();
        }
        return null;
    }

    @Override
    public int getSelectedIndex() {
        // With no playlist this also returns 0, the same as the first index.
        if (playlist != null) {
            return playlist.getSelectedIndex();
        }
        return 0;
    }

    /**
     * In milliseconds; progressUpdater divides the same value by 1000.
     */
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
    }

    @Override
    public boolean isPlaybackEnabled() {
        return this.playbackEnabled;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            // The duration is not known until preparation finishes, so 0 is reported meanwhile.
            if (mediaPlayer.preparing) {    //准备中
                return 0;
            }
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * While preparing, the position is stored and applied after start in startPlayback. With no
     * player it is dropped.
     */
    @Override
    public void seekTo(int position) {
        //拖动进度
        if (mediaPlayer != null) {
            //是否在准备中
            if (mediaPlayer.preparing) {
                mediaPlayer.pendingSeekPosition = position;
            } else {
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * Extends MediaPlayer with the per-track state that the engine reads and writes directly. It
     * overrides prepareAsync so that preparation can wait for the URL resolver and always starts
     * on the main thread.
     */
    private class TrackMediaPlayer extends MediaPlayer {

        /**
         * Bound to the main looper, so super.prepareAsync runs there whatever thread the resolver
         * callback arrives on.
         */
        private Handler mainHandler;
        public Playable track;

        /**
         * Also serves as a cancel flag: release sets it to null, so resolver callbacks that arrive
         * after release do nothing.
         */
        private OnErrorListener errorListener;
        public boolean preparing = false;
        public boolean startWhenPrepared = false;

        public boolean isLocalFile = false;
        public String path;
        /**
         * Last value from onBufferingUpdate; 0 until the first update.
         */
        public int bufferingPercent = 0;

        /**
         * Seek target in milliseconds saved by seekTo during preparation; 0 means none.
         */
        public int pendingSeekPosition = 0;

        public TrackMediaPlayer() {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * With a resolver, the playlist's currently selected track is resolved, and the data
         * source is set and preparation posted only from onContinue. A RemoteException from
         * resolve is logged and the method returns.
         */
        @Override
        public void prepareAsync() {
            if (urlResolver != null) {
                try {
                    urlResolver.resolve(playlist.getSelectedTrack(), new ResolveCallback.Stub() {
                        @Override
                        public void onContinue(Playable track) {
                            //此处没有调用  Looper.prepare();
                            if (errorListener == null) {
                                return; //Canceled
                            }
                            try {
                                // A local file plays from its path, any other track from the
                                // resolved URL.
                                setDataSource(isLocalFile ? path : track.getUrl());
                                Logger.verbose("PlayerEngineImpl", "prepareAsync() onContinue()", track.getUrl());
                            } catch (IOException e) {
                                Logger.error("PlayerEngineImpl", "prepareAsync() onContinue()", e);
                                if (errorListener != null) {
                                    // A data-source failure goes through the same handler as a
                                    // playback error with what = -1; the player is preparing, so
                                    // it stops playback.
                                    errorListener.onError(TrackMediaPlayer.this, -1, -1);
                                }
                                return;
                            }

                            // The cancel check is repeated on the main thread because release may
                            // happen between the resolver callback and this post running.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorListener != null) {
                                        //Continue only if not canceled
                                        TrackMediaPlayer.super.prepareAsync();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onInterrupt(String displayErrorMsg) {
                            Logger.verbose("PlayerEngineImpl", "prepareAsync() onInterrupt()", displayErrorMsg, errorListener);
                            if (errorListener != null) {
                                // This call goes straight to the handler rather than through
                                // MediaPlayer; the player is preparing, so it stops playback.
                                errorListener.onError(TrackMediaPlayer.this, -10086, -10086);
                            }
                        }

                        @Override
                        public void onReady() {
                        }
                    });
                } catch (RemoteException e) {
                    Logger.error("PlayerEngineImpl", "prepareAsync()", e);
                }
            } else {
                // Without a resolver, createPlayer has already set the data source, so only
                // preparation is posted.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TrackMediaPlayer.super.prepareAsync();
                    }
                });
            }
        }

        /**
         * Keeps its own reference so that resolver callbacks can report through the same handler
         * and check for cancellation.
         */
        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            this.errorListener = listener;
            super.setOnErrorListener(listener);
        }

        /**
         * Clearing errorListener cancels any resolver callback or posted preparation still pending
         * for this player.
         */
        @Override
        public void release() {
            preparing = false;
            errorListener = null;
            super.release();
        }

        /**
         * Clears only preparing; errorListener, startWhenPrepared and pendingSeekPosition keep
         * their values.
         */
        @Override
        public void reset() {
            preparing = false;
            super.reset();
        }
    }
}
