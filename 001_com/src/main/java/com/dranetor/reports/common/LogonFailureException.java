/*
 * Reports a failed data source logon; when the cause is an SQLException, it also keeps that
 * exception's vendor error code.
 */
package com.dranetor.reports.common;

import java.sql.SQLException;

public class LogonFailureException extends CrystalException {
   private Integer vendorErrorCode = null;

   public LogonFailureException(String dataSourceName) {
      super(dataSourceName, "", CommonResources.getFactory(), "LogonFailed");
   }

   public LogonFailureException(String message, String logonErrorString, Throwable e) {
      super(message, logonErrorString, CommonResources.getFactory(), "LogonError", e, e);
      // Stays null when the cause is not an SQLException, including a null cause.
      this.vendorErrorCode = e instanceof SQLException ? ((SQLException)e).getErrorCode() : null;
   }

   public Integer getVendorErrorCode() {
      return this.vendorErrorCode;
   }
}
