/*
 * Sends statistics over HTTP with OkHttp. Each method builds its own client, posts asynchronously
 * and reports to a caller-supplied listener from OkHttp's callback thread. reportEvent and
 * reportEvents read stored settings through ToolUtils.ReadAwsMsg, wrap each JSON event line as a
 * Base64 record in an UpEventBean, and post it to the stored endpoint through an AwsInterceptor
 * built from the stored id and cert. initDevice and getUpMessage post raw JSON to paths under
 * StatisticConfigure.serviceUrl through a ZentaLiaInterceptor and parse the reply with Gson. The
 * only state kept is the Context given at construction.
 */
package com.zentalia.statisticslibrary.model;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.UpEventBean;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.utils.AwsInterceptor;
import com.zentalia.statisticslibrary.utils.ZentaLiaInterceptor;
import com.zentalia.statisticslibrary.utils.LogUtils;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StatisticModel {
    private static String SECOND_TAG = StatisticModel.class.getSimpleName();
    /**
     * Passed to ToolUtils.ReadAwsMsg on every report, so each call works from the settings stored
     * at that moment.
     */
    private Context context;


    public StatisticModel(Application context) {
        this.context = context;
    }

    /**
     * Sends one event. The listener gets onSuccess with the parsed reply, onExpire with the json
     * exactly as passed in (without the added newline), or onError. When settings are absent or
     * incomplete the method returns early and the listener is never called.
     */
    public void reportEvent(final String json, final OnUpEventListener onUpEventListener) {

        // A newline ends each record, so {"a":1} is sent as those 7 characters plus '\n' before
        // Base64 encoding.
        String line = json+"\n";
        final DeviceBackData.ApiBean.DataBean awsMsg = ToolUtils.ReadAwsMsg(context);
        // With no stored settings, StatisticConfigure.reGetAwsMsg is asked to fetch them and this
        // event is dropped without a listener call.
        if (awsMsg == null) {
            StatisticConfigure.reGetAwsMsg(null);
            return;
        }
        // An empty endpoint, content type, id, cert or stream name drops the event silently; a
        // getter returning null would throw NullPointerException here instead.
        if (awsMsg.getEndpoint().equals("") || awsMsg.getContent_type().equals("") || awsMsg.getId().equals("")
                || awsMsg.getCert().equals("") || awsMsg.getStreamname().equals("")) {
            return;
        }

        // Credentials are built from the stored id and cert on every getCredentials call, and
        // refresh does nothing, so new values only take effect on a later report that rereads the
        // settings.
        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {

            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(awsMsg.getId(), awsMsg.getCert());
            }

            @Override
            public void refresh() {

            }
        };
        AwsInterceptor interceptor = new AwsInterceptor(credentialsProvider,awsMsg.getService(),awsMsg.getRegion());
        // A fresh client per call with a 15-second connect timeout; the AwsInterceptor sees every
        // request it sends.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(interceptor).build();
        Request.Builder requestBuilder = new Request.Builder();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        UpEventBean upEventBean = new UpEventBean(awsMsg.getStreamname());
        List<UpEventBean.RecordsBean> list = new ArrayList<>();


        UpEventBean.RecordsBean recordsBean = new UpEventBean.RecordsBean();
        // NO_WRAP keeps the encoded text on one line, with no line breaks inside the JSON string
        // value.
        recordsBean.setData(Base64.encodeToString(line.getBytes(), Base64.NO_WRAP));
        list.add(recordsBean);

        upEventBean.setRecords(list);
        // The body carries no media type; the Content-Type header added below from the stored
        // settings is what the request sends.
        MediaType JSON = null;
        RequestBody body = FormBody.create(JSON, gson.toJson(upEventBean));
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not the
        // caller's.
        okHttpClient.newCall(requestBuilder
                .url(awsMsg.getEndpoint())
                .addHeader("X-Amz-Target", awsMsg.getAmz_target())
                .addHeader("Content-Type", awsMsg.getContent_type())
                .addHeader("X-Amz-Security-Token", awsMsg.getToken())
                .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // e.getMessage() can be null, so onError may receive null.
                onUpEventListener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 200 reply is read. Its text is sorted by substring: FailedPutCount means
                // a parsed EventBackData, the security-token phrase means onExpire, and anything
                // else goes to onError as raw text.
                if (response.code() == 200) {
                    // bytes() reads the whole body; new String decodes it with the platform
                    // default charset.
                    String jsonone = new String(response.body().bytes());

                    if (jsonone.contains("FailedPutCount")) {
                        EventBackData eventBackData = new Gson().fromJson(jsonone, EventBackData.class);
                        onUpEventListener.onSuccess(eventBackData);
                    } else if (jsonone.contains("The security token included")){
                        onUpEventListener.onExpire(json);
                    }else {
                        onUpEventListener.onError(jsonone);
                    }
                } else {
                    // The response is closed unread. The listener gets only a fixed message.
                    response.close();
                    LogUtils.d("STATISTICS_TAG", SECOND_TAG + "reportEvent 发送失败 code=" + response.code());
                    onUpEventListener.onError("获取失败");
                }

            }

        });

    }
    /**
     * Batch form of reportEvent: every string in jsons becomes its own record in one request, and
     * onExpire receives the same list. A null or empty list is only logged.
     */
    public void reportEvents(final List<String> jsons, final OnUpEventsListener onUpEventsListener) {

        if(jsons==null||jsons.size()<1){
            LogUtils.d("STATISTICS_TAG", SECOND_TAG + "reportEvents 上报事件数据为空 jsons="+jsons);
            return;
        }
        final DeviceBackData.ApiBean.DataBean awsMsg = ToolUtils.ReadAwsMsg(context);
        if (awsMsg == null) {
            StatisticConfigure.reGetAwsMsg(null);
            return;
        }

        if (awsMsg.getEndpoint().equals("") || awsMsg.getContent_type().equals("") || awsMsg.getId().equals("")
                || awsMsg.getCert().equals("") || awsMsg.getStreamname().equals("")) {
            return;
        }

        AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {

            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(awsMsg.getId(), awsMsg.getCert());
            }

            @Override
            public void refresh() {

            }
        };
        AwsInterceptor interceptor = new AwsInterceptor(credentialsProvider,awsMsg.getService(),awsMsg.getRegion());
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(interceptor).build();
        Request.Builder requestBuilder = new Request.Builder();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        UpEventBean upEventBean = new UpEventBean(awsMsg.getStreamname());
        List<UpEventBean.RecordsBean> list = new ArrayList<>();


        // Records keep list order; for ["a","b"] the request holds two records, the Base64 of
        // "a\n" then of "b\n".
        for (int i = 0; i < jsons.size(); i++) {
            UpEventBean.RecordsBean recordsBean = new UpEventBean.RecordsBean();
            String line = jsons.get(i) + "\n";
            recordsBean.setData(Base64.encodeToString(line.getBytes(), Base64.NO_WRAP));
            list.add(recordsBean);
        }

        upEventBean.setRecords(list);
        MediaType JSON = null;
        RequestBody body = FormBody.create(JSON, gson.toJson(upEventBean));
        okHttpClient.newCall(requestBuilder
                .url(awsMsg.getEndpoint())
                .addHeader("X-Amz-Target", awsMsg.getAmz_target())
                .addHeader("Content-Type", awsMsg.getContent_type())
                .addHeader("X-Amz-Security-Token", awsMsg.getToken())
                .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUpEventsListener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String jsonone = new String(response.body().bytes());

                    if (jsonone.contains("FailedPutCount")) {
                        EventBackData eventBackData = new Gson().fromJson(jsonone, EventBackData.class);
                        onUpEventsListener.onSuccess(eventBackData);
                    } else if (jsonone.contains("The security token included in the request is invalid.")){
                        onUpEventsListener.onExpire(jsons);
                    }else {
                        onUpEventsListener.onError(jsonone);
                    }
                } else {
                    LogUtils.d("STATISTICS_TAG", SECOND_TAG + "reportEvents 发送失败 code=" + response.code());
                    // For a non-200 reply the body is read and passed on with the code, giving
                    // e.g. "获取失败code=403   msg=" followed by the body text.
                    onUpEventsListener.onError("获取失败code=" + response.code() + "   msg=" + new String(response.body().bytes()));
                }

            }

        });

    }



    /**
     * Registers the device with the stats service. ZentaLiaInterceptor gets appId, "android",
     * hashKey and the body json. An exception while building the request is only printed, and the
     * listener is not called.
     */
    public void initDevice(String appId, final String json, String hashKey, final OnUpDeviceListener onUpDeviceListener) {
        try {
            ZentaLiaInterceptor zentaLiaInterceptor = new ZentaLiaInterceptor(appId, "android", hashKey, json);
            OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(zentaLiaInterceptor).build();
            MediaType JSON = MediaType.parse("application/json");
            // The body is the same json string the interceptor was given.
            RequestBody body = FormBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(StatisticConfigure.serviceUrl + "/datav2/app/device/info")
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onUpDeviceListener.onError(e.getMessage());
                    LogUtils.e("STATISTICS_TAG", SECOND_TAG + "e=" + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A 200 reply is parsed whole into DeviceBackData; if Gson throws on malformed
                    // text, the exception leaves onResponse and the listener is not called.
                    if (response.code() == 200) {
                        String jsonone = new String(response.body().bytes());
                        DeviceBackData deviceBackData = new Gson().fromJson(jsonone, DeviceBackData.class);
                        onUpDeviceListener.onSuccess(deviceBackData);
                    } else {
                        response.close();
                        LogUtils.e("STATISTICS_TAG", SECOND_TAG + "initDevice获取数据失败 code=" + response.code());
                        onUpDeviceListener.onError("获取失败");
                    }


                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts json to /datav2/log/upload and hands back an UpLoadMessage. There is no try block
     * here, so an exception while building the request reaches the caller.
     */
    public void getUpMessage(String appId, final String json, String hashKey, final OnGetUpLoadMessageListener onGetUpLoadMessageListener) {

        ZentaLiaInterceptor zentaLiaInterceptor = new ZentaLiaInterceptor(appId, "android", hashKey, json);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(zentaLiaInterceptor).build();
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = FormBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(StatisticConfigure.serviceUrl + "/datav2/log/upload")
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onGetUpLoadMessageListener.onFaile(e);
                LogUtils.d("STATISTICS_TAG", SECOND_TAG + "onError=" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String jsonone = new String(response.body().bytes());
                    // The only content check is that the text contains "id" somewhere; without it
                    // the listener gets an Exception instead of a parse.
                    if (!jsonone.contains("id")) {
                        onGetUpLoadMessageListener.onFaile(new Exception("服务器数据异常"));
                    } else {
                        LogUtils.d("STATISTICS_TAG", SECOND_TAG + "json=" + jsonone);
                        LogUtils.d("STATISTICS_TAG", SECOND_TAG + "response.headers().=" + response.headers());
                        UpLoadMessage upLoadMessage = new Gson().fromJson(jsonone, UpLoadMessage.class);
                        onGetUpLoadMessageListener.onSuccess(upLoadMessage);
                    }
                } else {
                    response.close();
                    LogUtils.d("STATISTICS_TAG", SECOND_TAG + "getUpMessage获取数据失败code=" + response.code());
                    onGetUpLoadMessageListener.onFaile(new Exception("获取失败"));
                }
            }

        });


    }



    public void getDeviceStatus(Map<String, Object> map) {
    }

}
