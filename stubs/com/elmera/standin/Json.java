// JSON, hashing and response helpers shared by the device and cloud stand-ins.
package com.elmera.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class Json {
    private static final Gson GSON = new Gson();

    private Json() {
    }

    static Map<String, Object> read(File file) throws IOException {
        return object(parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    // whole numbers become Long and the others Double, so ids and timestamps print without ".0"
    static Object parse(String text) {
        return text == null || text.trim().isEmpty() ? null : convert(JsonParser.parseString(text));
    }

    private static Object convert(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(convert(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double value = primitive.getAsDouble();
            return value == Math.rint(value) && Math.abs(value) < 1e15 ? (Object) (long) value : (Object) value;
        }
        return primitive.getAsString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    static String write(Object value) {
        return GSON.toJson(value);
    }

    static Map<String, Object> copy(Map<String, Object> row) {
        return object(parse(write(row)));
    }

    static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0 : (long) Double.parseDouble(value.toString());
    }

    // ids arrive as numbers from JSON bodies, as strings from headers and TagContent rows
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        try {
            return Double.parseDouble(a.toString()) == Double.parseDouble(b.toString());
        } catch (NumberFormatException e) {
            return a.toString().equals(b.toString());
        }
    }

    static String hash(String algorithm, byte[] data) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hash(String algorithm, String text) {
        return hash(algorithm, text.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static MockResponse answer(int code, Object body) {
        MockResponse response = new MockResponse().setResponseCode(code);
        if (body != null) {
            response.setHeader("Content-Type", "application/json").setBody(write(body));
        }
        return response;
    }
}
