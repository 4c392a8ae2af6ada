/*
 * Wraps an SQLException as a query-engine error under the "JdbcError" resource key, passing the
 * SQL exception to the base constructor twice.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;

import java.sql.SQLException;

public class JdbcException extends QueryEngineException {
   public JdbcException(SQLException e) {
      super(QueryEngineResources.getFactory(), "JdbcError", e, e);
   }
}
