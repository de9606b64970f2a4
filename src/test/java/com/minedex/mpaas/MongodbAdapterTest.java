/*
 * Runs the MongoDB adapter against an in-memory MongoDB-protocol server started when the class
 * loads. Properties select the nosql adapter and the MongoDB vendor, name the database and turn
 * SQL initialisation off, and the server's port is fed into the connection URL. Before every test
 * the person and dept collections are reset to fixed data. The tests cover filter translation,
 * projection, order, paging, counting, distinct values, lookups, writes, plain SQL text, and a
 * failed start on a malformed URL.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.model.Person;
import com.minedex.mpaas.mongodb.MongodbAdapter;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.annotation.Column;
import com.minedex.mpaas.query.annotation.ColumnType;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.annotation.Table;
import com.minedex.mpaas.query.db.Parameter;
import com.minedex.mpaas.query.db.PageQueryResult;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The MongoDB adapter against mongo-java-server (real wire protocol, in memory). */
@SpringBootTest(properties = {"mpaas.query.dbadatper=nosql", "mpaas.query.dbvendor=MongoDB",
        "spring.datasource.database=mpaas", "spring.datasource.username=", "spring.sql.init.mode=never"})
class MongodbAdapterTest {
    // Started once when the class loads; the address it binds to is read back to build the
    // connection URL.
    static final InetSocketAddress SERVER = new MongoServer(new MemoryBackend()).bind();

    @DynamicPropertySource
    static void mongo(DynamicPropertyRegistry r) {
        // Supplied as a dynamic property so the context connects to the port the server actually
        // got.
        r.add("spring.datasource.url", () -> "mongodb://localhost:" + SERVER.getPort());
    }

    @Autowired
    MpaasQueryFactory factory;
    @Autowired
    MongoDatabase db;
    @Autowired
    MongodbAdapter adapter;
    MongoCollection<Document> people;

    @BeforeEach
    void documents() {
        people = db.getCollection("person");
        // Dropping and refilling both collections before every test gives each test the same five
        // people and two departments, whatever earlier tests wrote.
        people.drop();
        for (Object[] p : new Object[][]{{"Ann", "IT", 25}, {"Bob", "IT", 35}, {"Cid", "HR", 45}, {"Dan", "HR", null}, {"Eve", "OPS", 55}}) {
            Document d = new Document("name", p[0]).append("dept", p[1]);
            // Dan gets no age field at all, not a null age; isNull below still matches him, and
            // every age range skips him.
            if (p[2] != null) {
                d.append("age", p[2]);
            }
            people.insertOne(d);
        }
        db.getCollection("dept").drop();
        db.getCollection("dept").insertMany(List.of(new Document("code", "IT").append("title", "Information"),
                new Document("code", "HR").append("title", "Human")));
    }

    MpaasQuery q() {
        return factory.buildQuery();
    }

    static List<String> names(List<Person> rows) {
        return rows.stream().map(Person::getName).collect(Collectors.toList());
    }

