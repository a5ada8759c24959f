/*
 * Helpers for the sign-in flow: encrypting a string to one-line Base64 text, storing the signed-in
 * user name in private preferences, and opening the browser sign-in page whose redirect carries
 * the authorization code.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ToolUtils {

    /**
     * AES-128 under the 16-character key, as Base64 text on one line (no ':' and no line break, so
     * it fits the colon-joined login string).
     */
    public static String encrypt(String plainText, String key16) {
        try {
            // ECB with PKCS5 padding rounds the UTF-8 length up to the next multiple of 16, and
            // adds a full extra block when the length is already a multiple.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] secret = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // 5 bytes of text give 16 bytes and 24 Base64 characters; 16 bytes give 32 bytes and
            // 44 characters.
            return Base64.encodeToString(secret, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A key whose UTF-8 byte length is not a valid AES key size makes init throw;
            // non-ASCII characters lengthen the key's byte length. Callers receive an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException("cannot encrypt under this key", e);
        }
    }

    /**
     * Stored in a file apart from PrimeModel's token file; apply writes in the background.
     */
    public static void saveLoginUserName(FragmentActivity activity, String userName) {
        activity.getSharedPreferences("amazonmusic_user", Context.MODE_PRIVATE).edit()
                .putString("login_user_name", userName).apply();
    }

    /**
     * Opens the Amazon sign-in page; it returns to REDIRECT_URL with the code that
     * AMAccessTokenPresenter.getAccessToken takes.
     */
    public static void gotoLogin(FragmentActivity activity) {
        // appendQueryParameter encodes each value, so the ':' and '/' of REDIRECT_URL reach the
        // page encoded.
        Uri uri = Uri.parse(ApiConfig.AMAZON_OA_URL).buildUpon()
                .appendQueryParameter("scope", "profile")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", ApiConfig.REDIRECT_URL)
                .build();
        // Throws ActivityNotFoundException when no app on the device can view the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
