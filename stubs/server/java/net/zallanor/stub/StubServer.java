// Stand-in for the SDK's server, which cannot be had; see the class comment and the README.
package net.zallanor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.zallanor.common.API;
import net.zallanor.utils.DiffMatchPatchUtils;

/**
 * Stand-in for the SDK's server, which cannot be had. It listens on this machine only and answers
 * every path of common/API.java as ../shared/SERVER.md says: translation files, their patches
 * (made with the SDK's own DiffMatchPatchUtils.getDiff), the config and the source texts come from
 * the files in its data folder; what it is sent (uploaded files, page and code links, feedback,
 * statistics) is written to its received folder, one JSON line a request.
 *
 * Settings: -Dzallanor.stub.port (8090), -Dzallanor.stub.data (stubs/server/data),
 * -Dzallanor.stub.received (target/stub-received).
 */
public class StubServer {

    private static final Gson GSON = new Gson();

    private final File data;
    private final File received;
    private final int port;

    StubServer(File data, File received, int port) {
        this.data = data;
        this.received = received;
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(new File(System.getProperty("zallanor.stub.data", "stubs/server/data")),
                new File(System.getProperty("zallanor.stub.received", "target/stub-received")),
                Integer.parseInt(System.getProperty("zallanor.stub.port", "8090")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), stub.port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("Stub server on localhost:" + stub.port + ", serving " + stub.data.getAbsolutePath()
                + ", keeping what it is sent in " + stub.received.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        System.out.println(exchange.getRequestMethod() + " " + path);
        try {
            if (path.startsWith("/files/")) {
                answer(exchange, 200, DiffMatchPatchUtils.readFile(new File(data, path).getPath()));
            } else if (path.startsWith("/patches/")) {
                answer(exchange, 200, patches(path));
            } else if (path.equals(API.INIT_URL)) {
                init(exchange, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (path.equals(API.FIND_STRING_BY_CODE_URL)) {
                findString(exchange, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (path.equals(API.UPLOAD_URL)) {
                upload(exchange, body);
            } else if (Arrays.asList(API.PAGE_CODE_MAPPING_URL, API.EVALUATE_STRING_URL, API.EVALUATE_ALL_STRINGS_URL,
                    API.UPLOADING_SAMPLING_RESULT_URL, API.UPLOADING_OVERFLOW_RESULT_URL).contains(path)) {
                record(path, new String(body, StandardCharsets.UTF_8));
                success(exchange, JsonNull.INSTANCE);
            } else {
                envelope(exchange, 404, "No such path: " + path, JsonNull.INSTANCE);
            }
        } catch (Exception e) {
            envelope(exchange, 500, e.toString(), JsonNull.INSTANCE);
        }
    }

    /**
     * The whole file where the SDK holds none or one unknown here, patches from an older one, no
     * download for the current one.
     */
    private void init(HttpExchange exchange, JsonObject request) throws IOException {
        String language = exchange.getRequestHeaders().getFirst("language");
        List<String> versions = versions(language);
        if (versions.isEmpty()) {
            envelope(exchange, 404, "No translation file for the language " + language, JsonNull.INSTANCE);
            return;
        }
        String current = versions.get(versions.size() - 1);
        String held = request.has("fileVersion") ? request.get("fileVersion").getAsString() : "";

        JsonObject reply = JsonParser.parseString(readText(new File(data, "config.json"))).getAsJsonObject();
        reply.addProperty("currentVersion", current);
        reply.addProperty("isIncrement", versions.contains(held) && !held.equals(current));
        if (!versions.contains(held)) {
            reply.addProperty("filePath", "/files/" + language + "/" + current + ".json");
        } else if (!held.equals(current)) {
            reply.addProperty("filePath", "/patches/" + language + "/" + held + "-" + current + ".json");
        } else {
            reply.addProperty("filePath", "");
        }
        success(exchange, reply);
    }

    /**
     * Versions are the file names of the language's folder, in number order.
     */
    private List<String> versions(String language) {
        File[] files = new File(data, "files/" + language).listFiles((dir, name) -> name.endsWith(".json"));
        if (language == null || files == null) {
            return List.of();
        }
        return Arrays.stream(files).map(f -> f.getName().replace(".json", ""))
                .sorted(Comparator.comparingLong(Long::parseLong)).collect(Collectors.toList());
    }

    /**
     * /patches/&lt;language&gt;/&lt;from&gt;-&lt;to&gt;.json: the patch list between the two files.
     */
    private String patches(String path) throws IOException {
        String[] parts = path.substring("/patches/".length(), path.length() - ".json".length()).split("/");
        String[] fromTo = parts[1].split("-");
        File folder = new File(data, "files/" + parts[0]);
        return GSON.toJson(DiffMatchPatchUtils.getDiff(new File(folder, fromTo[0] + ".json").getPath(),
                new File(folder, fromTo[1] + ".json").getPath()));
    }

    private void findString(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject sources = JsonParser.parseString(readText(new File(data, "sources.json"))).getAsJsonObject();
        String code = request.get("code").getAsString();
        if (!sources.has(code)) {
            success(exchange, JsonNull.INSTANCE);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("stringContent", sources.get(code));
        success(exchange, reply);
    }

    /**
     * Keeps the multipart part "file" under received/uploads/.
     */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            envelope(exchange, 400, "No file part", JsonNull.INSTANCE);
            return;
        }
        int nameStart = text.indexOf("filename=\"", part) + "filename=\"".length();
        String name = new File(text.substring(nameStart, text.indexOf('"', nameStart))).getName();
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);

        File file = new File(received, "uploads/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOfRange(body, start, end));
        JsonObject reply = new JsonObject();
        reply.addProperty("fileUrl", "http://localhost:" + port + "/uploads/" + name);
        reply.addProperty("fileSize", file.length());
        success(exchange, reply);
    }

    private synchronized void record(String path, String body) throws IOException {
        received.mkdirs();
        try (Writer writer = new FileWriter(new File(received, path.substring(1).replace('/', '_') + ".jsonl"), StandardCharsets.UTF_8, true)) {
            writer.write(JsonParser.parseString(body).toString() + "\n");
        }
    }

    private static void success(HttpExchange exchange, JsonElement data) throws IOException {
        envelope(exchange, 200, "success", data);
    }

    private static void envelope(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        answer(exchange, 200, reply.toString());
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
