/*
 * Typed enumeration of name builder kinds: each kind is a shared constant with an integer code,
 * and connection or driver type names can be looked up to a kind. The static block loads
 * connectionTypeNames into typeMap. getNameBuilderType adds one to the looked-up number before
 * calling fromInt, so the six entries line up with codes 1 to 6, and code 0 stays reserved for
 * unknown.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class NameBuilderType
{
  private final int code;
  public static final int _unknown = 0;
  public static final int _sqlServerNameBuilder = 1;
  public static final int _informixNameBuilder = 2;
  public static final int _oracleNameBuilder = 3;
  public static final int _sybaseNameBuilder = 4;
  public static final int _accessNameBuilder = 5;
  public static final int _db2NameBuilder = 6;
  public static final NameBuilderType unknown = new NameBuilderType(0);
  public static final NameBuilderType sqlServerNameBuilder = new NameBuilderType(1);
  public static final NameBuilderType informixNameBuilder = new NameBuilderType(2);
  public static final NameBuilderType oracleNameBuilder = new NameBuilderType(3);
  public static final NameBuilderType sybaseNameBuilder = new NameBuilderType(4);
  public static final NameBuilderType accessNameBuilder = new NameBuilderType(5);
  public static final NameBuilderType db2NameBuilder = new NameBuilderType(6);
  /**
   * Each entry is a comma-separated list of connection types for one kind, in code order starting
   * at sqlServerNameBuilder.
   */
  private static final String[] connectionTypeNames = { "NativeSQLServer,ODBC3SQLServer,NativeSQLServer65,ODBC3SQLServer65,NativeLotusNotes,ODBC3LotusNotes,ADODefault,ODBC2Default,ODBC3Default,ODBC3MySQL", "NativeInformix,ODBC3Informix", "NativeOracle,ODBC3Oracle,ODBC3Oracle9", "NativeSybase,ODBC3Sybase,ODBC3Sybase11", "NativeAccess,ODBC3Access", "NativeDB2,ODBC3DB2" };
  private static HashMap typeMap = new HashMap();
  
  static
  {
    QueryBuilderUtilities.addListItemsToMap(connectionTypeNames, typeMap);
  }
  
  private NameBuilderType(int value)
  {
    this.code = value;
  }
  
  public static NameBuilderType getNameBuilderType(String connectionType, String driverType)
  {
    // Looks up connectionType and driverType together through getMappedObject; with no mapping,
    // the result is unknown.
    Integer num = QueryBuilderUtilities.getMappedObject(typeMap, connectionType, driverType);
    if (num != null) {
      return fromInt(num.intValue() + 1);
    }
    return unknown;
  }
  
  public static NameBuilderType fromInt(int value)
  {
    // Codes 0 to 6 return the shared constants, so == comparison works for them. Any other code
    // asserts and returns a fresh instance that equals no constant.
    switch (value)
    {
    case 0: 
      return unknown;
    case 1: 
      return sqlServerNameBuilder;
    case 2: 
      return informixNameBuilder;
    case 3: 
      return oracleNameBuilder;
    case 4: 
      return sybaseNameBuilder;
    case 5: 
      return accessNameBuilder;
    case 6: 
      return db2NameBuilder;
    }
    CrystalAssert.ASSERT(false);
    return new NameBuilderType(value);
  }
  
  public static boolean isValidValue(int value)
  {
    switch (value)
    {
    case 0: 
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
    case 6: 
      return true;
    }
    return false;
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
      return "sqlServerNameBuilder";
    case 2: 
      return "informixNameBuilder";
    case 3: 
      return "oracleNameBuilder";
    case 4: 
      return "sybaseNameBuilder";
    case 5: 
      return "accessNameBuilder";
    case 6: 
      return "db2NameBuilder";
    }
    // Codes outside 0 to 6 assert and give an empty string.
    CrystalAssert.ASSERT(false);
    return "";
  }
}
