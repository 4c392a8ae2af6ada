/*
 * Supplies the shared plumbing that database drivers use to turn JDBC metadata into the report
 * engine's value and table types. getTableTypeNames turns FetchTableOptions into JDBC table-type
 * names, and the static typeNameMap maps those same names back to TableType. loadTypeInfo reads
 * the driver's type catalogue into a map of SQL type code to unsigned flag, and
 * getValueTypeFromMetaData accepts that map, or a raw type name, to choose a signed or unsigned
 * value type through getValueTypeFromSqlType. toSqlType and getFieldByteLength go the other way,
 * from a value type code to an SQL type code or a byte size. getLogonUrl and attachToRowsetResults
 * only throw NotImplementedException here.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.FetchTableOptions;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QEBase;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseDriverBase extends QEBase {
   // JDBC table type name -> TableType
   protected static Map typeNameMap = new TreeMap();

   public DatabaseDriverBase(Session session) {
      super(session);
   }

   /**
    * Null options give null; otherwise the chosen names come in a fixed order (tables, views,
    * system tables, synonyms, aliases), and an empty array comes back when no flag is set. For
    * example, includeTables plus includeViews gives {"TABLE", "VIEW"}.
    */
   protected String[] getTableTypeNames(FetchTableOptions options) {
      if (options == null) {
         return null;
      } else {
         List list = new ArrayList();
         if (options.includeTables) {
            list.add("TABLE");
         }

         if (options.includeViews) {
            list.add("VIEW");
         }

         if (options.includeSystemTables) {
            list.add("SYSTEM TABLE");
         }

         if (options.includeSynonyms) {
            list.add("SYNONYM");
         }

         if (options.includeAliases) {
            list.add("ALIAS");
         }

         return ((String[])list.toArray(new String[0]));
      }
   }

   /**
    * obj carries unsignedness in one of two forms. It can be a type name, where "UNSIGNED" in any
    * case anywhere in it sets the flag (e.g. "int unsigned"). It can also be the map built by
    * loadTypeInfo, looked up by the SQL type code. Null, any other object type, or a code missing
    * from the map leaves the type signed.
    */
   protected ValueType getValueTypeFromMetaData(int i, Object obj) {
      boolean flag = false;
      if (obj == null) {
         return this.getValueTypeFromSqlType(i, flag);
      } else {
         if (obj instanceof String) {
            String str = (String)obj;
            str = str.toUpperCase();
            int n = str.indexOf("UNSIGNED");
            if (n >= 0) {
               flag = true;
            }
         } else if (obj instanceof HashMap) {
            HashMap h = (HashMap)obj;
            Object o = h.get(new Integer(i));
            if (o != null) {
               // Unboxes the map value; the maps built by loadTypeInfo hold only Boolean values.
               flag = (Boolean)o;
            }
         }

         return this.getValueTypeFromSqlType(i, flag);
      }
   }

   /**
    * The flag changes the result only for the four integer codes -6, -5, 4 and 5, where it picks
    * the unsigned variant: (4, true) gives int32uType and (4, false) gives int32sType. Any code
    * not listed trips the assertion and falls back to unknownType.
    */
   protected ValueType getValueTypeFromSqlType(int i, boolean flag) {
      switch (i) {
         case -13:
            return ValueType.blobType;
         case -7:
            return ValueType.booleanType;
         case -6:
            if (flag) {
               return ValueType.int8uType;
            } else {
               return ValueType.int8sType;
            }
         case -5:
            if (flag) {
               return ValueType.int64uType;
            } else {
               return ValueType.int64sType;
            }
         case -4:
            return ValueType.blobType;
         case -3:
            return ValueType.stringType;
         case -2:
            return ValueType.stringType;
         case -1:
            return ValueType.memoType;
         case 0:
            return ValueType.stringType;
         case 1:
            return ValueType.stringType;
         case 2:
            return ValueType.numberType;
         case 3:
            return ValueType.decimalType;
         case 4:
            if (flag) {
               return ValueType.int32uType;
            } else {
               return ValueType.int32sType;
            }
         case 5:
            if (flag) {
               return ValueType.int16uType;
            } else {
               return ValueType.int16sType;
            }
         case 6:
            return ValueType.numberType;
         case 7:
            return ValueType.numberType;
         case 8:
            return ValueType.numberType;
         case 12:
            return ValueType.stringType;
         case 16:
            return ValueType.booleanType;
         case 91:
            return ValueType.dateType;
         case 92:
            return ValueType.timeType;
         case 93:
            return ValueType.dateTimeType;
         case 1111:
            return ValueType.stringType;
         case 2000:
            return ValueType.stringType;
         case 2001:
            return ValueType.stringType;
         case 2002:
            return ValueType.stringType;
         case 2003:
            return ValueType.stringType;
         case 2004:
            return ValueType.blobType;
         case 2005:
            return ValueType.memoType;
         case 2006:
            return ValueType.stringType;
         default:
            CrystalAssert.assertTrue(false);
            return ValueType.unknownType;
      }
   }

   /**
    * True for exactly these four codes and false for every other code.
    */
   protected boolean isBinarySqlType(int i) {
      switch (i) {
         case -4:
         case -3:
         case -2:
         case 2004:
            return true;
         default:
            return false;
      }
   }

   /**
    * Fixed-width type codes return constant sizes, codes 13 and 14 return Integer.MAX_VALUE, and
    * only code 11 uses length and doubleByte. An unlisted code asserts and returns 0.
    */
   protected int getFieldByteLength(ValueType type, int length, boolean doubleByte) {
      switch (type.getCode()) {
         case 0:
            return 1;
         case 1:
            return 1;
         case 2:
            return 2;
         case 3:
            return 2;
         case 4:
            return 4;
         case 5:
            return 4;
         case 6:
            return 8;
         case 7:
            return 8;
         case 8:
            return 2;
         case 9:
            return 4;
         case 10:
            return 4;
         case 11:
            // Doubling happens before the cap check, so a double-byte length of 40000 becomes
            // 80000 and is then capped.
            if (doubleByte) {
               length *= 2;
            }

            // A zero length or one of 65535 and above returns 131070, which equals (65534 + 1) *
            // 2, the largest value the formula below can give under the cap.
            if (length == 0 || length >= 65535) {
               return 131070;
            }

            // Example: length 10 with doubleByte becomes 20, then (20 + 1) * 2 = 42.
            return (length + 1) * 2;
         case 13:
         case 14:
            return Integer.MAX_VALUE;
         case 15:
            return 8;
         case 16:
            return 8;
         case 17:
            return 8;
         case 18:
            return 8;
         default:
            CrystalAssert.assertTrue(false);
            return 0;
      }
   }

   /**
    * Default for drivers that lack this feature; callers must handle NotImplementedException, and
    * the same holds for attachToRowsetResults.
    */
   public String getLogonUrl(IQueryInfo queryInfo, boolean showLogonUI) throws QueryEngineException, NotImplementedException {
      throw new NotImplementedException();
   }

   IDatabaseDriver.AttachToRowsetResults attachToRowsetResults(Object rowsetFactoryBuilder) throws QueryEngineException, NotImplementedException {
      throw new NotImplementedException();
   }

   /**
    * Keys each getTypeInfo row by column 2 (DATA_TYPE) and stores column 10 (UNSIGNED_ATTRIBUTE)
    * as its flag. The result is the HashMap form that getValueTypeFromMetaData accepts. When
    * several rows share a code, the last row wins, and a null result set yields an empty map.
    */
   HashMap loadTypeInfo(DatabaseMetaData dbmd) throws SQLException {
      HashMap unsignedTypeMap = new HashMap();
      ResultSet rsTypes = dbmd.getTypeInfo();
      if (rsTypes != null) {
         try {
            while (rsTypes.next()) {
               int sqlType = rsTypes.getInt(2);
               boolean unsignedType = rsTypes.getBoolean(10);
               unsignedTypeMap.put(new Integer(sqlType), new Boolean(unsignedType));
            }
         } finally {
            // Closing in finally releases the result set even when reading a row throws; the
            // SQLException still propagates to the caller.
            rsTypes.close();
         }
      }

      return unsignedTypeMap;
   }

   /**
    * Signed and unsigned pairs collapse onto one SQL code, so a round trip loses signedness. Codes
    * 0 and 1 both give -6, and -6 maps back to int8sType or int8uType depending only on the flag
    * passed to getValueTypeFromSqlType. An unlisted code asserts and returns 1111.
    */
   protected int toSqlType(ValueType type) {
      switch (type.getCode()) {
         case 0:
         case 1:
            return -6;
         case 2:
         case 3:
            return 5;
         case 4:
         case 5:
            return 4;
         case 6:
         case 7:
            return 2;
         case 8:
            return 16;
         case 9:
            return 91;
         case 10:
            return 92;
         case 11:
            return 1;
         case 13:
            return 2005;
         case 14:
            return 2004;
         case 15:
            return 93;
         case 16:
            return 2;
         case 17:
         case 18:
            return -5;
         default:
            CrystalAssert.assertTrue(false);
            return 1111;
      }
   }

   static {
      // Runs once when the class loads, before any driver instance is built.
      typeNameMap.put("TABLE", TableType.BASE_TABLE);
      typeNameMap.put("VIEW", TableType.VIEW);
      typeNameMap.put("SYSTEM TABLE", TableType.SYSTEM_TABLE);
      typeNameMap.put("ALIAS", TableType.ALIAS);
      typeNameMap.put("SYNONYM", TableType.SYNONYM);
   }
}
