/*
 * Signs the user in with one tap: the button marks the session as signed in through ContentClient,
 * answers RESULT_OK and closes the screen.
 */
package com.jaltalor.platform.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jaltalor.platform.R;
import com.jaltalor.platform.sdk.ContentClient;

/**
 * The content service's sign-in screen (a plain stand-in: the button lets the user in). Answers
 * RESULT_OK once the user is in; back answers RESULT_CANCELED.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jaltalor_sdk_login);
        findViewById(R.id.jaltalor_login_btn).setOnClickListener(v -> {
            // The flag is set before finishing, so isSignedIn() is already true when the caller
            // receives the result.
            ContentClient.signIn();
            setResult(RESULT_OK);
            finish();
        });
    }
}
