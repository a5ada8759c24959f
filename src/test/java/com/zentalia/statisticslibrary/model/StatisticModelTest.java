package com.zentalia.statisticslibrary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.stats.StatsServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StatisticModelTest {
    /**
     * Device description passed to `init`; registration and upload requests must carry it
     * unchanged.
     */
    static final String DEVICE = "{\"id\":\"dev-1\",\"model\":\"speaker\"}";

    /** Puts what each listener call hands over into one queue. */
    final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * One object serves every listener type; methods sharing a name are told apart by parameter
     * type. String results get an "expire:" or "error:" prefix so they can be told apart in the
     * queue.
     */
    final Recorder recorder = new Recorder();
    /**
     * Captured at construction, before `setUp` replaces it, so `tearDown` can restore it.
     */
    final String defaultUrl = StatisticConfigure.serviceUrl;
    StatsServiceStandIn service;
    Application app;
    StatisticModel model;

    class Recorder implements OnUpDeviceListener, OnUpEventListener, OnUpEventsListener, OnGetUpLoadMessageListener {
        public void onSuccess(DeviceBackData d) { results.add(d); }
        public void onSuccess(EventBackData d) { results.add(d); }
        public void onSuccess(UpLoadMessage m) { results.add(m); }
        public void onExpire(String json) { results.add("expire:" + json); }
        public void onExpire(List<String> jsons) { results.add(jsons); }
        public void onError(String msg) { results.add("error:" + msg); }
        public void onFaile(Exception e) { results.add(e); }
    }

    @Before
    public void setUp() throws Exception {
        service = new StatsServiceStandIn("app-1", "key-1");
        StatisticConfigure.serviceUrl = service.getUrl();
        app = RuntimeEnvironment.getApplication();
        StatisticConfigure.init(app, "app-1", "key-1", DEVICE);
        model = new StatisticModel(app);
    }

    @After
    public void tearDown() {
        service.close();
        StatisticConfigure.serviceUrl = defaultUrl;
    }

    Object next() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout, so a missing callback shows up as a
        // failed cast or assertion.
        return results.poll(10, TimeUnit.SECONDS);
    }

    DeviceBackData register() throws InterruptedException {
        // Registers the device through the configuration and waits for the answer that the
        // registration listener receives.
        StatisticConfigure.reGetAwsMsg(recorder);
        return (DeviceBackData) next();
    }

    @Test
    public void registersAndStoresTheAnswerForReporting() throws Exception {
        DeviceBackData answer = register();
        assertEquals(Collections.singletonList(DEVICE), service.getRegistrations());
        DeviceBackData.ApiBean.DataBean stored = ToolUtils.ReadAwsMsg(app);
        assertEquals(answer.getApi().getData().getId(), stored.getId());
        assertEquals(service.getUrl() + "/sink/", stored.getEndpoint());
    }

    @Test
    public void reportsOneEventAndABatchAsBase64LinesInOrder() throws Exception {
        register();
        model.reportEvent("{\"e\":1}", recorder);
        // A single event reports no failed puts, and a batch of two gets one response for each
        // record.
        assertEquals(0, ((EventBackData) next()).getFailedPutCount());
        model.reportEvents(Arrays.asList("{\"e\":2}", "{\"e\":3}"), recorder);
        assertEquals(2, ((EventBackData) next()).getRequestResponses().size());
        List<String> lines = new ArrayList<>();
        for (String record : service.getRecords()) {
            // The sink keeps records Base64-encoded; decoded, each is the event text plus a
            // newline, in the order sent.
            lines.add(new String(Base64.getDecoder().decode(record), StandardCharsets.UTF_8));
        }
        assertEquals(Arrays.asList("{\"e\":1}\n", "{\"e\":2}\n", "{\"e\":3}\n"), lines);
    }

    @Test
    public void expiredCredentialHandsEventsBackAndFailedStatusIsAnError() throws Exception {
        register();
        // With expired credentials, the events come back through the expire callbacks unchanged,
        // one string or the whole list, so they can be sent later.
        service.expireCredentials();
        model.reportEvent("{\"e\":1}", recorder);
        assertEquals("expire:{\"e\":1}", next());
        List<String> batch = Arrays.asList("{\"e\":2}", "{\"e\":3}");
        model.reportEvents(batch, recorder);
        assertEquals(batch, next());

        // A wrong secret fails the sink's signature check: a 403.
        JsonObject aws = new Gson().toJsonTree(ToolUtils.ReadAwsMsg(app)).getAsJsonObject();
        aws.addProperty("cert", "wrong");
        ToolUtils.SaveAwsMsg(app, new Gson().fromJson(aws, DeviceBackData.ApiBean.DataBean.class));
        model.reportEvent("{\"e\":4}", recorder);
        // The single report gives only the failure text, while the batch error also includes the
        // status code; in both cases the sink stores nothing.
        assertEquals("error:获取失败", next());
        model.reportEvents(batch, recorder);
        assertTrue(((String) next()).startsWith("error:获取失败code=403"));
        assertTrue(service.getRecords().isEmpty());
    }

    @Test
    public void withNothingStoredReportingRegistersAndSendsNothing() throws Exception {
        // Nothing is stored yet, so reporting makes the model register instead of sending. The
        // loop waits up to 10 seconds for the stored answer to appear, since no listener call
        // signals it.
        model.reportEvent("{\"e\":1}", recorder);
        for (int i = 0; i < 100 && ToolUtils.ReadAwsMsg(app) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList(DEVICE), service.getRegistrations());
        assertTrue(service.getRecords().isEmpty());
        // The event is never sent and never handed to the listener.
        assertTrue(results.isEmpty());
    }

    @Test
    public void fetchesUploadSettings() throws Exception {
        model.getUpMessage("app-1", DEVICE, "key-1", recorder);
        assertEquals("upload-1", ((UpLoadMessage) next()).getId());
        assertEquals(Collections.singletonList(DEVICE), service.getUploadRequests());
        // A request the service does not accept (wrong key) reaches onFaile.
        model.getUpMessage("app-1", DEVICE, "wrong", recorder);
        // A wrong key is rejected by the service and reaches `onFaile` as an exception, not
        // `onError`.
        assertTrue(next() instanceof Exception);
    }
}
