/*
 * Defines a closed set of seven connection kinds as singleton instances, each carrying the int
 * code that ConnectionInfo switches on. from_int and from_string turn codes and names back into
 * the shared instances. toString gives exactly the names from_string accepts, so kinds round-trip
 * through text and can be compared with ==. An unrecognised code or name throws
 * IndexOutOfBoundsException rather than mapping to unknown.
 */
package com.jalrolor.sdk.occa.report.data;

public final class ConnectionInfoKind
{
  public static final int _unknown = 0;
  public static final int _SQL = 1;
  public static final int _query = 2;
  public static final int _metaData = 3;
  public static final int _DBFile = 4;
  public static final int _CRQE = 5;
  public static final int _OLAP = 6;
  public static final ConnectionInfoKind unknown = new ConnectionInfoKind(0);
  public static final ConnectionInfoKind SQL = new ConnectionInfoKind(1);
  public static final ConnectionInfoKind query = new ConnectionInfoKind(2);
  public static final ConnectionInfoKind metaData = new ConnectionInfoKind(3);
  public static final ConnectionInfoKind DBFile = new ConnectionInfoKind(4);
  public static final ConnectionInfoKind CRQE = new ConnectionInfoKind(5);
  public static final ConnectionInfoKind OLAP = new ConnectionInfoKind(6);
  
  /**
   * Private, so the seven constants are the only instances.
   */
  private ConnectionInfoKind(int code)
  {
    this.code = code;
  }
  
  public static final ConnectionInfoKind from_int(int i)
  {
    switch (i)
    {
    case 0: 
      return unknown;
    case 1: 
      return SQL;
    case 2: 
      return query;
    case 3: 
      return metaData;
    case 4: 
      return DBFile;
    case 5: 
      return CRQE;
    case 6: 
      return OLAP;
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Matching is exact and case-sensitive, and a null argument throws NullPointerException from
   * equals.
   */
  public static final ConnectionInfoKind from_string(String v)
  {
    if (v.equals("SQL")) {
      return SQL;
    }
    if (v.equals("Query")) {
      return query;
    }
    if (v.equals("MetaData")) {
      return metaData;
    }
    if (v.equals("DBFile")) {
      return DBFile;
    }
    if (v.equals("CRQE")) {
      return CRQE;
    }
    if (v.equals("OLAP")) {
      return OLAP;
    }
    if (v.equals("Unknown")) {
      return unknown;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (this.code)
    {
    case 0: 
      return "Unknown";
    case 1: 
      return "SQL";
    case 2: 
      return "Query";
    case 3: 
      return "MetaData";
    case 4: 
      return "DBFile";
    case 5: 
      return "CRQE";
    case 6: 
      return "OLAP";
    }
    return null;
  }
  
  public int value()
  {
    return this.code;
  }
  
  /**
   * This initializer runs before the constructor body, which always overwrites it with the given
   * code.
   */
  private int code = 1;
}
