package com.dranetor.reports.common;

/**
 * Thrown when the configuration disallows connections to the database server
 * ("DisallowConnectionsToDBServer") and a processing plan needs one.
 */
public class DBConnectivityUnsupportedException extends CrystalRuntimeException
{
  public DBConnectivityUnsupportedException(String subsystem, String component)
  {
    super(subsystem, component, CommonResources.getFactory(), "DBConnectivityUnsupported");  //$NON-NLS-1$
  }
}
