/*
 * Exercises MpaasQuery end to end on MariaDB through queries that MpaasQueryFactory builds with
 * the sql2o adapter, the MySql dialect and a page size of 3. staff.sql reloads the data before
 * each test method. The assertions imply five STAFF rows: Ann (IT, 25, t1), Bob (IT, 35, t1), Cid
 * (HR, between 40 and 50), Dan (HR, null age) and Eve (OPS, over 50, t1), with Cid and Dan in
 * tenant t2. Before each test a user profile with uid "tester" and tenant "t1" goes into
 * MpaasSession. Inserts and updates write it into the audit and tenant columns, and tenant
 * filtering reads it. Each assertion builds a fresh query through q(), so conditions never leak
 * from one check to the next.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minedex.mpaas.common.adapter.UserProfile;
import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.model.SnowItem;
import com.minedex.mpaas.model.Staff;
import com.minedex.mpaas.model.UuidItem;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.annotation.RowIDType;
import com.minedex.mpaas.query.annotation.SystemColumn;
import com.minedex.mpaas.query.annotation.SystemColumnType;
import com.minedex.mpaas.query.annotation.Table;
import com.minedex.mpaas.query.annotation.TenantEnable;
import com.minedex.mpaas.query.db.PageQueryResult;
import com.minedex.mpaas.query.db.Sql2ODatabaseAdapter;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.session.MpaasSession;
import com.minedex.mpaas.query.util.MpaasQueryUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.jdbc.Sql;

/** MpaasQuery through MpaasQueryFactory with the sql2o adapter and the MySQL dialect on MariaDB. */
@SpringBootTest(properties = {"mpaas.query.dbadatper=sql2o", "mpaas.query.dbvendor=MySql", "mpaas.query.pagesize=3"})
@Sql("/staff.sql")
class MpaasQueryTest {
    // Builds a new MpaasQuery for each q() call.
    @Autowired
    MpaasQueryFactory factory;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    ApplicationContext context;
    // Used directly once, to run a raw delete statement outside the query builder.
    @Autowired
    Sql2ODatabaseAdapter adapter;

    // Runs before every test so that create_by, lastupdate_by and the tenant column get "tester"
    // and "t1", and tenant() filters on t1.
    @BeforeEach
    void user() {
        UserProfile u = new UserProfile();
        u.setUid("tester");
        u.setTenantId("t1");
        MpaasSession.setUserProfile(u);
    }

    // A fresh query per call; reusing one across assertions would carry its conditions, ordering
    // and paging along.
    MpaasQuery q() {
        return factory.buildQuery();
    }

    // Reduces rows to their names so whole result lists compare in order; OracleDialectTest reuses
    // it.
    static List<String> names(List<Staff> rows) {
        return rows.stream().map(Staff::getName).collect(Collectors.toList());
    }

