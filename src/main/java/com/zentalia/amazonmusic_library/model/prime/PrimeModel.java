/*
 * Fetches node pages from BASE_URL with a bearer token read from private preferences, classifies
 * each reply, and renews the tokens. getPrimeNodeData builds a new Retrofit client for each
 * request and reads the status and body on an IO thread. deliver then routes that pair to exactly
 * one OnGetResultListener method on the main thread. saveToken and refreshToken share one
 * preferences file, so a refresh changes the token the next node request sends. A request already
 * in flight keeps its old header.
 */
package com.zentalia.amazonmusic_library.model.prime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.OnGetResultListener;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Node requests against BASE_URL with the signed-in user's token, and the token's renewal. The
 * tokens are kept in the app's preferences; callbacks run on the main thread.
 */
public class PrimeModel {
    interface PrimeService {
        @GET
        Observable<Response<ResponseBody>> getNode(@Url String path);
    }

    private final SharedPreferences preferences;

    public PrimeModel(Context context) {
        // A MODE_PRIVATE file shared by every PrimeModel in the app, so separate instances see the
        // same tokens.
        preferences = context.getSharedPreferences("amazonmusic_token", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so the next
     * getPrimeNodeData already reads the new token. A null token string clears its key, and
     * getString then returns its null default.
     */
    public void saveToken(AMTokenBean token) {
        preferences.edit()
                .putString("access_token", token.getAccess_token())
                .putString("refresh_token", token.getRefresh_token())
                .apply();
    }

    /** path_url is relative to BASE_URL; "" is the root node. */
    public void getPrimeNodeData(String path_url, OnGetResultListener listener) {
        Map<String, String> headers = new HashMap<>();
        // With no saved token, the request goes out without an Authorization header.
        String token = preferences.getString("access_token", null);
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        RetrofitServiceManager.getInstance(headers, ApiConfig.BASE_URL).create(PrimeService.class)
                .getNode(path_url)
                .map(response -> {
                    // Error replies also have their body read, so deliver can pass that text to
                    // onNeedBuy or onError. string() reads the body to its end and closes it,
                    // which is why it runs here on the IO thread.
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    // The status and the text travel together, for example (200, json) or (403,
                    // reason).
                    return Pair.create(response.code(), body == null ? "" : body.string());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> deliver(reply.first, reply.second, listener),
                        e -> listener.onError(new Exception(e), -1));
    }

    public void getNodeDataBySearch(String searchKey, OnGetResultListener listener) {
        try {
            // URLEncoder uses form encoding: "a b&c" becomes a+b%26c.
            getPrimeNodeData(ApiConfig.SEARCH_PATH_URL + "?keywords=" + URLEncoder.encode(searchKey, "UTF-8"), listener);
        } catch (UnsupportedEncodingException e) {
            listener.onError(e, -1);
        }
    }

    /**
     * 401 is an expired or revoked token and 403 content the user's plan does not hold. A 2xx reply
     * without a node is a message from the service (its first error report's explanation).
     */
    private void deliver(int code, String body, OnGetResultListener listener) {
        // 403 is tested before the 2xx check so that its body goes to onNeedBuy instead of
        // onError.
        if (code == 403) {
            listener.onNeedBuy(body);
            return;
        }
        // Any other status outside 2xx, 401 included, ends in onError with that status, so a
        // caller can single out 401 and call refreshToken.
        if (code < 200 || code >= 300) {
            listener.onError(new Exception("HTTP " + code + ": " + body), code);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A node reply is recognised by its navigationNodeDescriptions key alone, and the raw
            // body is passed on for the caller to parse.
            if (json.has("navigationNodeDescriptions")) {
                listener.onSuccess(body);
                return;
            }
            // A 2xx reply with neither key throws JSONException here and ends in onError with the
            // 2xx code.
            JSONObject reports = json.getJSONObject("generalErrorReports");
            Iterator<String> keys = reports.keys();
            // Only the first key the iterator yields is read. An empty reports object makes next()
            // throw NoSuchElementException, which is caught below.
            // {"generalErrorReports":{"e1":{"explanation":"Not available"}}} shows Not available.
            listener.onShowMsg(reports.getJSONObject(keys.next()).getString("explanation"));
        } catch (JSONException | RuntimeException e) {
            // A 2xx body that is not JSON, an empty one included, also lands here with its 2xx
            // code.
            listener.onError(e, code);
        }
    }

    /** Swaps the kept refresh token for new tokens, keeps them and hands them on. */
    public void refreshToken(OnGetDataListener listener) {
        // Reads whatever saveToken last wrote; nothing is sent when no refresh token is stored.
        String refreshToken = preferences.getString("refresh_token", null);
        if (refreshToken == null) {
            listener.onError(new Exception("not signed in"));
            return;
        }
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", refreshToken);
        // No headers, because the token call carries no bearer. A failed refresh leaves the stored
        // tokens as they were.
        RetrofitServiceManager.getInstance(null, ApiConfig.GETTOKEN_URL).create(AMTokenModel.class)
                .getAmazonTokenByCode(form)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    // The tokens are saved before the listener runs, so a retry from onSuccess
                    // already sends the new access token.
                    saveToken(token);
                    listener.onSuccess(token);
                }, e -> listener.onError(new Exception(e)));
    }
}
