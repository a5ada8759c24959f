/*
 * Checks that signing in to the music service passes the device an encrypted copy of its tokens
 * and stores the account user name. The tokens come back through the host listener's
 * `gotoDeviceLogin` call, and the test decrypts them itself and compares them with the token that
 * sign-in returned. A second sign-in with a shorter device id must fail with a toast and must not
 * reach the device again.
 */
package com.zentalia.amazonmusic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AMAccessTokenPresenterTest {

    private static String decrypt(String text, String key) throws Exception {
        // AES in ECB mode with PKCS5 padding; the key is the UTF-8 bytes of the string, and the
        // input is Base64 without line wrapping.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    @Test
    public void signInHandsEncryptedTokensToDevice() throws Exception {
        try (MusicHost host = new MusicHost()) {
            AMTokenBean token = host.signIn("0123456789abcdef-speaker");
            Object[] login = host.await("gotoDeviceLogin", 1);
            // The call's arguments follow its name: index 2 is the 7 that `signIn` passes, and
            // index 4 is the device id.
            assertEquals(7, login[2]);
            assertEquals("0123456789abcdef-speaker", login[4]);
            Matcher param = Pattern.compile("username=(amzn1\\.account\\.\\w+):token=(.+):refreshToken=(.+):expires_in=3600")
                    .matcher((String) login[3]);
            assertTrue((String) login[3], param.matches());
            // The key used here is the first sixteen characters of the device id given to
            // `signIn`.
            assertEquals(token.getAccess_token(), decrypt(param.group(2), "0123456789abcdef"));
            assertEquals(token.getRefresh_token(), decrypt(param.group(3), "0123456789abcdef"));
            // The account name in the parameter string is also saved under `login_user_name` in
            // the `amazonmusic_user` preferences.
            assertEquals(param.group(1), host.activity.getSharedPreferences("amazonmusic_user", 0)
                    .getString("login_user_name", null));

            // A ten-character device id is expected to fail: a failure toast shows and
            // `gotoDeviceLogin` is still counted only once.
            host.signIn("0123456789");
            host.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(host.activity.getString(R.string.primemusic_primemusic_Fail), ShadowToast.getTextOfLatestToast());
            assertEquals(1, host.count("gotoDeviceLogin"));
        }
    }
}
