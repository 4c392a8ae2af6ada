/*
 * SQLException subclass with two static helpers that always throw: one with a plain message, and
 * one that wraps another throwable, adding its text to the message and setting it as the cause.
 */
package com.dranetor.sdk.occa.report.application;

import java.sql.SQLException;

class ReportSQLException extends SQLException
{
  public ReportSQLException(String msg)
  {
	super(msg);
  }

  public static void throwSqlError(String message) throws ReportSQLException
  {
    throw new ReportSQLException(message);
  }

  public static void wrapSqlError(String message, Throwable t) throws ReportSQLException
  {
	Throwable cause;
	// When t has no message but has a cause, the cause is reported instead. For example, a wrapper
	// around an IOException gives "message: java.io.IOException: ..." with the IOException as the
	// cause.
	if(t.getMessage() == null && t.getCause() != null)
		cause = t.getCause();
	else
		cause = t;

	ReportSQLException rsqle = new ReportSQLException(message + ": " + cause.toString());
    rsqle.initCause(cause);
    
    throw rsqle;
  }
}
