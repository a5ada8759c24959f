/*
 * Retrofit interface for the OAuth token and profile calls; each returns an RxJava Observable that
 * emits one reply. getAmazonTokenByCode posts its form to the base URL itself ("."), so the client
 * must be built with GETTOKEN_URL as its base. getUserProfile resolves against whatever base the
 * client has.
 */
package com.zentalia.amazonmusic_library.model.account;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.utils.ApiConfig;

import java.util.Map;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The token endpoint (GETTOKEN_URL itself) and the profile endpoint (under PROFILE_URL).
 */
public interface AMTokenModel {
    // The OAuth form: grant_type with the code or refresh token that grant needs.
    @FormUrlEncoded
    @POST(".")
    Observable<AMTokenBean> getAmazonTokenByCode(@FieldMap Map<String, String> form);

    /**
     * The whole Response is kept, so a non-2xx status arrives as a value instead of an error in
     * the stream. The token travels as the access_token query parameter.
     */
    @GET(ApiConfig.GET_PROFILE_URL)
    Observable<Response<ResponseBody>> getUserProfile(@Query("access_token") String accessToken);
}
