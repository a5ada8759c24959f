/*
 * Runs a one-step purchase. onCreate reads the album, shows its title and discounted price, and
 * arms the Pay button only when the album has pay info. pay posts to purchases/{id} and closes the
 * screen whatever the answer; only an answer whose paid field is true yields RESULT_OK.
 */
package com.jaltalor.platform.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jaltalor.platform.R;
import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.sdk.XmlyAlbum;

import okhttp3.HttpUrl;

/**
 * Confirms the purchase of the album in the "album" extra: shows its title and price, and on Pay
 * asks the service to buy it. Answers RESULT_OK when the service says the album is paid, else
 * RESULT_CANCELED.
 */
public class ConfirmPayAlbumActivity extends Activity {

    private XmlyAlbum album;
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jaltalor_sdk_confirm_pay);
        // The album extra is required: the next line reads it without a null check.
        album = (XmlyAlbum) getIntent().getSerializableExtra("album");
        ((TextView) findViewById(R.id.jaltalor_pay_album_tv)).setText(album.getAlbumName());
        // For a paid album this builds the pay info from the album's price fields; a free album
        // gets null and therefore a disabled Pay button.
        XmlyAlbum.PayInfo payInfo = album.getPayInfo();
        payButton = findViewById(R.id.jaltalor_pay_btn);
        // The price shown is the discounted one.
        if (payInfo != null && payInfo.getPriceType() != null) {
            ((TextView) findViewById(R.id.jaltalor_pay_price_tv)).setText(
                    getString(R.string.jaltalor_pay_price, String.valueOf(payInfo.getPriceType().getDiscountedPrice())));
            payButton.setOnClickListener(v -> pay());
        } else {
            payButton.setEnabled(false);
        }
        findViewById(R.id.jaltalor_pay_cancel_btn).setOnClickListener(v -> finish());
    }

    private void pay() {
        // Disabled at once so that a second tap cannot send a second purchase while the first is
        // on its way. It is never enabled again, since the screen closes on any answer.
        payButton.setEnabled(false);
        HttpUrl url = ContentClient.url().addPathSegment("purchases").addPathSegment(album.getId()).build();
        ContentClient.call("POST", url, JsonObject.class, new ContentClient.Reply<JsonObject>() {
            @Override
            public void onSuccess(JsonObject answer) {
                // A missing paid field counts as not paid, so the screen shows the refusal toast
                // and answers RESULT_CANCELED.
                boolean paid = answer.has("paid") && answer.get("paid").getAsBoolean();
                if (!paid) {
                    Toast.makeText(ConfirmPayAlbumActivity.this, R.string.jaltalor_pay_refused, Toast.LENGTH_SHORT).show();
                }
                setResult(paid ? RESULT_OK : RESULT_CANCELED);
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                // No result is set here, so the caller sees RESULT_CANCELED, the activity's
                // default.
                Toast.makeText(ConfirmPayAlbumActivity.this, R.string.jaltalor_pay_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
