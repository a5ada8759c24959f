package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.speaker.SpeakerStandIn;

/**
 * The app's start (README: mvn -q test -Dtest=StartApp), hosted by Robolectric: the manifest's
 * Application comes up, then the activity of the launcher intent; prints the texts the screen
 * shows, top to bottom, then the entries of its menu, with the speaker stand-in at the Wi-Fi gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        SpeakerStandIn speaker = new SpeakerStandIn();
        DeviceConnection.commandPort = speaker.getPort();
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("launcher: " + launcher.getName());
        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        texts.sort((a, b) -> top(a) != top(b) ? top(a) - top(b) : left(a) - left(b));
        for (TextView text : texts) {
            System.out.println("  " + text.getText());
        }
        // the speaker search the launcher started
        for (int i = 0; i < 250 && DeviceService.getInstance().getDeviceList().isEmpty(); i++) Thread.sleep(20);
        activity.findViewById(R.id.vmenu).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        System.out.println("menu:");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
        speaker.close();
    }

    private static void collect(View view, List<TextView> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add((TextView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private static int left(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }
}
