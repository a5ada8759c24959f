/*
 * Builds a Retrofit client for one base URL on top of one shared OkHttpClient, and adds a
 * header-setting interceptor when headers are given. Every getInstance call makes a new client, so
 * the headers and base URL are fixed for each instance. hostOverride is read only at construction
 * and swaps the scheme, host and port while the base URL's path stays.
 */
package com.zentalia.amazonmusic_library.utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client per call of getInstance, for the base URL given; every request it makes
 * carries the given headers (headers may be null).
 */
public class RetrofitServiceManager {
    // When set (e.g. "http://127.0.0.1:8080"), its scheme, host and port replace those of every
    // base URL, so tests and the example reach the stand-ins; the ApiConfig addresses stay.
    public static String hostOverride;

    /**
     * Clients derived through newBuilder share this client's connection pool and dispatcher; the
     * 15-second limits apply to every request.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final Retrofit retrofit;

    private RetrofitServiceManager(Map<String, String> headers, String baseUrl) {
        OkHttpClient.Builder builder = client.newBuilder();
        if (headers != null) {
            // The interceptor keeps a reference to the caller's map, so later changes to that map
            // affect later requests.
            builder.addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // header() replaces any value of the same name already on the request instead
                    // of adding a second one.
                    request.header(header.getKey(), header.getValue());
                }
                return chain.proceed(request.build());
            });
        }
        // HttpUrl.get throws IllegalArgumentException for a malformed URL. Retrofit also rejects a
        // base URL whose path does not end in '/'.
        HttpUrl url = HttpUrl.get(baseUrl);
        if (hostOverride != null) {
            HttpUrl local = HttpUrl.get(hostOverride);
            // Only the scheme, host and port change, so requests keep the base URL's path on the
            // override host.
            url = url.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Not a singleton, despite the name: every call returns a new instance with its own client.
     */
    public static RetrofitServiceManager getInstance(Map<String, String> headers, String baseUrl) {
        return new RetrofitServiceManager(headers, baseUrl);
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
