/*
 * Package-private holder for server, database and user name strings, each starting as null.
 */
package com.dranetor.reports.queryengine.driverImpl;

class ConnectionParams
{
  String server = null;
  String database = null;
  String userName = null;
}
