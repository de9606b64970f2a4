/*
 * Runs MpaasQuery against a PostgreSQL server on localhost with the PostgreSql vendor setting. It
 * checks that the dialect factory builds PostgreSqlDialect and that condition methods, paging and
 * both key types give the expected rows. The @Sql script is run before each test method by
 * Spring's default, so the expected names, the count of five and the key 100 all rely on the state
 * it leaves.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.minedex.mpaas.model.SeqItem;
import com.minedex.mpaas.model.Staff;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.db.DialectFactory;
import com.minedex.mpaas.query.db.PageQueryResult;
import com.minedex.mpaas.query.db.PostgreSqlDialect;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.jdbc.Sql;

/** PostgreSqlDialect through MpaasQuery on a real PostgreSQL (scripts/postgresql.sh). */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:postgresql://localhost:5432/mpaas",
        "spring.datasource.driver-class-name=org.postgresql.Driver", "spring.sql.init.mode=never",
        "mpaas.query.dbvendor=PostgreSql", "mpaas.query.dbadatper=sql2o"})
@Sql("/sqlstd.sql")
class PostgreSqlDialectTest {
    @Autowired
    MpaasQueryFactory factory;
    @Autowired
    DialectFactory dialects;
    @Autowired
    JdbcTemplate jdbc;

    // Each check calls this to start from a newly built query rather than adding its conditions to
    // an earlier one.
    MpaasQuery q() {
        return factory.buildQuery();
    }

    @Test
    void conditionsPagingAndKeys() {
        // assertSame on the class also rejects a subclass, so only PostgreSqlDialect itself
        // passes.
        assertSame(PostgreSqlDialect.class, dialects.buildDatabaseDialect().getClass());
        assertEquals(List.of("Ann", "Dan"), MpaasQueryTest.names(q().like("name", "n").orderBy("name", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Cid"), MpaasQueryTest.names(q().startWith("name", "C").notLike("name", "x").doQuery(Staff.class)));
        // The upper-case N is expected to match the same two rows as the case-sensitive like with
        // n above.
        assertEquals(List.of("Ann", "Dan"), MpaasQueryTest.names(q().likeNocase("name", "N").orderBy("name", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Bob"), MpaasQueryTest.names(q().eqNocase("name", "BOB").doQuery(Staff.class)));
        assertEquals(List.of("Bob", "Cid"), MpaasQueryTest.names(q().in("dept", "IT", "HR").gt("age", 30).orderBy("age", "asc").doQuery(Staff.class)));
        // Two rows per page over the five rows sorted by name: page 2 holds the third and fourth,
        // Cid and Dan. getCount is the total of five, not the page size.
        PageQueryResult<Staff> page = q().orderBy("name", "asc").doPageQuery(2, 2, Staff.class);
        assertEquals(5L, page.getCount());
        assertEquals(List.of("Cid", "Dan"), MpaasQueryTest.names(page.getResult()));

        Staff fay = new Staff("Fay", "IT", 20);
        // doInsert is expected to write the generated key back into fay, and the JDBC query reads
        // the row by that key.
        q().doInsert(fay);
        assertEquals("Fay", jdbc.queryForObject("select name from staff where id = ?", String.class, fay.getId()));
        SeqItem item = new SeqItem();
        item.setName("first");
        q().doInsert(item);
        // The SEQUENCE key is expected to be set on item by doInsert; 100 depends on where the
        // script leaves the sequence.
        assertEquals(100L, item.getId());
        assertEquals("first", jdbc.queryForObject("select name from seq_item where id = 100", String.class));
    }
}
