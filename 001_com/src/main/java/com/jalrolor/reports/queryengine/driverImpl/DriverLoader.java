/*
 * Chooses a driver implementation from the connection's driver name. Two fixed names select the
 * JavaBeans result-set driver or the XML driver, and every other name falls through to the JDBC
 * driver.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;

public class DriverLoader {
   public static IDatabaseDriver loadDriver(Connection connection) throws QueryEngineException {
      IDatabaseDriver driver = null;
      String dll = connection.getDatabaseDriverName();
      // compareToIgnoreCase(...) == 0 is a whole-name, case-insensitive equality test; a null
      // driver name throws NullPointerException here.
      if (dll.compareToIgnoreCase("crdb_javaBeans.dll") == 0) {
         driver = JResultSetDriver.create(connection);
      } else if (dll.compareToIgnoreCase("crdb_xml.dll") == 0) {
         driver = XmlDriver.create(connection);
      } else {
         driver = JdbcDriver.create(connection);
      }

      return driver;
   }
}
