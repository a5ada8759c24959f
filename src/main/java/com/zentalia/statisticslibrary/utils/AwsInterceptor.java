/*
 * Rebuilds each outgoing OkHttp request as an AWS SDK DefaultRequest and lets AWS4Signer add its
 * headers. It then copies every header onto a new request, which continues down the chain. The
 * service and region fixed at construction set the signing scope. The provider is asked for
 * credentials on every request, so new credentials take effect on the next call.
 */
package com.zentalia.statisticslibrary.utils;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signs each request with AWS Signature Version 4 (the SDK's AWS4Signer) for the given service
 * and region, with the provider's credentials. Headers already on the request (X-Amz-Target,
 * Content-Type, X-Amz-Security-Token) are signed too; the signer's Host, X-Amz-Date and
 * Authorization headers are put on the request that is sent.
 */
public class AwsInterceptor implements Interceptor {
    private final AWSCredentialsProvider credentialsProvider;
    private final String service;
    private final String region;

    public AwsInterceptor(AWSCredentialsProvider credentialsProvider, String service, String region) {
        this.credentialsProvider = credentialsProvider;
        this.service = service;
        this.region = region;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // The body is copied into a buffer only to hash it; the original body still goes out with
        // the signed request. A request without a body signs an empty payload.
        Buffer body = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(body);
        }

        DefaultRequest<Void> signable = new DefaultRequest<>(service);
        signable.setHttpMethod(HttpMethodName.fromValue(request.method()));
        // The endpoint holds only scheme, host and port; the path and the query are given
        // separately below, and the signer builds the canonical request from these parts.
        signable.setEndpoint(URI.create(url.scheme() + "://" + url.host() + ":" + url.port()));
        signable.setResourcePath(url.encodedPath());
        for (String name : url.queryParameterNames()) {
            signable.addParameters(name, url.queryParameterValues(name));
        }
        // request.header(name) gives one value per name, the last one when a name repeats.
        for (String name : request.headers().names()) {
            signable.addHeader(name, request.header(name));
        }
        signable.setContent(new ByteArrayInputStream(body.readByteArray()));

        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName(service);
        signer.setRegionName(region);
        signer.sign(signable, credentialsProvider.getCredentials());

        Request.Builder signed = request.newBuilder();
        // Request.Builder.header replaces any value already set, so headers the signer rewrote
        // override the originals and the others are set again unchanged.
        for (Map.Entry<String, String> header : signable.getHeaders().entrySet()) {
            signed.header(header.getKey(), header.getValue());
        }
        return chain.proceed(signed.build());
    }
}
