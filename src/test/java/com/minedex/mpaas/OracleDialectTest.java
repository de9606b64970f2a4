/*
 * Runs MpaasQuery with OracleDialect over an H2 in-memory database in Oracle mode, loaded with
 * sqlstd.sql and oracle-routines.sql before each test. The first test covers condition SQL, rownum
 * paging, sequence-key SQL and the refusal of AUTO_INCREMENT keys on this dialect. The second
 * covers function and procedure calls, including that a failed call releases its pool connection.
 * The third builds MSSQLServerDialect through buildMultiDatabaseDialect, checks its SQL text as
 * strings and runs one page query on H2.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.model.SeqItem;
import com.minedex.mpaas.model.Staff;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.Dialect;
import com.minedex.mpaas.query.db.DialectFactory;
import com.minedex.mpaas.query.db.MSSQLServerDialect;
import com.minedex.mpaas.query.db.OracleDialect;
import com.minedex.mpaas.query.db.PageQueryResult;
import com.minedex.mpaas.query.db.RowIDInfo;
import com.minedex.mpaas.query.db.key.KeyValue;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.jdbc.Sql;

/** OracleDialect and procedures on H2 in Oracle mode (no Oracle here); MSSQL as SQL text. */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:ora;MODE=Oracle;DB_CLOSE_DELAY=-1",
        "spring.datasource.driver-class-name=org.h2.Driver", "spring.datasource.username=sa",
        "spring.datasource.password=", "spring.sql.init.mode=never",
        "mpaas.query.dbvendor=Oracle", "mpaas.query.dbadatper=sql2o"})
@Sql({"/sqlstd.sql", "/oracle-routines.sql"})
public class OracleDialectTest {
    @Autowired
    MpaasQueryFactory factory;
    @Autowired
    DialectFactory dialects;
    @Autowired
    JdbcTemplate jdbc;

    MpaasQuery q() {
        return factory.buildQuery();
    }

    /** The ADD_NOTE procedure of the H2 stand-in. */
    public static void addNote(Connection c, String text) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("insert into NOTE values (?)")) {
            ps.setString(1, text);
            ps.execute();
        }
    }

    // Builds RowIDInfo from the RowID annotation on SeqItem's first declared field, describing a
    // sequence-generated key.
    static RowIDInfo sequence() {
        return new RowIDInfo(SeqItem.class.getDeclaredFields()[0].getAnnotation(RowID.class));
    }

    @Test
    void conditionsRownumPagingAndSequenceKeys() {
        // mpaas.query.dbvendor=Oracle makes the factory's default dialect OracleDialect.
        assertSame(OracleDialect.class, dialects.buildDatabaseDialect().getClass());
        assertEquals(List.of("Ann", "Dan"), MpaasQueryTest.names(q().like("name", "n").orderBy("name", "asc").doQuery(Staff.class)));
        assertEquals(List.of("Ann", "Dan"), MpaasQueryTest.names(q().likeNocase("name", "N").orderBy("name", "asc").doQuery(Staff.class)));
        // eqNocase matches "BOB" against the stored "Bob".
        assertEquals(List.of("Bob"), MpaasQueryTest.names(q().eqNocase("name", "BOB").doQuery(Staff.class)));
        assertEquals(List.of("Cid"), MpaasQueryTest.names(q().startWith("name", "C").doQuery(Staff.class)));
        assertEquals(List.of("Bob"), MpaasQueryTest.names(q().endWith("name", "ob").notLike("name", "x").doQuery(Staff.class)));
        assertEquals(5, q().addClause("age", "var is null", (Object) null).doQuery(Staff.class).size());
        assertEquals(0, q().addClause("age", "var is null", 7).doQuery(Staff.class).size());
        // Name order is Ann, Bob, Cid, Dan, Eve, so page 2 of size 2 is Cid and Dan, while the
        // count stays 5.
        PageQueryResult<Staff> page = q().orderBy("name", "asc").doPageQuery(2, 2, Staff.class);
        assertEquals(5L, page.getCount());
        assertEquals(List.of("Cid", "Dan"), MpaasQueryTest.names(page.getResult()));

        // H2 labels the sequence column "NEXT VALUE FOR PUBLIC.SEQ_ITEM_S", which sql2o cannot map: the SQL is run here
        KeyValue key = dialects.buildDatabaseDialect().generateKey("SEQ_ITEM", "id", sequence());
        // The key is SQL text, not a number: the sequence name is the table name plus "_s", giving
        // SEQ_ITEM_s.nextval.
        assertEquals("select SEQ_ITEM_s.nextval from dual", key.getValue());
        // Running that SQL on H2 returns 500, the first value from the routine script's sequence.
        assertEquals(500L, jdbc.queryForObject((String) key.getValue(), Long.class));
        // Staff's key is AUTO_INCREMENT, which this dialect refuses at insert.
        assertThrows(MpaasRuntimeException.class, () -> q().doInsert(new Staff("Fay", "IT", 1)), "no AUTO_INCREMENT on Oracle");
    }

    @Test
    void functionsAndProcedures() {
        // callFunction passes -5 to ABS_OF and converts the result to Integer, giving 5.
        assertEquals(5, q().callFunction("ABS_OF", Integer.class, -5));
        // A procedure that returns no result set yields an empty list.
        assertEquals(List.of(), q().callProcedure("ADD_NOTE", "hello"));
        assertEquals("hello", jdbc.queryForObject("select text from NOTE", String.class));
        // a failed call gives its connection back to the pool
        assertThrows(MpaasRuntimeException.class, () -> q().callProcedure("NO_SUCH_PROC", 1));
        // No connection stays checked out after the failing call.
        assertEquals(0, ((HikariDataSource) jdbc.getDataSource()).getHikariPoolMXBean().getActiveConnections());
    }

    @Test
    void mssqlDialectSqlText() {
        Dialect mssql = dialects.buildMultiDatabaseDialect("MSSQL");
        assertSame(MSSQLServerDialect.class, mssql.getClass());
        // The arguments are column, operator, conjunction and value.
        Clause like = new Clause("name", "like", "and", "x");
        // The value is bound through the named parameter :v_name, and handleClause rewrites it in
        // place to %x% for a contains match.
        assertEquals("name like :v_name", mssql.handleClause(like).getSqlClause());
        assertEquals("%x%", like.getValue());
        // in values are written into the SQL as literals, with the quote in O'Neil doubled.
        assertEquals("dept in('IT','O''Neil')", mssql.handleClause(new Clause("dept", "in", "and", "IT", "O'Neil")).getSqlClause());
        // not like is turned into a charindex test equal to 0.
        assertEquals("charindex(name,:v_name)=0", mssql.handleClause(new Clause(true, "name", "not like", "and", "x")).getSqlClause());
        // For page 3 of size 10 the offset is (3 - 1) * 10 = 20; an order by (select null) is
        // added because SQL Server's OFFSET needs an ORDER BY.
        assertEquals("select 1 order by (select null) offset 20 rows fetch next 10 rows only", mssql.buildPageQuery("select 1", 3, 10));
        // OFFSET/FETCH is standard SQL, which H2 runs too
        assertEquals(List.of("Cid", "Dan"), jdbc.queryForList(mssql.buildPageQuery("select name from STAFF order by name", 2, 2), String.class));
        // Sequence keys are refused on this dialect.
        assertThrows(MpaasRuntimeException.class, () -> mssql.generateKey("SEQ_ITEM", "id", sequence()), "no sequences on MSSQL");
    }
}
