package com.callalin.stubs;

import com.callalin.stubs.StubServer.Answer;
import com.callalin.stubs.StubServer.Received;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the patch API (version check, its static fallback files, the report) and for the
 * patch file host, served from a folder of test data, {@link #root}:
 * <pre>
 * &lt;app id&gt;/build.json                       latest_/min_build_version and _number
 * &lt;app id&gt;/&lt;patch version&gt;/&lt;group&gt;/&lt;path&gt;      the resources of a patch, by group
 * &lt;app id&gt;/&lt;patch version&gt;/bdiff/&lt;from&gt;/&lt;path&gt;.xd3   deltas from an installed patch version
 * </pre>
 * The newest patch version folder is the one announced. Announcing it publishes its manifest,
 * bdiff manifests and files under /files/&lt;app id&gt;/&lt;patch version&gt;/ on the same host; the
 * manifests are computed from the folder (sizes, MD5) when asked for.
 */
public final class PatchApi {
    public static final String HOST = "patch.example";

    /** The folder of test data; tests point it at their own. */
    public static File root = new File("target/patch-server");

    private PatchApi() {
    }

    static void register(StubServer server) {
        server.route(HOST + "/version", request -> {
            JsonObject answer = build(request);
            addPatch(server, request, answer);
            return Answer.ok(answer);
        });
        server.route(HOST + "/static/version.json", request -> {
            JsonObject answer = new JsonObject();
            JsonObject group = new JsonObject();
            group.addProperty("name", appId(request));
            answer.add("group", group);
            addPatch(server, request, answer);
            return Answer.ok(answer);
        });
        server.route(HOST + "/static/group.json", request -> {
            JsonObject answer = new JsonObject();
            answer.add(appId(request), build(request));
            return Answer.ok(answer);
        });
        // Kept in server.received; the client ignores the answer.
        server.route(HOST + "/report", request -> new Answer(200, "{}"));
    }

    private static String appId(Received request) {
        String query = request.query == null ? "" : request.query;
        for (String pair : query.split("&")) {
            if (pair.startsWith("app_id=")) {
                return pair.substring("app_id=".length());
            }
        }
        throw new IllegalArgumentException("missing app_id");
    }

    private static JsonObject build(Received request) {
        return JsonParser.parseString(read(new File(new File(root, appId(request)), "build.json"))).getAsJsonObject();
    }

    /** Adds "patch" for the newest patch version folder, if there is one, and publishes its files. */
    private static void addPatch(StubServer server, Received request, JsonObject answer) {
        String appId = appId(request);
        int version = -1;
        for (String name : list(new File(root, appId))) {
            if (name.matches("\\d+")) {
                version = Math.max(version, Integer.parseInt(name));
            }
        }
        if (version < 0) {
            return;
        }
        File dir = new File(new File(root, appId), Integer.toString(version));
        String base = "/files/" + appId + "/" + version;
        JsonObject patch = new JsonObject();
        patch.addProperty("patch_version", version);
        patch.addProperty("resource_path", "https://" + HOST + base + "/manifest.json");
        JsonArray bdiffPaths = new JsonArray();
        for (String from : list(new File(dir, "bdiff"))) {
            File fromDir = new File(new File(dir, "bdiff"), from);
            String fromBase = base + "/from" + from;
            JsonObject bdiff = new JsonObject();
            bdiff.addProperty(from, "https://" + HOST + fromBase + "/bdiff.json");
            bdiffPaths.add(bdiff);
            Map<String, File> deltas = files(fromDir, "");
            server.route(HOST + fromBase + "/bdiff.json", r -> {
                JsonObject manifest = new JsonObject();
                manifest.add("resources", resources(deltas, null));
                return Answer.ok(manifest);
            });
            publish(server, fromBase, deltas);
        }
        patch.add("bdiff_path", bdiffPaths);
        answer.add("patch", patch);

        Map<String, Map<String, File>> groups = new TreeMap<>();
        for (String group : list(dir)) {
            if (!group.equals("bdiff")) {
                groups.put(group, files(new File(dir, group), ""));
                publish(server, base, groups.get(group));
            }
        }
        final int patchVersion = version;
        server.route(HOST + base + "/manifest.json", r -> {
            JsonObject manifest = new JsonObject();
            manifest.addProperty("patch_version", patchVersion);
            JsonArray extraGroups = new JsonArray();
            JsonArray resources = new JsonArray();
            for (Map.Entry<String, Map<String, File>> group : groups.entrySet()) {
                if (!group.getKey().equals("default")) {
                    extraGroups.add(group.getKey());
                }
                resources.addAll(resources(group.getValue(), group.getKey()));
            }
            JsonObject category = new JsonObject();
            category.add("group", extraGroups);
            manifest.add("category", category);
            manifest.add("resources", resources);
            return Answer.ok(manifest);
        });
    }

    private static JsonArray resources(Map<String, File> files, String group) {
        JsonArray resources = new JsonArray();
        files.forEach((path, file) -> {
            JsonObject resource = new JsonObject();
            resource.addProperty("resource_path", path);
            resource.addProperty("resource_size", file.length());
            resource.addProperty("resource_hash", md5(file));
            if (group != null) {
                resource.addProperty("group", group);
            }
            resources.add(resource);
        });
        return resources;
    }

    /** Each file at base + "/" + its path, answering "Range: bytes=N-" with the rest of it. */
    private static void publish(StubServer server, String base, Map<String, File> files) {
        files.forEach((path, file) -> server.route(HOST + base + "/" + path, r -> {
            byte[] content = bytes(file);
            String range = r.headers.get("range");
            // A range with an end, such as bytes=100-199, still gets everything from its start to
            // the end of the file, unlike an HTTP server, which sends only the bytes up to the
            // given end.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from == 0) {
                return Answer.raw(200, content);
            }
            return from >= content.length ? new Answer(416, "")
                    : Answer.raw(206, Arrays.copyOfRange(content, from, content.length));
        }));
    }

    /** The files below dir by their path relative to it, joined with "/". */
    private static Map<String, File> files(File dir, String prefix) {
        Map<String, File> files = new TreeMap<>();
        for (String name : list(dir)) {
            File file = new File(dir, name);
            if (file.isDirectory()) {
                files.putAll(files(file, prefix + name + "/"));
            } else {
                files.put(prefix + name, file);
            }
        }
        return files;
    }

    private static String[] list(File dir) {
        String[] names = dir.list();
        return names == null ? new String[0] : names;
    }

    private static byte[] bytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String read(File file) {
        return new String(bytes(file), StandardCharsets.UTF_8);
    }

    private static String md5(File file) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes(file)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