    @Test
    void conditionsSelectRows() {
        assertEquals(List.of("Bob"), names(q().eq("name", "Bob").doQuery(Staff.class)));
        assertEquals(List.of("Ann", "Cid", "Dan", "Eve"), names(q().ne("name", "Bob").orderBy("name", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Ann", "Dan"), names(q().like("name", "n").orderBy("name", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Ann", "Dan"), names(q().likeNocase("name", "N").orderBy("name", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Bob", "Cid", "Eve"), names(q().notLike("name", "n").orderBy("name", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Cid"), names(q().startWith("name", "C").doQuery(Staff.class)));
        assertEquals(List.of("Bob"), names(q().endWith("name", "ob").doQuery(Staff.class)));
        // gt is strict, so Bob at exactly 35 is left out here and let in by gteq on the next line.
        assertEquals(List.of("Cid", "Eve"), names(q().gt("age", 35).orderBy("age", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Bob", "Cid", "Eve"), names(q().gteq("age", 35).orderBy("age", "asc").doQuery(Staff.class)));
        // Dan's null age fails the SQL comparison, so only Ann is below 35.
        assertEquals(List.of("Ann"), names(q().lt("age", 35).doQuery(Staff.class)));
        assertEquals(List.of("Ann", "Bob"), names(q().lteq("age", 35).orderBy("age", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Ann", "Eve"), names(q().in("name", "Ann", "Eve").orderBy("name", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Bob", "Cid", "Dan"), names(q().notIn("name", List.of("Ann", "Eve")).orderBy("name", "asc").doQuery(Staff.class)));
        // A "between" clause takes two values; 30 to 50 keeps Bob and Cid and leaves out Ann at 25
        // and Eve above 50.
        assertEquals(List.of("Bob", "Cid"), names(q().addClause("age", "between", 30, 50).orderBy("age", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Dan"), names(q().isNull("age").doQuery(Staff.class)));
        assertEquals(4, q().isNotNull("age").doQuery(Staff.class).size());
        // The outcome follows the supplied value and not the age column: null gives all five rows,
        // 7 gives none.
        assertEquals(5, q().addClause("age", "var is null", (Object) null).doQuery(Staff.class).size());
        assertEquals(0, q().addClause("age", "var is null", 7).doQuery(Staff.class).size());
        // an empty or null value leaves its condition out
        assertEquals(5, q().eq("name", "").eq("dept", null).like("name", "  ").doQuery(Staff.class).size());
    }

    @Test
    void orGroupsOrderAndFieldChoice() {
        // or() joins the two conditions inside one where clause, giving Ann and Eve.
        assertEquals(List.of("Ann", "Eve"), names(q().eq("name", "Ann").or().eq("name", "Eve").orderBy("name", "asc").doQuery(Staff.class)));
        // dept = 'IT' and (age > 30 or name = 'Ann')
        assertEquals(List.of("Ann", "Bob"), names(q().eq("dept", "IT").groupBegin().gt("age", 30).or().eq("name", "Ann").groupEnd()
                .orderBy("name", "asc").doQuery(Staff.class)));
        // (dept = 'HR') or (name = 'Eve')
        assertEquals(List.of("Cid", "Dan", "Eve"), names(q().eq("dept", "HR").conjuctionOr().eq("name", "Eve")
                .orderBy("name", "asc").doQuery(Staff.class)));
        // With no conditions, desc ordering gives all five names reversed.
        assertEquals(List.of("Eve", "Dan", "Cid", "Bob", "Ann"), names(q().orderBy("name", "desc").doQuery(Staff.class)));

        // Only name is selected, so dept stays null on the bean. Ordering by age desc puts Eve
        // first, because MariaDB sorts Dan's null age last in descending order.
        Staff first = q().select("name").orderBy("age", "desc").doQueryFirst(Staff.class);
        assertEquals("Eve", first.getName());
        assertNull(first.getDept());
        // unSelect leaves out dept but keeps every other column, so age 25 still arrives.
        Staff some = q().unSelect("dept").eq("name", "Ann").doQueryFirst(Staff.class);
        assertEquals(25, some.getAge());
        assertNull(some.getDept());

        // With table() and no class the rows come back as maps keyed by column label. The
        // "count(1) cnt" expression passes through select and is read back as "cnt".
        List<Map<String, Object>> groups = q().table("STAFF").select("dept").select("count(1) cnt").groupBy("dept").orderBy("dept", "asc").doQuery();
        assertEquals(List.of("HR", "IT", "OPS"), groups.stream().map(m -> m.get("dept")).collect(Collectors.toList()));
        // The count arrives as some Number subtype, so it is compared through longValue; HR is
        // first in name order and holds Cid and Dan.
        assertEquals(2L, ((Number) groups.get(0).get("cnt")).longValue());
        // distinct on dept yields one row for each of HR, IT and OPS.
        assertEquals(3, q().distinct("dept").doQuery(Staff.class).size());
        // Bob is the only row aged 35, so the first map's "name" entry is Bob.
        assertEquals("Bob", q().table("STAFF").eq("age", 35).doQueryFirst().get("name"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pageQueryGivesPageAndTotal() {
        // age order differs from id order; MariaDB drops an order by inside a from subquery
        PageQueryResult<Staff> page = q().orderBy("age", "desc").doPageQuery(2, 2, Staff.class);
        // The count covers all five rows, not just the two on the page.
        assertEquals(5L, page.getCount());
        // In age-desc order (Eve, Cid, Bob, Ann, then null-aged Dan) page 2 of size 2 is rows 3
        // and 4: Bob and Ann.
        assertEquals(List.of("Bob", "Ann"), names(page.getResult()));

        // Page 1 of size 1 over the two HR rows in name order returns only Cid, while the count
        // still says 2.
        PageQueryResult maps = q().table("STAFF").eq("dept", "HR").orderBy("name", "asc").doPageQuery(1, 1);
        assertEquals(2L, maps.getCount());
        assertEquals("Cid", ((List<Map<String, Object>>) maps.getResult()).get(0).get("name"));
        // mpaas.query.pagesize, also for a clone
        assertEquals(3, q().doPageQuery(1, Staff.class).getResult().size());
        assertEquals(3, q().clone().doPageQuery(1, Staff.class).getResult().size());
    }

    @Test
    void insertGeneratesKeysAndSystemColumns() {
        Staff s = new Staff("Fay", "IT", 20);
        // The AUTO_INCREMENT key is returned and also written into s's id field, which the next
        // line compares.
        Object key = q().doInsert(s);
        assertEquals(s.getId(), ((Number) key).longValue());
        Map<String, Object> row = jdbc.queryForMap("select * from STAFF where id = ?", key);
        assertEquals("Fay", row.get("name"));
        assertEquals("tester", row.get("create_by"));
        assertNotNull(row.get("create_on"));
        // A new row starts its OBJECT_VERSION column at 1; create_by and tenant come from the
        // session profile.
        assertEquals(1, row.get("version"));
        assertEquals("t1", row.get("tenant"));

        List<Staff> batch = List.of(new Staff("Gus", "HR", 30), new Staff("Hal", "HR", 31));
        q().doBatchInsert(batch);
        // Batch insert writes each generated key back into its object, in list order.
        assertTrue(batch.get(1).getId() > batch.get(0).getId());
        assertEquals("Hal", jdbc.queryForObject("select name from STAFF where id = ?", String.class, batch.get(1).getId()));

        UuidItem u = new UuidItem();
        u.setName("u");
        q().doInsert(u);
        // UuidItem keys are generated as 32-character strings before the insert.
        assertEquals(32, u.getId().length());
        assertEquals("u", jdbc.queryForObject("select name from UUID_ITEM where id = ?", String.class, u.getId()));

        SnowItem a = new SnowItem(), b = new SnowItem();
        q().doBatchInsert(List.of(a, b));
        // SnowItem keys are positive numbers that increase across the batch.
        assertTrue(b.getId() > a.getId() && a.getId() > 0);
        assertEquals(2, jdbc.queryForObject("select count(*) from SNOW_ITEM", Integer.class));

        // An empty batch returns an empty list instead of failing.
        assertEquals(List.of(), q().doBatchInsert(List.of()));
        // A String-typed version field is refused at insert time with MpaasRuntimeException.
        assertThrows(MpaasRuntimeException.class, () -> q().doInsert(new TextVersionStaff()), "version must be a number");
        // Zero rows named Tex shows the refusal comes before anything is written.
        assertEquals(0, jdbc.queryForObject("select count(*) from STAFF where name = 'Tex'", Integer.class));
    }

    /** A version column held as text, which insert refuses. */
    @Table("STAFF")
    public static class TextVersionStaff {
        @RowID(RowIDType.AUTO_INCREMENT)
        private Long id;
        /**
         * The default name lets the insert test look for a stray "Tex" row after the refused
         * insert.
         */
        private String name = "Tex";
        @SystemColumn(SystemColumnType.OBJECT_VERSION)
        private String version;

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
    }

    /** STAFF with its ACTIVE flag as a primitive boolean read through isActive(). */
    @Table(value = "STAFF", stateEnable = "A", stateDisable = "D")
    public static class ActiveStaff extends Staff {
        /**
         * Starts false; the update test sets it to true and reads the ACTIVE column back as a
         * Boolean.
         */
        private boolean active;

        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
    }

    @Test
    void oneQueryServesSeveralClasses() {
        // Conditions added to one bean from the context do not reach the next getBean call, which
        // still returns all five rows.
        context.getBean(MpaasQuery.class).eq("name", "Bob");
        assertEquals(5, context.getBean(MpaasQuery.class).doQuery(Staff.class).size());

        MpaasQuery one = q();
        assertEquals(5, one.doQuery(Staff.class).size());
        // The same query object can switch to another mapped class; UUID_ITEM is expected empty at
        // the start of this test.
        assertEquals(0, one.doQuery(UuidItem.class).size());
        UuidItem u = new UuidItem();
        u.setName("u");
        one.doInsert(u);
        // After querying and inserting UuidItem, the query still reads all five STAFF rows, so the
        // table from the last class does not stick.
        assertEquals(5, one.doQuery(Staff.class).size());
    }

    @Test
    void updateSetsSystemColumnsAndNeedsWhere() {
        Staff bob = q().eq("name", "Bob").doQueryFirst(Staff.class);
        bob.setAge(36);
        // Updating a queried bean matches its row by key and reports one changed row.
        assertEquals(1, q().doUpdate(bob));
        // The version is set to a known 1 so the check below can see it rise by one to 2.
        jdbc.update("update STAFF set version = 1 where name = 'Ann'");
        Staff ann = q().eq("name", "Ann").doQueryFirst(Staff.class);
        ann.setAge(26);
        ann.setDept("XX");
        // Only the listed "age" column is written, so dept "XX" set on the bean never reaches the
        // row and it stays IT.
        q().update(new String[]{"age"}).doUpdate(ann);
        Map<String, Object> row = jdbc.queryForMap("select * from STAFF where name = 'Ann'");
        assertEquals(26, row.get("age"));
        assertEquals("IT", row.get("dept"));
        assertEquals(2, row.get("version"));
        assertEquals("tester", row.get("lastupdate_by"));
        assertNotNull(row.get("lastupdate_on"));
        assertEquals(36, jdbc.queryForObject("select age from STAFF where name = 'Bob'", Integer.class));
        // The same STAFF row read as ActiveStaff, so the primitive boolean reached through
        // isActive() is written on update.
        ActiveStaff cid = q().eq("name", "Cid").doQueryFirst(ActiveStaff.class);
        cid.setActive(true);
        q().doUpdate(cid);
        assertEquals(true, jdbc.queryForObject("select active from STAFF where name = 'Cid'", Boolean.class));

        // A table-and-condition update with no bean changes both HR rows (Cid and Dan) and returns
        // 2.
        assertEquals(2, q().table("STAFF").eq("dept", "HR").update("dept", "FIN").doUpdate());
        assertEquals(2, jdbc.queryForObject("select count(*) from STAFF where dept = 'FIN'", Integer.class));

        // An update with no where condition is refused; the check is on the error code at the
        // start of the message.
        MpaasRuntimeException ex = assertThrows(MpaasRuntimeException.class, () -> q().table("STAFF").update("dept", "X").doUpdate());
        assertTrue(ex.getMessage().startsWith("SW-180227"), ex.getMessage());
        // No row was changed to "X", so the refusal happened before any SQL ran.
        assertEquals(0, jdbc.queryForObject("select count(*) from STAFF where dept = 'X'", Integer.class));
    }

    @Test
    void deleteNeedsWhereAndSoftDeleteMarks() {
        // A delete that matches nothing returns 0; the +1 turns that into 1 for the comparison.
        assertEquals(1, q().table("UUID_ITEM").eq("name", "none").doDelete() + 1);
        // A delete with no condition is refused before running.
        MpaasRuntimeException ex = assertThrows(MpaasRuntimeException.class, () -> q().table("STAFF").doDelete());
        assertTrue(ex.getMessage().startsWith("SW-180229"), ex.getMessage());

        // Staff is mapped with a state column, so this delete sets Bob's state to "D" instead of
        // removing him; "nobody" matches nothing, giving 1.
        assertEquals(1, q().eq("name", "Bob").or().eq("name", "nobody").doDelete(Staff.class));
        assertEquals("D", jdbc.queryForObject("select state from STAFF where name = 'Bob'", String.class));
        // Ordinary queries skip rows in the disabled state, so soft-deleted Bob is no longer
        // counted.
        assertEquals(4, q().doQuery(Staff.class).size());
        assertEquals(1, q().disableSoftDelete().eq("name", "Cid").doDelete(Staff.class));
        // disableSoftDelete removed Cid for real, and Bob is still stored with state D, so four
        // rows remain physically.
        assertEquals(4, jdbc.queryForObject("select count(*) from STAFF", Integer.class));
        // The adapter runs raw SQL with no parameters, given as null, and returns the affected row
        // count.
        assertEquals(1, adapter.executeDelete(new QueryInfo(), "delete from STAFF where name = 'Dan'", null));
    }

    @Test
    void mergeInsertsNewAndUpdatesKnown() {
        Staff known = q().eq("name", "Cid").doQueryFirst(Staff.class);
        known.setAge(46);
        // Cid was read from the table and carries its key, so merge updates his row.
        q().doMerge(known);
        // The new Staff has no key, so merge inserts it and the table grows from five rows to six.
        q().doMerge(new Staff("Ivy", "IT", 22));
        assertEquals(46, jdbc.queryForObject("select age from STAFF where name = 'Cid'", Integer.class));
        assertEquals(6, jdbc.queryForObject("select count(*) from STAFF", Integer.class));
    }

    @Test
    void exportWritesWorkbook() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // a group over three pages, in age order
        q().groupBegin().lt("age", 50).eq("dept", "IT").or().gt("age", 40).groupEnd().orderBy("age", "desc")
                .exclude("createOn", "CREATE_BY").doExport(out, Staff.class, 1);
        String xml = Xlsx.text(out.toByteArray());
        // Dan's null age fails both branches of the group, so he is the only one missing; the rest
        // appear in age-desc order.
        assertTrue(xml.contains("Staff name") && xml.matches("(?s).*Eve.*Cid.*Bob.*Ann.*") && xml.contains("OPS") && !xml.contains("Dan"), xml);
        assertTrue(xml.contains("width=\"30"), "@Style width");
        // exclude takes both a field name (createOn) and a column name (CREATE_BY), and both are
        // left out of the sheet.
        assertTrue(!xml.contains("createOn") && !xml.contains("createBy"), "excluded");

        MockHttpServletResponse res = new MockHttpServletResponse();
        // Writing to a servlet response sets Content-Disposition from fileName with ".xlsx"
        // appended.
        q().include("name").fileName("staff").doExport(res, Staff.class);
        assertEquals("attachment;filename=staff.xlsx", res.getHeader("Content-Disposition"));
        xml = Xlsx.text(res.getContentAsByteArray());
        // include keeps only the name column, so neither the dept header nor its IT values appear.
        assertTrue(xml.contains("Bob") && !xml.contains("dept") && !xml.contains("IT"), xml);

        // deleted rows stay out; text is written as it is
        jdbc.update("update STAFF set state = 'D' where name = 'Eve'");
        jdbc.update("update STAFF set name = 'Bob & Co' where name = 'Bob'");
        out.reset();
        q().include("name").doExport(out, Staff.class);
        xml = Xlsx.text(out.toByteArray());
        // The ampersand comes out escaped as &amp; in the sheet XML, and Eve, now in state D, is
        // not exported.
        assertTrue(xml.contains("Bob &amp; Co") && !xml.contains("Eve"), xml);

        out.reset();
        q().eq("name", "nobody").doExport(out, Staff.class);
        // Even with no matching rows the export writes its header row.
        assertTrue(Xlsx.text(out.toByteArray()).contains("Staff name"), "title row of an empty export");
    }

    @Test
    void viewsVariablesAndTemplates() {
        // In view query mode the "older" view takes minAge; 40 keeps Cid and Eve.
        assertEquals(List.of("Cid", "Eve"), names(q().viewQueryMode(true).view("older").setVar("minAge", 40)
                .orderBy("name", "asc").doQuery(Staff.class)));
        // A normal condition combines with the view, narrowing it to the OPS row.
        assertEquals(List.of("Eve"), names(q().viewQueryMode(true).view("older").setVar("minAge", 40).eq("dept", "OPS")
                .doQuery(Staff.class)));
        // Raw SQL binds :minAge through setOriginVar; only Eve is older than 50.
        List<Map<String, Object>> rows = q().sql("select name from STAFF where age > :minAge").setOriginVar("minAge", 50).doQuery();
        assertEquals("Eve", rows.get(0).get("name"));
        // templateSql puts the generated query where $sql stands, so the outer count runs over the
        // two IT rows.
        Map<String, Object> cnt = q().table("STAFF").eq("dept", "IT").templateSql("select count(1) cnt from $sql t").doQueryFirst();
        assertEquals(2L, ((Number) cnt.get("cnt")).longValue());
        // setVar refuses a null value at once, before any query runs.
        assertThrows(MpaasRuntimeException.class, () -> q().setVar("minAge", null));
    }

    @Test
    void rowIdsAreEncryptedAndFindTheRow() {
        Staff dan = q().eq("name", "Dan").doQueryFirst(Staff.class);
        assertNotNull(dan.getRowId());
        // getRowId is an encrypted form of the key, so it differs from the plain id text.
        assertTrue(!dan.getRowId().equals(String.valueOf(dan.getId())));
        // rowid decrypts the value and filters the id column by it; addRowIdClause does the same
        // with an explicit operator.
        assertEquals("Dan", q().rowid("id", dan.getRowId()).doQueryFirst(Staff.class).getName());
        assertEquals("Dan", q().addRowIdClause("id", "=", dan.getRowId()).doQueryFirst(Staff.class).getName());
        // decryptRowId turns the encrypted text back into the Long key.
        assertEquals(dan.getId(), q().decryptRowId(dan.getRowId(), Long.class));
        // no secret is set here: row ids are not made with a key written in the code
        assertNotEquals(MpaasQueryUtil.encryptRowId(dan.getId(), "JXQ1O6A6OIK5RISI"), dan.getRowId());
    }

    /** STAFF rows filtered by tenant without calling tenant(). */
    @TenantEnable
    @Table(value = "STAFF", stateEnable = "A", stateDisable = "D")
    public static class TenantStaff extends Staff {
    }

    @Test
    void tenantFilterAndSchemaPrefix() {
        // TenantEnable applies the session tenant t1 without tenant() being called, leaving the
        // three t1 rows.
        assertEquals(3, q().doQuery(TenantStaff.class).size());
        // noTenant lifts the automatic filter, so all five rows return.
        assertEquals(5, q().noTenant().doQuery(TenantStaff.class).size());
        // On the plain Staff mapping tenant() opts in to filtering by the session tenant.
        assertEquals(List.of("Ann", "Bob", "Eve"), names(q().tenant().orderBy("name", "asc").doQuery(Staff.class)));
        // An explicit tenant replaces the session one; two rows belong to t2.
        assertEquals(2, q().tenant("t2").doQuery(Staff.class).size());
        assertEquals(5, q().schema("mpaas").doQuery(Staff.class).size());
        // An unknown schema prefix makes the SQL fail, which surfaces as MpaasRuntimeException.
        assertThrows(MpaasRuntimeException.class, () -> q().schema("nosuchschema").doQuery(Staff.class));
    }
}
