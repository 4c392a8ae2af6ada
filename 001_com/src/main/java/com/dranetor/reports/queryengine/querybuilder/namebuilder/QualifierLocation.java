package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

/**
 * Qualifier placement codes: 1 none, 2 at the start, 3 at the end. NameBuilder compares these
 * numeric values directly, so the codes must not change.
 */
public final class QualifierLocation
{
  private int code = 0;
  public static final int _unknown = 0;
  public static final int _noQualifier = 1;
  public static final int _qualifierAtStart = 2;
  public static final int _qualifierAtEnd = 3;
  public static final QualifierLocation unknown = new QualifierLocation(0);
  public static final QualifierLocation noQualifier = new QualifierLocation(1);
  public static final QualifierLocation qualifierAtStart = new QualifierLocation(2);
  public static final QualifierLocation qualifierAtEnd = new QualifierLocation(3);
  
  private QualifierLocation(int value)
  {
    this.code = value;
  }
  
  /**
   * Each entry lists the targets of one location; its position plus one is the location code, so
   * the first entry is noQualifier and the second qualifierAtStart. Oracle takes no qualifier, as
   * the JDBC connection also decides; the others put catalog and owner before the table name.
   */
  private static final String[] qualifierLocationStrings = {
    "NativeOracle,ODBC3Oracle,ODBC3Oracle9,Oracle JDBC driver",
    "NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeSybase,ODBC3Sybase,ODBC3Sybase11,NativeAccess,ODBC3Access,NativeDB2,ODBC3DB2,NativeInformix,ODBC3Informix,NativeLotusNotes,ODBC3LotusNotes,ODBC3MySQL"
  };
  private static HashMap<String, Integer> qualifierLocationMap = new HashMap<String, Integer>();

  static
  {
    QueryBuilderUtilities.addListItemsToMap(qualifierLocationStrings, qualifierLocationMap);
  }

  /**
   * The location for the query target, else for the default target, else unknown.
   */
  public static QualifierLocation getQualifierLocation(String queryTarget, String defaultQueryTarget)
  {
    Integer val = QueryBuilderUtilities.getMappedObject(qualifierLocationMap, queryTarget, defaultQueryTarget);
    if (val != null)
      return fromInt(val.intValue() + 1);
    return unknown;
  }

  public static final QualifierLocation fromInt(int value)
  {
    switch (value)
    {
    case 0: 
      return unknown;
    case 1: 
      return noQualifier;
    case 2: 
      return qualifierAtStart;
    case 3: 
      return qualifierAtEnd;
    }
    CrystalAssert.ASSERT(false);
    // Unknown codes assert but still return a new instance, which matches no constant and whose
    // toString gives "".
    return new QualifierLocation(value);
  }
  
  public int value()
  {
    return this.code;
  }
  
  public String toString()
  {
    switch (this.code)
    {
    case 0: 
      return "unknown";
    case 1: 
      return "noQualifier";
    case 2: 
      return "qualifierAtStart";
    case 3: 
      return "qualifierAtEnd";
    }
    return "";
  }
}
