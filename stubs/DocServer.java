// Stand-in for the document server that Swagger2docsify uploads to (the maker's server is not available).
// POST /upload takes {"token","root","data":<base64 zip>}, unzips it under <dir>/<root>/ and answers
// {"code":"ok","message":"<url of the site>"}.
// Usage (see README): java stubs/DocServer.java [port] [dir]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DocServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path dir = Paths.get(args.length > 1 ? args[1] : "target/doc-server").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/upload", ex -> upload(ex, dir, port));
        server.start();
        System.out.println("doc server on http://localhost:" + port + "/upload, files in " + dir);
    }

    private static void upload(HttpExchange ex, Path dir, int port) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String data = field(body, "data");
        if (data == null) {
            answer(ex, 200, "{\"code\":\"error\",\"message\":\"no data\"}".getBytes());
            return;
        }
        String root = field(body, "root");
        root = root == null ? "default" : root;
        Path site = dir.resolve(root).normalize();
        Files.createDirectories(site);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path f = site.resolve(e.getName()).normalize();
                if (f.startsWith(site) && !e.isDirectory()) {
                    Files.createDirectories(f.getParent());
                    Files.write(f, zip.readAllBytes());
                }
            }
        }
        System.out.println("uploaded " + root + " (token " + field(body, "token") + ")");
        answer(ex, 200, ("{\"code\":\"ok\",\"message\":\"http://localhost:" + port + "/docs/" + root + "/\"}").getBytes());
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
