/*
 * Shows one setup page for a speaker's far-field voice feature: a device-name header, an
 * illustration of muting the microphone, a privacy note, a tappable "learn more" line, and Next,
 * settings and optional back controls. onCreateView inflates the layout once and then runs
 * initView (find views, fill text, build the link), bindSlots (click listeners) and initUtils
 * (pick the illustration, then apply theme styling) in that order, because the later steps read
 * the view fields the first one sets. The illustration is either a GIF or a loop of three view
 * animations whose listeners restart one another. Where Next and back lead depends on the
 * finishOnDone flag and on which activity hosts the fragment, and the device given to setDevice is
 * read while the view is built.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import appconfig.AppFlags;
import appconfig.ThemeColors;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.ResUtils;
import com.skin.ViewTextUtils;
import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceModels.DeviceModelChecker;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.LinkSpanBuilder;
import com.galsaza.utils.LinkSpanBuilder.LinkClickListener;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;

public class FragAmazonAlexaOption_FraField extends FragAmazonBase
{
    
    /**
     * Static, so it is shared by every instance; styleViews resets it to false whenever the
     * back-header style is applied, and the back arrow sets it to true just before finishing the
     * activity, so other code can tell the exit came from back.
     */
    public static boolean backClicked = false;

    /**
     * Kept across onCreateView calls so the layout is inflated only on the first call; later calls
     * rebind the same view tree.
     */
    private View rootView = null;
    private Resources resources = null;


    private TextView deviceNameView;
    private TextView learnMoreView = null;
    private TextView privacyTextView = null;
    private Button nextButton;
    
    private ImageView settingButton;
    
    /**
     * Bound to the thread that constructs the fragment; it posts the delayed frame redraw that
     * runs 500 ms after each fade ends.
     */
    private Handler handler = new Handler();
    /**
     * Chooses whether the delayed redraw sets currentFrame as the image source or as the
     * background; nothing here changes it, so the background branch is the one taken.
     */
    private boolean useSetImage = false; 
    
    /**
     * Supplies the header name, the IP passed to settings and the model used to pick animation
     * frames.
     */
    AlexaDeviceHolder device = null;
    /**
     * When true, Next and back end or advance the setup flow directly instead of delegating to a
     * pager host.
     */
    private boolean finishOnDone = false;
    
    public void setDevice( AlexaDeviceHolder device )
    {
        this.device = device;
    }
    
    public void setFinishOnDone( boolean finish )
    {
        this.finishOnDone = finish;
    }
    
    public boolean getFinishOnDone()
    {
        return this.finishOnDone;
    }
    
    
    
    @Override
    public void onCreate( Bundle savedInstanceState ){
        
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
        
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        
        
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option_far_field, null);
        }
        // These three steps run on every call, including when rootView is reused, so texts,
        // listeners and animations are set up again each time.
        initView();
        bindSlots();
        initUtils();
        return rootView;
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        
    }
    
    @Override
    public void initView() {
        
        nextButton = rootView.findViewById( R.id.vbtn1 );
        
        deviceNameView = rootView.findViewById(R.id.device_name);
        
        learnMoreView = rootView.findViewById(R.id.tv_learnMore);
        privacyTextView = rootView.findViewById(R.id.vtxt1);
        
        settingButton = rootView.findViewById( R.id.alexa_setting );
        
        imageOne = rootView.findViewById( R.id.vimg1 );
        imageThree = rootView.findViewById( R.id.vimg3 );
        imageTwo = rootView.findViewById( R.id.vimg2 );
        
        privacyTextView.setText( ResUtils.getString( "alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_" ) );
        
        ViewTextUtils.setText(nextButton, ResUtils.getString("alexa_Next"),0 );
        
        // The name falls back to the SSID when the friendly name is empty; for example
        // friendlyName "" and ssidName "Speaker_AB" puts "Speaker_AB" in the header.
        if (device != null && device.deviceItem != null)
        {
            String name = device.deviceItem.friendlyName;
            if (StringUtils.isEmpty(name))
            {
                name = device.deviceItem.ssidName;
            }
            if (deviceNameView != null)
            {
                ViewTextUtils.setText(deviceNameView, name,0);
            }
        }
        
        
        initPageView( rootView );
        
        initLearnMore();
        
    }
    
    private void initLearnMore()
    {
        if (learnMoreView != null)
        {
            // Theme colour by default; the back-header style takes the accent colour, otherwise
            // the alt theme takes the secondary colour, and the first flag wins if both are set.
            int color = ThemeColors.themeColor;
            if (AppFlags.useBackHeaderStyle)
            {
                color = ThemeColors.accentColor;
            }
            else if (AppFlags.useAltTheme)
            {
                color = ThemeColors.secondaryColor;
            }
            String colorHex = ColorUtils.toHexColor(color);
            String amazonAlexaApp =  ResUtils.getString("alexa__Amazon_Alexa_App");
            
            Spanned spn;
            // Called with false, this only checks whether a launch intent exists and starts
            // nothing; the result picks the "open the" or "download the" wording.
            if (openAlexaApp(false))
            {
                // Html.fromHtml turns the font tag into a coloured span, but spn.toString() below
                // keeps only the plain text, so the colour is applied again through
                // LinkSpanBuilder.
                spn = Html.fromHtml(String.format("%s %s", ResUtils.getString("alexa_To_learn_more_and_access_additional").trim() + " " + ResUtils.getString("alexa__features__open_the").trim() + " ",  "<font color=" + colorHex + ">" + amazonAlexaApp + "</font>") );
            }
            else
            {
                spn = Html.fromHtml(String.format("%s %s", ResUtils.getString("alexa_To_learn_more_and_access_additional").trim() + " " + ResUtils.getString("alexa__features__download_the").trim() + " ",  "<font color=" + colorHex + ">" + amazonAlexaApp + "</font>") );
            }
            LinkSpanBuilder lsb = new LinkSpanBuilder();
            lsb.setText(spn.toString());
            // The same app-name string and colour are passed here, so the coloured, clickable part
            // is the app name at the end of the sentence.
            lsb.setLinkText(amazonAlexaApp, color);
            lsb.setUnderlineText(false);
            lsb.setOnLinkClickListener(new LinkClickListener()
            {
                
                // The installed check runs again on each tap, so the tap reflects the app's state
                // at click time rather than when the page was built.
                @Override
                public void onLinkClick()
                {
                    // Open the Alexa app if installed, otherwise its store page
                    if (openAlexaApp(false) == false) {
                        openPlayStore();
                    }
                    else
{                    openAlexaApp(true);
                    }
                }
            });
            
            ViewTextUtils.setText(learnMoreView, lsb.build(), -1);
            // Appended after the link text is set, so the full stop sits outside the clickable
            // part.
            learnMoreView.append(".");
            // A transparent highlight removes the tap background LinkMovementMethod would
            // otherwise draw over the link.
            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            // Without a movement method the clickable span in the text does not respond to taps.
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    
    @Override
    public void bindSlots() {
        
        if (nextButton != null)
        {
            nextButton.setOnClickListener(clickListener);
        }
        if (settingButton != null)
        {
            settingButton.setOnClickListener( clickListener );
        }
    }
    
    @Override
    public void initUtils() {
        
        initAnimation();
         
        styleViews();
        
    }
    
    /**
     * Listener chain for the finger illustration: the end of fingerToAnim starts alphaAnim on
     * imageThree, the end of alphaAnim starts fingerBackAnim on imageTwo, and the end of
     * fingerBackAnim starts fingerToAnim again, so the three keep looping. This listener, set on
     * fingerToAnim, also redraws imageOne half a second after the fade begins.
     */
    private Animation.AnimationListener alphaEndListener = new Animation.AnimationListener()
    {
        
        @Override
        public void onAnimationStart(Animation animation)
        {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation)
        {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
            imageThree.startAnimation( alphaAnim );
            handler.postDelayed( new Runnable(){
                
                @Override
                public void run()
                {
                    // Skips the redraw when no frame drawable could be loaded.
                    if (currentFrame != null)
                    {
                        if (useSetImage)
                        imageOne.setImageDrawable( currentFrame );
                        else
                            imageOne.setBackgroundDrawable( currentFrame );
                        frameToggle = !frameToggle;
                    }
                }}, 500 );
            
        }
    };
    
    /**
     * Set on fingerBackAnim; restarting the forward move here closes the loop.
     */
    private Animation.AnimationListener fingerToListener = new Animation.AnimationListener()
    {
        
        @Override
        public void onAnimationStart(Animation animation)
        {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation)
        {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
            imageTwo.startAnimation( fingerToAnim );
            
        }
    };
    
    /**
     * Set on alphaAnim; when the fade ends the finger moves back.
     */
    private Animation.AnimationListener fingerBackListener = new Animation.AnimationListener()
    {
        
        @Override
        public void onAnimationStart(Animation animation)
        {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation)
        {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
            imageTwo.startAnimation( fingerBackAnim );
            
        }
    };
    
    
    // Prefers a GIF resource, then the device's own images, then the built-in finger animation
    private void initAnimation()
    {
        // getIdentifier returns 0 when the package has no drawable of that name, so a GIF is shown
        // only when a build ships one of these resources; the first name found wins.
        int gifId = WAApplication.instance.getResources().getIdentifier( "alexa_anim_far" , "drawable", WAApplication.instance.getPackageName());
        if (gifId != 0){
            showGif(gifId);
            return;
        }
        
        gifId = WAApplication.instance.getResources().getIdentifier( "amazon_alexa_001" , "drawable", WAApplication.instance.getPackageName());
        
        if (gifId != 0){
            showGif(gifId);
            return;
        }
        
        // The helper fills the three images itself and the method returns, so the finger animation
        // chain is never started on this path.
        if (AppFlags.useDeviceImages){
            AlexaImageHelper.showFarFieldImages(device.deviceItem, imageOne, imageTwo, imageThree );
            return;
        }
        
        // A per-model GIF; 0 again means none exists, and the code falls through to the frame
        // animation.
        if (device != null){
            gifId = AlexaImageHelper.getFarFieldGifRes(device.deviceItem);
            if (gifId != 0){
                showGif(gifId);
                return;
            }
        }
        
        // loadAnimations reads device.deviceItem.devStatus.project, so device and its model info
        // must be non-null to reach here.
        loadAnimations();
    }
    
    private void styleViews(){
        
        privacyTextView.setTextColor(ThemeColors.contentTextColor);
        // The button drawable is wrapped and then tinted with a state list, so it shows the normal
        // colour at rest and the pressed colour while touched.
        Drawable btn = ResUtils.tintDrawable(ResUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable( R.drawable.alexa_button1 )), ResUtils.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
         nextButton.setBackground( btn );
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        
        if (AppFlags.useBackHeaderStyle)
        {
            backClicked = false;
            
            ImageView back = rootView.findViewById(R.id.alexa_back);
            back.setVisibility(View.VISIBLE);
            
            
            // The cast requires device_name to sit inside a LinearLayout in this layout; any other
            // parent throws ClassCastException.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rootView.findViewById(R.id.device_name).getLayoutParams();
            // Single line with an end ellipsis keeps a long name on one line within the row
            // between the back and settings icons.
            deviceNameView.setSingleLine();
            deviceNameView.setEllipsize(TextUtils.TruncateAt.END);
            p.setMargins(0, 0, 0, 0);
            deviceNameView.setLayoutParams(p);
            
            LinearLayout devname = rootView.findViewById(R.id.ll_devname);
            devname.setPadding(0, 0, (int) WAApplication.instance.getResources().getDimension(R.dimen.width_5), 0);
            if (devname != null)
            {
                // RIGHT_OF and LEFT_OF place the name row between the back arrow and the settings
                // icon, which requires ll_devname to sit in a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) devname.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, R.id.alexa_back);
                params.addRule(RelativeLayout.LEFT_OF, R.id.alexa_setting);
                devname.setLayoutParams(params);
            }
            
            
            
            back.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // getActivity returns null once the fragment is detached, so a late tap does
                    // nothing.
                    if (getActivity() != null)
                    {
                        // With finishOnDone the activity is finished after flagging backClicked;
                        // otherwise only a pager host is told about the back tap, and any other
                        // host ignores it.
                        if (getFinishOnDone())
                        {
                            backClicked = true;
                            getActivity().finish();
                        }
                        else if (getActivity() instanceof MusicContentPagersActivity)
                        {
                            ((MusicContentPagersActivity)getActivity()).onAlexaBack(true);
                        }
                    }
                }
            });
            
            
            // getDimension already returns pixels, so the size is applied in PX units; SP units
            // would scale the value a second time.
            privacyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            learnMoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            deviceNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            
            nextButton.setTextColor(ThemeColors.buttonTextColor);
            
            rootView.setBackgroundColor(ThemeColors.pageBackgroundColor);
            
        }
        else if (AppFlags.useAltTheme)
        {
            // The name colour is set again to themeColor further down, and that later call decides
            // the final colour.
            this.deviceNameView.setTextColor(ThemeColors.accentColor);
            this.privacyTextView.setTextColor(ThemeColors.accentColor);
            // This branch needs a view with id dot in the layout.
            ImageView dot = rootView.findViewById(R.id.dot);
            dot.setBackgroundColor(ThemeColors.themeColor);
            deviceNameView.setTextColor(ThemeColors.themeColor);
            rootView.setBackgroundColor(ThemeColors.altPageBackgroundColor);
        }
    }
    
    /**
     * Hides the three still images and shows the GIF view instead; when this path is taken
     * loadAnimations never runs, so no listener chain starts.
     */
    private void showGif(int res)
    {
        imageOne.setVisibility( View.GONE );
        imageTwo.setVisibility( View.GONE );
        imageThree.setVisibility( View.GONE );
        
        GifView gif = rootView.findViewById( R.id.gif );
        gif.setVisibility( View.VISIBLE );
        gif.setMovieResource( res );
        
    }
    
    /**
     * These fields stay null until loadAnimations sets them; the listeners above only fire after
     * that, because only loadAnimations starts the chain.
     */
    Animation fingerToAnim = null;
    Animation fingerBackAnim = null;
    Animation alphaAnim = null;
    /**
     * Flipped after each frame is drawn.
     */
    boolean frameToggle = true;
    ImageView imageOne = null;
    ImageView imageThree = null;
    ImageView imageTwo = null;
    
    /**
     * The frame drawn on imageOne, both at start and by each delayed redraw; null when no frame
     * drawable was found.
     */
    private Drawable currentFrame;
    
    private void loadAnimations()
    {
        // The animations are loaded with the application context, so they do not depend on the
        // fragment's host.
        fingerToAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_finger_to);
        fingerBackAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_finger_back);
        alphaAnim = AnimationUtils.loadAnimation( WAApplication.instance.getApplicationContext(), R.anim.anim_img_alpha_naxa );
        
        Drawable d1, d2, d3;
        
        // The model checks run in order and the first match wins; the 5003Alt model reuses the
        // 5003 frames, and any model matching none of them falls back to the 5001 frames.
        if (DeviceModelChecker.isFar5001(device.deviceItem.devStatus.project)){
            d1 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5001_001");
            d2 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5001_002");
            d3 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5001_003");
        } else if (DeviceModelChecker.isFar5002(device.deviceItem.devStatus.project)){
            d1 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5002_001");
            d2 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5002_002");
            d3 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5002_003");
        } else if (DeviceModelChecker.isFar5003(device.deviceItem.devStatus.project)){
            d1 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5003_001");
            d2 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5003_002");
            d3 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5003_003");
        } else if (DeviceModelChecker.isFar5003Alt(device.deviceItem.devStatus.project)){
            d1 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5003_001");
            d2 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5003_002");
            d3 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5003_003");
        } else {
            d1 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5001_001");
            d2 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5001_002");
            d3 = ResUtils.loadDrawable(WAApplication.instance, 0, "sourcemanage_alexa_far5001_003");
        }
        if ( frameToggle)
        {
            currentFrame = d1;
        }
        else
            currentFrame = d1;
        
        // With no first frame, imageOne is left unset and the toggle is not flipped.
        if (currentFrame != null)
        {
            imageOne.setBackgroundDrawable( currentFrame );
            frameToggle = !frameToggle;
        }
        
        if (imageTwo != null)
        {
            // The loop starts only when the finger drawable d2 loaded; without it no animation in
            // the chain ever runs.
            if (d2 != null)
            {
                
                imageTwo.setBackgroundDrawable( d2 );
                
                // Listeners are attached before the first start so the first forward move already
                // hands off to the fade.
                fingerToAnim.setAnimationListener( alphaEndListener  );
                
                fingerBackAnim.setAnimationListener( fingerToListener );
                
                // Starting the forward move here kicks off the endless loop described at
                // alphaEndListener.
                imageTwo.startAnimation( fingerToAnim );
            }
        }
        
        if (imageThree != null)
        {   
            // imageThree starts hidden; its fade is started only by the forward move's end
            // listener.
            imageThree.setVisibility( View.INVISIBLE );
            
            if ( d3 != null )
            {
                imageThree.setBackgroundDrawable( d3 );
            }
            
            // The fade's end listener is what starts the back move, so the loop depends on this
            // assignment.
            if ( alphaAnim != null )
            {
                alphaAnim.setAnimationListener( fingerBackListener );
            }
        }
        
        
    }
    
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Views are compared by identity, so one listener serves both the Next button and the
            // settings icon.
            if (v == nextButton)
            {
                if (getActivity() != null)
                {
                    // In the finishOnDone flow the activity either finishes or moves on to the
                    // network-switch fragment, which requires the host to be LinkDeviceAddActivity
                    // or the cast throws.
                    if (getFinishOnDone())
                    {
                        if (WAApplication.instance.skipNetworkSwitch)
                        {
                            getActivity().finish();
                        }
                        else
                        {
                            FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
                            ((LinkDeviceAddActivity)getActivity()).showFragment( frag, false  );
                        }
                    }
                    else if (getActivity() instanceof MusicContentPagersActivity)
                    {
                        ((MusicContentPagersActivity)getActivity()).onAlexaNext( true );
                    }
                    else if (getActivity() instanceof FabriqDevSettingActivity)
                    {
                        getActivity().finish();
                    }
                }
            }
            else if (v == settingButton)
            {
                // Opens the settings screen with the device IP as the "ip" extra, so device and
                // its deviceItem must be set before this is tapped.
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", device.deviceItem.ip));
            }
        }
    };
    
    /**
     * Sends an ACTION_VIEW intent for the app's store page; the system picks the handler, and
     * startActivity throws ActivityNotFoundException if nothing can open it.
     */
    private void openPlayStore()
    {
        Intent goToMarket = new Intent();
        goToMarket.setAction(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(goToMarket);

    }
    
    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, so the result says whether the app can be opened; launch decides whether it is
     * also started.
     */
    private boolean openAlexaApp(boolean launch)
    {
        PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent launchIntent = pm
                .getLaunchIntentForPackage("com.amazon.dee.app");
        
        if( launchIntent != null)
        {
            if (launch)
            startActivity(launchIntent);
            return true;
        }
        else
        {
            return false;
        }
    }
}
