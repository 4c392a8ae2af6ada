/*
 * Signals a failure opening or closing a database connection. DatabaseConnection wraps engine
 * exceptions through the CrystalException constructor; the others pass a resource factory, message
 * id and optional arguments or cause to DataInterfaceException.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class DatabaseConnectionException extends DataInterfaceException {
   public DatabaseConnectionException(CrystalResourcesFactory factory, String id) {
      super(factory, id);
   }

   public DatabaseConnectionException(CrystalResourcesFactory factory, String id, Throwable exception) {
      super(factory, id, exception);
   }

   public DatabaseConnectionException(CrystalResourcesFactory factory, String id, Object arguments) {
      super(factory, id, arguments);
   }

   public DatabaseConnectionException(CrystalResourcesFactory factory, String id, Object arguments, Throwable exception) {
      super(factory, id, arguments, exception);
   }

   public DatabaseConnectionException(CrystalException e) {
      super(e);
   }
}
