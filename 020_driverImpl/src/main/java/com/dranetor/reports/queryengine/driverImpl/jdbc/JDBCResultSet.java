package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.ServerDriverType;
import com.torvevia.reports.jdbinterface.record.IResultSetRecord;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.JdbcCrystalResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Owns a result set and the statement that produced it. close() releases both.
 */
public class JDBCResultSet implements IResultSetRecord {
    private static final Logger logger = Logger.getLogger(JDBCResultSet.class);
    private final JDBCConnection jdbcConnection;

    private final CrystalResultSet resultSet;

    public JDBCResultSet(JDBCConnection jdbcConnection, ResultSet resultSet) {
        // Both arguments are required, so close() and getServerDriverType never meet null.
        if (jdbcConnection == null || resultSet == null) {
            throw new NullPointerException("JDBCConnection or Results set are null.");
        }
        this.jdbcConnection = jdbcConnection;
        this.resultSet = new JdbcCrystalResultSet(resultSet);
    }

    public CrystalResultSet fetchResultSet() {
        return resultSet;
    }

    /**
     * Commits first, then closes. The statement is fetched before the result set is closed,
     * because JDBC may refuse getStatement on a closed result set. An SQLException is only logged,
     * and the closes are still attempted when an earlier step fails.
     */
    public void close() {
        try {
            try {
                jdbcConnection.commitIfNotAutoCommit();
            } finally {
                Statement statement = null;
                try {
                    statement = resultSet.getStatement();
                } finally {
                    try {
                        resultSet.close();
                    } finally {
                        if (statement != null) {
                            statement.close();
                        }
                    }
                }
            }
        } catch (SQLException e) {
            logger.error(e.getLocalizedMessage(), e);
        }
    }

    public ServerDriverType getServerDriverType() {
        return jdbcConnection.GetVendorJDBCDriverType();
    }
}
