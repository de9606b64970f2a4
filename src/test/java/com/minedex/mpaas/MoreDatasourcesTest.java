/*
 * Runs one Spring Boot test against two extra data sources declared under mpaas.datasource[n],
 * both pointed at the mpaas2 database. The test recreates UUID_ITEM on "second" and binds a
 * multi-datasource adapter to it. It then inserts and reads back one UuidItem through MpaasQuery
 * with the MySql dialect. Next it checks the row count and the Hikari pool size, and that "third"
 * sees the same row through its own connection. Last, it checks that a datasource of type mongodb
 * is refused. The steps depend on their order: the table must exist before the insert, and the
 * read through "third" expects the row written through "second".
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.minedex.mpaas.common.exception.MpaasBusinessException;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.model.UuidItem;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.db.DatabaseAdapter;
import com.minedex.mpaas.query.db.DatabaseAdapterFactory;
import com.minedex.mpaas.query.db.DatabaseDatasource;
import com.minedex.mpaas.query.db.DatasourceContainer;
import com.minedex.mpaas.query.db.DialectFactory;
import com.minedex.mpaas.query.db.StorageDatasource;
import com.zaxxer.hikari.HikariDataSource;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/** A second database from mpaas.datasource[0].*, queried through its own adapter. */
@SpringBootTest(properties = {"mpaas.datasource[0].name=second", "mpaas.datasource[0].type=mysql",
        "mpaas.datasource[0].url=jdbc:mysql://localhost:3306/mpaas2?useSSL=false&allowPublicKeyRetrieval=true",
        "mpaas.datasource[0].username=mpaas", "mpaas.datasource[0].password=mpaas", "mpaas.datasource[0].maxPoolSize=3",
        "mpaas.datasource[1].name=third", "mpaas.datasource[1].type=sql", "mpaas.datasource[1].url=jdbc:mariadb://localhost:3306/mpaas2",
        "mpaas.datasource[1].username=mpaas", "mpaas.datasource[1].password=mpaas"})
class MoreDatasourcesTest {
    // Holds the data sources built from the mpaas.datasource[n] properties; the test looks them up
    // by their configured name.
    @Autowired
    DatasourceContainer container;
    @Autowired
    DatabaseAdapterFactory adapters;
    @Autowired
    DialectFactory dialects;
    @Autowired
    MpaasQueryConfig config;
    @Autowired
    SWordLogger logger;

    @Test
    void secondDatabaseIsQueriedThroughItsAdapter() {
        // "second" is the entry at index 0, with type mysql and maxPoolSize 3.
        StorageDatasource second = container.findDatasource("second");
        // getDatasource is cast because the test needs a javax.sql.DataSource; the same object is
        // later cast to HikariDataSource.
        JdbcTemplate jdbc = new JdbcTemplate((DataSource) second.getDatasource());
        // Dropping first means each run starts from an empty table, which the count of exactly 1
        // below relies on.
        jdbc.execute("drop table if exists UUID_ITEM");
        jdbc.execute("create table UUID_ITEM (id varchar(32) primary key, name varchar(50))");

        // The adapter is chosen by the datasource's type ("mysql" here) and must be bound with
        // dataSource(second) before any query, or it would not reach mpaas2.
        DatabaseAdapter adapter = adapters.buildMultiDatasourceAdapter(second.getType());
        adapter.dataSource(second);
        UuidItem item = new UuidItem();
        item.setName("in mpaas2");
        // The insert fills item's id, so the query below can compare keys; a separate MpaasQuery
        // is built for the read.
        new MpaasQuery(dialects.buildMultiDatabaseDialect("MySql"), adapter, config, logger, null).doInsert(item);
        List<UuidItem> rows = new MpaasQuery(dialects.buildMultiDatabaseDialect("MySql"), adapter, config, logger, null)
                .eq("name", "in mpaas2").doQuery(UuidItem.class);
        // rows.get(0) throws if the insert landed in another database, so the test fails there
        // rather than on a wrong id.
        assertEquals(item.getId(), rows.get(0).getId());
        // Read with plain JDBC on the same pool, so it confirms the row is in mpaas2 and that only
        // one was written.
        assertEquals(1, jdbc.queryForObject("select count(*) from UUID_ITEM", Integer.class));
        // Shows that maxPoolSize=3 from the properties reaches the Hikari pool.
        assertEquals(3, ((HikariDataSource) second.getDatasource()).getMaximumPoolSize());
        // type sql: the driver follows the url
        JdbcTemplate third = new JdbcTemplate((DataSource) container.findDatasource("third").getDatasource());
        // "third" uses a MariaDB URL to the same mpaas2 database, so it sees the row;
        // queryForObject fails unless exactly one row comes back.
        assertEquals("in mpaas2", third.queryForObject("select name from UUID_ITEM", String.class));

        DatabaseDatasource mongo = new DatabaseDatasource();
        mongo.setName("other");
        mongo.setType("mongodb");
        // Adding a datasource whose type is mongodb is rejected with MpaasBusinessException rather
        // than being registered.
        assertThrows(MpaasBusinessException.class, () -> container.addDatasource(mongo));
    }
}
