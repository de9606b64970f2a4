/*
 * Checks that mpaas.query.dbadatper=mybatis makes the factory hand MpaasQuery a
 * MybatisDatabaseAdapter, and that insert, batch insert, paged query, update and delete work
 * through it. links.sql reloads MEMBER before each test with Ann, Bob and Cid, and Ann's row links
 * to a department labelled Information and a manager Ivan. A second test checks that deletes and
 * updates whose conditions carry no values are refused before they touch the table.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.model.Member;
import com.minedex.mpaas.mybatis.MybatisDatabaseAdapter;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.db.DatabaseAdapterFactory;
import com.minedex.mpaas.query.db.PageQueryResult;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.jdbc.Sql;

/** MpaasQuery through MybatisDatabaseAdapter and SWordMybatisMapper on MariaDB. */
@SpringBootTest(properties = "mpaas.query.dbadatper=mybatis")
@Sql("/links.sql")
class MybatisAdapterTest {
    @Autowired
    MpaasQueryFactory factory;
    @Autowired
    DatabaseAdapterFactory adapters;
    @Autowired
    JdbcTemplate jdbc;

    MpaasQuery q() {
        return factory.buildQuery();
    }

    @Test
    void queryPageInsertUpdateDelete() {
        // Confirms the property chose the MyBatis adapter before anything else is tested.
        assertSame(MybatisDatabaseAdapter.class, adapters.buildDatabaseAdapter().getClass());
        Object key = q().doInsert(new Member("Dan"));
        // The returned key equals the id the database gave Dan.
        assertEquals(jdbc.queryForObject("select id from MEMBER where name = 'Dan'", Long.class), key);
        q().doBatchInsert(List.of(new Member("Eve"), new Member("Fay")));

        // Ann, Dan and Fay contain an "a"; Ann has only a capital A, so it matches because the
        // comparison ignores case here. Page 1 of size 2 in name order is Ann and Dan.
        PageQueryResult<Member> page = q().like("name", "a").orderBy("name", "asc").doPageQuery(1, 2, Member.class);
        assertEquals(3L, page.getCount());
        assertEquals("Dan", page.getResult().get(1).getName());
        Member ann = page.getResult().get(0);
        // Ann's linked department and manager values arrive on the bean as well.
        assertEquals("Information", ann.getDeptLabel());
        assertEquals("Ivan", ann.getManager());
        assertEquals("Information", ann.getDeptName());

        ann.setRegion("west");
        // Updating Ann's bean by key writes region west and reports one row.
        assertEquals(1, q().doUpdate(ann));
        // A conditional delete without a class removes both batch rows.
        assertEquals(2, q().table("MEMBER").in("name", "Eve", "Fay").doDelete());
        // Dan's region was never set, so coalesce shows it as "null"; Bob and Cid keep their
        // seeded regions.
        assertEquals(List.of("Ann:west", "Bob:south", "Cid:south", "Dan:null"),
                jdbc.queryForList("select concat(name, ':', coalesce(region, 'null')) from MEMBER order by name", String.class));
        // NamedOnly has only a one-argument constructor, so the adapter cannot create row objects
        // and the query fails.
        assertThrows(MpaasRuntimeException.class, () -> q().table("MEMBER").doQuery(NamedOnly.class), "no constructor to fill");
    }

    /** MEMBER names, with no constructor the adapter can call. */
    public static class NamedOnly {
        private String name;

        public NamedOnly(String name) { this.name = name; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    @Test
    void updateOrDeleteWithoutValuesIsRefused() {
        // A delete with no condition at all is refused with the same error code as the sql2o
        // adapter.
        MpaasRuntimeException ex = assertThrows(MpaasRuntimeException.class, () -> q().table("MEMBER").doDelete());
        assertTrue(ex.getMessage().startsWith("SW-180229"), ex.getMessage());
        // isNull carries no value, so it does not count as a usable condition and the delete is
        // refused.
        assertThrows(MpaasRuntimeException.class, () -> q().table("MEMBER").isNull("region").doDelete());
        // Setting a column to null with only an isNotNull condition is refused as well.
        assertThrows(MpaasRuntimeException.class, () -> q().table("MEMBER").update("region", null).isNotNull("name").doUpdate());
        // All three seeded rows are still there, so none of the refused statements ran.
        assertEquals(3, jdbc.queryForObject("select count(*) from MEMBER", Integer.class));
    }
}
