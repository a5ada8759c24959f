/*
 * Lists the speaker models the user can set up and records the one tapped. Three skinned arrays,
 * of image names, display names and mode numbers, are read in step and turned into list items with
 * alternating row colours, which an adapter shows. A tap stores the chosen item in
 * LinkDeviceAddActivity.selectedItem, which other steps read, and moves the host to its password
 * step. The fragment also marks the host as being in mode selection, and back closes the host
 * activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinColorUtils;
import com.skin.SkinStrings;
import com.galsaza.NAXA.R;
import com.galsaza.adapter.easylink.SpeakerModeAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * USAGE: 选取设备模式界面
 */
public class SpeakerModeFragment extends EasyLinkBaseFragment implements Observer
{
    private Resources resources = null;
    private View rootView = null;

    TextView headerText;
    private ListView listView = null;
    
    private SpeakerModeAdapter adapter;
    private List<SpeakerSelectModeItem> items = new ArrayList<>();
    
    private String[] speakerImageNames = null;
    private String[] speakerNames = null;
    private int[] speakerModes = null;

    @Override
    public void update(Observable observable, Object data)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. The setup calls below still run on every
        // onCreateView, building the list and adapter again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_device_mode, null);
        }

        // initViews must come first, because setListeners uses the adapter it creates.
        initViews();
        setListeners();
        refreshViews();
        initTitleBar(rootView);
        setHelpVisible(rootView, false);
        setTitleVisible(rootView, true);
        return rootView;
    }

    public void initViews() {
        // Shared static state on the host, set each time the view is created.
        LinkDeviceAddActivity.inModeSelection = true;
        resources = WAApplication.instance.getResources();
        listView = (ListView) rootView.findViewById(R.id.vlist);
        headerText = (TextView) rootView.findViewById(R.id.vtxt1);
        
        // The three arrays are read by position: entry i of each array describes the same speaker.
        speakerImageNames = SkinStrings.getStringArray("naxa_speaker_img_array");
        speakerNames = SkinStrings.getStringArray("naxa_speaker_name_array");
        speakerModes = SkinStrings.getIntArray("naxa_speaker_selectmode_array");
        
        buildItems();

        headerText.setText(SkinStrings.getString("adddevice_Please_select_your_device"));
        adapter = new SpeakerModeAdapter(getActivity());
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    private void buildItems(){
        if(items == null){
            items = new ArrayList<>();
        }

        // If any array is missing the list is left as it was, so the adapter shows it empty or
        // with its earlier rows.
        if(speakerImageNames == null || speakerNames == null || speakerModes == null){
            return;
        }

        // The list is kept with the fragment, so a view created again starts it afresh.
        items.clear();
        // speakerNames sets the count, so the image and mode arrays need at least as many entries,
        // or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < speakerNames.length; i++)
        {
            // Each row gets its image id, name, mode and a background colour: even indexes 0, 2, 4
            // take color_2e464c and odd indexes 1, 3 take color_14272d.
            SpeakerSelectModeItem modeItem = new SpeakerSelectModeItem();
            modeItem.image = SkinColorUtils.getDrawableId(speakerImageNames[i]);
            modeItem.name = speakerNames[i];
            // 奇偶行交替背景色
            if ((i == 0) || (i % 2 == 0))
                modeItem.bgColor = (resources
                        .getColor(R.color.color_2e464c));
            else               
                modeItem.bgColor = (resources
                        .getColor(R.color.color_14272d));
            // WifiSettingFragment compares selectedItem.mode against its own copy of the same mode
            // array to pick its step image and text.
            modeItem.mode = speakerModes[i];
            items.add(modeItem);
        }
    }

    public void setListeners() {
        adapter.setOnItemClickListener(new SpeakerModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes items directly, so it must match the adapter's row order, which
                // was filled from this list.
                if(items == null){
                    return;
                }

                // The choice goes into a static field on the host so other steps can read it. The
                // host is cast to LinkDeviceAddActivity to change steps.
                LinkDeviceAddActivity.selectedItem = items.get(position);
                ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_INPUT_PWD);
            }
        });
    }

    public void refreshViews() {
        applyRootView();
    }
    
    private void applyRootView(){
        applyTitleBarStyle(rootView);
    }

    @Override
    public void onBack()
    {
        // Back from mode selection closes the whole host activity rather than going back a step.
        super.onBack();
        if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    @Override
    public void onNext()
    {
        super.onNext();
    }

}
