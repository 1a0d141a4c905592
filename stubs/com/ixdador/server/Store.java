/*
 * Stand-in for the app's REST API server, written for this project from the calls the app makes.
 * The in-memory store: one insertion-ordered map of JSON objects per collection, each object with
 * an "id" and ISO-8601 "created_at"/"updated_at" stamps, plus the uploaded files.
 */
package com.ixdador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

final class Store {
    /** The seed as read; collections are its arrays of objects, other keys are settings. */
    final JsonObject seed;
    private final Map<String, LinkedHashMap<String, JsonObject>> collections = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private long seq;
    private long lastMillis;

    Store(JsonObject seed) {
        this.seed = seed;
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                if (!item.isJsonObject()) continue;
                JsonObject o = item.getAsJsonObject().deepCopy();
                if (!o.has("created_at")) o.addProperty("created_at", now());
                if (!o.has("updated_at")) o.add("updated_at", o.get("created_at"));
                if (!o.has("id")) o.addProperty("id", newId(e.getKey()));
                coll(e.getKey()).put(o.get("id").getAsString(), o);
            }
        }
        // Seeded files, served under /uploads/{name}: name -> {"type", "base64"}.
        if (seed.has("files")) {
            for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
                JsonObject file = f.getValue().getAsJsonObject();
                files.put(f.getKey(), new Object[]{s(file, "type"), Base64.getDecoder().decode(s(file, "base64"))});
            }
        }
    }

    /** Strictly increasing time stamps, so sorting on created_at follows the order of creation. */
    String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return iso.format(new Date(lastMillis));
    }

    private LinkedHashMap<String, JsonObject> coll(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Photo ids are plain numbers: the app uses a photo's id as a number (its loader id). */
    String newId(String coll) {
        String id;
        do {
            id = coll.equals("photos") ? String.valueOf(++seq) : coll + "-" + (++seq);
        } while (coll(coll).containsKey(id));
        return id;
    }

    JsonObject get(String coll, String id) {
        return id == null ? null : coll(coll).get(id);
    }

    List<JsonObject> find(String coll, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(coll).values()) if (filter.test(o)) out.add(o);
        return out;
    }

    JsonObject create(String coll, JsonObject o) {
        String id = newId(coll);
        o.addProperty("id", id);
        o.addProperty("created_at", now());
        o.add("updated_at", o.get("created_at"));
        coll(coll).put(id, o);
        return o;
    }

    /** Copies every member of changes except id and created_at into the object and stamps it. */
    JsonObject update(String coll, String id, JsonObject changes) {
        JsonObject o = get(coll, id);
        if (o == null) return null;
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("created_at")) o.add(e.getKey(), e.getValue());
        }
        o.addProperty("updated_at", now());
        return o;
    }

    JsonObject remove(String coll, String id) {
        return coll(coll).remove(id);
    }

    void removeIf(String coll, Predicate<JsonObject> filter) {
        coll(coll).values().removeIf(filter);
    }

    String putFile(String contentType, byte[] data) {
        String id = "file-" + (++seq);
        files.put(id, new Object[]{contentType, data});
        return id;
    }

    /** {content type, bytes}, or null. */
    Object[] file(String id) {
        return files.get(id);
    }

    // ---- JSON helpers shared by the handlers ----

    /** The text at a dotted path such as "links.author", or null when absent or JSON null. */
    static String s(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static boolean b(JsonObject o, String path) {
        JsonElement e = at(o, path);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonElement at(JsonObject o, String path) {
        JsonElement e = o;
        for (String key : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(key);
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static List<String> strings(JsonObject o, String path) {
        List<String> out = new ArrayList<>();
        JsonElement e = at(o, path);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** An object from key, value pairs; values are JsonElements, Strings, Numbers or Booleans. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }
}
