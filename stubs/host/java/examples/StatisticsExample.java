package examples;

import android.app.Application;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.model.OnUpDeviceListener;
import com.zentalia.statisticslibrary.model.OnUpEventListener;
import com.zentalia.statisticslibrary.model.OnUpEventsListener;
import com.zentalia.statisticslibrary.model.StatisticModel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.stats.StatsServiceStandIn;

/**
 * The statistics library's example (README: mvn -q test -Dtest=StatisticsExample): registers the
 * device with the statistics service stand-in, reports one event and a batch of two, and prints
 * the records the stand-in's event sink stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsExample {

    @Test
    public void run() throws Exception {
        try (StatsServiceStandIn service = new StatsServiceStandIn("example-app", "example-key")) {
            Application app = RuntimeEnvironment.getApplication();
            StatisticConfigure.serviceUrl = service.getUrl();
            StatisticConfigure.init(app, "example-app", "example-key", "{\"id\":\"speaker-1\",\"model\":\"demo\"}");

            CountDownLatch registered = new CountDownLatch(1);
            StatisticConfigure.reGetAwsMsg(new OnUpDeviceListener() {
                @Override
                public void onSuccess(DeviceBackData d) {
                    System.out.println("registered: events go to " + d.getApi().getData().getEndpoint()
                            + " as " + d.getApi().getData().getId());
                    registered.countDown();
                }

                @Override
                public void onError(String msg) {
                    System.out.println("registration failed: " + msg);
                    registered.countDown();
                }
            });
            registered.await(10, TimeUnit.SECONDS);

            StatisticModel model = new StatisticModel(app);
            CountDownLatch sent = new CountDownLatch(1);
            model.reportEvent("{\"event\":\"power_on\"}", new OnUpEventListener() {
                @Override
                public void onSuccess(EventBackData d) {
                    System.out.println("event sent, failed records: " + d.getFailedPutCount());
                    sent.countDown();
                }

                @Override
                public void onExpire(String json) {
                    System.out.println("credentials expired, not sent: " + json);
                    sent.countDown();
                }

                @Override
                public void onError(String msg) {
                    System.out.println("event not sent: " + msg);
                    sent.countDown();
                }
            });
            sent.await(10, TimeUnit.SECONDS);
            CountDownLatch batchSent = new CountDownLatch(1);
            model.reportEvents(Arrays.asList("{\"event\":\"play\"}", "{\"event\":\"pause\"}"), new OnUpEventsListener() {
                @Override
                public void onSuccess(EventBackData d) {
                    System.out.println("batch sent, failed records: " + d.getFailedPutCount());
                    batchSent.countDown();
                }

                @Override
                public void onExpire(List<String> jsons) {
                    System.out.println("credentials expired, not sent: " + jsons);
                    batchSent.countDown();
                }

                @Override
                public void onError(String msg) {
                    System.out.println("batch not sent: " + msg);
                    batchSent.countDown();
                }
            });
            batchSent.await(10, TimeUnit.SECONDS);

            System.out.println("stored by the event sink:");
            for (String record : service.getRecords()) {
                String line = new String(Base64.getDecoder().decode(record), StandardCharsets.UTF_8);
                System.out.println("  " + record + "  =  " + line.replace("\n", "\\n"));
            }
        }
    }
}
