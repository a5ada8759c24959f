package com.zentalia.amazonmusic_library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.presenter.account.AMAccessTokenPresenter;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.OnPrimeMusicListener;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.amazonmusic.AmazonMusicStandIn;

/** Runs the music stand-in with the library pointed at it, and records what the host hears. */
class MusicHost implements AutoCloseable {
    final AmazonMusicStandIn standIn = new AmazonMusicStandIn();
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * A copy-on-write list, so listener calls can be added while a test thread is streaming over
     * it without a concurrent modification error.
     */
    final List<Object[]> calls = new CopyOnWriteArrayList<>();

    MusicHost() throws IOException {
        RetrofitServiceManager.hostOverride = standIn.getUrl();
        AMConfig.mOnPrimeMusicListener = recorder(OnPrimeMusicListener.class);
    }

    /** An implementation of type that records each call as {name, args...}. */
    <T> T recorder(Class<T> type) {
        // Every method returns null, which only suits void or object return types; a primitive
        // return type would make the proxy throw a NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Index 0 holds the method name, and the arguments follow from index 1; a call without
            // arguments gives a one-element array.
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            return null;
        }));
    }

    long count(String name) {
        return calls.stream().filter(c -> c[0].equals(name)).count();
    }

    /** Runs the main looper until the n-th call of name; returns that call. */
    Object[] await(String name, int n) {
        await(() -> count(name) >= n);
        // Skips the earlier matching calls: for the 3rd `setNodeData` it passes over the first two
        // and returns the third.
        return calls.stream().filter(c -> c[0].equals(name)).skip(n - 1).findFirst().get();
    }

    void await(BooleanSupplier done) {
        // Idles the main looper and sleeps 10 ms between checks for up to 10 seconds of real time;
        // on timeout or interrupt the test fails, reporting how many calls were recorded.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out; calls: " + calls.size());
    }

    /** Signs in with an authorization code and hands the tokens to the device devuuid. */
    AMTokenBean signIn(String devuuid) throws Exception {
        AMAccessTokenPresenter presenter = new AMAccessTokenPresenter();
        presenter.getAccessToken("code-42", "client", "secret", "https%3A%2F%2Fa000.vendor.example%2Falexa.php",
                recorder(OnGetDataListener.class));
        // Waits for one more `onSuccess` than has been recorded so far, so a second sign-in reads
        // its own token and not the earlier one; index 1 is the listener's argument.
        AMTokenBean token = (AMTokenBean) await("onSuccess", (int) count("onSuccess") + 1)[1];
        // Hands the tokens to the device together with the activity and the value 7.
        presenter.setAccessToken(activity, 7, devuuid, token);
        return token;
    }

    @Override
    public void close() {
        standIn.close();
        RetrofitServiceManager.hostOverride = null;
        AMConfig.mOnPrimeMusicListener = null;
    }
}