    @Test
    void filtersBecomeBson() {
        assertEquals(List.of("Bob"), names(q().eq("name", "Bob").doQuery(Person.class)));
        // Five people minus Bob leaves four.
        assertEquals(4, q().ne("name", "Bob").doQuery(Person.class).size());
        // like matches a substring regardless of case: N finds Ann and Dan, and notLike n keeps
        // the other three.
        assertEquals(List.of("Ann", "Dan"), names(q().like("name", "N").orderBy("name", "asc").doQuery(Person.class)));
        assertEquals(List.of("Bob", "Cid", "Eve"), names(q().notLike("name", "n").orderBy("name", "asc").doQuery(Person.class)));
        // Ages are Ann 25, Bob 35, Cid 45 and Eve 55, so above 35 gives Cid and Eve; Dan, with no
        // age, drops out of every range.
        assertEquals(List.of("Cid", "Eve"), names(q().gt("age", 35).orderBy("age", "asc").doQuery(Person.class)));
        assertEquals(List.of("Bob", "Cid", "Eve"), names(q().gteq("age", 35).orderBy("age", "asc").doQuery(Person.class)));
        assertEquals(List.of("Ann"), names(q().lt("age", 35).doQuery(Person.class)));
        assertEquals(List.of("Ann", "Bob"), names(q().lteq("age", 35).orderBy("age", "asc").doQuery(Person.class)));
        assertEquals(List.of("Ann", "Eve"), names(q().in("name", "Ann", "Eve").orderBy("name", "asc").doQuery(Person.class)));
        assertEquals(List.of("Bob", "Cid", "Dan"), names(q().notIn("name", "Ann", "Eve").orderBy("name", "asc").doQuery(Person.class)));
        // startWith and endWith also ignore case, so c finds Cid and OB finds Bob.
        assertEquals(List.of("Cid"), names(q().startWith("name", "c").doQuery(Person.class)));
        assertEquals(List.of("Bob"), names(q().endWith("name", "OB").doQuery(Person.class)));
        assertEquals(List.of("Dan"), names(q().isNull("age").doQuery(Person.class)));
        assertEquals(List.of("Ann", "Eve"), names(q().eq("name", "Ann").or().eq("name", "Eve").orderBy("name", "asc").doQuery(Person.class)));
        // (dept = IT and age > 30) or (dept = OPS)
        assertEquals(List.of("Bob", "Eve"), names(q().eq("dept", "IT").gt("age", 30).conjuctionOr().eq("dept", "OPS")
                .orderBy("name", "asc").doQuery(Person.class)));
        // Case-insensitive equality is expected to fail with MpaasRuntimeException on this
        // adapter.
        assertThrows(MpaasRuntimeException.class, () -> q().eqNocase("name", "ann").doQuery(Person.class));
        // (dept = IT or dept = OPS) and age > 30
        assertEquals(List.of("Bob", "Eve"), names(q().groupBegin().eq("dept", "IT").or().eq("dept", "OPS").groupEnd().and().gt("age", 30)
                .orderBy("name", "asc").doQuery(Person.class)));
        // (dept = HR and age > 40) or (name = Ann or name = Eve)
        assertEquals(List.of("Ann", "Cid", "Eve"), names(q().groupBegin().eq("dept", "HR").gt("age", 40).groupEnd().conjuctionOr()
                .groupBegin().eq("name", "Ann").or().eq("name", "Eve").groupEnd().orderBy("name", "asc").doQuery(Person.class)));
    }

    @Test
    void projectionOrderPagingCountDistinctAndLookups() {
        // Projecting only name leaves dept unset, and descending age puts Eve, at 55, first.
        Person first = q().select("name").orderBy("age", "desc").doQueryFirst(Person.class);
        assertEquals("Eve", first.getName());
        assertNull(first.getDept());

        // IT or HR sorted by name is Ann, Bob, Cid and Dan. The count covers all four, while the
        // requested page holds only Dan, the row after the first three.
        PageQueryResult<Person> page = q().eq("dept", "IT").or().eq("dept", "HR").orderBy("name", "asc").doPageQuery(2, 3, Person.class);
        assertEquals(4L, page.getCount());
        assertEquals(List.of("Dan"), names(page.getResult()));
        // Dan's HR code is looked up in the dept collection, which gives its title Human.
        assertEquals("Human", page.getResult().get(0).getDeptTitle());
        // A band document keyed by the number 25 lets the numeric lookup on AgedPerson match Ann's
        // age.
        db.getCollection("band").insertOne(new Document("age", 25).append("label", "young"));
        assertEquals("young", q().eq("name", "Ann").doQueryFirst(AgedPerson.class).getAgeBand());

        // Distinct values come back in no asserted order, so they are sorted before comparing.
        assertEquals(List.of("HR", "IT", "OPS"), q().table("person").distinct("dept").doQuery(String.class).stream().sorted()
                .collect(Collectors.toList()));
        List<Map<String, Object>> maps = q().table("person").eq("name", "Ann").doQuery();
        // Untyped map results carry the document id as a String instead of an ObjectId.
        assertTrue(maps.get(0).get("_id") instanceof String);
    }

