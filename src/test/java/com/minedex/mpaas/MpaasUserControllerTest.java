/*
 * Calls the /test endpoints of MpaasUserController over real HTTP on a random port and checks the
 * MPAAS_USER table with JdbcTemplate. The table is emptied before each test, so counts and page
 * contents depend only on what that test adds. JSON replies are read as maps with a "code" and a
 * "data" part. page() fetches /test/query and unwraps its page object, which carries "count" and
 * "result". The update tests insert a row with a fixed id first, because the endpoints they call
 * update that id.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/** The /test API of MpaasUserController on MariaDB, through HTTP. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MpaasUserControllerTest {
    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;

    @BeforeEach
    void clean() {
        // The controller writes rows that no script resets, so without this the counts and
        // first-page rows would carry over between tests.
        jdbc.update("delete from MPAAS_USER");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> page() {
        // Checking "code" first makes a failed call fail here, not later with a null data cast.
        Map<String, Object> body = http.getForObject("/test/query", Map.class);
        assertEquals("ok", body.get("code"));
        return (Map<String, Object>) body.get("data");
    }

    @Test
    @SuppressWarnings("unchecked")
    void addThenQueryGivesFirstPageAndCount() {
        // An empty body is posted; the reply's data is the list of 100 users the call created.
        Map<String, Object> added = http.postForObject("/test/add", Map.of(), Map.class);
        List<Map<String, Object>> users = (List<Map<String, Object>>) added.get("data");
        assertEquals(100, users.size());
        // Each returned user already carries its generated key.
        assertTrue(((Number) users.get(0).get("id")).longValue() > 0, "generated key assigned");

        Map<String, Object> page = page();
        // count is the full 100 while result holds only the first page of 10.
        assertEquals(100, ((Number) page.get("count")).intValue());
        List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("result");
        assertEquals(10, rows.size());
        // Names come back as strings, so the first row is compared as the text "100".
        assertEquals("100", rows.get(0).get("name"));
        // Each row carries a rowId string, which the delete endpoint accepts.
        assertTrue(rows.get(0).get("rowId") instanceof String);
    }

    @Test
    void exportDownloadsWorkbookWithTheRows() throws Exception {
        // The row is inserted without an id, so the database assigns its key.
        jdbc.update("insert into MPAAS_USER(name, code) values ('alice', 'A1')");
        byte[] xlsx = http.getForObject("/test/export", byte[].class);
        // The sheet text must hold the name value, the code value and the name header.
        String sheet = Xlsx.text(xlsx);
        assertTrue(sheet.contains("alice") && sheet.contains("A1") && sheet.contains("name"), sheet);
    }

    @Test
    @SuppressWarnings("unchecked")
    void deleteByRowIdRemovesThatRow() {
        // Two rows added directly; whichever appears first on the page is the one deleted.
        jdbc.update("insert into MPAAS_USER(name, code) values ('a', 'a'), ('b', 'b')");
        Map<String, Object> first = ((List<Map<String, Object>>) page().get("result")).get(0);
        http.getForObject("/test/delete?rowId=" + first.get("rowId"), Map.class);
        // Only "b" remains, so the rowId found exactly that row and no other.
        assertEquals(List.of("b"), jdbc.queryForList("select name from MPAAS_USER", String.class));
    }

    @Test
    void updateWritesEveryField() {
        jdbc.update("insert into MPAAS_USER(id, name, code) values (7, 'a', 'a')");
        // The posted body names the row by id 7 and gives the new values.
        http.postForObject("/test/update", Map.of("id", 7, "name", "seven", "code", "c7"), Map.class);
        assertEquals(Map.of("NAME", "seven", "CODE", "c7"), upper(jdbc.queryForMap("select name, code from MPAAS_USER where id = 7")));
    }

    @Test
    void updateByPojoNullsTheFieldsItLacks() {
        // The endpoint writes to id 1001, so the row must exist beforehand for the update to hit
        // anything.
        jdbc.update("insert into MPAAS_USER(id, name, code) values (1001, 'a', 'b')");
        http.getForObject("/test/update_by_pojo", String.class);
        Map<String, Object> row = jdbc.queryForMap("select name, code from MPAAS_USER where id = 1001");
        // Both columns end up null, so the update wrote every field, including the ones it had no
        // values for.
        assertNull(row.get("name"));
        assertNull(row.get("code"));
    }

    @Test
    void updateFieldsSetsOnlyTheName() {
        jdbc.update("insert into MPAAS_USER(id, name, code) values (1001, 'a', 'b')");
        http.getForObject("/test/update_fields", String.class);
        // Only name changes, to "lisi"; code keeps its inserted value "b".
        assertEquals(Map.of("NAME", "lisi", "CODE", "b"), upper(jdbc.queryForMap("select name, code from MPAAS_USER where id = 1001")));
    }

    /**
     * queryForMap returns a case-insensitive map whose keys keep the driver's case; copying to a
     * HashMap with uppercase keys makes equals against Map.of reliable.
     */
    private static Map<String, Object> upper(Map<String, Object> row) {
        Map<String, Object> m = new java.util.HashMap<>();
        row.forEach((k, v) -> m.put(k.toUpperCase(), v));
        return m;
    }
}
