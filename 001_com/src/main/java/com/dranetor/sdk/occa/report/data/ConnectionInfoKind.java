/*
 * Defines a closed set of seven connection kinds, each a shared instance holding an integer code,
 * with conversions from that code and to and from a display name. The constructor is private, so
 * these seven are the only instances, and callers can compare kinds with == and switch on value().
 */
package com.dranetor.sdk.occa.report.data;

/**
 * <p> This class defines a connection information kind.</p>
 */
public final class ConnectionInfoKind
{
   /**
    * These codes are used by the switch statements here and in ConnectionInfo; each one equals the
    * code passed to the instance of the same name below.
    */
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
    * The constructor always overwrites the initial 1.
    */
   private int code = 1;
   // Private Constructor.
   private ConnectionInfoKind(int Code) { this.code=Code; }

   public String toString()
   {
      // The private constructor only receives codes 0 through 6, so the null return after the
      // switch is never reached.
      switch (this.code)
      {
         case _unknown:
            return "Unknown";
         case _SQL:
            return "SQL";
         case _query:
            return "Query";
         case _metaData:
            return "MetaData";
         case _DBFile:
            return "DBFile";
         case _CRQE:
            return "CRQE";
         case _OLAP:
            return "OLAP";
      }
      return null;
   }

   /**
   * Returns internal int value for ConnectionInfoKind.
   */
   public int value() { return this.code; }

   public static final ConnectionInfoKind from_int(int Code)
   {
      ConnectionInfoKind returnValue = null;

      // Maps a code back to its shared instance; any code outside 0 through 6 throws
      // IndexOutOfBoundsException instead of returning null.
      switch (Code)
      {
         case _unknown:
            returnValue = ConnectionInfoKind.unknown;
            break;
         case _SQL:
            returnValue = ConnectionInfoKind.SQL;
            break;
         case _query:
            returnValue = ConnectionInfoKind.query;
            break;
         case _metaData:
            returnValue = ConnectionInfoKind.metaData;
            break;
         case _DBFile:
            returnValue = ConnectionInfoKind.DBFile;
            break;
         case _CRQE:
            returnValue = ConnectionInfoKind.CRQE;
            break;
         case _OLAP:
            returnValue = ConnectionInfoKind.OLAP;
            break;
         default:
            throw new IndexOutOfBoundsException();

      }
      return returnValue;
   }

   public static final ConnectionInfoKind from_string(String s)
   {
      // Matching is exact and case-sensitive against the names toString returns, so
      // from_string(k.toString()) gives back k for each kind; "sql" throws
      // IndexOutOfBoundsException and a null argument throws NullPointerException.
      if (s.equals("SQL")) {
         return ConnectionInfoKind.SQL;
      }
      else if (s.equals("Query")) {
         return ConnectionInfoKind.query;
      }
      else if (s.equals("MetaData")) {
         return ConnectionInfoKind.metaData;
      }
      else if (s.equals("DBFile")) {
          return ConnectionInfoKind.DBFile;
      }
      else if (s.equals("CRQE")) {
          return ConnectionInfoKind.CRQE;
      }
      else if (s.equals("OLAP")) {
          return ConnectionInfoKind.OLAP;
      }
      else if (s.equals("Unknown")) {
         return ConnectionInfoKind.unknown;
      }
      else {
         throw new IndexOutOfBoundsException();
      }
   }
}
