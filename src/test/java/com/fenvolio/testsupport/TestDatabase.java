package com.fenvolio.testsupport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import com.fenvolio.propsbs.context.AppContext;

import jakarta.persistence.EntityManagerFactory;

/**
 * Creates the test database afresh from schema.sql (PostgreSQL on test.db.host:test.db.port, user
 * test.db.user) and sets AppContext's start-up values to it, as Main does after the licence.
 */
public final class TestDatabase {

    public static final String HOST = System.getProperty("test.db.host", "localhost");
    public static final String PORT = System.getProperty("test.db.port", "5432");
    public static final String USER = System.getProperty("test.db.user", "postgres");
    public static final String PASSWORD = System.getProperty("test.db.password", "");
    public static final String NAME = System.getProperty("test.db.name", "bspos_test");

    private TestDatabase() {
    }

    private static Connection connect(String database) throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + database, USER, PASSWORD);
    }

    /** Drops and creates the test database from schema.sql, then points AppContext at it. */
    public static void create() throws Exception {
        // Closed before the database under it is dropped and created again.
        AppContext.persistence.close();
        // Connects to the "postgres" database, since a database cannot be dropped from a
        // connection to itself.
        try (Connection admin = connect("postgres"); Statement st = admin.createStatement()) {
            // WITH (FORCE) ends any sessions still open on the test database, which would
            // otherwise block the drop.
            st.execute("DROP DATABASE IF EXISTS " + NAME + " WITH (FORCE)");
            st.execute("CREATE DATABASE " + NAME);
        }
        String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/db/schema.sql")),
                StandardCharsets.UTF_8);
        try (Connection con = connect(NAME); Statement st = con.createStatement()) {
            // The whole schema goes in one call; the PostgreSQL driver accepts several statements
            // in one string.
            st.execute(schema);
        }
        AppContext.host = HOST;
        AppContext.port = PORT;
        AppContext.database = NAME;
        AppContext.user = USER;
        AppContext.password = PASSWORD;
        // the session's handles on the database, as the login leaves them (an earlier test may have closed them)
        EntityManagerFactory factory = AppContext.persistence.getFactory();
        // The same factory serves as all four handles.
        AppContext.current.connection = factory;
        AppContext.current.database = factory;
        AppContext.current.entityManagerFactory = factory;
        AppContext.current.dataSource = factory;
    }

    /** Runs SQL statements on the test database. */
    public static void execute(String sql) throws Exception {
        // A new connection for each call, in JDBC's default autocommit, so the rows are visible to
        // the program's own connections at once.
        try (Connection con = connect(NAME); Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    /** The first column of the first row of the query, or null. */
    public static Object value(String sql) throws Exception {
        try (Connection con = connect(NAME); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }
}
