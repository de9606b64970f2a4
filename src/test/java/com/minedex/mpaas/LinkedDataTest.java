/*
 * Runs on the sql2o adapter with the links.sql script applied before each test, then checks that
 * linked fields are filled after queries. This covers single values and beans from @DataFrom,
 * member lists per department, lookup targets and @Link drill-downs. It also checks that inserting
 * a department inserts its linked staff rows, and that a LinkExecutor bound to null or an empty
 * list executes without error.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.minedex.mpaas.model.Dept;
import com.minedex.mpaas.model.Member;
import com.minedex.mpaas.pojo.PojoCache;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.annotation.DataFrom;
import com.minedex.mpaas.query.annotation.Table;
import com.minedex.mpaas.query.link.LinkExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.jdbc.Sql;

/** @DataFrom, @Lookup(s) and @Link drill after queries and inserts, on MariaDB (sql2o). */
@SpringBootTest(properties = "mpaas.query.dbadatper=sql2o")
@Sql("/links.sql")
class LinkedDataTest {
    @Autowired
    MpaasQueryFactory factory;
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Maps rows to their names so that list order can be compared directly.
     */
    static List<String> names(List<Member> rows) {
        return rows.stream().map(Member::getName).collect(Collectors.toList());
    }

    @Test
    void dataFromFillsValuesBeansAndLists() {
        // Adds Abe in HR with no region, so the two-key lookup has a row with no match.
        jdbc.update("insert into MEMBER (name, dept_code) values ('Abe', 'HR')");
        List<Member> members = factory.buildQuery().orderBy("name", "asc").doQuery(Member.class);
        // Sorted by name, the rows are Abe, Ann, Bob and Cid, and the positions below rely on that
        // order.
        Member abe = members.get(0), ann = members.get(1), bob = members.get(2), cid = members.get(3);
        assertEquals("Information", ann.getDeptName());
        assertEquals("Human", cid.getDeptName());
        assertEquals("IT", bob.getDept().getCode());
        assertEquals("Information", bob.getDept().getName());
        // two-key where, batched as a union: Abe has no region, Bob's region has no IT department
        assertNull(abe.getRegionalDept());
        assertEquals("Human", abe.getDeptName());
        assertEquals("Information", ann.getRegionalDept());
        assertNull(bob.getRegionalDept());
        assertEquals("Human", cid.getRegionalDept());

        Member one = factory.buildQuery().eq("name", "Cid").doQueryFirst(Member.class);
        assertEquals("Human", one.getDeptName());
        assertEquals("HR", one.getDept().getCode());

        // Descending code puts IT before HR, so index 0 is IT with Ann and Bob, and index 1 is HR
        // with Cid and Abe.
        List<Dept> depts = factory.buildQuery().orderBy("code", "desc").doQuery(Dept.class);
        assertEquals(List.of("Ann", "Bob"), names(depts.get(0).getMembers()));
        assertEquals(List.of("Cid", "Abe"), names(depts.get(1).getMembers()));
        // Members reached through a department also get their own @DataFrom field filled.
        assertEquals("Information", depts.get(0).getMembers().get(0).getDeptName());

        // placeholders in brace form, for a list and for one row
        List<BraceMember> braces = factory.buildQuery().orderBy("name", "asc").doQuery(BraceMember.class);
        // Arrays.asList is used because List.of rejects the null entries expected for Abe and Bob.
        assertEquals(Arrays.asList(null, "Information", null, "Human"),
                braces.stream().map(BraceMember::getRegionalDept).collect(Collectors.toList()));
        assertEquals("Human", factory.buildQuery().eq("name", "Cid").doQueryFirst(BraceMember.class).getRegionalDept());
        // nothing bound, nothing run
        PojoField deptName = PojoCache.get(Member.class).findPojoField("deptName");
        // Built for Member's deptName field, reading the name column of DEPT keyed by the row's
        // deptCode.
        LinkExecutor.build(deptName, "name", "DEPT", "code=#deptCode").bind(null).execute();
        LinkExecutor.build(deptName, "name", "DEPT", "code=#deptCode").bind(List.of()).execute();
    }

    /** MEMBER with its two-key @DataFrom written with braces. */
    @Table("MEMBER")
    public static class BraceMember {
        private String name;
        private String deptCode;
        private String region;
        /**
         * Both placeholders take their values from this row's deptCode and region, so a row
         * matches only a DEPT row with the same code and region.
         */
        @DataFrom(table = "DEPT", column = "name", where = "code=#{deptCode} and region=#{region}")
        private String regionalDept;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDeptCode() { return deptCode; }
        public void setDeptCode(String deptCode) { this.deptCode = deptCode; }
        public String getRegion() { return region; }
        public void setRegion(String region) { this.region = region; }
        public String getRegionalDept() { return regionalDept; }
        public void setRegionalDept(String regionalDept) { this.regionalDept = regionalDept; }
    }

    @Test
    void lookupsFillTargetFields() {
        List<Member> members = factory.buildQuery().orderBy("name", "asc").doQuery(Member.class);
        // Only three values are expected, so this test sees just the script's Ann, Bob and Cid,
        // without the Abe row added by the other test.
        assertEquals(List.of("Information", "Information", "Human"),
                members.stream().map(Member::getDeptLabel).collect(Collectors.toList()));
        assertEquals(List.of("Ivan", "Ivan", "Hana"), members.stream().map(Member::getManager).collect(Collectors.toList()));
    }

    @Test
    void drillQueriesAndInsertsLinkedRows() {
        Dept it = factory.buildQuery().eq("code", "IT").doQueryFirst(Dept.class);
        assertEquals(List.of("Ann", "Bob"), names(it.getStaff()));
        // a second @Link, to another class and table
        assertEquals("Norway", it.getArea().getCountry());

        Dept ops = new Dept();
        ops.setCode("OPS");
        ops.setStaff(List.of(new Member("Dan"), new Member("Eve")));
        // Inserting OPS is expected to also write Dan and Eve into MEMBER with dept_code OPS,
        // which the plain JDBC query confirms.
        factory.buildQuery().doInsert(ops);
        assertEquals(List.of("Dan", "Eve"),
                jdbc.queryForList("select name from MEMBER where dept_code = 'OPS' order by name", String.class));
    }
}
