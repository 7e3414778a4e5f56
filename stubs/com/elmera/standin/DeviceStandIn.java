// Stand-in for the home storage device's client API (http 127.0.0.1:8200, https :8201, under /v1/) on okhttp's
// MockWebServer: tables, events, settings and content files from a JSON data file; each change is published as a transaction.
package com.elmera.standin;

import static com.elmera.standin.Json.map;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class DeviceStandIn {
    public static final int HTTP_PORT = 8200;
    public static final int HTTPS_PORT = 8201;
    private static final String NSD_SERVICE_TYPE = "_monument._tcp.";
    private static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";
    private static final int TRANSACTIONS_PAGE = 100;
    private static final List<String> OPEN_ROUTES = Arrays.asList(
            "GET device/version", "POST client", "POST secret-key", "GET users");

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final HeldCertificate certificate;
    private final File contentFolder;
    private final File uploadFolder;
    private final String serial;
    private final String secretKey;
    private final Map<String, Object> data;
    private final Map<String, Object> settings;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final List<Map<String, Object>> transactions = new ArrayList<>();
    private final List<Object> events;
    private final List<Object> availableVolumes;
    private final Map<String, Object> contentDirs;
    private final Map<String, ByteArrayOutputStream> chunks = new HashMap<>();
    private final Map<String, String> chunkTakenAt = new HashMap<>();
    private final Set<String> completedChunks = new HashSet<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private Object tvContent;

    private DeviceStandIn(File dataFile) throws IOException {
        data = Json.read(dataFile);
        contentFolder = new File(dataFile.getAbsoluteFile().getParentFile(), "content");
        uploadFolder = Files.createTempDirectory("device-uploads").toFile();
        serial = (String) data.get("serial");
        secretKey = (String) data.get("secretKey");
        settings = Json.object(data.get("settings"));
        events = Json.list(data.get("events"));
        availableVolumes = Json.list(data.get("availableVolumes"));
        contentDirs = Json.object(data.get("contentDirs"));
        for (Map.Entry<String, Object> table : Json.object(data.get("tables")).entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object row : Json.list(table.getValue())) {
                rows.add(Json.object(row));
            }
            tables.put(table.getKey(), rows);
            if (!rows.isEmpty()) {
                publish(table.getKey(), 10, rows);
            }
        }
        certificate = new HeldCertificate.Builder()
                .commonName("monument")
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                .build();
    }

    public static DeviceStandIn start(File dataFile) throws IOException {
        DeviceStandIn device = new DeviceStandIn(dataFile);
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return device.handle(request);
            }
        };
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(device.certificate)
                .build();
        device.http.setDispatcher(dispatcher);
        device.https.setDispatcher(dispatcher);
        device.https.useHttps(serverCertificates.sslSocketFactory(), false);
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        device.http.start(localhost, HTTP_PORT);
        device.https.start(localhost, HTTPS_PORT);
        ShadowNsdManager.register("Monument-" + device.serial, NSD_SERVICE_TYPE, "127.0.0.1", HTTP_PORT);
        return device;
    }

    public void shutdown() throws IOException {
        ShadowNsdManager.unregister("Monument-" + serial);
        http.shutdown();
        https.shutdown();
        File[] uploads = uploadFolder.listFiles();
        for (File upload : uploads == null ? new File[0] : uploads) {
            Files.delete(upload.toPath());
        }
        Files.delete(uploadFolder.toPath());
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> copies = new ArrayList<>();
        List<Map<String, Object>> rows = tables.get(table);
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                copies.add(Json.copy(row));
            }
        }
        return copies;
    }

    public String secretKey() {
        return secretKey;
    }

    public String serial() {
        return serial;
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        requests.add(request.getMethod() + " " + request.getPath());
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (!path.startsWith("/v1/")) {
            return Json.answer(404, null);
        }
        List<String> segments = new ArrayList<>(Arrays.asList(path.substring(4).split("/")));
        long id = 0;
        StringBuilder route = new StringBuilder(request.getMethod());
        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i);
            boolean numeric = i > 0 && segment.matches("\\d+");
            if (numeric) {
                id = Long.parseLong(segment);
            }
            route.append(i == 0 ? " " : "/").append(numeric ? "#" : segment);
        }
        String name = route.toString();
        Map<String, Object> client = find("Client", request.getHeader("clid"));
        boolean authorized = client != null
                && Json.hash("SHA-256", secretKey).equals(request.getHeader("Authorization"));
        if (!authorized && !OPEN_ROUTES.contains(name)) {
            return Json.answer(401, null);
        }
        long userId = client == null ? 0 : Json.number(client.get("user_id"));
        byte[] bytes = request.getBody().readByteArray();
        String contentType = request.getHeader("Content-Type");
        Object body = contentType != null && contentType.startsWith("application/json")
                ? Json.parse(new String(bytes, StandardCharsets.UTF_8)) : null;
        Map<String, Object> fields = Json.object(body);
        List<Object> ids = Json.list(body);

        if (segments.get(0).equals("table") && segments.size() == 2 && name.startsWith("GET ")) {
            return table(segments.get(1), url.queryParameter("fields"), url.queryParameter("since"));
        }
        switch (name) {
            case "GET device/version":
                return Json.answer(200, map("version", data.get("version"), "build", data.get("build")));
            case "POST client":
                return createClient(fields);
            case "POST secret-key":
                String token = Json.hash("SHA-1", TOKEN_SALT + serial.toUpperCase());
                return token.equalsIgnoreCase(String.valueOf(fields.get("token")))
                        ? Json.answer(200, map("secretKey", secretKey)) : Json.answer(403, null);
            case "GET users":
                return Json.answer(200, tables.get("User"));
            case "DELETE user/#":
                return removeUser(id);
            case "GET transactions":
                return transactions(url.queryParameter("since"));
            case "GET events":
                return Json.answer(200, map("events", events,
                        "lastTransactionId", transactions.size(),
                        "availableVolumes", availableVolumes));
            case "POST events":
                return answerEvent(fields);
            case "GET content/#":
                Map<String, Object> content = find("Content", id);
                return content == null ? Json.answer(404, null) : file((String) content.get("filename"));
            case "POST content":
                return upload(contentType, bytes, userId);
            case "HEAD content/chunk":
                return chunkOffset(request.getHeader("Content-Fingerprint"), request.getHeader("taken_at"));
            case "POST content/chunk":
                return appendChunk(request.getHeader("Content-Fingerprint"), request.getHeader("Content-Offset"), bytes, userId);
            case "DELETE content":
                removeContents(ids);
                return Json.answer(200, null);
            case "POST faves":
                link("Fave", "user_id", userId, "content_id", ids, "Content");
                return Json.answer(200, null);
            case "DELETE faves":
                delete("Fave", matching("Fave", "user_id", userId, "content_id", ids));
                return Json.answer(200, null);
            case "GET face/#/thumbnail":
                return faceThumbnail(id);
            case "PUT face/#":
                return changeFace(id, fields.get("name"), false, null);
            case "POST face/#":
                return changeFace(id, fields.get("name"), true, Json.list(fields.get("cids")));
            case "POST face/merge":
                return mergeFaces(Json.list(fields.get("fids")), Json.list(fields.get("cids")));
            case "DELETE face":
                delete("FaceContent", matching("FaceContent", "face_id", ids));
                delete("Face", matching("Face", "id", ids));
                return Json.answer(200, null);
            case "DELETE face/#/content":
                delete("FaceContent", matching("FaceContent", "face_id", id, "content_id", ids));
                return Json.answer(200, null);
            case "POST album":
                return createAlbum(fields, userId);
            case "DELETE album/#":
                return removeAlbum(id);
            case "PUT album/#":
                return renameAlbum(id, fields.get("name"));
            case "POST album/#/content":
                return addToAlbum(id, ids);
            case "DELETE album/#/content":
                delete("AlbumContent", matching("AlbumContent", "album_id", id, "content_id", ids));
                return Json.answer(200, null);
            case "POST share/album":
                return shareAlbum(fields);
            case "DELETE share/album":
                delete("AlbumShare", matching("AlbumShare", "album_id", fields.get("albumId"),
                        "user_id", Json.list(fields.get("userIds"))));
                return Json.answer(200, null);
            case "POST share/allcontents":
                if (matching("UserShare", "owner_id", userId, "user_id", one(fields.get("userId"))).isEmpty()) {
                    insert("UserShare", map("owner_id", userId, "user_id", fields.get("userId")));
                }
                return Json.answer(200, null);
            case "DELETE share/allcontents":
                delete("UserShare", matching("UserShare", "owner_id", userId, "user_id", one(fields.get("userId"))));
                return Json.answer(200, null);
            case "POST tvout/content":
            case "DELETE tvout/content":
                if (!Boolean.TRUE.equals(data.get("tvConnected"))) {
                    return Json.answer(503, null);
                }
                tvContent = name.startsWith("POST") ? fields.get("contentId") : null;
                return Json.answer(200, tvContent == null ? null : map("contentId", tvContent));
            case "POST device/restart":
            case "POST device/diagnostics/share":
                return Json.answer(200, null);
            case "GET settings/remoteaccess":
                return Json.answer(200, map("status", settings.get("remoteAccess")));
            case "POST settings/remoteaccess":
                settings.put("remoteAccess", fields.get("status"));
                return Json.answer(200, map("status", settings.get("remoteAccess")));
            case "GET settings/hdmi":
                return Json.answer(200, map("resolution", settings.get("hdmi")));
            case "POST settings/hdmi":
                settings.put("hdmi", fields.get("resolution"));
                return Json.answer(200, null);
            case "POST settings/autoupdate":
                settings.put("autoUpdate", fields.get("status"));
                return Json.answer(200, null);
            case "GET volumes":
                return volumes();
            case "GET volume/#/dirs":
                return find("Volume", id) == null ? Json.answer(404, null)
                        : Json.answer(200, Json.list(Json.object(data.get("volumeDirs")).get(String.valueOf(id))));
            case "PUT volume/#":
                if (find("Volume", id) == null) {
                    return Json.answer(404, null);
                }
                contentDirs.put(String.valueOf(id), ids);
                return Json.answer(200, null);
            case "POST volume/#/eject":
                return removeAvailable(id) ? Json.answer(200, null) : Json.answer(404, null);
            case "DELETE volume/#":
                removeAvailable(id);
                return delete("Volume", matching("Volume", "id", one(id))) ? Json.answer(200, null) : Json.answer(404, null);
            default:
                return Json.answer(404, null);
        }
    }

    private MockResponse createClient(Map<String, Object> fields) {
        Object userId = fields.get("userId");
        if (fields.get("newUserName") != null) {
            userId = insert("User", map("email", "", "name", fields.get("newUserName"),
                    "created_at", now())).get("id");
        } else if (find("User", userId) == null) {
            return Json.answer(404, null);
        }
        Map<String, Object> client = insert("Client", map("user_id", userId, "type", 1L));
        Map<String, Object> answer = Json.copy(client);
        answer.put("clid", String.valueOf(client.get("id")));
        return Json.answer(200, answer);
    }

    private MockResponse removeUser(long id) {
        if (find("User", id) == null) {
            return Json.answer(404, null);
        }
        delete("Client", matching("Client", "user_id", one(id)));
        delete("UserShare", matching("UserShare", "owner_id", one(id)));
        delete("UserShare", matching("UserShare", "user_id", one(id)));
        delete("AlbumShare", matching("AlbumShare", "user_id", one(id)));
        delete("User", matching("User", "id", one(id)));
        return Json.answer(200, null);
    }

    private MockResponse transactions(String since) {
        long from = since == null ? 0 : Long.parseLong(since);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> transaction : transactions) {
            if (Json.number(transaction.get("tid")) >= from && page.size() < TRANSACTIONS_PAGE) {
                page.add(transaction);
            }
        }
        return Json.answer(200, page);
    }

    private MockResponse answerEvent(Map<String, Object> answer) {
        for (Iterator<Object> it = events.iterator(); it.hasNext(); ) {
            if (Json.same(Json.object(it.next()).get("id"), answer.get("id"))) {
                it.remove();
                return Json.answer(200, null);
            }
        }
        return Json.answer(404, null);
    }

    // rows with id >= since, ordered by id, with only the asked fields; nextId is the last id sent, 0 on the last page
    private MockResponse table(String name, String fieldList, String since) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            return Json.answer(404, null);
        }
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Json.number(a.get("id")), Json.number(b.get("id")));
            }
        });
        long from = since == null ? 0 : Long.parseLong(since);
        int pageSize = (int) Json.number(data.get("pageSize"));
        List<String> fields = fieldList == null || fieldList.isEmpty()
                ? new ArrayList<String>() : Arrays.asList(fieldList.split(","));
        List<Map<String, Object>> page = new ArrayList<>();
        boolean more = false;
        for (Map<String, Object> row : sorted) {
            if (Json.number(row.get("id")) < from) {
                continue;
            }
            if (page.size() == pageSize) {
                more = true;
                break;
            }
            Map<String, Object> partial = map("id", row.get("id"));
            for (String field : fields) {
                if (row.containsKey(field.trim())) {
                    partial.put(field.trim(), row.get(field.trim()));
                }
            }
            page.add(partial);
        }
        long nextId = more ? Json.number(page.get(page.size() - 1).get("id")) : 0;
        return Json.answer(200, map("nextId", nextId, "rows", page));
    }

    private MockResponse file(String filename) {
        File file = filename == null ? null : new File(uploadFolder, filename);
        if (file != null && !file.isFile()) {
            file = new File(contentFolder, filename);
        }
        if (file == null || !file.isFile()) {
            return Json.answer(404, null);
        }
        try {
            String type = filename.endsWith(".png") ? "image/png"
                    : filename.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
            return new MockResponse().setHeader("Content-Type", type)
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return Json.answer(500, null);
        }
    }

    private MockResponse faceThumbnail(long faceId) {
        for (Map<String, Object> faceContent : matching("FaceContent", "face_id", one(faceId))) {
            Map<String, Object> content = find("Content", faceContent.get("content_id"));
            if (content != null) {
                return file((String) content.get("filename"));
            }
        }
        return Json.answer(404, null);
    }

    private MockResponse upload(String contentType, byte[] body, long userId) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return Json.answer(400, null);
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        Map<String, String> params = new HashMap<>();
        String filename = null;
        byte[] file = null;
        int position = indexOf(all, delimiter, 0);
        while (position >= 0 && position + delimiter.length + 2 <= all.length && all[position + delimiter.length] != '-') {
            int headersStart = position + delimiter.length + 2;
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            int next = indexOf(all, delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) {
                return Json.answer(400, null);
            }
            String headers = new String(all, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(all, headersEnd + 4, next);
            Matcher fieldName = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                filename = new File(fileName.group(1)).getName();
                file = value;
            } else if (fieldName.find()) {
                params.put(fieldName.group(1), new String(value, StandardCharsets.UTF_8));
            }
            position = next;
        }
        if (file == null) {
            return Json.answer(400, null);
        }
        return addContent(filename, file, params.get("taken_at"), userId);
    }

    private MockResponse chunkOffset(String fingerprint, String takenAt) {
        if (fingerprint == null) {
            return Json.answer(400, null);
        }
        if (completedChunks.contains(fingerprint)) {
            return Json.answer(409, null);
        }
        if (takenAt != null) {
            chunkTakenAt.put(fingerprint, takenAt);
        }
        ByteArrayOutputStream received = chunks.get(fingerprint);
        return new MockResponse().setHeader("Content-Offset", received == null ? 0 : received.size());
    }

    // the fingerprint is "<file name>.<size>": the upload is complete once that many bytes arrived
    private MockResponse appendChunk(String fingerprint, String offsetHeader, byte[] bytes, long userId) {
        if (fingerprint == null || fingerprint.lastIndexOf('.') < 0 || offsetHeader == null) {
            return Json.answer(400, null);
        }
        if (completedChunks.contains(fingerprint)) {
            return Json.answer(409, null);
        }
        ByteArrayOutputStream received = chunks.get(fingerprint);
        byte[] before = received == null ? new byte[0] : received.toByteArray();
        int offset = Integer.parseInt(offsetHeader);
        if (offset > before.length) {
            return Json.answer(409, null);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(before, 0, offset);
        stream.write(bytes, 0, bytes.length);
        chunks.put(fingerprint, stream);
        long size = Long.parseLong(fingerprint.substring(fingerprint.lastIndexOf('.') + 1));
        if (stream.size() < size) {
            return new MockResponse().setHeader("Content-Offset", stream.size());
        }
        chunks.remove(fingerprint);
        completedChunks.add(fingerprint);
        return addContent(fingerprint.substring(0, fingerprint.lastIndexOf('.')), stream.toByteArray(),
                chunkTakenAt.remove(fingerprint), userId);
    }

    private MockResponse addContent(String filename, byte[] bytes, String takenAt, long userId) {
        String checksum = Json.hash("SHA-1", bytes);
        if (!matching("Content", "checksum", checksum, "user_id", one(userId)).isEmpty()) {
            return Json.answer(409, null);
        }
        String stored = filename;
        if (new File(uploadFolder, stored).exists() || new File(contentFolder, stored).exists()) {
            stored = nextId("Content") + "_" + filename;
        }
        try {
            Files.write(new File(uploadFolder, stored).toPath(), bytes);
        } catch (IOException e) {
            return Json.answer(500, null);
        }
        String lower = filename.toLowerCase();
        boolean video = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp");
        Map<String, Object> row = insert("Content", map("taken_at", takenAt == null ? now() : Long.parseLong(takenAt),
                "user_id", userId, "location_id", 0L, "camera_id", 0L, "geo_lat", 0L, "geo_lon", 0L,
                "width", 0L, "height", 0L, "type", video ? 2L : 1L, "filename", stored, "checksum", checksum,
                "volume_id", availableVolumes.isEmpty() ? 0L : availableVolumes.get(0)));
        return Json.answer(200, map("id", row.get("id")));
    }

    private void removeContents(List<Object> contentIds) {
        for (String table : new String[]{"AlbumContent", "FaceContent", "TagContent", "Fave"}) {
            delete(table, matching(table, "content_id", contentIds));
        }
        delete("Content", matching("Content", "id", contentIds));
    }

    // PUT renames; POST identifies: the name, verified, and the listed contents as this face's
    private MockResponse changeFace(long faceId, Object name, boolean identify, List<Object> contentIds) {
        Map<String, Object> face = find("Face", faceId);
        if (face == null) {
            return Json.answer(404, null);
        }
        face.put("name", name);
        if (identify) {
            face.put("verified", 1L);
            addFaceContents(faceId, contentIds);
        }
        publish("Face", 10, Collections.singletonList(face));
        return Json.answer(200, null);
    }

    private void addFaceContents(long faceId, List<Object> contentIds) {
        link("FaceContent", "face_id", faceId, "content_id", contentIds, "Content",
                "posx", 0L, "posy", 0L, "width", 0L, "height", 0L);
    }

    private MockResponse mergeFaces(List<Object> faceIds, List<Object> contentIds) {
        if (faceIds.isEmpty() || find("Face", faceIds.get(0)) == null) {
            return Json.answer(404, null);
        }
        long target = Json.number(faceIds.get(0));
        List<Object> others = new ArrayList<>(faceIds.subList(1, faceIds.size()));
        List<Map<String, Object>> moved = matching("FaceContent", "face_id", others);
        for (Map<String, Object> faceContent : moved) {
            faceContent.put("face_id", target);
        }
        publish("FaceContent", 10, moved);
        addFaceContents(target, contentIds);
        delete("Face", matching("Face", "id", others));
        return Json.answer(200, null);
    }

    private MockResponse createAlbum(Map<String, Object> fields, long userId) {
        Map<String, Object> album = insert("Album", map("name", fields.get("name"), "created_at", now(),
                "user_id", userId, "suggested", 0L));
        addToAlbum(Json.number(album.get("id")), Json.list(fields.get("cids")));
        return Json.answer(200, map("id", album.get("id")));
    }

    private MockResponse removeAlbum(long albumId) {
        if (find("Album", albumId) == null) {
            return Json.answer(404, null);
        }
        delete("AlbumContent", matching("AlbumContent", "album_id", one(albumId)));
        delete("AlbumShare", matching("AlbumShare", "album_id", one(albumId)));
        delete("Album", matching("Album", "id", one(albumId)));
        return Json.answer(200, null);
    }

    private MockResponse renameAlbum(long albumId, Object name) {
        Map<String, Object> album = find("Album", albumId);
        if (album == null) {
            return Json.answer(404, null);
        }
        album.put("name", name);
        publish("Album", 10, Collections.singletonList(album));
        return Json.answer(200, null);
    }

    private MockResponse addToAlbum(long albumId, List<Object> contentIds) {
        if (find("Album", albumId) == null) {
            return Json.answer(404, null);
        }
        link("AlbumContent", "album_id", albumId, "content_id", contentIds, "Content");
        return Json.answer(200, null);
    }

    private MockResponse shareAlbum(Map<String, Object> fields) {
        Object albumId = fields.get("albumId");
        if (find("Album", albumId) == null) {
            return Json.answer(404, null);
        }
        link("AlbumShare", "album_id", albumId, "user_id", Json.list(fields.get("userIds")), "User");
        return Json.answer(200, null);
    }

    private MockResponse volumes() {
        List<Map<String, Object>> volumes = new ArrayList<>();
        for (Map<String, Object> volume : rows("Volume")) {
            String id = String.valueOf(volume.get("id"));
            volume.put("available", containsSame(availableVolumes, volume.get("id")));
            volume.put("dirs", Json.list(contentDirs.get(id)));
            volumes.add(volume);
        }
        return Json.answer(200, volumes);
    }

    private boolean removeAvailable(long volumeId) {
        for (Iterator<Object> it = availableVolumes.iterator(); it.hasNext(); ) {
            if (Json.same(it.next(), volumeId)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> find(String table, Object id) {
        List<Map<String, Object>> rows = matching(table, "id", one(id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<Map<String, Object>> matching(String table, String field, List<Object> values) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> rows = tables.get(table);
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                if (containsSame(values, row.get(field))) {
                    found.add(row);
                }
            }
        }
        return found;
    }

    private List<Map<String, Object>> matching(String table, String field, Object value, String otherField, List<Object> values) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : matching(table, otherField, values)) {
            if (Json.same(row.get(field), value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean containsSame(List<Object> values, Object value) {
        for (Object candidate : values) {
            if (Json.same(candidate, value)) {
                return true;
            }
        }
        return false;
    }

    private long nextId(String table) {
        long max = 0;
        List<Map<String, Object>> rows = tables.get(table);
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                max = Math.max(max, Json.number(row.get("id")));
            }
        }
        return max + 1;
    }

    private Map<String, Object> put(String table, Map<String, Object> fields) {
        Map<String, Object> row = map("id", nextId(table));
        row.putAll(fields);
        if (!tables.containsKey(table)) {
            tables.put(table, new ArrayList<Map<String, Object>>());
        }
        tables.get(table).add(row);
        return row;
    }

    // one row of table for each id that names a row of idTable and is not yet linked to owner, published together
    private void link(String table, String ownerField, Object owner, String idField, List<Object> ids, String idTable,
            Object... otherFields) {
        List<Map<String, Object>> added = new ArrayList<>();
        for (Object id : ids) {
            if (find(idTable, id) != null && matching(table, ownerField, owner, idField, one(id)).isEmpty()) {
                Map<String, Object> row = put(table, map(idField, id, ownerField, owner));
                row.putAll(map(otherFields));
                added.add(row);
            }
        }
        publish(table, 10, added);
    }

    private Map<String, Object> insert(String table, Map<String, Object> fields) {
        Map<String, Object> row = put(table, fields);
        publish(table, 10, Collections.singletonList(row));
        return row;
    }

    // type 20 names the deleted ids; a delete that empties a table other than Content clears it (21)
    private boolean delete(String table, List<Map<String, Object>> rows) {
        if (rows.isEmpty()) {
            return false;
        }
        List<Map<String, Object>> all = tables.get(table);
        all.removeAll(rows);
        if (all.isEmpty() && !table.equals("Content")) {
            publish(table, 21, new ArrayList<Map<String, Object>>());
            return true;
        }
        List<Map<String, Object>> ids = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            ids.add(map("id", row.get("id")));
        }
        publish(table, 20, ids);
        return true;
    }

    private void publish(String table, int type, List<Map<String, Object>> rows) {
        if (rows.isEmpty() && type != 21) {
            return;
        }
        List<Map<String, Object>> copies = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            copies.add(Json.copy(row));
        }
        transactions.add(map("tid", (long) transactions.size() + 1, "table", table, "type", type, "rows", copies));
    }

    private static List<Object> one(Object value) {
        return Collections.singletonList(value);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
