/*
 * Keeps the IoT account's access token in the "iot_account" shared preferences, reached through
 * the one Companion object.
 */
package com.galsaza.action.iotaccountcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/** The IoT account's sign-in kept on the phone: the access token AccountLoginActivity stored. */
public class IOTLocalPreference {

    /**
     * The one entry point; callers use IOTLocalPreference.Companion.getAccessToken() and
     * setAccessToken().
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private SharedPreferences preferences() {
            // Fetched on every call rather than kept, so no state lives in Companion itself.
            return WAApplication.instance.getSharedPreferences("iot_account", Context.MODE_PRIVATE);
        }

        /** The stored access token; null while the user has not signed in. */
        public String getAccessToken() {
            return preferences().getString("access_token", null);
        }

        public void setAccessToken(String token) {
            // apply writes in the background; a following getAccessToken already sees the new
            // token.
            preferences().edit().putString("access_token", token).apply();
        }
    }
}
