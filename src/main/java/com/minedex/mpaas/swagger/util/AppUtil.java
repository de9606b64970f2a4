/*
 * Static helpers for the document generator: HTTP GET and JSON POST that return the body as UTF-8
 * text, whole-file text reading and writing, reference-name parsing and Base64 encoding.
 */
package com.minedex.mpaas.swagger.util;

import com.minedex.mpaas.swagger.exception.S2dException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class AppUtil {

    public static String doGet(String url) throws IOException {
        return request(url, "GET", null);
    }

    /**
     * 以JSON正文POST, 返回应答正文
     */
    public static String doPost(String url, String body) throws IOException {
        return request(url, "POST", body);
    }

    private static String request(String url, String method, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // A body turns on output and sets the JSON content type; GET passes null, so it sends no
        // body.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Asking for the response code sends the request. Any status of 400 or more becomes an
        // IOException naming the method, URL and status before any body is read.
        if (conn.getResponseCode() >= 400) {
            throw new IOException(method + " " + url + " answered " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            // Reads the whole answer at once and decodes it as UTF-8, whatever charset the server
            // declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String readTextFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * Unlike readTextFile, a failed write is reported unchecked, wrapped in S2dException; an
     * existing file is truncated and replaced.
     */
    public static void writeTextFile(String path, String content) {
        try {
            Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new S2dException(e);
        }
    }

    /**
     * #/definitions/User -> User
     */
    public static String parseRefName(String ref) {
        // lastIndexOf gives -1 when there is no slash, so the whole string comes back: User stays
        // User.
        return ref == null ? null : ref.substring(ref.lastIndexOf("/") + 1);
    }

    public static String encode64(byte[] data) {
        // Uses the standard Base64 alphabet with padding and no line breaks.
        return Base64.getEncoder().encodeToString(data);
    }
}
