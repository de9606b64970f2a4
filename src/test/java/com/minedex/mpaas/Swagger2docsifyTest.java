/*
 * Drives the Swagger2docsify builder from a Swagger 2 JSON file to a docsify site on disk and
 * checks the generated markdown, cover page, index and bundled resources. One test runs
 * stubs/DocServer.java as a separate Java process on a free port, uploads the zipped site to it
 * and compares the unpacked files with the saved ones. Other tests cover models that refer to
 * themselves or to each other, and missing or malformed input. generateDocument returns the
 * success text, with the site address appended when an upload is made.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONException;
import com.minedex.mpaas.swagger.Swagger2docsify;
import com.minedex.mpaas.swagger.exception.S2dException;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Swagger 2 JSON to a docsify site, and its upload to the stubs/DocServer stand-in. */
class Swagger2docsifyTest {
    /**
     * The Pet Shop spec most tests read; the expected titles, tags and fields come from it.
     */
    static final String API = "src/test/resources/swagger.json";

    static String read(Path p) throws Exception {
        return Files.readString(p);
    }

    @Test
    void generatesTheSite(@TempDir Path dir) throws Exception {
        assertEquals("生成成功", Swagger2docsify.build().api(API).save(dir.toString()).generateDocument());
        String sidebar = read(dir.resolve("_sidebar.md"));
        // Sidebar entries pair a tag number with an operation number and link to the page of the
        // same numbers, such as [1.2 List pets](api_1_2) for api_1_2.md.
        assertTrue(sidebar.contains("- 1.Pets") && sidebar.contains("[1.2 List pets](api_1_2)")
                && sidebar.contains("- 2.owner-controller") && sidebar.contains("[2.1 Owner name](api_2_1)"), sidebar);
        assertTrue(read(dir.resolve("_coverpage.md")).contains("# Pet Shop <small>1.2</small>"));
        String list = read(dir.resolve("api_1_2.md"));
        // Parameter rows read name|required|type|description|, with 是 for required and 否 for
        // optional and the format in brackets after the type; page has no description, hence the
        // empty cell.
        assertTrue(list.contains("species|是|string|Species to list|") && list.contains("page|否|integer(int32)||"), list);
        // 无 stands where a response has no name; model types are in backticks, arrays as
        // array<Model>, and the GET example joins each parameter with a sample value.
        assertTrue(list.contains("无|`array<Pet>`||") && list.contains("owner|`Owner`||") && list.contains("species=string&page=0"), list);
        String add = read(dir.resolve("api_1_1.md"));
        // A body parameter is expanded into its model's fields, and the example body nests the
        // owner object.
        assertTrue(add.contains("name|是|string|Pet name|") && add.contains("keepers|否|`array<Owner>`|") && add.contains("\"owner\":{"), add);
        assertTrue(read(dir.resolve("README.md")).contains("> ###### Owner name"));
        assertTrue(read(dir.resolve("index.html")).contains("<title>Pet Shop</title>"));
        // These files are copied rather than generated, so each only has to be non-empty.
        for (String f : new String[]{"logo.png", "resources/vue.css", "resources/docsify.min.js", "resources/search.min.js",
                "resources/prism-java.min.js", "resources/prism-properties.min.js"}) {
            assertTrue(Files.size(dir.resolve(f)) > 0, f);
        }
    }

    @Test
    void referencesAndLooseOperations(@TempDir Path dir) throws Exception {
        assertEquals("生成成功", Swagger2docsify.build().api("src/test/resources/swagger-refs.json").save(dir.toString()).generateDocument());
        // Node refers to itself, Person and Team to each other: each is expanded until it comes round again
        String find = read(dir.resolve("api_1_2.md"));
        assertTrue(find.contains("`Person`") && find.contains("`Team`") && find.contains("lead|`Person`||"), find);
        // Both orders are accepted, so the test does not depend on the order in which the model's
        // fields are read.
        assertTrue(find.contains("depth=0&name=string") || find.contains("name=string&depth=0"), "one GET parameter's fields joined by &");
        assertTrue(read(dir.resolve("api_1_1.md")).contains("无输出参数"), "a 201 response only");
        assertTrue(read(dir.resolve("_sidebar.md")).contains("- 2.people"), "a tag not in the tags list");
    }

    @Test
    void uploadsTheZippedSite(@TempDir Path dir) throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // server process can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path served = dir.resolve("served");
        // Runs the java binary of the running JDK on the source file directly, so nothing needs
        // compiling first; inheritIO puts the server's output in the test log.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/DocServer.java", String.valueOf(port), served.toString()).inheritIO().start();
        try {
            String upload = "http://localhost:" + port + "/upload";
            // Polls up to 100 times at 100 ms, about ten seconds, until the server accepts
            // connections.
            for (int i = 0; i < 100 && !reachable(upload); i++) {
                Thread.sleep(100);
            }
            // code becomes the folder under served and the last part of the returned address; the
            // token is sent along with the zip.
            String result = Swagger2docsify.build().api(API).save(dir.resolve("site").toString())
                    .upload(upload).token("t0k").code("petshop").generateDocument();
            assertEquals("生成成功 接口地址:http://localhost:" + port + "/docs/petshop/", result);
            // Equal text in the saved and served copies shows the zip and unzip kept the page
            // unchanged.
            assertEquals(read(dir.resolve("site/api_2_1.md")), read(served.resolve("petshop/api_2_1.md")));
            assertTrue(Files.size(served.resolve("petshop/resources/docsify.min.js")) > 0, "resources are uploaded");

            // no save directory: a new temporary one, so other files in the temp folder stay home
            Path foreign = Files.createTempFile("not-the-site", ".txt");
            // foreign lies in the system temp folder, so finding it under temp/ would mean the zip
            // took in more than the generated site.
            Swagger2docsify.build().api(API).upload(upload).code("temp").generateDocument();
            assertTrue(Files.exists(served.resolve("temp/api_2_1.md")) && !Files.exists(served.resolve("temp/" + foreign.getFileName())));
            Files.delete(foreign);
        } finally {
            // destroy runs even when an assertion fails, so the server process does not outlive
            // the test.
            server.destroy();
        }
        // With the process gone the upload cannot connect, and the failure is expected as
        // S2dException.
        assertThrows(S2dException.class, () -> Swagger2docsify.build().api(API).save(dir.resolve("again").toString())
                .upload("http://localhost:" + port + "/upload").generateDocument(), "server gone");
    }

    /**
     * Any failure other than ConnectException still counts as reachable, because an HTTP error
     * answer shows the server is listening.
     */
    static boolean reachable(String url) {
        try {
            new URL(url).openConnection().getInputStream().close();
            return true;
        } catch (Exception e) {
            return !(e instanceof java.net.ConnectException);
        }
    }

    @Test
    void missingOrMalformedInput(@TempDir Path dir) throws Exception {
        // A missing input file gives S2dException, while the broken JSON below surfaces fastjson's
        // own JSONException.
        assertThrows(S2dException.class, () -> Swagger2docsify.build().api("no/such/api.json").generateDocument());
        Path bad = Files.writeString(dir.resolve("bad.json"), "{\"swagger\": \"2.0\", \"paths\": ");
        assertThrows(JSONException.class, () -> Swagger2docsify.build().api(bad.toString()).save(dir.toString()).generateDocument());
    }
}
