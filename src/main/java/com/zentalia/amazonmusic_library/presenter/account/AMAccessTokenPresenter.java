/*
 * Turns an OAuth authorization code into a signed-in device login. getAccessToken exchanges the
 * code at the token endpoint and hands an AMTokenBean to the caller's listener. The caller then
 * passes that bean to setAccessToken, which fetches the user profile with the access token.
 * setLoginInfo then encrypts both tokens with a key taken from the device UUID, saves the token
 * and user name, and forwards a packed parameter string to the static
 * AMConfig.mOnPrimeMusicListener. Network work runs on the IO scheduler, and every listener
 * callback is delivered on the Android main thread.
 */
package com.zentalia.amazonmusic_library.presenter.account;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.UserProFileBean;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.account.AMTokenModel;
import com.zentalia.amazonmusic_library.model.prime.PrimeModel;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.ApiConfig;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AMAccessTokenPresenter {
    private static String TAG = "AMAccessTokenPresenter";
    /**
     * Only assigned inside setLoginInfo on the success path, and only after a valid device UUID is
     * seen.
     */
    private PrimeModel primeModel;
    /**
     * Retrofit service bound to the token endpoint, with the fixed headers set in the constructor.
     */
    private AMTokenModel amTokenModel;

    /**
     * Builds the token service once per presenter, sending every request with the Host header and
     * a form-urlencoded UTF-8 content type.
     */
    public AMAccessTokenPresenter() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Host", "api.amazon.com");
        headerMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        //retrofit2设置
        amTokenModel = RetrofitServiceManager.getInstance(headerMap, ApiConfig.GETTOKEN_URL).create(AMTokenModel.class);
    }

    /**
     * Sends the fields of an authorization_code grant. The listener receives the parsed
     * AMTokenBean on success; any Rx error arrives wrapped in a new Exception.
     */
    public void getAccessToken(String authorization_code, String client_id, String client_secret, String redirect_uri, OnGetDataListener onGetDataListener) {
        Map<String, String> map = new HashMap<>();
        map.put("grant_type", "authorization_code");
        map.put("code", authorization_code);
        map.put("client_id", client_id);
        map.put("client_secret", client_secret);
        try {
            map.put("redirect_uri", URLDecoder.decode(redirect_uri, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        amTokenModel.getAmazonTokenByCode(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<AMTokenBean>() {
            @Override
            public void onNext(AMTokenBean value) {
                onGetDataListener.onSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                onGetDataListener.onError(new Exception(e));
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Both outcomes of the profile lookup continue to setLoginInfo. On failure the user name is
     * null, so a generated name is used instead.
     */
    public void setAccessToken(FragmentActivity activity, int framid, String devuuid, AMTokenBean amTokenBean) {
        String accessToken = amTokenBean.getAccess_token();
        getUserProfile(accessToken, new OnGetDataListener() {
            @Override
            public void onSuccess(Object value) {
                // The profile callback delivers the raw JSON body as a String, and its user_id
                // becomes the login user name.
                UserProFileBean userProFileBean = new Gson().fromJson(value.toString(), UserProFileBean.class);
                String userName = userProFileBean.getUser_id();
                setLoginInfo(activity, framid, devuuid, amTokenBean, userName);
            }

            @Override
            public void onError(Exception error) {
                //获取用户名失败时自定义用户名
                setLoginInfo(activity, framid, devuuid, amTokenBean, null);
            }
        });

    }

    /**
     * Needs a device UUID of at least 16 characters. Otherwise it shows the failure toast, hides
     * loading and saves nothing.
     */
    private void setLoginInfo(FragmentActivity activity, int framid, String devuuid, AMTokenBean amTokenBean, String userName) {

        String accessToken = amTokenBean.getAccess_token();
        String secrectToken = "";
        String refreshToken = amTokenBean.getRefresh_token();
        String secrectRefreshToken = "";
        String expires_in = String.valueOf(amTokenBean.getExpires_in());

        String param = "";
        if (devuuid != null && devuuid.length() >= 16) {
            // The first 16 UUID characters serve as the key for both tokens.
            String secret16Str = devuuid.substring(0, 16);
            secrectToken = ToolUtils.encrypt(accessToken, secret16Str);
            secrectRefreshToken = ToolUtils.encrypt(refreshToken, secret16Str);
            // Math.random() lies in [0,1), so this yields 1..65535. For example, 255 gives the
            // fallback name amazon_musicff.
            int randomSuffix = (int) (Math.random() * 65535 + 1);
            if (null == userName) userName = "amazon_music" + Integer.toHexString(randomSuffix);

            //登陆时保存用户名
            ToolUtils.saveLoginUserName(activity, userName);
            // PrimeModel's node requests and token refresh read the tokens kept here.
            primeModel = new PrimeModel(activity);
            primeModel.saveToken(amTokenBean);
            // Colon-separated key=value pairs, e.g.
            // username=u:token=<enc>:refreshToken=<enc>:expires_in=3600. The tokens are the
            // encrypted forms, not the raw ones.
            param = "username=" + userName + ":token=" + secrectToken + ":refreshToken=" + secrectRefreshToken + ":expires_in=" + expires_in;
            // With no listener registered, the token and user name are already saved, but only the
            // failure toast appears and no navigation happens.
            if (null != AMConfig.mOnPrimeMusicListener) {
                AMConfig.mOnPrimeMusicListener.hideLoading(activity);
                AMConfig.mOnPrimeMusicListener.gotoDeviceLogin(activity, framid, param, devuuid);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.primemusic_primemusic_Fail), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.primemusic_primemusic_Fail), Toast.LENGTH_SHORT).show();
            if (null != AMConfig.mOnPrimeMusicListener) {
                AMConfig.mOnPrimeMusicListener.hideLoading(activity);
            }
        }


    }

    /**
     * Creates a separate Retrofit service on the profile base URL with no extra headers, and
     * passes the access token to getUserProfile unchanged.
     */
    private void getUserProfile(String accessToken, OnGetDataListener onGetDataListener) {


        AMTokenModel tokenModel = RetrofitServiceManager.getInstance(null, ApiConfig.PROFILE_URL).create(AMTokenModel.class);
        tokenModel.getUserProfile(accessToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> value) {
                if (value != null) {
                    // Only HTTP 200 counts as success. Any other code, or a null response, reaches
                    // onError, and the body is read once as a String.
                    if (value.code() == 200) {
                        try {
                            String responseBody = value.body().string();
                            Log.d("REFRESH_TOKEN", "getUserProfile=" + responseBody);
                            onGetDataListener.onSuccess(responseBody);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("REFRESH_TOKEN", "e=" + e);
                            onGetDataListener.onError(e);
                        }
                    } else onGetDataListener.onError(new Exception("获取异常"));
                } else onGetDataListener.onError(new Exception("获取失败"));
            }

            @Override
            public void onError(Throwable e) {
                Log.d("REFRESH_TOKEN", "" + e);
                onGetDataListener.onError(new Exception(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
