/*
 * Holds JDBC metadata helpers for drivers built on BaseDriver. It turns table fetch options into
 * JDBC table type names, and the static tableTypeMap maps those names back to TableKind. It
 * converts java.sql.Types codes to ValueType and back, and gives buffer sizes per ValueType code.
 * Signedness comes from a type-name string or from the map that loadTypeInfo builds from
 * getTypeInfo. getValueType reads that map by SQL type before it calls getValueTypeByFlag.
 */
package com.dranetor.reports.queryengine.driverImpl;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.BaseDriver;
import com.dranetor.reports.queryengine.DriverContext;
import com.dranetor.reports.queryengine.QueryDefinition;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.TableFetchOptions;
import com.dranetor.reports.queryengine.TableKind;
import com.dranetor.reports.queryengine.driver.DriverInterface;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MetaDataDriver extends BaseDriver
{
  public MetaDataDriver(DriverContext queryEngine)
  {
    super(queryEngine);
  }

  /**
   * Adds names in a fixed order: TABLE, VIEW, SYSTEM TABLE, SYNONYM, ALIAS. With only
   * includeTables and includeViews set, the result is {"TABLE", "VIEW"}. With no flag set, it is
   * an empty array; only null options give null.
   */
  protected String[] getTableTypes(TableFetchOptions tableToFetch)
  {
    if (tableToFetch == null)
    {
      return null;
    }
    List tableTypes = new ArrayList();
    if (tableToFetch.includeTables)
    {
      tableTypes.add("TABLE");
    }
    if (tableToFetch.includeViews)
    {
      tableTypes.add("VIEW");
    }
    if (tableToFetch.includeSystemTables)
    {
      tableTypes.add("SYSTEM TABLE");
    }
    if (tableToFetch.includeSynonyms)
    {
      tableTypes.add("SYNONYM");
    }
    if (tableToFetch.includeAliases)
    {
      tableTypes.add("ALIAS");
    }
    return (String[])tableTypes.toArray(new String[0]);
  }

  /**
   * A String counts as unsigned when it contains "UNSIGNED" in any case, so "int unsigned" with
   * INTEGER gives UINT32. Any other non-null object that is not a HashMap leaves the type signed.
   */
  protected ValueType getValueType(int sqlType, Object properties)
  {
    boolean unSigned = false;
    if (properties == null)
    {
      return getValueTypeByFlag(sqlType, unSigned);
    }
    if (properties instanceof String)
    {
      String str = (String)properties;
      str = str.toUpperCase();
      if (str.indexOf("UNSIGNED") >= 0)
      {
        unSigned = true;
      }
    }
    else if (properties instanceof HashMap)
    {
      HashMap typeMap = (HashMap)properties;
      // Keys are Integer SQL type codes, as loadTypeInfo stores them. A type missing from the map
      // stays signed.
      Object buff = typeMap.get(new Integer(sqlType));
      if (buff != null)
      {
        // The cast expects Boolean values, which is what loadTypeInfo puts in the map.
        unSigned = ((Boolean)buff).booleanValue();
      }
    }

    return getValueTypeByFlag(sqlType, unSigned);
  }

  /**
   * The unsigned flag only matters for TINYINT, SMALLINT, INTEGER and BIGINT. Every other mapping
   * ignores it, so a DECIMAL is always decimal.
   */
  protected ValueType getValueTypeByFlag(int sqlType, boolean unSigned)
  {
    ValueType vt = ValueType.unknown;
    switch (sqlType)
    {
      case Types.NULL:
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.OTHER:
      case Types.JAVA_OBJECT:
      case Types.DISTINCT:
      case Types.STRUCT:
      case Types.ARRAY:
      case Types.REF:
        vt = ValueType.string;
        break;

      case Types.LONGVARBINARY:
      case Types.BLOB:
      case -13:
        vt = ValueType.blob;
        break;

      case Types.TINYINT:
        if (unSigned)
        {
          vt = ValueType.UINT8;
        }
        else
        {
          vt = ValueType.INT8;
        }
        break;
      case Types.SMALLINT:
        if (unSigned)
        {
          vt = ValueType.UINT16;
        }
        else
        {
          vt = ValueType.INT16;
        }
        break;

      case Types.INTEGER:
        if (unSigned)
        {
          vt = ValueType.UINT32;
        }
        else
        {
          vt = ValueType.INT32;
        }
        break;

      case Types.BIGINT:
        if (unSigned)
        {
          vt = ValueType.UINT64;
        }
        else
        {
          vt = ValueType.INT64;
        }
        break;

      case Types.DECIMAL:
        vt = ValueType.decimal;
        break;

      case Types.NUMERIC:
      case Types.DOUBLE:
      case Types.FLOAT:
        vt = ValueType.number;
        break;

      case Types.REAL:
        vt = ValueType.number;
        break;
      case Types.LONGVARCHAR:
      case Types.CLOB:
        vt = ValueType.memo;
        break;
      case Types.BOOLEAN:
      case Types.BIT:
        vt = ValueType.bool;
        break;

      case Types.DATE:
        vt = ValueType.date;
        break;

      case Types.TIME:
        vt = ValueType.time;
        break;

      case Types.TIMESTAMP:
        vt = ValueType.dateTime;
        break;
      default:
        {
          // An unlisted SQL type trips the assertion and otherwise falls back to unknown.
          Assertions.check(false);
          vt = ValueType.unknown;
        }
    }
    return vt;
  }

  /**
   * BINARY and VARBINARY count as binary here, while getValueTypeByFlag maps them to string.
   */
  protected boolean isBinaryType(int sqlType)
  {
    boolean mayRes = false;
    switch (sqlType)
    {
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        mayRes = true;
        break;
      default:
        mayRes = false;
    }
    return mayRes;
  }

  /**
   * Type codes are ValueType codes; unlisted codes hit an assertion and give 0.
   */
  protected int getMaxLength(ValueType valueType, int rawLength, boolean isUnsigned)
  {
    int size = 0;
    // The result is the maximum buffer size needed to store the given data type
    switch (valueType.getTypeCode())
    {
      case 0:
        size = 1;
        break;

      case 1:
        size = 1;
        break;

      case 2:
        size = 2;
        break;

      case 3:
        size = 2;
        break;

      case 4:
        size = 4;
        break;

      case 5:
        size = 4;
        break;

      case 6:
        size = 8;
        break;

      case 7:
        size = 8;
        break;

      case 8:
        size = 2;
        break;

      case 9:
        size = 4;
        break;

      case 10:
        size = 4;
        break;

      // Signed rawLength 10 gives (10 + 1) * 2 = 22. With isUnsigned set it is doubled first to
      // 20, giving 42. A rawLength of 0, or one that reaches 0xffff after doubling (40000 unsigned
      // becomes 80000), returns the cap 131070, which is 0xffff * 2.
      case 11:
        if (isUnsigned)
        {
          rawLength = rawLength * 2;
        }
        if ((rawLength == 0) || (rawLength >= 0xffff))
        {
          return 131070;
        }
        // 2 bytes per char + 1 word to store the length
        return (rawLength + 1) * 2;

      // Codes 13 and 14 get Integer.MAX_VALUE, which sets no fixed size bound.
      case 13:
        size = 0x7fffffff;
        break;

      case 14:
        size = 0x7fffffff;
        break;

      case 15:
        size = 8;
        break;
      case 16:
        size = 8;
        break;
      case 17:
        size = 8;
        break;
      case 18:
        size = 8;
        break;

      default:
        size = 0;
        Assertions.check(false);
    }
    return size;
  }

  public String listTables(QueryDefinition queryInfo, boolean was_rdc_) throws QueryEngineException, ReportException
  {
    throw new ReportException();
  }

  DriverInterface.DriverResult readMetaData(Object connection) throws QueryEngineException, ReportException
  {
    throw new ReportException();
  }

  /**
   * Builds the map that getValueType accepts as properties. It maps each SQL type reported by
   * getTypeInfo to whether that type is unsigned. If getTypeInfo returns null, the map is empty
   * and every type reads as signed.
   */
  HashMap loadTypeInfo(DatabaseMetaData dbMetaData) throws SQLException
  {
    java.util.HashMap typeMap = new java.util.HashMap();
    java.sql.ResultSet typeData = dbMetaData.getTypeInfo();
    if (typeData != null)
    {
      try
      {
        while (typeData.next())
        {
          // The column positions follow the JDBC getTypeInfo layout. When several rows share a
          // DATA_TYPE, the last row read overwrites the earlier ones.
          int sqlType = typeData.getInt(2 /*"DATA_TYPE"*/);
          boolean unSigned = typeData.getBoolean(10 /*"UNSIGNED_ATTRIBUTE"*/);
          typeMap.put(new Integer(sqlType), new Boolean(unSigned));
        }
      }
      finally
      {
        // Closing in finally releases the result set even when next or a getter throws
        // SQLException.
        typeData.close();
      }
    }
    return typeMap;
  }

  /**
   * Reverse of getValueTypeByFlag for ValueType codes; signed and unsigned codes share one
   * SQL type, and unlisted codes hit an assertion and give OTHER.
   */
  protected int getSqlType(ValueType crVt)
  {
    // OTHER is kept only for unlisted codes, after the assertion.
    int sqlType = Types.OTHER;
    switch (crVt.getTypeCode())
    {
      case 0:
      case 1:
        sqlType = Types.TINYINT;
        break;

      case 2:
      case 3:
        sqlType = Types.SMALLINT;
        break;

      case 4:
      case 5:
        sqlType = Types.INTEGER;
        break;

      // Codes 6, 7 and 16 all become NUMERIC. Mapping back through getValueTypeByFlag gives
      // number, so the original code is not restored.
      case 6:
      case 7:
      case 16:
        sqlType = Types.NUMERIC;
        break;

      case 8:
        sqlType = Types.BOOLEAN;
        break;

      case 9:
        sqlType = Types.DATE;
        break;

      case 10:
        sqlType = Types.TIME;
        break;

      case 11:
        sqlType = Types.CHAR;
        break;

      case 13:
        sqlType = Types.CLOB;
        break;

      case 14:
        sqlType = Types.BLOB;
        break;

      case 15:
        sqlType = Types.TIMESTAMP;
        break;

      case 17:
      case 18:
        sqlType = Types.BIGINT;
        break;

      default:
        Assertions.check(false);
    }

    return sqlType;
  }

  /**
   * The map is static and so shared by all instances. Its keys are case-sensitive and are the same
   * strings that getTableTypes emits, so each requested type name maps back to its TableKind.
   */
  protected static Map tableTypeMap = new TreeMap();
  static
  {
    tableTypeMap.put("TABLE", TableKind.TABLE);
    tableTypeMap.put("VIEW", TableKind.VIEW);
    tableTypeMap.put("SYSTEM TABLE", TableKind.SYSTEM_TABLE);
    tableTypeMap.put("ALIAS", TableKind.ALIAS);
    tableTypeMap.put("SYNONYM", TableKind.SYNONYM);
  }

}
