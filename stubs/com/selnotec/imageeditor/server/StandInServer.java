/*
 * Stand-in for the app's own server (remote switches and update, agreement and privacy pages,
 * update file, fonts): a small HTTP server on this machine. Its port comes from R.string.sbase,
 * its AES key from R.string.aeskey; its files are under stubs/server/.
 */
package com.selnotec.imageeditor.server;

import android.content.Context;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.AesUtils;
import com.selnotec.imageeditor.util.CodecUtils;
import com.selnotec.imageeditor.util.ParamEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Paths: the path of R.string.sbase answers the switches request; /update/NAME and /fonts/NAME
 * serve files of stubs/server/update and stubs/server/fonts; any other path is a page under
 * stubs/server/pages (R.string.webdir + "imageeditor/yhxy.html" ...).
 *
 * The switches come from a text file of key=value lines (default stubs/server/switches.properties,
 * or the file named by the system property standin.switches). Two keys are the server's own:
 * latestVersionCode (canUpdate=Y only when it is above the request's curVersionCode; sent as
 * versionCode) and updateFile (a file of stubs/server/update, sent as appDownUrl). Every other
 * line is sent as it stands, the items joined by ";". The reply is AES (AesUtils, key
 * R.string.aeskey) hex text, CodecUtils-encoded, then gzip.
 */
public class StandInServer {
    public static final File BASE = new File(System.getProperty("standin.dir", "stubs/server"));

    private final HttpServer server;
    private final String key;
    private final int port;
    private final String switchPath;
    private File switches;
    /** The parameters of the last switches request, as the server decoded them. */
    public volatile Map<String, String> lastRequest;

    private StandInServer(Context ctx, File switches) throws IOException {
        URI sbase = URI.create(ctx.getString(R.string.sbase));
        this.port = sbase.getPort();
        this.switchPath = sbase.getPath();
        this.key = ctx.getString(R.string.aeskey);
        this.switches = switches;
        server = bind(port);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Throwable e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts the server with the default switches file (or -Dstandin.switches=FILE). */
    public static StandInServer start(Context ctx) throws IOException {
        return start(ctx, new File(System.getProperty("standin.switches", new File(BASE, "switches.properties").getPath())));
    }

    public static StandInServer start(Context ctx, File switches) throws IOException {
        return new StandInServer(ctx, switches);
    }

    /** Switches file for the next requests. */
    public void setSwitches(File switches) {
        this.switches = switches;
    }

    public void stop() {
        server.stop(0);
    }

    /** The port is one fixed setting: another run on this machine may hold it for a while. */
    private static HttpServer bind(int port) throws IOException {
        long until = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) throw e;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals(switchPath)) {
            String query = ex.getRequestURI().getRawQuery();
            String reqpara = query != null && query.startsWith("reqpara=") ? query.substring(8) : "";
            Map<String, String> params = parseQuery(ParamEncoder.decode(reqpara));
            lastRequest = params;
            if (!"checkAdSwitchConfig".equals(params.get("type"))) {
                send(ex, 400, "text/plain", "unknown type".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String hex = AesUtils.encrypt(switchesReply(params), key);
            send(ex, 200, "application/octet-stream", gzip(CodecUtils.encode(hex).getBytes(StandardCharsets.UTF_8)));
        } else if (path.startsWith("/update/")) {
            sendFile(ex, new File(BASE, "update"), path.substring(8), "application/vnd.android.package-archive");
        } else if (path.startsWith("/fonts/")) {
            sendFile(ex, new File(BASE, "fonts"), path.substring(7), "font/ttf");
        } else {
            sendFile(ex, new File(BASE, "pages"), path.substring(1), "text/html; charset=utf-8");
        }
    }

    private String switchesReply(Map<String, String> request) throws IOException {
        StringBuilder sb = new StringBuilder();
        long latest = 0;
        String updateFile = "";
        for (String line : Files.readAllLines(switches.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || eq < 0) continue;
            String k = line.substring(0, eq).trim(), v = line.substring(eq + 1).trim();
            if (k.equals("latestVersionCode")) {
                latest = Long.parseLong(v);
            } else if (k.equals("updateFile")) {
                updateFile = v;
            } else {
                sb.append(k).append('=').append(v).append(';');
            }
        }
        String cur = request.get("curVersionCode");
        long current = cur == null || cur.trim().isEmpty() ? 0 : Long.parseLong(cur.trim());
        sb.append("canUpdate=").append(latest > current ? "Y" : "N").append(';');
        sb.append("versionCode=").append(latest).append(';');
        sb.append("appDownUrl=http://127.0.0.1:").append(port).append("/update/").append(updateFile);
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    private static void sendFile(HttpExchange ex, File dir, String name, String type) throws IOException {
        File file = new File(dir, name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
