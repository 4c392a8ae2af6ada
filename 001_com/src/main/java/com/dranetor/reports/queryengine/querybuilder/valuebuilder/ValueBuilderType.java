/*
 * Names the kinds of value builder as a fixed set of shared instances, one per code from 0
 * (unknown) to 8, and finds the kind for a pair of lookup strings. When the class loads, the
 * static block fills keyMap from KEY_STRING_INDEX. getValueBuilderType then finds a list entry's
 * index through QueryBuilderUtilities.getMappedObject and turns it into an instance with fromInt.
 * value, isValidValue and toString translate between instances, codes and names.
 */
package com.dranetor.reports.queryengine.querybuilder.valuebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class ValueBuilderType {
  private final int typeValue;
  public static final int _unknown = 0;
  public static final int _sqlServerValueBuilder = 1;
  public static final int _sqlServer65ValueBuilder = 2;
  public static final int _informixValueBuilder = 3;
  public static final int _oracleValueBuilder = 4;
  public static final int _sybaseValueBuilder = 5;
  public static final int _accessValueBuilder = 6;
  public static final int _daoAccessValueBuilder = 7;
  public static final int _db2ValueBuilder = 8;
  public static final ValueBuilderType unknown = new ValueBuilderType(0);
  public static final ValueBuilderType sqlServerValueBuilder = new ValueBuilderType(1);
  public static final ValueBuilderType sqlServer65ValueBuilder = new ValueBuilderType(2);
  public static final ValueBuilderType informixValueBuilder = new ValueBuilderType(3);
  public static final ValueBuilderType oracleValueBuilder = new ValueBuilderType(4);
  public static final ValueBuilderType sybaseValueBuilder = new ValueBuilderType(5);
  public static final ValueBuilderType accessValueBuilder = new ValueBuilderType(6);
  public static final ValueBuilderType daoAccessValueBuilder = new ValueBuilderType(7);
  public static final ValueBuilderType db2ValueBuilder = new ValueBuilderType(8);
  /**
   * Order matters: the entry at index i selects type i+1, so inserting or moving an entry shifts
   * every later type.
   */
  private static final String[] KEY_STRING_INDEX = new String[]{"NativeSQLServer,ODBC3SQLServer", "NativeSQLServer65,ODBC3SQLServer65,NativeLotusNotes,ODBC3LotusNotes,ADODefault,ODBC2Default,ODBC3Default,ODBC3MySQL", "NativeInformix,ODBC3Informix", "NativeOracle,ODBC3Oracle,ODBC3Oracle9", "NativeSybase,ODBC3Sybase,ODBC3Sybase11", "NativeAccess,ODBC3Access", "DAOAccess", "NativeDB2,ODBC3DB2"};
  /**
   * Declared before the static block, so the map already exists when the block fills it.
   */
  private static HashMap<String, Integer> keyMap = new HashMap<>();

  private ValueBuilderType(int n) {
    this.typeValue = n;
  }

  public static ValueBuilderType getValueBuilderType(String string, String string2) {
    // Example: a match in the third entry (index 2) yields fromInt(3), which is
    // informixValueBuilder, while a null result yields unknown.
    Integer n = QueryBuilderUtilities.getMappedObject(keyMap, string, string2);
    if (n != null) {
      // List entries start at type 1; 0 is unknown
      return ValueBuilderType.fromInt(n + 1);
    }
    return unknown;
  }

  public int value() {
    return this.typeValue;
  }

  public static ValueBuilderType fromInt(int n) {
    ValueBuilderType valueBuilderType;
    // Codes 0 to 8 return the shared constants, so identity comparison against them works.
    switch (n) {
      case 1: {
        valueBuilderType = sqlServerValueBuilder;
        break;
      }
      case 2: {
        valueBuilderType = sqlServer65ValueBuilder;
        break;
      }
      case 3: {
        valueBuilderType = informixValueBuilder;
        break;
      }
      case 4: {
        valueBuilderType = oracleValueBuilder;
        break;
      }
      case 5: {
        valueBuilderType = sybaseValueBuilder;
        break;
      }
      case 6: {
        valueBuilderType = accessValueBuilder;
        break;
      }
      case 7: {
        valueBuilderType = daoAccessValueBuilder;
        break;
      }
      case 8: {
        valueBuilderType = db2ValueBuilder;
        break;
      }
      case 0: {
        valueBuilderType = unknown;
        break;
      }
      default: {
        // Any other code trips the assertion and, if execution continues, gets a fresh instance
        // that is not identical to any constant.
        CrystalAssert.ASSERT(false);
        valueBuilderType = new ValueBuilderType(n);
      }
    }
    return valueBuilderType;
  }

  public static boolean isValidValue(int n) {
    // Accepts exactly the codes that fromInt maps to a constant, 0 through 8.
    switch (n) {
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 6: 
      case 7: 
      case 8: 
      case 0: {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    String string;
    // Names mirror the constant field names. A code outside 0 to 8, reachable only through
    // fromInt's fallback, yields an empty string after the assertion.
    switch (this.typeValue) {
      case 1: {
        string = "sqlServerValueBuilder";
        break;
      }
      case 2: {
        string = "sqlServer65ValueBuilder";
        break;
      }
      case 3: {
        string = "informixValueBuilder";
        break;
      }
      case 4: {
        string = "oracleValueBuilder";
        break;
      }
      case 5: {
        string = "sybaseValueBuilder";
        break;
      }
      case 6: {
        string = "accessValueBuilder";
        break;
      }
      case 7: {
        string = "daoAccessValueBuilder";
        break;
      }
      case 8: {
        string = "db2ValueBuilder";
        break;
      }
      case 0: {
        string = "unknown";
        break;
      }
      default: {
        string = "";
        CrystalAssert.ASSERT(false);
      }
    }
    return string;
  }

  static {
    // Runs once at class initialization, after the field initializers above it, so every lookup
    // sees the full map.
    QueryBuilderUtilities.addListItemsToMap(KEY_STRING_INDEX, keyMap);
  }
}
