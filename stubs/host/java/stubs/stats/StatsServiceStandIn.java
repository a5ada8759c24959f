package stubs.stats;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.util.BinaryUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the statistics service and its event sink (a small working replacement, not the
 * real service), on 127.0.0.1. The service checks each request's app id and HMAC sign (the
 * scheme ZentaLiaInterceptor sends) against the app it was given;
 * POST /datav2/app/device/info stores the device and issues it fresh credentials (key id, secret,
 * session token) for the sink at /sink/; POST /datav2/log/upload records the request and answers
 * a new upload id. The sink checks the SigV4 signature against the credentials it issued and
 * stores the Base64 records of its stream in order. A credential expired by expireCredentials(), or
 * a session token it did not issue with the key, answers 200 with the invalid-token message (what
 * StatisticModel looks for); a bad signature or unknown key answers 403.
 */
public class StatsServiceStandIn implements Closeable {
    public static final String STREAM = "statistics";
    public static final String TARGET = "Firehose_20150804.PutRecordBatch";

    private final String appId;
    private final String hashKey;
    private final HttpServer server;
    private final Map<String, String[]> credentials = new ConcurrentHashMap<>();
    private final Set<String> expired = ConcurrentHashMap.newKeySet();
    private final List<String> registrations = new ArrayList<>();
    private final List<String> uploadRequests = new ArrayList<>();
    private final List<String> records = new ArrayList<>();

    public StatsServiceStandIn(String appId, String hashKey) throws IOException {
        this.appId = appId;
        this.hashKey = hashKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/datav2/app/device/info", ex -> service(ex, true));
        server.createContext("/datav2/log/upload", ex -> service(ex, false));
        server.createContext("/sink/", this::sink);
        server.start();
    }

    /** The service's address, for StatisticConfigure.serviceUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<String> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    public synchronized List<String> getUploadRequests() {
        return new ArrayList<>(uploadRequests);
    }

    /** The stored records, Base64 as sent, in the order received. */
    public synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }

    /** Lets every credential issued so far expire. */
    public void expireCredentials() {
        expired.addAll(credentials.keySet());
    }

    private void service(HttpExchange ex, boolean register) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String timestamp = ex.getRequestHeaders().getFirst("timestamp");
        String sign = hmacHex(hashKey, appId + ex.getRequestHeaders().getFirst("platform") + timestamp + body);
        if (!appId.equals(ex.getRequestHeaders().getFirst("appId"))
                || !sign.equals(ex.getRequestHeaders().getFirst("sign"))) {
            answer(ex, 401, "{\"code\":401,\"msg\":\"bad sign\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        synchronized (this) {
            if (register) {
                registrations.add(body);
                String[] c = {"AKID" + registrations.size(), UUID.randomUUID().toString(),
                        UUID.randomUUID().toString()};
                credentials.put(c[0], c);
                JsonObject data = new JsonObject();
                data.addProperty("endpoint", getUrl() + "/sink/");
                data.addProperty("content_type", "application/x-amz-json-1.1");
                data.addProperty("id", c[0]);
                data.addProperty("cert", c[1]);
                data.addProperty("streamname", STREAM);
                data.addProperty("service", "firehose");
                data.addProperty("region", "us-east-1");
                data.addProperty("amz_target", TARGET);
                data.addProperty("token", c[2]);
                JsonObject api = new JsonObject();
                api.add("data", data);
                reply.add("api", api);
            } else {
                uploadRequests.add(body);
                reply.addProperty("id", "upload-" + uploadRequests.size());
            }
        }
        answer(ex, 200, reply.toString());
    }

    private void sink(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String key = auth.replaceAll(".*Credential=([^/]*)/.*", "$1");
        String[] c = credentials.get(key);
        if (c == null || !auth.equals(signature(ex, body, c))) {
            answer(ex, 403, "{\"__type\":\"InvalidSignatureException\"}");
        } else if (expired.contains(key) || !c[2].equals(ex.getRequestHeaders().getFirst("X-Amz-Security-Token"))) {
            // This stub answers the invalid-token error with status 200, while the real service
            // sends UnrecognizedClientException with a 4xx error status.
            answer(ex, 200, "{\"__type\":\"UnrecognizedClientException\","
                    + "\"message\":\"The security token included in the request is invalid.\"}");
        } else {
            JsonObject batch = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            if (!TARGET.equals(ex.getRequestHeaders().getFirst("X-Amz-Target"))
                    || !STREAM.equals(batch.get("DeliveryStreamName").getAsString())) {
                answer(ex, 400, "{\"__type\":\"ResourceNotFoundException\"}");
                return;
            }
            JsonArray responses = new JsonArray();
            synchronized (this) {
                // Any number of records in a batch is stored here, unlike the real PutRecordBatch,
                // which rejects a batch that exceeds its per-call limits on record count and size.
                for (JsonElement record : batch.getAsJsonArray("Records")) {
                    records.add(record.getAsJsonObject().get("Data").getAsString());
                    JsonObject r = new JsonObject();
                    r.addProperty("RecordId", "record-" + records.size());
                    responses.add(r);
                }
            }
            JsonObject reply = new JsonObject();
            // Every batch is answered with FailedPutCount 0 and a RecordId for each record, unlike
            // the real delivery stream, which can reject single records in a batch, give them
            // error codes in place of a RecordId and count them in a nonzero FailedPutCount.
            reply.addProperty("FailedPutCount", 0);
            reply.addProperty("Encrypted", false);
            reply.add("RequestResponses", responses);
            answer(ex, 200, reply.toString());
        }
    }

    /** The Authorization header that the headers the request says it signed give with secret c[1]. */
    private static String signature(HttpExchange ex, byte[] body, String[] c) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            DefaultRequest<Void> request = new DefaultRequest<>("firehose");
            request.setHttpMethod(HttpMethodName.fromValue(ex.getRequestMethod()));
            request.setEndpoint(URI.create("http://" + host));
            request.setResourcePath(ex.getRequestURI().getRawPath());
            String signed = ex.getRequestHeaders().getFirst("Authorization").replaceAll(".*SignedHeaders=([^,]*),.*", "$1");
            for (String name : signed.split(";")) {
                if (!name.equals("host") && !name.equals("x-amz-date")) {
                    request.addHeader(name, ex.getRequestHeaders().getFirst(name));
                }
            }
            request.setContent(new ByteArrayInputStream(body));
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            AWS4Signer signer = new AWS4Signer();
            signer.setServiceName("firehose");
            signer.setRegionName("us-east-1");
            // The request's own X-Amz-Date only feeds the signature check, so this stub accepts a
            // request dated at any time, while the real service rejects a SigV4 request whose date
            // lies too far from its own clock.
            signer.setOverrideDate(format.parse(ex.getRequestHeaders().getFirst("X-Amz-Date")));
            signer.sign(request, new BasicAWSCredentials(c[0], c[1]));
            return request.getHeaders().get("Authorization");
        } catch (Exception e) {
            return null;
        }
    }

    private static String hmacHex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return BinaryUtils.toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
