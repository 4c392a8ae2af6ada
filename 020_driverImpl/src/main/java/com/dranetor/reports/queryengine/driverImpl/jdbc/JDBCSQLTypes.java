/*
 * Translates the reporting engine's ValueType codes into java.sql.Types integer codes, and tells
 * which JDBC type codes hold binary data.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

public class JDBCSQLTypes {
    public static final int ORACLE_BFILE = -13;

    /**
     * Several value types share one JDBC code: 0 and 1 give TINYINT (-6), 2 and 3 give SMALLINT
     * (5), 4 and 5 give INTEGER (4), 6, 7 and 16 give NUMERIC (2), and 17 and 18 give BIGINT (-5).
     */
    public static int GetBestSQLTypeForValueType(ValueType vt) {
        switch (vt.value()) {
            case 0: {
                return -6;
            }
            case 1: {
                return -6;
            }
            case 2: {
                return 5;
            }
            case 3: {
                return 5;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 4;
            }
            case 6: {
                return 2;
            }
            case 7: {
                return 2;
            }
            case 8: {
                return 16;
            }
            case 9: {
                return 91;
            }
            case 10: {
                return 92;
            }
            case 11: {
                return 1;
            }
            case 13: {
                return 2005;
            }
            case 14: {
                return 2004;
            }
            case 15: {
                return 93;
            }
            case 16: {
                return 2;
            }
            case 17: {
                return -5;
            }
            case 18: {
                return -5;
            }
            // Value 12 has no case, so it lands here along with any out-of-range value: the assert
            // fires and OTHER (1111) is returned.
            default: {
                CrystalAssert.ASSERT(false);
                return 1111;
            }
        }
    }

    /**
     * Only BINARY, VARBINARY, LONGVARBINARY and BLOB count, so CLOB (2005) and ORACLE_BFILE (-13)
     * return false.
     */
    public static boolean IsBinarySqlType(int jdbcType) {
        switch (jdbcType) {
            case -4:
            case -3:
            case -2:
            case 2004: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
