/*
 * Shows one album as a header (cover, blurred background, title, announcer, play count, intro)
 * above a list that switches between the album's tracks and a single rich-text detail row.
 * onActivityCreated asks AlbumDetailPresenter for the album, and on success showAlbum builds a
 * TrackListManager, which owns the adapter, a play reporter and two page loaders, and then binds
 * the header. TrackListManager gives each loader either the real ListViewController or a no-op
 * list, depending on which tab is current, so only the current tab's loader reaches the
 * RecyclerView. Tapping a playable row turns the adapter's data into a playlist and maps the
 * tapped row to its playlist index.
 */
package com.jaltalor.platform.ui.album.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.imagecore.ImageLoader;
import com.jaltalor.platform.R;
import com.jaltalor.platform.common.utils.StatusBarUtils;
import com.jaltalor.platform.common.widget.HeaderRecyclerView;
import com.jaltalor.platform.databinding.JaltalorFragmentPayAlbumDetailHeaderBinding;
import com.jaltalor.platform.http.bean.xmlyres.album.Album;
import com.jaltalor.platform.http.bean.xmlyres.track.Track;
import com.jaltalor.platform.http.report.PageReport;
import com.jaltalor.platform.player.audio.core.local.LocalPlayer;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;
import com.jaltalor.platform.presenter.album.detail.AlbumDetailPresenter;
import com.jaltalor.platform.presenter.album.detail.AlbumDetailView;
import com.jaltalor.platform.presenter.album.detail.AlbumTrackPresenter;
import com.jaltalor.platform.presenter.album.detail.AlbumTrackView;
import com.jaltalor.platform.ui.adapter.BaseTrackAdapter;
import com.jaltalor.platform.ui.adapter.view.item.TrackItemView;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.fragment.BaseHeaderListFragment;
import com.jaltalor.platform.ui.fragment.album.AlbumIntroFragment;
import com.jaltalor.platform.ui.fragment.album.AlbumTitleHelper;
import com.jaltalor.platform.ui.image.ImageUtils;
import com.jaltalor.platform.ui.view.CommonTitleView;
import com.jaltalor.platform.utils.ConvertUtils;
import com.jaltalor.platform.utils.Logger;
import com.jaltalor.platform.utils.Navigator;
import com.jaltalor.platform.utils.NumberFormatUtils;
import com.jaltalor.platform.utils.ResUtils;
import com.jaltalor.platform.utils.ToastUtils;
import com.jaltalor.platform.utils.convert.TrackToPlayableConverter;
import com.jaltalor.platform.utils.report.AlbumPlayReporter;
import com.jaltalor.platform.utils.report.PageProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumDetailFragment extends BaseHeaderListFragment<JaltalorFragmentPayAlbumDetailHeaderBinding> {

    /**
     * Null until the presenter's first successful load; getHeaderImageUrl, the intro click and the
     * track-count header all check it.
     */
    protected Album currentAlbum;
    /**
     * Created in showAlbum, so it stays null if loading fails; the tab listeners that use it are
     * installed only after it exists.
     */
    private DetailController controller;
    /**
     * Last URL passed to loadHeadImage; while it is null or empty, the next load also sets the
     * blurred background.
     */
    private String headImageUrl = null;

    /**
     * Starts the album load and right after it shows the cover URL passed in the arguments, if
     * any, before any result arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String albumId = getArguments().getString("albumId");
        AlbumDetailPresenter presenter = new AlbumDetailPresenter(this, new AlbumDetailView() {
            @Override
            public void onLoadFailure(String error) {
                // With no album there is no header, so the title bar is built from the title
                // passed to newInstance and shown fully opaque.
                showErrorView(null);

                CommonTitleView.Builder titleBuilder = CommonTitleView.createBuilder(getArguments().getString("albumTitle"));

                titleBuilder.style = 0;
                baseBinding.titleView.setup(titleBuilder);

                baseBinding.titleView.setActivity(getActivity());
                baseBinding.titleView.setTitleAlpha(255);
            }

            @Override
            public void onLoadSuccess(List<Album> albums) {
                // Only the first album is used; currentAlbum must be set before showAlbum because
                // getHeaderImageUrl and the track-count header read it during that call.
                currentAlbum = albums.get(0);
                showAlbum(albums.get(0));
            }
        });
        presenter.loadAlbum(albumId);
        initHeadImage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with end in onStop, so the page report spans onStart to onStop.
        PageReport.of("7").begin();
    }

    @Override
    public void onStop() {
        super.onStop();
        PageReport.of("7").end();
    }

    /**
     * The controller is created and initialised before bindHeader because the tab listeners
     * installed there call it; init also attaches the adapter and starts the first track page
     * load. bind runs last and does nothing in TrackListManager.
     */
    public void showAlbum(Album album) {
        controller = createController(album);
        controller.init();
        showContentView();
        AlbumTitleHelper.setup(String.valueOf(album.getId()), baseBinding.titleView, getActivity(), this);
        bindHeader(album);
        controller.bind(album);
    }

    /**
     * Protected so a subclass can return another DetailController; the default one drives the
     * track tab and the detail tab.
     */
    protected DetailController createController(Album album) {
        return new TrackListManager(this, recyclerView, album);
    }

    @Override
    public void onDestroyView() {
        // Releases the play reporter; controller is still null when the album never loaded.
        super.onDestroyView();
        if (controller != null) {
            controller.release();
        }
    }

    private void bindHeader(final Album album) {
        // currentAlbum is already set here, so getHeaderImageUrl yields the album's middle cover.
        setHeaderImage(getHeaderImageUrl(), getHeaderImageView());
        headerBinding.tvAlbumTitle.setText(album.getAlbumTitle());
        // A missing announcer leaves the text empty instead of failing on the nickname lookup.
        headerBinding.tvAnnouncer.setText(
                album.getAnnouncer() == null ? null : album.getAnnouncer().getNickname());
        headerBinding.tvPlayCount.setText(
                String.format("播放量 %s", NumberFormatUtils.formatCount(album.getPlayCount())));

        // INVISIBLE rather than GONE keeps the intro's space in the layout when the album has no
        // intro.
        if (TextUtils.isEmpty(album.getAlbumIntro())) {
            headerBinding.tvAlbumIntro.setVisibility(View.INVISIBLE);
        } else {
            headerBinding.tvAlbumIntro.setVisibility(View.VISIBLE);
            headerBinding.tvAlbumIntro.setText(album.getAlbumIntro());
        }

        baseBinding.titleView.setTitle(album.getAlbumTitle());
        // The title text starts fully transparent while the header shows the album title.
        baseBinding.titleView.setTitleAlpha(0);

        headerBinding.tabTrackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller swaps the loaders, and the two tab views keep exactly one
                // selected.
                controller.setAllTracksMode(true);
                headerBinding.tabTrackList.setSelected(true);
                headerBinding.tabAlbumDetail.setSelected(false);
            }
        });
        // Matches TrackListManager's default of starting on the track tab.
        headerBinding.tabTrackList.setSelected(true);

        headerBinding.tabAlbumDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setAllTracksMode(false);
                headerBinding.tabTrackList.setSelected(false);
                headerBinding.tabAlbumDetail.setSelected(true);
            }
        });
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                headerBinding.ivAlbumCover.getLayoutParams();
        // Moves the cover down by the status bar height.
        params.setMargins(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);

        // Usually differs from the argument image loaded by initHeadImage. For example, argument
        // "a" then large cover "b" leaves the cover showing b and the background still a; with no
        // argument image, both come from b.
        loadHeadImage(album.getCoverUrlLarge());
        headerBinding.tvAlbumIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full intro page with the loaded album's data; a tap before the album
                // loads is ignored.
                if (currentAlbum == null) return;
                String announcer = null;
                if (currentAlbum.getAnnouncer() != null) {
                    announcer = currentAlbum.getAnnouncer().getNickname();
                }
                AlbumIntroFragment.Params param = new AlbumIntroFragment.Params(
                        currentAlbum.getAlbumTitle(),
                        announcer,
                        currentAlbum.getCoverUrlLarge(),
                        currentAlbum.getCoverUrlMiddle(),
                        currentAlbum.getAlbumIntro()
                );
                Navigator.from(getActivity()).startFragment(AlbumIntroFragment.newInstance(param));
            }
        });
    }

    @Override
    protected View attachSwipe(View view) {
        return createSwipeLayout(view);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.jaltalor_fragment_pay_album_detail_header;
    }

    @Override
    protected String getHeaderImageUrl() {
        if (currentAlbum != null) {
            return currentAlbum.getCoverUrlMiddle();
        } else {
            String imageSmall = getArguments().getString("albumImg");
            if (imageSmall != null) {
                return imageSmall;
            }
        }
        return null;
    }

    private void initHeadImage() {
        // A null or empty URL is skipped, so headImageUrl stays null and the album's own cover
        // later sets the background.
        String image = getHeaderImageUrl();
        if (!TextUtils.isEmpty(image)) {
            loadHeadImage(image);
        }
    }

    @Override
    protected ImageView getHeaderImageView() {
        return headerBinding.ivHeadBg;
    }

    private void loadHeadImage(String url) {
        // A repeat call with the same URL reloads neither image.
        if (headImageUrl != null && headImageUrl.equals(url)) {
            Logger.d("AlbumDetailFragment", "setHeadBg() is equal.", url);
            return;
        }

        // The rounded cover always follows the newest URL; the background is set only when no URL
        // was loaded before.
        ImageUtils.loadRoundImage(headerBinding.ivAlbumCover, url,
                R.mipmap.jaltalor_loading_img_1_to_1, 8, 130, 130);
        // the background is only loaded for the first image
        if (TextUtils.isEmpty(headImageUrl)) {
            ImageLoader.with(getActivity())
                    .load(url)
                    .error(R.drawable.jaltalor_bg_album_detail_head_default)
                    .placeholder(R.drawable.jaltalor_bg_album_detail_head_default)
                    .bitmapTransform(ImageUtils.getBlurTransformation())
                    .into(headerBinding.ivHeadBg);
        }
        // Recorded even when the background was skipped, so no later call reloads the background.
        headImageUrl = url;
    }

    /**
     * The argument keys are read back in onActivityCreated, onLoadFailure and getHeaderImageUrl;
     * the image and title are used only before the album loads or when it fails.
     */
    public static AlbumDetailFragment newInstance(String id, String url, String title) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putString("albumId", id);
        args.putString("albumImg", url);
        args.putString("albumTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Row for view type 2, tracks listed in paidTrackIds; it binds like TrackItemView but uses its
     * own layout.
     */
    protected static class TryListenHolder extends TrackItemView {
        public TryListenHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.jaltalor_item_track_try_listen;
        }
    }

    /**
     * Row for view type 1, tracks that are neither free nor in paidTrackIds; tapping one only
     * shows a toast.
     */
    protected static class TrackItemHolder extends TrackItemView<Track> {
        public TrackItemHolder(Context context) {
            super(context);
        }

        @Override
        protected void initView() {
            super.initView();
            // translucent mask over tracks that cannot be played
            View mask = new View(getContext());
            // Added after the base views, so it is the last child and spans the whole row.
            mask.setBackgroundColor(-1140850689);
            mask.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            addView(mask);
        }

        @Override
        public void setData(int position, Track track) {
            // In reverse order the numbers count down from the total: with 50 tracks, position 0
            // shows 50 and position 49 shows 1. Otherwise position 0 shows 1.
            if (sortProvider != null && sortProvider.isReverseOrder()) {
                tvIndex.setText(String.valueOf(sortProvider.getTotalCount() - position));
            } else {
                tvIndex.setText(String.valueOf(position + 1));
            }
            tvTitle.setText(track.getTrackTitle());
            tvPlayCount.setText(NumberFormatUtils.formatCount(track.getPlayCount()));
            tvFavoriteCount.setText(NumberFormatUtils.formatCount(track.getFavoriteCount()));
        }
    }

    /**
     * Loader for the detail tab. It fetches nothing and replaces the list with one placeholder
     * track, which the adapter renders as the album's rich-text intro. Turning it off does
     * nothing, because the track loader refills the list.
     */
    private static class TrialPlaceholderLoader implements PageLoader {

        private TrackListProvider listController;

        public TrialPlaceholderLoader(TrackListProvider listController) {
            this.listController = listController;
        }

        @Override
        public void onInit() {

        }

        @Override
        public void toggleTrackList(boolean isOn) {
            if (isOn) {
                List<Track> tracks = new ArrayList<>();
                // placeholder track that is shown as the album detail text
                Track track = new Track();
                // The same id TrackAdapter checks for to return view type 3.
                track.setId(-15728655L);
                tracks.add(track);
                // setAllTracksMode has already cleared isAllTracks here, so this returns the real list.
                TrackListView listView = listController.getTrackList(false);
                // Disables the page provider, pull-refresh and load-more for the single row.
                listView.configure(null, false, false, null);
                listView.showTracks(tracks, 0);
            }
        }
    }

    /**
     * Loader for the track tab and callback for AlbumTrackPresenter. It keeps its own copy of the
     * loaded tracks, so pages that arrive while the detail tab shows go only into that copy and
     * are shown when the track tab returns.
     */
    private static class TrackListLoader implements AlbumTrackView, PageLoader {

        private View headerView;

        private AlbumTrackPresenter trackPresenter;

        private String albumId;

        /**
         * Every page loaded so far; replaced on a first-page success and appended to on load-more.
         */
        private List<Track> tracks = new ArrayList<>();

        private AlbumDetailFragment fragment;
        private TrackListProvider listController;

        public TrackListLoader(AlbumDetailFragment fragment,
                               TrackListProvider listController,
                               String albumId) {
            this.fragment = fragment;
            this.albumId = albumId;
            this.listController = listController;
        }

        @Override
        public void onInit() {
            // Starts the first page load when the controller initialises, before any tab is shown.
            trackPresenter = new AlbumTrackPresenter(fragment, this);
            trackPresenter.setAlbumId(albumId);
            trackPresenter.loadData();
        }

        public PageProvider getTrackPresenter() {
            return trackPresenter;
        }

        @Override
        public void toggleTrackList(boolean isOn) {
            // When turning off, this runs before setAllTracksMode flips the flag, so both branches
            // get the real list.
            TrackListView listView = listController.getTrackList(true);
            if (isOn) {
                updateHeader();
                // Restores the stored tracks, then turns load-more on and pull-refresh off, with
                // this loader's presenter as page provider.
                listView.showTracks(tracks, 0);
                listView.configure(getTrackPresenter(), false, true, new HeaderRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        trackPresenter.setPage(1);
                        trackPresenter.loadData();
                    }

                    @Override
                    public void onLoadMore() {
                        trackPresenter.loadNextPage();
                    }
                });
            } else if (headerView != null) {
                // Only the header is removed; the rows stay until the detail loader replaces them.
                listView.removeView(headerView);
            }
        }

        @Override
        public void onLoadFinish() {
            fragment.showContentView();
        }

        @Override
        public void onLoadSuccess(List<Track> tracks) {
            // A first page replaces everything and scrolls to the top; when the detail tab is
            // showing, getTrackList returns the no-op list and only the stored copy changes.
            this.tracks.clear();
            this.tracks.addAll(tracks);
            listController.getTrackList(true).showTracks(this.tracks, 0);
        }

        @Override
        public void onLoadMoreSuccess(List<Track> tracks) {
            this.tracks.addAll(tracks);
            // -1 keeps the scroll position while the appended page is shown.
            listController.getTrackList(true).showTracks(this.tracks, -1);
        }

        @Override
        public void onNoMoreData() {
            listController.getTrackList(true).reset();
        }

        @Override
        public void onLoadFailure(String message) {
            // Shows the current tracks again; this also reaches refreshComplete through
            // showTracks.
            listController.getTrackList(true).showTracks(tracks, 0);
        }

        private void updateHeader() {
            // The header is inflated once and reused across tab switches. Its sort click flips the
            // presenter's order, reloads, and swaps the icon to match the new order.
            if (headerView == null) {
                headerView = LayoutInflater.from(getContext()).inflate(
                        R.layout.jaltalor_patch_track_list_header, null);
                final TextView sortView = headerView.findViewById(R.id.tv_list_sort);
                final Drawable descIcon = ResUtils.getDrawable(R.mipmap.jaltalor_album_detail_btn_daoxu),
                        ascIcon = ResUtils.getDrawable(R.mipmap.jaltalor_album_detail_btn_shunxu);

                sortView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean reverse = !trackPresenter.isReverseOrder();
                        trackPresenter.setReverseOrder(reverse);
                        trackPresenter.loadData();

                        sortView.setCompoundDrawables(reverse ? descIcon : ascIcon, null, null, null);
                    }
                });
            }
            TextView trackCount = headerView.findViewById(R.id.tv_track_count);
            // The count is rewritten each time the tab is shown, once the album is known.
            if (fragment.currentAlbum != null) {
                trackCount.setText(String.format("（共%d首）", fragment.currentAlbum.getTrackCount()));
            }

            TrackListView listView = listController.getTrackList(true);
            // Stops the same header from being added twice when the tab is turned on repeatedly.
            if (!listView.containsView(headerView)) {
                listView.addView(headerView);
            }
        }

        private Context getContext() {
            return fragment.getContext();
        }
    }

    /**
     * Lets a loader ask for the list by tab; the answer depends on which tab is current.
     */
    interface TrackListProvider {
        TrackListView getTrackList(boolean isAllTracks);
    }

    /**
     * onInit runs once from TrackListManager.init. On each tab change, toggleTrackList(false) runs
     * on the outgoing loader and toggleTrackList(true) on the incoming one.
     */
    interface PageLoader {
        void onInit();

        void toggleTrackList(boolean isOn);
    }

    interface DetailController {
        void init();

        void bind(Album album);

        void release();

        void setAllTracksMode(boolean isAllTracks);
    }

    /**
     * List operations the loaders use, implemented by ListViewController and by a no-op instance
     * for the hidden tab.
     */
    interface TrackListView {
        void reset();

        void configure(PageProvider presenter, boolean pullRefresh, boolean loadMore,
                       HeaderRecyclerView.LoadingListener listener);

        void showTracks(List<Track> tracks, int scrollPosition);

        boolean containsView(View view);

        void addView(View view);

        void removeView(View view);
    }

    /**
     * Wraps the shared adapter and HeaderRecyclerView; both tabs use this one instance, so a tab
     * switch changes the adapter's contents, not the adapter.
     */
    public static class ListViewController implements TrackListView {

        private HeaderRecyclerView recyclerView;
        private BaseTrackAdapter adapter;

        public ListViewController(BaseTrackAdapter adapter, HeaderRecyclerView recyclerView) {
            this.adapter = adapter;
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean containsView(View view) {
            return recyclerView.hasHeaderView(view);
        }

        @Override
        public void addView(View view) {
            recyclerView.addHeaderView(view);
        }

        @Override
        public void removeView(View view) {
            recyclerView.removeHeaderView(view);
        }

        @Override
        public void showTracks(List<Track> tracks, int scrollPosition) {
            // Replaces the adapter contents wholesale, then ends any refresh or load-more state; a
            // scrollPosition of -1 means stay where the list is.
            adapter.clear();
            adapter.addAll(tracks);
            adapter.notifyDataSetChanged();
            recyclerView.refreshComplete();
            if (scrollPosition != -1) {
                recyclerView.scrollToPosition(scrollPosition);
            }
        }

        @Override
        public void reset() {
            recyclerView.noMore = true;
        }

        @Override
        public void configure(PageProvider presenter,
                              boolean pullRefresh,
                              boolean loadMore,
                              HeaderRecyclerView.LoadingListener listener) {
            adapter.setPageProvider(presenter);
            recyclerView.setPullRefreshEnabled(pullRefresh);
            recyclerView.setLoadingMoreEnabled(loadMore);
            recyclerView.setLoadingListener(listener);
        }
    }

    /**
     * Default DetailController and the TrackListProvider for its two loaders. isAllTracks selects
     * the current loader; paidTrackIds decides row types, and positionMap turns a tapped row into
     * a playlist index.
     */
    public static class TrackListManager implements TrackListProvider, DetailController {
        private AlbumDetailFragment fragment;

        private AlbumPlayReporter playReporter;

        private PageLoader trackListLoader, trialLoader;

        private TrackAdapter adapter;
        private Album album;

        /**
         * Returned to the hidden tab's loader: every call is ignored and containsView reports
         * false.
         */
        private TrackListView listController, emptyView = new TrackListView() {
            @Override
            public void reset() {
            }

            @Override
            public void configure(PageProvider presenter, boolean pullRefresh, boolean loadMore,
                                  HeaderRecyclerView.LoadingListener listener) {
            }

            @Override
            public void showTracks(List<Track> tracks, int scrollPosition) {
            }

            @Override
            public boolean containsView(View view) {
                return false;
            }

            @Override
            public void addView(View view) {
            }

            @Override
            public void removeView(View view) {
            }
        };

        /**
         * Starts on the track tab, matching the header's initial tab selection.
         */
        protected boolean isAllTracks = true;

        HeaderRecyclerView recyclerView;
        private String albumId;

        /**
         * Ids parsed from the album's free-track-id string; TrackAdapter gives non-free tracks in
         * this set type 2, and PlayableConverter plays them.
         */
        Set<Long> paidTrackIds = new HashSet<>();

        /**
         * Scratch state for one buildPlayables run, written by PlayableConverter; positionMap maps
         * an adapter data index to a playlist index.
         */
        private int skippedCount = 0, positionIndex = 0;
        private SparseIntArray positionMap = new SparseIntArray();
        public TrackListManager(AlbumDetailFragment fragment,
                                HeaderRecyclerView recyclerView,
                                Album album){
            this.fragment = fragment;
            this.recyclerView = recyclerView;
            this.album = album;

            this.albumId = String.valueOf(album.getId());

            // Parsed in the constructor, before init creates the adapter that reads the set.
            parsePaidTrackIds(album);
        }

        @Override
        public void init() {
            // Created before setupAdapter, which attaches the adapter to it.
            playReporter = new AlbumPlayReporter(albumId, (byte) 6);

            setupAdapter(albumId);

            trackListLoader = new TrackListLoader(fragment, this, albumId);
            trackListLoader.onInit();
            trialLoader = new TrialPlaceholderLoader(this);
            trialLoader.onInit();

            // Must be set before setAllTracksMode, or getTrackList would return null to the loaders.
            listController = new ListViewController(adapter, recyclerView);

            // With the default true flag, this turns the track loader off and then on, which adds
            // the header and shows the stored tracks.
            setAllTracksMode(isAllTracks);
        }

        @Override
        public TrackListView getTrackList(boolean allPage) {
            // A loader asking for the other tab's list gets emptyView, so its late callbacks
            // cannot overwrite the visible tab.
            if (isAllTracks == allPage) {
                return listController;
            } else {
                return emptyView;
            }
        }

        @Override
        public void release() {
            if (playReporter != null) {
                playReporter.release();
            }
        }

        @Override
        public void setAllTracksMode(boolean isAllTracks) {
            // Uses the old flag to turn off the outgoing loader while getTrackList still gives it
            // the real list, then flips the flag for the incoming one. Calling it with the current
            // mode turns the same loader off and back on.
            if (this.isAllTracks) {
                trackListLoader.toggleTrackList(false);
            } else {
                trialLoader.toggleTrackList(false);
            }

            this.isAllTracks = isAllTracks;

            if (isAllTracks) {
                trackListLoader.toggleTrackList(true);
            } else {
                trialLoader.toggleTrackList(true);
            }
        }

        public void parsePaidTrackIds(Album album){
            // Takes a comma-separated id list with spaces removed. An entry that does not parse,
            // including the single empty entry an empty string produces, is logged and skipped,
            // and duplicates collapse in the set. For example, "1, 2,x" adds 1 and 2.
            String ids = album.getFreeTrackIds();
            if (ids != null) {
                String[] idArr = ids.replace(" ", "").split(",");

                for (String id : idArr) {
                    try{
                        Long trackId = Long.valueOf(id);
                        paidTrackIds.add(trackId);
                    }catch (NumberFormatException e){
                        Logger.e("PayAlTAG","HasPayPage()",e);
                    }
                }
            }
        }

        public Context getContext(){
            return fragment.getContext();
        }

        public Activity getActivity() { return fragment.getActivity();}

        private void setupAdapter(String id) {
            adapter = new TrackAdapter(this, getContext(), id);
            playReporter.attach(adapter);

            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Track>() {
                @Override
                public void onItemClick(int position, View view, Track track) {
                    // Types 0 (free) and 2 (in paidTrackIds) start playback, 3 is the detail
                    // placeholder and does nothing, and anything else shows a toast.
                    int itemViewType = adapter.getItemViewType(position);
                    if(itemViewType == 0 || itemViewType == 2){
                        playReporter.reportPlayStart();
                        LocalPlayer localPlayer = LocalPlayer.getInstance(getContext());
                        // buildPlayables rebuilds the playlist from all the adapter data and fills
                        // positionMap, so it must run before positionMap.get translates the tapped
                        // row.
                        localPlayer.setPlaylist(buildPlayables(), new PlayerExtra(album, String.valueOf(album.getId()), (byte) 6));
                        localPlayer.play(positionMap.get(position));
                        Navigator.startPlayerPage(getActivity());
                    }else if (itemViewType == 3){
                        //幽灵 item
                    }else {
                        ToastUtils.showToast("购买该专辑后方可畅听哦~");
                    }
                }
            });
        }

        public Album getAlbum(){
            return album;
        }

        private List<Playable> buildPlayables(){
            // Reset each run, so indices start at zero for every full conversion of the adapter
            // data.
            skippedCount = 0;
            positionIndex = 0;
            positionMap.clear();
            return ConvertUtils.convert(new PlayableConverter(), adapter.getData());
        }

        /**
         * Nothing to do; the album arrives through the constructor.
         */
        @Override
        public void bind(Album album) {

        }

        /**
         * Each convert call advances positionIndex, so it must see every track once and in adapter
         * order for positionMap to line up with the rows.
         */
        class PlayableConverter extends TrackToPlayableConverter {
            public PlayableConverter() {
                super(album.getCoverUrlLarge());
            }

            @Override
            public Playable convert(Track track) {
                Playable playable = super.convert(track);

                // Free tracks use their id as the URL, tracks in paidTrackIds get a prefixed URL,
                // and any other track yields null and is counted as skipped. For example, [free,
                // other, paid-listed] maps 0→0, 1→0, 2→1, so tapping row 2 plays index 1 of the
                // two-item playlist.
                if (track.isFree()) {
                    playable.setType(4096);
                    playable.setUrl(playable.getId());
                } else if (!paidTrackIds.contains(track.getId())) {
                    skippedCount++;
                    //不在试听列表中的间隔
                    positionMap.put(positionIndex, positionIndex - skippedCount);

                    positionIndex++;
                    return null;
                } else {
                    playable.setType(4096);
                    playable.setUrl("payTryListen_" + playable.getId());
                }
                //构建临时播放列表，在播放队列中就自动规避了不能播放的音频。
                positionMap.put(positionIndex, positionIndex - skippedCount);
                positionIndex++;
                return playable;
            }
        }
    }
}
