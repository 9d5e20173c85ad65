package com.selmevia.inscribe.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Base class of the DataAccessObjects: closes their JDBC resources and reads their date columns.
 */
public abstract class BaseDao {

    private static final Logger logger = Logger.getLogger(BaseDao.class);

    protected void closeResources(Statement stmt) {
        closeResources(stmt, null);
    }

    protected void closeResources(Statement stmt, ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            logger.error("Error closing result set", e);
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            logger.error("Error closing statement", e);
        }
    }

    /**
     * Returns the text of the given date column, or <tt>null</tt> when the column is SQL NULL.
     */
    protected Optional<String> getDate(ResultSet rs, String column) throws SQLException {
        String date = rs.getString(column);
        return (date == null) ? null : Optional.of(date);
    }
}
