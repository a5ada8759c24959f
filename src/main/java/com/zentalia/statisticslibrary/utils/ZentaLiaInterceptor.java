/*
 * Adds four headers to every request that passes through and then forwards it. The signature is
 * computed for each request because the timestamp changes. appId, platform, hashKey and the signed
 * json are fixed at construction, and the request's own body is not read here.
 */
package com.zentalia.statisticslibrary.utils;

import com.amazonaws.util.BinaryUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Authenticates a request to the statistics service: adds the app id, the platform, a timestamp
 * (seconds) and "sign", the lowercase hex HMAC-SHA256 keyed by hashKey over
 * appId + platform + timestamp + json, json being the request's body.
 */
public class ZentaLiaInterceptor implements Interceptor {
    private final String appId;
    private final String platform;
    private final String hashKey;
    private final String json;

    public ZentaLiaInterceptor(String appId, String platform, String hashKey, String json) {
        this.appId = appId;
        this.platform = platform;
        this.hashKey = hashKey;
        this.json = json;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Whole seconds: 12345678 ms becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // header replaces any value of the same name. The signed text joins the parts with no
        // separators: appId "a1", platform "p", timestamp "12345" and json "{}" sign "a1p12345{}".
        Request request = chain.request().newBuilder()
                .header("appId", appId)
                .header("platform", platform)
                .header("timestamp", timestamp)
                .header("sign", sign(appId + platform + timestamp + json))
                .build();
        return chain.proceed(request);
    }

    private String sign(String text) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hashKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The 32 HMAC bytes become 64 hex characters.
            return BinaryUtils.toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // intercept may only throw IOException, so a missing algorithm or an unusable key
            // makes the call fail.
            throw new IOException(e);
        }
    }
}
