/*
 * Shows the add-device step where the user picks a speaker type from a list built out of skin
 * resource arrays, each row carrying its image, name, background colour and select mode. Views are
 * built in a fixed order: initViews fills the list and creates the adapter, setListeners hooks the
 * adapter's item clicks, and setupView applies the skin. Tapping a row stores that item in a
 * static field of LinkDeviceAddActivity and moves the activity to the password-input step.
 * Pressing back closes the whole activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import config.AppFlags;
import config.ThemeColors;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.ResUtils;
import com.skin.SkinDrawables;
import com.galsaza.NAXA.R;
import com.galsaza.adapter.easylink.DeviceModeAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.mode.ModeItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragEasyLinkNewDeviceMode extends FragEasyLinkBackBase implements Observer {
    private Resources resources = null;
    private View rootView = null;
    private ListView deviceList = null;
    /**
     * Rows shown by the adapter, one ModeItem per speaker name; the same list object is passed to
     * the adapter, and buildDeviceList refills it each time views are set up.
     */
    private List<ModeItem> deviceItems = new ArrayList<>();
    /**
     * Together with the next two fields these are parallel arrays from skin resources, where index
     * i of each describes the same speaker.
     */
    private String[] speakerImageNames = null;
    private String[] speakerNames = null;
    private int[] selectModes = null;
    private DeviceModeAdapter deviceAdapter;
    TextView tipText;

    public FragEasyLinkNewDeviceMode() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept on the fragment, so a later onCreateView reuses
        // it and only runs the setup steps again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_device_mode, null);
        }

        // initViews must come first: it creates deviceAdapter, which setListeners uses, and finds
        // tipText, which setupView may recolour.
        this.initViews();
        this.setListeners();
        this.setupView();
        this.initHeader(this.rootView);
        this.setDoneVisible(this.rootView, false);
        this.setBackVisible(this.rootView, true);
        return this.rootView;
    }

    public void initViews() {
        // Static flag on the host activity, set as soon as this step builds its views.
        LinkDeviceAddActivity.inModeSelection = true;
        this.resources = WAApplication.instance.getResources();
        this.deviceList = (ListView)this.rootView.findViewById(R.id.vlist);
        this.tipText = (TextView)this.rootView.findViewById(R.id.vtxt1);
        this.speakerImageNames = ResUtils.getStringArray("naxa_speaker_img_array");
        this.speakerNames = ResUtils.getStringArray("naxa_speaker_name_array");
        this.selectModes = ResUtils.getIntArray("naxa_speaker_selectmode_array");
        this.buildDeviceList();
        this.tipText.setText(ResUtils.getString("adddevice_Please_select_your_device"));
        this.deviceAdapter = new DeviceModeAdapter(this.getActivity());
        this.deviceAdapter.setItems(this.deviceItems);
        this.deviceList.setAdapter(this.deviceAdapter);
    }

    private void buildDeviceList() {
        if (this.deviceItems == null) {
            this.deviceItems = new ArrayList<>();
        }

        // If any of the three arrays is missing, the list is left as it was, so the adapter may
        // get an empty list.
        if (this.speakerImageNames != null && this.speakerNames != null && this.selectModes != null) {
            // The list is kept with the fragment, so a view created again starts it afresh.
            this.deviceItems.clear();
            // The count comes from the names array; the image and mode arrays are read with the
            // same index and must be at least as long.
            for (int i = 0; i < this.speakerNames.length; ++i) {
                ModeItem modeItem = new ModeItem();
                modeItem.image = SkinDrawables.find(this.speakerImageNames[i]);
                modeItem.name = this.speakerNames[i];
                // Rows alternate colours: odd indices get color_14272d and even ones, including 0,
                // get color_2e464c; for example indices 0, 1, 2 give 2e464c, 14272d, 2e464c.
                if (i != 0 && i % 2 != 0) {
                    modeItem.bgColor = this.resources.getColor(R.color.color_14272d);
                } else {
                    modeItem.bgColor = this.resources.getColor(R.color.color_2e464c);
                }

                modeItem.mode = this.selectModes[i];
                this.deviceItems.add(modeItem);
            }
        }

    }

    public void setListeners() {
        this.deviceAdapter.setOnItemClickListener(new DeviceModeAdapter.OnModeClickListener() {
            public void onItemClick(int position) {
                if (deviceItems != null) {
                    // The chosen item goes into a static field of LinkDeviceAddActivity for later
                    // steps to read; the cast below needs that activity as the host.
                    LinkDeviceAddActivity.selectedItem = deviceItems.get(position);
                    ((LinkDeviceAddActivity) getActivity()).gotoStep(LinkDeviceAddActivity.LinkStep.LINK_INPUT_PWD);
                }

            }
        });
    }

    public void setupView() {
        applyTheme();
    }

    private void applyTheme() {
        this.applySkin(this.rootView);
        // Only the alternate layout recolours the tip text with the theme text colour.
        if (AppFlags.useAltLayout) {
            this.tipText.setTextColor(ThemeColors.textColor);
        }
    }

    @Override
    public void onBackPressed() {
        // After the base handling, backing out of device choice closes the whole add-device
        // activity.
        super.onBackPressed();
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
    }

    public void update(Observable observable, Object data) {
    }
}