    @Test
    void insertUpdateDelete() {
        Person fay = new Person("Fay", "IT", 20);
        // Inserting a bean returns the ObjectId generated for the new document.
        Object id = q().doInsert(fay);
        assertTrue(id instanceof ObjectId);
        assertEquals("Fay", people.find(Filters.eq("_id", id)).first().get("name"));

        // rowid takes the id as a string and updates exactly that one document.
        assertEquals(1, q().table("person").rowid(id.toString()).update("age", 21).doUpdate());
        assertEquals(21, people.find(Filters.eq("_id", id)).first().get("age"));
        // Cid and Dan are in HR, so two documents move to FIN.
        assertEquals(2, q().table("person").eq("dept", "HR").update("dept", "FIN").doUpdate());
        assertEquals(2, people.countDocuments(Filters.eq("dept", "FIN")));

        assertEquals(1, q().table("person").rowid(id.toString()).doDelete());
        // Fay is already deleted, so the IT delete removes Ann and Bob.
        assertEquals(2, q().table("person").eq("dept", "IT").doDelete());
        // A delete with no condition is refused with code SW-180229, and the final count of three
        // (Cid, Dan and Eve) shows that nothing else was removed.
        MpaasRuntimeException ex = assertThrows(MpaasRuntimeException.class, () -> q().table("person").doDelete());
        assertTrue(ex.getMessage().startsWith("SW-180229"));
        assertEquals(3, people.countDocuments());
    }

    @Test
    void simpleSqlText() {
        // SQL text goes straight to the adapter: the named parameter :minAge binds to 30, and the
        // where clause matches only Bob.
        List<Map<String, Object>> rows = adapter.executeQueryAsList(null,
                "select name, age from person where dept = 'IT' and age > :minAge", List.of(new Parameter("minAge", 30)));
        assertEquals(1, rows.size());
        assertEquals("Bob", rows.get(0).get("name"));
        // Besides _id, only the selected fields come back, so dept is absent.
        assertEquals(35, rows.get(0).get("age"));
        assertNotNull(rows.get(0).get("_id"));
        assertNull(rows.get(0).get("dept"));
        // A name containing a space checks that a quoted literal is compared as a whole, so only
        // Ann Lee matches.
        people.insertOne(new Document("name", "Ann Lee").append("dept", "IT"));
        assertEquals(1, adapter.executeQueryAsList(null, "select name from person where name = 'Ann Lee'", null).size());
        // Ann Lee is not equal to Ann, so the or-condition gives only Ann and Eve.
        assertEquals(2, adapter.executeQueryAsList(null, "select name from person where name = 'Ann' or name = 'Eve'", null).size());
    }

    /** A person with a lookup keyed by a number. */
    @Table("person")
    public static class AgedPerson extends Person {
        /**
         * The lookup finds the band document whose age equals this person's age and copies its
         * label into ageBand.
         */
        @Column(type = ColumnType.JAVA)
        @Lookup(table = "band", tableField = "age", pojoField = "age", valueField = "label")
        private String ageBand;

        public String getAgeBand() { return ageBand; }
        public void setAgeBand(String ageBand) { this.ageBand = ageBand; }
    }

    @Test
    void badConnectionStringStopsTheStart() {
        // A malformed MongoDB URL must make a non-web start of the application throw; close runs
        // only if the start succeeded.
        assertThrows(Exception.class, () -> new SpringApplicationBuilder(MpaasApplication.class).web(WebApplicationType.NONE)
                .run("--mpaas.query.dbadatper=nosql", "--spring.datasource.url=mongodb:/nohost", "--spring.sql.init.mode=never")
                .close());
    }
}
