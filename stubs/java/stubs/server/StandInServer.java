// Stand-in for the servers the app reads (eibispace.de, mirror.example, backup.example,
// receivers.example) and for the log upload (<freq>.uploads.example/addsound.php): one HTTP (port
// 80) and HTTPS (port 443) server on 127.0.0.1 that serves <data>/<host>/<path> ("index" for a
// path ending in "/"), stores uploaded files and answers their URL. The host names reach it
// through -Djdk.net.hosts.file=stubs/hosts; HTTPS uses the default SSL context, so the key store
// comes from -Djavax.net.ssl.keyStore (made by tools/prepare.sh).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private final File data;
    private final File uploads;
    private final HttpServer http;
    private final HttpsServer https;

    public StandInServer(File data) throws IOException, GeneralSecurityException {
        this.data = data;
        this.uploads = Files.createTempDirectory("uploads").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/addsound.php")) {
                String name = storeUpload(exchange);
                if (name == null) {
                    send(exchange, 400, "No file".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
                send(exchange, 200, (scheme + "://" + host + "/uploads/" + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = path.startsWith("/uploads/") ? new File(uploads, path.substring(9))
                    : new File(new File(data, host), path.endsWith("/") ? path + "index" : path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Saves the "file" part of a multipart/form-data body; returns the name it is kept under, or null. */
    private String storeUpload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String delimiter = "--" + type.replaceFirst(".*boundary=", "");
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            // ISO-8859-1 maps each byte to one char and back, so the file bytes pass unchanged.
            text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) continue;
            String fileName = part.substring(0, headerEnd).replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
            File stored = File.createTempFile("upload", "-" + new File(fileName).getName(), uploads);
            // The part ends with the CRLF that precedes the next delimiter.
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Files.write(stored.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            return stored.getName();
        }
        return null;
    }

    /** Runs the stand-in servers until the process ends: java stubs.server.StandInServer stubs/data */
    public static void main(String[] args) throws Exception {
        new StandInServer(new File(args.length > 0 ? args[0] : "stubs/data"));
    }
}
