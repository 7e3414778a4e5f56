// Stand-in for the cloud service (MonumentCloudApi under /v1/ and SWUApi's data/search-event-dates.json) on okhttp's
// MockWebServer at 127.0.0.1, a random port: users, access requests, device resets, cloud API keys, access info.
package com.elmera.standin;

import static com.elmera.standin.Json.map;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class CloudStandIn {
    private static final String ACCESS_INFO_PATH = "/v1/device/accessinfo";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Object> data;
    private final List<Object> users;
    private final List<Object> devices;
    private final Map<String, Map<String, Object>> userTokens = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> accessRequests = new LinkedHashMap<>();
    private final List<Map<String, Object>> resets = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();

    private CloudStandIn(File dataFile) throws IOException {
        data = Json.read(dataFile);
        users = Json.list(data.get("users"));
        devices = Json.list(data.get("devices"));
    }

    public static CloudStandIn start(File dataFile) throws IOException {
        final CloudStandIn cloud = new CloudStandIn(dataFile);
        cloud.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return cloud.handle(request);
            }
        });
        cloud.server.start(InetAddress.getByName("127.0.0.1"), 0);
        return cloud;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        requests.add(request.getMethod() + " " + request.getPath());
        HttpUrl url = request.getRequestUrl();
        String route = request.getMethod() + " " + url.encodedPath();
        String body = request.getBody().readString(StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl parsed = HttpUrl.get("http://form/?" + body);
            for (String name : parsed.queryParameterNames()) {
                form.put(name, parsed.queryParameter(name));
            }
        }
        switch (route) {
            case "GET /data/search-event-dates.json":
                return Json.answer(200, data.get("searchEventDates"));
            case "POST /v1/user":
                return createUser(form.get("email"), form.get("name"));
            case "GET /v1/user":
                Map<String, Object> user = user(url.queryParameter("email"));
                return user == null ? Json.answer(404, null) : Json.answer(200, user);
            case "GET /v1/user/isverified":
                Map<String, Object> pending = userTokens.get(url.queryParameter("queryToken"));
                return pending == null ? Json.answer(404, null)
                        : Json.answer(200, map("verified", pending.get("verified")));
            case "POST /v1/request-access":
                return requestAccess(Json.object(Json.parse(body)));
            case "GET /v1/isaccessgranted":
                Map<String, Object> accessRequest = accessRequests.get(url.queryParameter("queryToken"));
                return accessRequest == null ? Json.answer(404, null)
                        : Json.answer(200, map("granted", accessRequest.get("granted")));
            case "POST /v1/device/reset":
                return reset(form.get("serial"), form.get("guid"));
            case "GET /v1/cloudapikey":
                Map<String, Object> device = device(url.queryParameter("serial"));
                return device == null ? Json.answer(404, null)
                        : Json.answer(200, map("cloudApiKey", device.get("cloudApiKey")));
            case "GET " + ACCESS_INFO_PATH:
                return accessInfo(request.getHeader("serial"), request.getHeader("Authorization"));
            default:
                return Json.answer(404, null);
        }
    }

    private MockResponse createUser(String email, String name) {
        if (email == null || user(email) != null) {
            return Json.answer(409, null);
        }
        long guserId = 1;
        for (Object other : users) {
            guserId = Math.max(guserId, Json.number(Json.object(other).get("guser_id")) + 1);
        }
        Map<String, Object> user = map("guser_id", guserId, "email", email, "name", name,
                "registered_at", System.currentTimeMillis() / 1000, "verified", 0L,
                "devices", new ArrayList<Object>(), "clients", new ArrayList<Object>());
        users.add(user);
        String token = token();
        userTokens.put(token, user);
        return Json.answer(200, map("guser_id", guserId, "queryToken", token));
    }

    private MockResponse requestAccess(Map<String, Object> fields) {
        if (device(String.valueOf(fields.get("serial"))) == null) {
            return Json.answer(404, null);
        }
        String token = token();
        Map<String, Object> accessRequest = new LinkedHashMap<>(fields);
        accessRequest.put("granted", 0L);
        accessRequests.put(token, accessRequest);
        return Json.answer(200, map("queryToken", token));
    }

    private MockResponse reset(String serial, String guid) {
        if (device(serial) == null) {
            return Json.answer(404, null);
        }
        resets.add(map("serial", serial, "guid", guid, "at", System.currentTimeMillis() / 1000));
        return Json.answer(200, map("reset", 1L));
    }

    // Authorization is sha256(cloud API key + request path), as MonumentCloudApiProvider's interceptor sends it
    private MockResponse accessInfo(String serial, String authorization) {
        Map<String, Object> device = device(serial);
        if (device == null || !Json.hash("SHA-256", device.get("cloudApiKey") + ACCESS_INFO_PATH).equals(authorization)) {
            return Json.answer(401, null);
        }
        return Json.answer(200, map("wan_ip", device.get("wan_ip"), "local_ip", device.get("local_ip"),
                "is_accessible", device.get("is_accessible")));
    }

    private Map<String, Object> user(String email) {
        for (Object user : users) {
            if (Json.object(user).get("email").equals(email)) {
                return Json.object(user);
            }
        }
        return null;
    }

    private Map<String, Object> device(String serial) {
        for (Object device : devices) {
            if (String.valueOf(Json.object(device).get("serial")).equalsIgnoreCase(serial)) {
                return Json.object(device);
            }
        }
        return null;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Json.hash("SHA-1", bytes);
    }
}
