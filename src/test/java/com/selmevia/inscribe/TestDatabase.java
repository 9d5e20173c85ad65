package com.selmevia.inscribe;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

/**
 * Opens a connection to the MariaDB database named by the inscribe.db.url setting (this machine by default)
 * and builds the tables from the shipped schema.
 */
public class TestDatabase {

    public static Connection connect() throws SQLException {
        // Each setting can be overridden with a -D system property. The defaults point at a local
        // "inscribe" database.
        return DriverManager.getConnection(
                System.getProperty("inscribe.db.url", "jdbc:mariadb://localhost:3306/inscribe"),
                System.getProperty("inscribe.db.user", "inscribe"),
                System.getProperty("inscribe.db.password", "inscribe"));
    }

    /** Creates the schema's tables where missing, then empties the given ones. */
    public static void createTables(Connection conn, String... emptied) throws SQLException {
        InputStream in = TestDatabase.class.getResourceAsStream("/schema.sql");
        // The "\A" delimiter makes the whole resource a single token, so the entire file is read
        // at once.
        String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        try (Statement stmt = conn.createStatement()) {
            // Splitting on every ";" means the schema must not contain a semicolon inside a
            // literal or a comment.
            for (String sql : schema.split(";")) {
                // Chunks holding only comments or whitespace, such as the text after the last ";",
                // are skipped. Statements that are run still include their comments.
                if (!sql.replaceAll("--.*", "").trim().isEmpty()) {
                    stmt.execute(sql);
                }
            }
            for (String table : emptied) {
                // TRUNCATE restarts AUTO_INCREMENT, so the first row of each test gets id 1. The
                // tests' id assertions depend on this.
                stmt.execute("TRUNCATE TABLE " + table);
            }
        }
    }

    /** Returns the first column of the query's first row, null when there is none. */
    public static String value(Connection conn, String sql) throws SQLException {
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
