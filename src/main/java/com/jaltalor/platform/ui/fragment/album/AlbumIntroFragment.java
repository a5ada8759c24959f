/*
 * Builds an album's intro page from a single Params object. newInstance stores the title,
 * announcer, both cover URLs and the intro text in the fragment's arguments under "params", and
 * onCreateView reads them back to fill the title bar, the texts and the two images. The large
 * cover is drawn rounded in front, and the middle cover is drawn blurred as the header background.
 * All of the page's data comes from the arguments, so the fragment must be created through
 * newInstance or be given an equal bundle.
 */
package com.jaltalor.platform.ui.fragment.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltalor.imagecore.ImageLoader;
import com.jaltalor.platform.R;
import com.jaltalor.platform.ui.image.ImageUtils;
import com.jaltalor.platform.ui.view.CommonTitleView;

import java.io.Serializable;

/** The whole intro of an album: its cover over a blurred background, title, announcer and intro. */
public class AlbumIntroFragment extends Fragment {

    /**
     * Serializable so it can travel inside the arguments Bundle and be restored with the fragment.
     * A null announcer shows no announcer line at all.
     */
    public static class Params implements Serializable {
        final String albumTitle;
        final String announcer;
        final String coverLarge;
        final String coverMiddle;
        final String intro;

        public Params(String albumTitle, String announcer, String coverLarge, String coverMiddle, String intro) {
            this.albumTitle = albumTitle;
            this.announcer = announcer;
            this.coverLarge = coverLarge;
            this.coverMiddle = coverMiddle;
            this.intro = intro;
        }
    }

    public static AlbumIntroFragment newInstance(Params params) {
        AlbumIntroFragment fragment = new AlbumIntroFragment();
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jaltalor_fragment_album_intro, container, false);
        // Throws when the fragment was created without arguments, because getArguments() then
        // returns null.
        Params params = (Params) getArguments().getSerializable("params");
        CommonTitleView titleView = view.findViewById(R.id.title_view);
        titleView.setTitle(params.albumTitle);
        // From here on, the bar's back button calls onBackPressed on this activity.
        titleView.setActivity(getActivity());
        ((TextView) view.findViewById(R.id.tv_album_title)).setText(params.albumTitle);
        ((TextView) view.findViewById(R.id.tv_announcer)).setText(
                params.announcer == null ? null : getString(R.string.jaltalor_announcer, params.announcer));
        ((TextView) view.findViewById(R.id.tv_album_intro)).setText(params.intro);
        // The cover is cropped to 130 x 130 dp with 8 dp corners. The 1:1 loading image shows
        // while it loads and when the URL is null or the load fails.
        ImageUtils.loadRoundImage((ImageView) view.findViewById(R.id.iv_album_cover), params.coverLarge,
                R.mipmap.jaltalor_loading_img_1_to_1, 8, 130, 130);
        // Header background: the middle cover run through the blur transformation, with the
        // default head drawable shown before it arrives and if it fails.
        ImageLoader.with(getActivity())
                .load(params.coverMiddle)
                .error(R.drawable.jaltalor_bg_album_detail_head_default)
                .placeholder(R.drawable.jaltalor_bg_album_detail_head_default)
                .bitmapTransform(ImageUtils.getBlurTransformation())
                .into((ImageView) view.findViewById(R.id.iv_head_bg));
        return view;
    }
}
