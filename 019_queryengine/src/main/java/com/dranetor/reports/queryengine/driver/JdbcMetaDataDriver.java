/*
 * Translates between JDBC metadata and the engine's value types for a driver that only answers
 * metadata requests. getTableTypes turns option flags into JDBC table type names, and the static
 * tableTypeMap maps those same five names to ColumnKind values. readTypeInfo collects the unsigned
 * flag of each SQL type from the driver, and toCrystalType uses it to choose between signed and
 * unsigned integer types. toSqlType maps value type codes back to java.sql.Types codes, and
 * getMaxLength gives a buffer size per value type. buildSql and describeRow throw
 * NotSupportedException.
 */
package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.common.NotSupportedException;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ColumnKind;
import com.dranetor.reports.queryengine.QueryBase;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryOptions2;
import com.dranetor.reports.queryengine.QuerySession;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JdbcMetaDataDriver extends QueryBase
{
    /**
     * Shared by all instances and filled once by the static initializer. It uses natural String
     * ordering, so lookups are case-sensitive.
     */
    protected static Map tableTypeMap;

    public JdbcMetaDataDriver(QuerySession querySession)
    {
        super(querySession);
    }

    /**
     * Returns null when no options are given and an empty array when every flag is false.
     * Otherwise the names appear in the fixed order TABLE, VIEW, SYSTEM TABLE, SYNONYM, ALIAS.
     */
    protected String[] getTableTypes(QueryOptions2 queryOptions2)
    {
        if (queryOptions2 == null)
        {
            return null;
        }
        List list = new ArrayList();
        if (queryOptions2.includeTables)
        {
            list.add("TABLE");
        }
        if (queryOptions2.includeViews)
        {
            list.add("VIEW");
        }
        if (queryOptions2.includeSystemTables)
        {
            list.add("SYSTEM TABLE");
        }
        if (queryOptions2.includeSynonyms)
        {
            list.add("SYNONYM");
        }
        if (queryOptions2.includeAliases)
        {
            list.add("ALIAS");
        }
        return (String[])list.toArray(new String[0]);
    }

    // typeInfoMap maps a java.sql.Types code to its unsigned flag, as read by readTypeInfo
    protected ValueType toCrystalType(int sqlType, HashMap typeInfoMap)
    {
        // A null map, or a type missing from it, counts as signed.
        boolean unsigned = false;
        if (typeInfoMap != null)
        {
            Object o = typeInfoMap.get(new Integer(sqlType));
            if (o != null)
            {
                unsigned = (Boolean)o;
            }
        }
        // Cases are java.sql.Types codes; only TINYINT, SMALLINT, INTEGER and BIGINT look at the
        // unsigned flag, and NUMERIC, DECIMAL, FLOAT, REAL and DOUBLE all become NUMBER.
        switch (sqlType)
        {
            case -7:
                return ValueType.BOOLEAN;
            case -6:
                return unsigned ? ValueType.UNSIGNED_INT8 : ValueType.INT8;
            case 2005:
                return ValueType.LONG_STRING;
            case 2004:
                return ValueType.BLOB;
            case -5:
                return unsigned ? ValueType.UNSIGNED_INT64 : ValueType.INT64;
            case 2:
            case 3:
                return ValueType.NUMBER;
            case 4:
                return unsigned ? ValueType.UNSIGNED_INT32 : ValueType.INT32;
            case 5:
                return unsigned ? ValueType.UNSIGNED_INT16 : ValueType.INT16;
            case 6:
            case 7:
            case 8:
                return ValueType.NUMBER;
            // REF, ARRAY, STRUCT, DISTINCT, JAVA_OBJECT and OTHER all fall back to STRING, as do
            // VARCHAR, CHAR and NULL.
            case 2006:
                return ValueType.STRING;
            case 2003:
                return ValueType.STRING;
            case 2002:
                return ValueType.STRING;
            case 2001:
                return ValueType.STRING;
            case 2000:
                return ValueType.STRING;
            case 1111:
                return ValueType.STRING;
            case 91:
                return ValueType.DATE;
            case 92:
                return ValueType.TIME;
            case 93:
                return ValueType.DATE_TIME;
            case 12:
                return ValueType.STRING;
            case 1:
                return ValueType.STRING;
            case -1:
                return ValueType.LONG_STRING;
            case 0:
                return ValueType.STRING;
            // BINARY and VARBINARY become STRING, while LONGVARBINARY and BLOB become BLOB.
            case -2:
            case -3:
                return ValueType.STRING;
            case -4:
                return ValueType.BLOB;
            case 16:
                return ValueType.BOOLEAN;
            // Any other code trips the assertion and yields UNSUPPORTED.
            default:
                Assert.assertTrue(false);
                return ValueType.UNSUPPORTED;
        }
    }

    /**
     * True only for BINARY, VARBINARY, LONGVARBINARY and BLOB.
     */
    protected boolean isBinaryType(int sqlType)
    {
        switch (sqlType)
        {
            case -2:
            case -3:
            case -4:
            case 2004:
                return true;
            default:
                return false;
        }
    }

    /**
     * Cases are value type codes from getTypeCode. Most return a fixed size, and only code 11 uses
     * the driver's maxLength and the dbcs flag.
     */
    protected int getMaxLength(ValueType crystalType, int maxLength, boolean dbcs)
    {
        switch (crystalType.getTypeCode())
        {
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
            // For example, maxLength 10 gives (10 + 1) * 2 = 22. With dbcs it gives 42, because
            // the length is first doubled to 20. Zero, or anything from 65535 up after doubling,
            // gives the cap of 131070.
            case 11:
                if (dbcs)
                {
                    maxLength *= 2;
                }
                if (maxLength != 0 && maxLength < 65535)
                {
                    return (maxLength + 1) * 2;
                }
                return 131070;
            case 13:
                return Integer.MAX_VALUE;
            case 14:
                return Integer.MAX_VALUE;
            case 15:
                return 8;
            case 17:
                return 8;
            // Codes with no case here, such as 12, 16 and 18, trip the assertion and return 0.
            default:
                Assert.assertTrue(false);
                return 0;
        }
    }

    public String buildSql(QueryContext queryContext, boolean b)
            throws QueryEngineException, NotSupportedException
    {
        throw new NotSupportedException();
    }

    DriverRowset.DriverHandle describeRow(Object o)
            throws QueryEngineException, NotSupportedException
    {
        throw new NotSupportedException();
    }

    /**
     * Returns an empty map when getTypeInfo gives no result set; if several rows share a
     * DATA_TYPE, the last row read wins.
     */
    HashMap readTypeInfo(DatabaseMetaData databaseMetaData)
            throws SQLException
    {
        HashMap hashMap = new HashMap();
        ResultSet resultSet = databaseMetaData.getTypeInfo();
        if (resultSet != null)
        {
            try
            {
                while (resultSet.next())
                {
                    // column 2 is DATA_TYPE, column 10 is UNSIGNED_ATTRIBUTE
                    int i = resultSet.getInt(2);
                    boolean b = resultSet.getBoolean(10);
                    hashMap.put(new Integer(i), new Boolean(b));
                }
            }
            finally
            {
                // Closing in finally releases the result set even when a getter throws partway
                // through the rows.
                resultSet.close();
            }
            return hashMap;
        }
        return hashMap;
    }

    /**
     * Coarser than toCrystalType: signed and unsigned pairs share one code, codes 6, 7 and 16 all
     * become NUMERIC, 17 and 18 become BIGINT, and unknown codes trip the assertion and return
     * OTHER.
     */
    protected int toSqlType(ValueType crystalType)
    {
        switch (crystalType.getTypeCode())
        {
            case 0:
                return -6;
            case 1:
                return -6;
            case 2:
                return 5;
            case 3:
                return 5;
            case 4:
                return 4;
            case 5:
                return 4;
            case 6:
                return 2;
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
            case 16:
                return 2;
            case 13:
                return 2005;
            case 14:
                return 2004;
            case 15:
                return 93;
            case 17:
            case 18:
                return -5;
            default:
                Assert.assertTrue(false);
                return 1111;
        }
    }

    /**
     * Registers the same five table type names that getTableTypes can emit, so every name it
     * produces has a ColumnKind.
     */
    static
    {
        tableTypeMap = new TreeMap();
        JdbcMetaDataDriver.tableTypeMap.put("TABLE", ColumnKind.BASE_TABLE);
        JdbcMetaDataDriver.tableTypeMap.put("VIEW", ColumnKind.VIEW);
        JdbcMetaDataDriver.tableTypeMap.put("SYSTEM TABLE", ColumnKind.SYSTEM_TABLE);
        JdbcMetaDataDriver.tableTypeMap.put("ALIAS", ColumnKind.ALIAS);
        JdbcMetaDataDriver.tableTypeMap.put("SYNONYM", ColumnKind.SYNONYM);
    }
}
